package cn.peltevan.gulu.gquan;

import static com.peltevan.mpz.ForumHarness.openForum;
import static com.peltevan.mpz.ForumHarness.server;
import static com.peltevan.mpz.ForumHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.ResUtil;

import com.peltevan.mpz.ForumHarness;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The forum's reading jobs, from the game's MainActivity signed in, against the forum replacement. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    @BeforeClass
    public static void servers() throws Exception {
        ForumHarness.startServer();
        server.addUser("u-staff", "Admin", "staff");
        server.addUser("u-ann", "Ann", "member");
        server.addUser("u-bob", "Bob", "member");
    }

    /** A new forum that the app's sign-in now leads to, with an icon and a banner. */
    private static long forum(String name) throws Exception {
        String image = server.addMedia(Files.readAllBytes(Paths.get("src/main/res/drawable/default_img.png")), "image/png");
        return server.addForum(ForumHarness.APP_ID, name, image, image);
    }

    private static JSONObject post(String uid, String path, String body) throws Exception {
        return (JSONObject) server.request(uid, "POST", path, body);
    }

    private static <V extends View> V view(Activity activity, String id) {
        return activity.findViewById(ResUtil.getId(id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void openTheForumShowsItsHeaderAndFollowsAndUnfollowsIt() throws Exception {
        long forumId = forum("Hills");
        post("u-bob", "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"First\"}");
        Activity forum = openForum("u-ann");
        waitFor(() -> view(forum, "forumName") != null && text(forum, "forumName").equals("Hills"));
        assertEquals("帖子1", text(forum, "area_topics"));
        assertEquals("关注0", text(forum, "area_guanzhus"));
        view(forum, "btn_guanzu").performClick();
        waitFor(() -> text(forum, "area_guanzhu").equals("已关注") && text(forum, "area_guanzhus").equals("关注1"));
        view(forum, "btn_guanzu").performClick();
        confirm();
        waitFor(() -> text(forum, "area_guanzhu").equals("关注") && text(forum, "area_guanzhus").equals("关注0"));
    }

    /** The topic list of the forum's tab (0: all, 1: best). */
    private static RecyclerView feed(Activity forum, int tab) {
        ViewPager pager = view(forum, "viewPager");
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : page.findViewById(ResUtil.getId("feedGridUp"));
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The titles the list's adapter shows, rows bound as the list binds them; stuck rows marked "^". */
    private static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView title = row.itemView.findViewById(ResUtil.getId("up_title"));
            titles.append(title != null ? "^" + title.getText() : ((TextView) row.itemView.findViewById(ResUtil.getId("topic_title"))).getText()).append(",");
        }
        return titles.toString();
    }

    @Test
    public void topicListShowsStuckTopicsFirstPagesRefreshesAndHasABestTab() throws Exception {
        long forumId = forum("Plains");
        String topics = "/1.2/forums/" + forumId + "/topics/";
        long stuck = post("u-bob", topics + "generals", "{\"title\":\"Rules\"}").getLong("topicId");
        server.request("u-staff", "PUT", topics + stuck + "/stuck", null);
        for (int i = 1; i <= 22; i++) {
            long topicId = post("u-bob", topics + "generals", "{\"title\":\"T" + i + "\"}").getLong("topicId");
            if (i % 10 == 0) server.request("u-staff", "PUT", topics + topicId + "/recommended", null);
        }
        Activity forum = openForum("u-ann");
        RecyclerView all = waitFor(() -> feed(forum, 0).getAdapter().getItemCount() == 22 ? feed(forum, 0) : null);
        assertTrue(titles(all).startsWith("^Rules,T22,T21,icon T20,T19,"));
        all.scrollBy(0, 100000);
        waitFor(() -> all.getAdapter().getItemCount() == 24);
        assertTrue(titles(all).endsWith("T3,T2,T1,"));
        assertEquals("icon T20,icon T10,", titles(feed(forum, 1)));
        post("u-bob", topics + "generals", "{\"title\":\"T23\"}");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) all.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) field(pull, "mListener")).onRefresh();
        waitFor(() -> titles(all).startsWith("^Rules,T23,T22,") && all.getAdapter().getItemCount() == 22);
    }
}
