package com.peltevan.mpz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.ResUtil;

import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.ForumServer;

/**
 * The way into the forum: a player the passport and the forum replacement know signs in through the
 * passport screen and taps the float button's community button, as a player does.
 */
public final class ForumHarness {

    public static final String APP_ID = "mpz1001";
    public static final String PASSWORD = "secret1";
    public static ForumServer server;
    public static String url;
    /** The accounts made here, by uid. */
    private static final Map<String, String> accounts = new HashMap<>();

    /** Starts the stand-ins (the forum replacement among them, once a sandbox). */
    public static void startServer() throws Exception {
        AppHarness.startServer();
        server = AppHarness.forum;
        url = AppHarness.forumUrl;
    }

    /** A passport account with the password PASSWORD; returns its uid, which the forum knows users by. */
    public static String account(String account) {
        String uid = AppHarness.passport.account(account, PASSWORD, "", "");
        accounts.put(uid, account);
        return uid;
    }

    /** Signs the account of uid in from the game's start and opens the forum from the float button. */
    public static Activity openForum(String uid) throws Exception {
        Activity game = AppHarness.signedIn(accounts.get(uid), PASSWORD);
        AppHarness.floatMenu(game, "gring").performClick();
        return AppHarness.next();
    }

    /** Starts the activity the given one asked for last, as Android would. */
    public static Activity next(Activity from) throws Exception {
        return AppHarness.start(waitFor(() -> shadowOf(from).getNextStartedActivity()));
    }

    /** Runs the main looper until the condition gives a value other than null or false. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int waited = 0; waited < 10000; waited += 20) {
            ShadowLooper.idleMainLooper();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(20);
        }
        throw new AssertionError("waited in vain");
    }

    /** The view with that id in the newest window that has one (popups and dialogs included). */
    public static <V extends View> V find(int id) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View view = WindowManagerGlobal.getInstance().getRootView(names[i]).findViewById(id);
            if (view != null && view.isShown()) return (V) view;
        }
        return null;
    }

    public static String png() throws Exception {
        return server.addMedia(Files.readAllBytes(Paths.get("src/main/res/drawable/default_img.png")), "image/png");
    }

    /** A new forum that the app's sign-in now leads to, with an icon and a banner. */
    public static long forum(String name) throws Exception {
        String image = png();
        return server.addForum(APP_ID, name, image, image);
    }

    public static <V extends View> V view(Activity activity, String id) {
        return activity.findViewById(ResUtil.getId(id));
    }

    public static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /** The topic list of the forum's tab (0: all, 1: best), null until it is there. */
    public static RecyclerView feed(Activity forum, int tab) {
        ViewPager pager = view(forum, "viewPager");
        View page = pager == null ? null : ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : page.findViewById(ResUtil.getId("feedGridUp"));
    }

    /** The texts a list shows in the first of the given views each row has, rows bound as the list binds them. */
    public static String texts(RecyclerView list, String... ids) {
        StringBuilder texts = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            for (String id : ids) {
                TextView shown = row.itemView.findViewById(ResUtil.getId(id));
                if (shown != null) {
                    texts.append(shown.getText()).append(",");
                    break;
                }
            }
        }
        return texts.toString();
    }

    /** Opens the forum as uid and taps the topic with that title in its list (a stuck topic's title). */
    public static Activity openTopic(String uid, String title) throws Exception {
        return openTopic(openForum(uid), title);
    }

    /** Taps the topic with that title in the forum's list. */
    public static Activity openTopic(Activity forum, String title) throws Exception {
        View row = waitFor(() -> {
            RecyclerView list = feed(forum, 0);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(ResUtil.getId("topic_title"));
                TextView stuck = list.getChildAt(i).findViewById(ResUtil.getId("up_title"));
                if (shown != null && shown.getText().toString().endsWith(title)) return list.getChildAt(i);
                if (stuck != null && stuck.getText().toString().equals(title)) return stuck;
            }
            return null;
        });
        row.performClick();
        return fetched(next(forum));
    }

    /** The topic page once it shows the topic it asked the server for (which counted one more read). */
    public static Activity fetched(Activity page) throws Exception {
        long reads = ((cn.peltevan.gulu.gquan.model.Topic) page.getIntent().getSerializableExtra("topic")).getReadCount() + 1;
        waitFor(() -> text(page, "textReadCount").equals(String.valueOf(reads)));
        return page;
    }

    /** The list of the topic page's comment tab at that position, once it has loaded that many rows. */
    public static RecyclerView tab(Activity topic, int position, int rows) throws Exception {
        ViewPager pager = view(topic, "commentContent");
        pager.setCurrentItem(position);
        android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentActivity) topic).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(position));
        return waitFor(() -> {
            RecyclerView list = page.getView().findViewById(ResUtil.getId("listComment"));
            return list.getAdapter().getItemCount() == rows + 1 ? list : null;
        });
    }
}
