/*
 * Robolectric tests that drive the forum screens as signed-in users against the harness server.
 * Each test first seeds data through server.request or post, such as a forum, topics, comments,
 * likes, rewards or polls. It then opens the forum or a topic page, acts on views found by their
 * resource names, and polls with waitFor until the screen or the server shows the expected state.
 * The server and the three accounts in the static uid fields are set up once and shared by every
 * test. Faults are injected with server.fail just before the request that should meet them.
 */
package cn.peltevan.gulu.gquan;

import static com.peltevan.mpz.ForumHarness.feed;
import static com.peltevan.mpz.ForumHarness.fetched;
import static com.peltevan.mpz.ForumHarness.forum;
import static com.peltevan.mpz.ForumHarness.openForum;
import static com.peltevan.mpz.ForumHarness.openTopic;
import static com.peltevan.mpz.ForumHarness.png;
import static com.peltevan.mpz.ForumHarness.server;
import static com.peltevan.mpz.ForumHarness.tab;
import static com.peltevan.mpz.ForumHarness.text;
import static com.peltevan.mpz.ForumHarness.texts;
import static com.peltevan.mpz.ForumHarness.view;
import static com.peltevan.mpz.ForumHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.ResUtil;

import com.peltevan.mpz.ForumHarness;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The forum's reading jobs, from the game's MainActivity signed in, against the forum replacement. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    /** The uids of the forum's users, each a passport account. */
    private static String STAFF, ANN, BOB;

    /**
     * Runs once before any test; STAFF is added with "staff" and is the account the tests use to
     * stick and recommend topics, while ANN and BOB are added with "member".
     */
    @BeforeClass
    public static void servers() throws Exception {
        ForumHarness.startServer();
        server.addUser(STAFF = ForumHarness.account("staff001"), "Admin", "staff");
        server.addUser(ANN = ForumHarness.account("ann0001"), "Ann", "member");
        // Only BOB gets a badge, whose icon points at a PNG on the server; the topic page later
        // expects exactly one badge row for him as author.
        server.addUser(BOB = ForumHarness.account("bob0001"), "Bob", "member").getJSONArray("badges")
                .put(new JSONObject().put("iconImage", new JSONObject().put("url", ForumHarness.url + "media/" + png())));
    }

    /** AMR audio of that many 20 ms frames. */
    private static String amr(int frames) throws Exception {
        // The buffer is a 6-byte header plus 32 bytes per frame; for example, amr(150) gives 6 +
        // 4800 = 4806 bytes, and 150 frames of 20 ms is 3.0 s.
        byte[] bytes = new byte[6 + 32 * frames];
        System.arraycopy("#!AMR\n".getBytes("ISO-8859-1"), 0, bytes, 0, 6);
        // Only the first byte of each 32-byte frame is set; the other 31 stay zero.
        for (int i = 0; i < frames; i++) bytes[6 + 32 * i] = 0x3C;
        return server.addMedia(bytes, "audio/amr");
    }

    /**
     * Posts as the given uid and casts the reply, from which callers read ids such as topicId or
     * commentId.
     */
    private static JSONObject post(String uid, String path, String body) throws Exception {
        return (JSONObject) server.request(uid, "POST", path, body);
    }

    /**
     * Clicks button1, the positive button, on whichever dialog was shown last, so it must run
     * right after the step that opened the dialog.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /** Job 1 for a player with a forum name. */
    @Test
    public void openTheForumShowsItsHeaderAndFollowsAndUnfollowsIt() throws Exception {
        // forum returns the new forum's id, which the API paths below are built from.
        long forumId = forum("Hills");
        post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"First\"}");
        Activity forum = openForum(ANN);
        waitFor(() -> view(forum, "forumName") != null && text(forum, "forumName").equals("Hills"));
        // The header shows a label plus a number: one topic and no followers yet.
        assertEquals("帖子1", text(forum, "area_topics"));
        assertEquals("关注0", text(forum, "area_guanzhus"));
        // Following needs one tap, and the answer updates both the follow label and the follower
        // count.
        view(forum, "btn_guanzu").performClick();
        waitFor(() -> text(forum, "area_guanzhu").equals("已关注") && text(forum, "area_guanzhus").equals("关注1"));
        // Unfollowing asks for confirmation first, so confirm must follow the second tap.
        view(forum, "btn_guanzu").performClick();
        confirm();
        waitFor(() -> text(forum, "area_guanzhu").equals("关注") && text(forum, "area_guanzhus").equals("关注0"));
    }

    /** Job 1 for a player with no forum name yet: the account SDK's nickname screen first, then the forum. */
    @Test
    public void aPlayerWithoutAForumNameSetsOneFirst() throws Exception {
        forum("Dunes");
        // Unlike the three users in servers, this account is never passed to server.addUser, so
        // the forum has no name for it.
        String uid = ForumHarness.account("newcomer1");
        Activity game = com.peltevan.mpz.AppHarness.signedIn("newcomer1", ForumHarness.PASSWORD);
        // The float menu's gring entry leads first to the nickname screen, and the forum opens
        // only after the name is saved.
        com.peltevan.mpz.AppHarness.floatMenu(game, "gring").performClick();
        Activity nickname = com.peltevan.mpz.AppHarness.next();
        com.peltevan.mpz.AppHarness.type(nickname, "et_nickname", "Sam");
        com.peltevan.mpz.AppHarness.click(nickname, "but_save");
        Activity forum = com.peltevan.mpz.AppHarness.next();
        waitFor(() -> view(forum, "forumName") != null && text(forum, "forumName").equals("Dunes"));
        // The server must now hold the nickname typed on that screen.
        assertEquals("Sam", ((JSONObject) server.request(uid, "GET", "/1.2/users/" + uid + "/baseInfo", null)).getString("nickname"));
        assertTrue(nickname.isFinishing());
    }

    /**
     * getDeclaredField searches only the object's own class, not its superclasses; this is used to
     * reach SwipeRefreshLayout's mListener so a refresh can be fired without a drag.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void topicListShowsStuckTopicsFirstPagesRefreshesAndHasABestTab() throws Exception {
        long forumId = forum("Plains");
        String topics = "/1.2/forums/" + forumId + "/topics/";
        // This topic is stuck before the 22 others are posted, so it heads the list although it is
        // the oldest.
        long stuck = post(BOB, topics + "generals", "{\"title\":\"Rules\"}").getLong("topicId");
        server.request(STAFF, "PUT", topics + stuck + "/stuck", null);
        for (int i = 1; i <= 22; i++) {
            long topicId = post(BOB, topics + "generals", "{\"title\":\"T" + i + "\"}").getLong("topicId");
            // T10 and T20 (i % 10 == 0) are recommended, which appears as an "icon " title prefix
            // and puts them alone on the best tab.
            if (i % 10 == 0) server.request(STAFF, "PUT", topics + topicId + "/recommended", null);
        }
        Activity forum = openForum(ANN);
        // waitFor is given lambdas that return null until ready as well as booleans; here it
        // returns the feed once its adapter holds 22 items.
        RecyclerView all = waitFor(() -> feed(forum, 0) != null && feed(forum, 0).getAdapter().getItemCount() == 22 ? feed(forum, 0) : null);
        assertTrue(texts(all, "up_title", "topic_title").startsWith("Rules,T22,T21,icon T20,T19,"));
        // Scrolling far past the end asks for the next page, which raises the count from 22 to 24.
        all.scrollBy(0, 100000);
        waitFor(() -> all.getAdapter().getItemCount() == 24);
        assertTrue(texts(all, "up_title", "topic_title").endsWith("T3,T2,T1,"));
        // feed(forum, 1) is the best tab, holding only the two recommended topics, newest first.
        assertEquals("icon T20,icon T10,", texts(feed(forum, 1), "topic_title"));
        // A topic posted after the first load shows only after a refresh.
        post(BOB, topics + "generals", "{\"title\":\"T23\"}");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) all.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) field(pull, "mListener")).onRefresh();
        // The refresh reloads the first page, so the count falls back to 22 and T23 follows the
        // stuck topic.
        waitFor(() -> texts(all, "up_title", "topic_title").startsWith("Rules,T23,T22,") && all.getAdapter().getItemCount() == 22);
    }

    @Test
    public void openATopicShowsItsMediaPlaysAudioAndVideoLikesAndRewardsIt() throws Exception {
        long forumId = forum("Lakes");
        // The 150 frames are 3.0 s of audio, which the page must print as "3.0''".
        String image = png(), audio = amr(150);
        // The same image id is listed twice, which gives two rows in recImageList.
        long topicId = post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Trip\",\"textContent\":\"Look\",\"imageIds\":[\""
                + image + "\",\"" + image + "\"],\"audioId\":\"" + audio + "\",\"videoUrl\":\"http://video.example/trip.mp4\"}").getLong("topicId");
        Activity topic = openTopic(ANN, "Trip");
        assertEquals("Look", text(topic, "textContent"));
        assertEquals(2, ((RecyclerView) view(topic, "recImageList")).getAdapter().getItemCount());
        // This single badge row comes from the badge BOB got in servers.
        assertEquals(1, ((RecyclerView) view(topic, "author_badge_gridRv")).getAdapter().getItemCount());

        TextView audioTime = view(topic, "textAudioTime");
        assertEquals("3.0''", audioTime.getText().toString());
        // Registers a 3000 ms duration for the exact URL the page plays, which is the media path
        // plus ".amr".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(topic, Uri.parse(ForumHarness.url + "media/" + audio + ".amr")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        audioTime.performClick();
        // While audio plays, imagePlayAudio's drawable becomes an animation and the time label
        // stays at 3.0''.
        waitFor(() -> ((ImageView) view(topic, "imagePlayAudio")).getDrawable() instanceof AnimationDrawable && audioTime.getText().toString().equals("3.0''"));

        view(topic, "imageVideoPlay").performClick();
        // The video opens a new screen whose WebView loads a player page from the server, and that
        // page's HTML must contain the topic's video URL.
        String page = shadowOf((WebView) view(ForumHarness.next(topic), "vedioWebView")).getLastLoadedUrl();
        assertTrue(page.startsWith(ForumHarness.url + "videoPlayer/"));
        assertTrue(new java.util.Scanner(new java.net.URL(page).openStream()).useDelimiter("\\A").next().contains("http://video.example/trip.mp4"));

        view(topic, "layoutPraise").performClick();
        waitFor(() -> text(topic, "textPraise").equals("已赞"));
        waitFor(() -> { // taps are dropped until the like's answer is in
            view(topic, "layoutPraise").performClick();
            return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog;
        });
        // Confirming the question takes the like back, so the label returns to 赞.
        confirm();
        waitFor(() -> text(topic, "textPraise").equals("赞"));

        view(topic, "layoutReward").performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        // The third amount button followed by OK gives a reward of 3.
        reward.findViewById(ResUtil.getId("btnReward3")).performClick();
        reward.findViewById(ResUtil.getId("btnRewardOK")).performClick();
        waitFor(() -> text(topic, "textReward").equals("已打赏"));
        JSONObject given = ((JSONObject) server.request(ANN, "GET", "/1.2/forums/" + forumId + "/topics/" + topicId + "/rewards", null)).getJSONArray("items").getJSONObject(0);
        // The server's reward list must then record ANN as the giver, with amount 3.
        assertEquals(ANN + "/3", given.getString("userId") + "/" + given.getInt("amount"));
    }

    @Test
    public void commentsPageRepliesOpenInFullAndTheLikeAndRewardTabsListTheirUsers() throws Exception {
        long forumId = forum("Woods");
        String topic = "/1.2/forums/" + forumId + "/topics/" + post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Chat\"}").getLong("topicId");
        // 45 top-level comments with alternating authors: odd numbers by ANN, even numbers by BOB.
        for (int i = 1; i <= 45; i++) post(i % 2 == 0 ? BOB : ANN, topic + "/comments", "{\"textContent\":\"c" + i + "\"}");
        // limit=1 returns the oldest comment, and that comment then gets 110 replies from BOB.
        long first = ((JSONObject) ((JSONObject) server.request(ANN, "GET", topic + "/comments?limit=1", null)).getJSONArray("items").get(0)).getLong("commentId");
        for (int i = 1; i <= 110; i++) post(BOB, topic + "/comments/" + first, "{\"textContent\":\"r" + i + "\"}");
        // topic.substring(4) drops the leading "/1.2", giving paths like
        // "/1.2/user/thumbupped/forums/…"; these two likes and STAFF's reward of 4 fill the tabs
        // checked at the end.
        server.request(ANN, "PUT", "/1.2/user/thumbupped" + topic.substring(4), null);
        server.request(STAFF, "PUT", "/1.2/user/thumbupped" + topic.substring(4), null);
        server.request(STAFF, "PUT", "/1.2/user/rewarded" + topic.substring(4), "amount=4");
        Activity page = openTopic(ANN, "Chat");

        // The third argument of tab is the row count each tab is expected to hold: 20 comments on
        // the first page here, and 1 reward and 2 likers further down.
        RecyclerView comments = tab(page, 0, 20);
        // Each scroll to the end loads one more page, 20 then 40 then all 45 comments; the adapter
        // also holds one row beyond the comments.
        for (int rows : new int[]{40, 45}) {
            comments.scrollBy(0, 100000);
            waitFor(() -> comments.getAdapter().getItemCount() == rows + 1);
        }
        assertTrue(texts(comments, "textCommentContent").startsWith("c1,c2,"));
        comments.scrollToPosition(0);
        // After the scroll back to the top, this waits until row 0 is really c1 before reading its
        // more-replies label.
        View c1 = waitFor(() -> comments.getChildAt(0) != null && ((TextView) comments.getChildAt(0).findViewById(ResUtil.getId("textCommentContent"))).getText().toString().equals("c1") ? comments.getChildAt(0) : null);
        TextView more = c1.findViewById(ResUtil.getId("textMoreReComment"));
        // The label counts 108 of the 110 replies as not yet shown.
        assertEquals("还有108条回复", more.getText().toString());
        // The first tap expands the row to 10 replies inline, and the second tap opens the full
        // reply screen.
        more.performClick();
        assertEquals(10, ((RecyclerView) c1.findViewById(ResUtil.getId("replyCommentList"))).getAdapter().getItemCount());
        more.performClick();
        Activity replies = ForumHarness.next(page);
        RecyclerView list = view(replies, "replyCommentList");
        // Replies load 50 at a time, so the counts run 50, 100, 110; each pass waits for a count
        // and then scrolls to the end for the next page.
        for (int rows : new int[]{50, 100, 110}) {
            waitFor(() -> list.getAdapter().getItemCount() == rows);
            if (rows == 50) { // the second page fails once; the next scroll to the end asks for it again
                server.fail(topic + "/comments/" + first, 500, 500);
                list.scrollBy(0, 100000);
                waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
                // Moving a little away from the end makes the following scroll a new arrival at
                // the end.
                list.scrollBy(0, -100);
            }
            list.scrollBy(0, 100000);
        }
        // The full reply screen lists replies newest first, unlike the oldest-first comments tab.
        assertTrue(texts(list, "textReplayContent").startsWith("r110,r109,"));

        // The reward tab shows STAFF's reward of 4 as "4G".
        assertEquals("4G,", texts(tab(page, 1, 1), "textRewardCount"));
        // The like tab lists both likers by name; "Admin" is STAFF's name.
        assertEquals("Admin,Ann,", texts(tab(page, 2, 2), "actor_title"));
    }

    @Test
    public void voteInAPollThenAddVotesToTheOptionVotedFor() throws Exception {
        long forumId = forum("Caves");
        // 864000000 ms is ten days, so the poll is still open while the test runs.
        String ends = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date(System.currentTimeMillis() + 864000000L));
        // pollMaxChoices 2 allows one option to get a second vote, from the add control now and
        // from the add-votes page later.
        String topic = "/1.2/forums/" + forumId + "/topics/" + post(BOB, "/1.2/forums/" + forumId + "/topics/polls", "{\"title\":\"Best map\",\"pollExpireAt\":\""
                + ends + "\",\"pollMaxChoices\":\"2\",\"pollType\":\"text\",\"pollOptions\":[{\"text\":\"North\"},{\"text\":\"South\"}]}").getLong("topicId");
        Activity page = openTopic(ANN, "Best map");
        View north = waitFor(() -> ((RecyclerView) view(page, "rv_poll_list")).getChildAt(0));
        // Selecting North and then pressing its add control puts two votes on it before the vote
        // is sent.
        north.findViewById(ResUtil.getId("rl_feel_text_poll")).performClick();
        north.findViewById(ResUtil.getId("ly_item_text_poll_add")).performClick();
        view(page, "iv_fragment_topic_detail_vote").performClick();
        Activity voted = fetched(ForumHarness.next(page));
        // voted reads the count from the server, not from the screen.
        assertEquals(2, voted(topic));
        view(voted, "iv_fragment_topic_detail_vote").performClick();
        // On the voted page, the vote button leads to the add-votes page, which must show both
        // options before voting again.
        Activity addVotes = ForumHarness.next(voted);
        waitFor(() -> view(addVotes, "rv_poll_list") != null && ((RecyclerView) view(addVotes, "rv_poll_list")).getChildCount() == 2);
        view(addVotes, "iv_fragment_topic_detail_vote").performClick();
        Activity again = ForumHarness.next(addVotes);
        assertEquals(3, voted(topic));
        // The voters tab of the page reached after the added vote lists ANN alone.
        assertEquals("Ann,", texts(tab(again, 1, 1), "actor_title"));
    }

    /** The votes Ann has put on the poll's first option. */
    private static long voted(String topic) throws Exception {
        // Reads the voted field of the first option, as the topic is returned to ANN.
        return ((JSONObject) server.request(ANN, "GET", topic, null)).getJSONObject("poll").getJSONArray("options").getJSONObject(0).getLong("voted");
    }

    @Test
    public void aTopicsOnlyPictureThatIsAGifIsDownloadedThenShown() throws Exception {
        long forumId = forum("Falls");
        java.io.ByteArrayOutputStream gif = new java.io.ByteArrayOutputStream();
        // An 8x8 image written by ImageIO as GIF, uploaded as image/gif and used as the topic's
        // only picture.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Loop\",\"imageIds\":[\"" + server.addMedia(gif.toByteArray(), "image/gif") + "\"]}");
        Activity page = openTopic(ANN, "Loop");
        // The test passes once the picture is visible and its loading indicator has gone.
        waitFor(() -> view(page, "ImageOnly").getVisibility() == View.VISIBLE && view(page, "ImageOnlyLoading").getVisibility() == View.GONE);
    }

    /** Opens the topic page's menu and taps the button at that place in its grid. */
    private static void menu(Activity page, int button) throws Exception {
        // The menu grid is looked up through ForumHarness.find rather than inside the page's own
        // views.
        view(page, "textMore").performClick();
        GridView grid = waitFor(() -> ForumHarness.find(ResUtil.getId("popupGrid")));
        // getView builds the cell for that position from the adapter and clicks it, so the cell
        // needs no layout.
        grid.getAdapter().getView(button, null, grid).performClick();
    }

    @Test
    public void topicMenuOrdersCommentsShowsTheAuthorsOnlyCopiesTheLinkAndReports() throws Exception {
        long forumId = forum("Dunes");
        long topicId = post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Map\"}").getLong("topicId");
        String topic = "/1.2/forums/" + forumId + "/topics/" + topicId;
        // c2 is by ANN, while c1 and c3 are by BOB, the topic's author.
        for (int i = 1; i <= 3; i++) post(i == 2 ? ANN : BOB, topic + "/comments", "{\"textContent\":\"c" + i + "\"}");
        Activity page = openTopic(ANN, "Map");
        assertEquals("c1,c2,c3,", texts(tab(page, 0, 3), "textCommentContent"));
        menu(page, 2);
        // Menu item 2 reverses the comments to newest first.
        assertEquals("c3,c2,c1,", texts(tab(page, 0, 3), "textCommentContent"));
        menu(page, 1);
        // Item 1 then keeps only the author's comments, dropping ANN's c2 while keeping the
        // reversed order.
        assertEquals("c3,c1,", texts(tab(page, 0, 2), "textCommentContent"));
        menu(page, 0);
        // Item 0 copies the topic's web link, built from the forum id and the topic id.
        assertEquals("http://web.forum.example/group/" + forumId + "/topic/" + topicId,
                ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        menu(page, 3);
        GridView reasons = ForumHarness.find(ResUtil.getId("popupGrid"));
        // Item 3 opens a grid of reasons, and the first reason files a report with flag ad on the
        // topic, from ANN.
        reasons.getAdapter().getView(0, null, reasons).performClick();
        JSONObject report = waitFor(() -> server.getReports().isEmpty() ? null : server.getReports().get(0));
        assertEquals(topicId + "/ad/topic/" + ANN, report.getString("objectId") + "/" + report.getString("flag") + "/" + report.getString("objectType") + "/" + report.getString("reporterId"));
    }

    @Test
    public void staffSticksAndMarksATopicBestAndItsAuthorDeletesIt() throws Exception {
        long forumId = forum("Isles");
        String topic = "/1.2/forums/" + forumId + "/topics/" + post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Guide\"}").getLong("topicId");
        Activity page = openTopic(STAFF, "Guide");
        // For STAFF on another user's topic, item 4 sticks it after confirmation, which is checked
        // on the server.
        menu(page, 4);
        confirm();
        waitFor(() -> ((JSONObject) server.request(STAFF, "GET", topic, null)).getString("stuck").equals("yes"));
        // Item 5 marks the topic best, which shows as an "icon " title prefix.
        menu(page, 5);
        confirm();
        waitFor(() -> text(page, "textTopicTitle").equals("icon Guide"));

        Activity own = openTopic(BOB, "Guide");
        // For BOB, the author, the same position 4 deletes the topic after confirmation; the page
        // then finishes and the forum's topic list is empty.
        menu(own, 4);
        confirm();
        waitFor(own::isFinishing);
        assertEquals(0, ((JSONObject) server.request(BOB, "GET", "/1.2/forums/" + forumId + "/topics", null)).getJSONArray("items").length());
    }

    @Test
    public void aRefreshWhoseStuckTopicsFailShowsTheFeedOnceAndStopsTheSpinner() throws Exception {
        long forumId = forum("Moors");
        String topics = "/1.2/forums/" + forumId + "/topics/";
        // One stuck topic plus the three below give "Rules,T3,T2,T1," on the first load.
        server.request(STAFF, "PUT", topics + post(BOB, topics + "generals", "{\"title\":\"Rules\"}").getLong("topicId") + "/stuck", null);
        for (int i = 1; i <= 3; i++) post(BOB, topics + "generals", "{\"title\":\"T" + i + "\"}");
        Activity forum = openForum(ANN);
        RecyclerView all = waitFor(() -> feed(forum, 0) != null && texts(feed(forum, 0), "up_title", "topic_title").equals("Rules,T3,T2,T1,") ? feed(forum, 0) : null);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) all.getParent();
        for (int status : new int[]{500, 0, 200}) { // the stuck topics fail with an HTTP error, load, fail with a code other than 200
            // A status of 0 injects no fault for that round; the "stuck=yes" match targets only
            // the stuck-topics request.
            if (status > 0) server.fail("stuck=yes", status, 500);
            // The spinner is started by hand because onRefresh is called directly, and every round
            // must stop it.
            pull.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field(pull, "mListener")).onRefresh();
            // When the stuck request fails, the plain topics must show once, without Rules and not
            // doubled.
            String shown = status > 0 ? "T3,T2,T1," : "Rules,T3,T2,T1,";
            waitFor(() -> !pull.isRefreshing() && texts(all, "up_title", "topic_title").equals(shown));
        }
    }

    /** Taps the page's like button until it asks whether to take the like back, then cancels the question. */
    private static void cancelUnlike(Activity page) throws Exception {
        // Keeping the earlier dialog means only a newly shown AlertDialog counts.
        Dialog before = ShadowDialog.getLatestDialog();
        Dialog asked = waitFor(() -> {
            // Taps repeat because the page drops them while a like's answer is pending.
            view(page, "layoutPraise").performClick();
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && latest instanceof android.app.AlertDialog ? latest : null;
        });
        // button2 is the negative button, which cancels the unlike.
        asked.findViewById(android.R.id.button2).performClick();
    }

    /** Taps the page's vote button twice: the server fails the first vote, then the page that the second opens. */
    private static Activity voteAgain(Activity page, String topic) throws Exception {
        // The "POST " prefix limits the fault to this topic's vote request.
        server.fail("POST " + topic + "/vote", 500, 500);
        // Counting toasts first ensures the 投票失败 toast is a new one and not left over from
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        view(page, "iv_fragment_topic_detail_vote").performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && "投票失败".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap, with no fault left, opens the voted page.
        view(page, "iv_fragment_topic_detail_vote").performClick();
        return fetched(ForumHarness.next(page));
    }

    @Test
    public void onBothPollPagesAVoteTriedAgainCountsOnceACancelledUnlikeFreesTheLikeButtonAndARecreatedPageShowsTheTopicOnce() throws Exception {
        long forumId = forum("Marsh");
        String ends = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date(System.currentTimeMillis() + 864000000L));
        String topic = "/1.2/forums/" + forumId + "/topics/" + post(BOB, "/1.2/forums/" + forumId + "/topics/polls", "{\"title\":\"Picnic\",\"pollExpireAt\":\""
                + ends + "\",\"pollMaxChoices\":\"1\",\"pollType\":\"text\",\"pollOptions\":[{\"text\":\"Beach\"},{\"text\":\"Park\"}]}").getLong("topicId");
        Activity page = openTopic(ANN, "Picnic");
        view(page, "layoutPraise").performClick();
        waitFor(() -> text(page, "textPraise").equals("已赞"));
        // Two cancelled unlike questions in a row show that the like button still answers taps
        // after a cancel.
        for (int i = 0; i < 2; i++) cancelUnlike(page);
        waitFor(() -> ((RecyclerView) view(page, "rv_poll_list")).getChildAt(0)).findViewById(ResUtil.getId("rl_feel_text_poll")).performClick();
        Activity voted = voteAgain(page, topic);
        // With pollMaxChoices 1, the failed vote and the repeated one must count once.
        assertEquals(1, voted(topic));

        view(voted, "iv_fragment_topic_detail_vote").performClick();
        Activity addVotes = ForumHarness.next(voted);
        waitFor(() -> view(addVotes, "rv_poll_list") != null && ((RecyclerView) view(addVotes, "rv_poll_list")).getChildCount() == 2);
        for (int i = 0; i < 2; i++) cancelUnlike(addVotes);
        Activity again = voteAgain(addVotes, topic);
        // The same sequence on the add-votes page raises the count to 2.
        assertEquals(2, voted(topic));

        View shown = view(again, "content_detail");
        // After recreate, the new content_detail must hold exactly one child, so the topic view is
        // added once.
        again.recreate();
        android.view.ViewGroup content = waitFor(() -> ForumHarness.find(ResUtil.getId("content_detail")) != shown ? ForumHarness.find(ResUtil.getId("content_detail")) : null);
        assertEquals(1, content.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerTurnsPagesSavesThePictureAndClosesOnATap() throws Exception {
        long forumId = forum("Peaks");
        String image = png();
        post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Shots\",\"imageIds\":[\"" + image + "\",\"" + image + "\"]}");
        Activity page = openTopic(ANN, "Shots");
        RecyclerView images = waitFor(() -> ((RecyclerView) view(page, "recImageList")).getChildCount() == 2 ? view(page, "recImageList") : null);
        // Tapping the second image opens the viewer on that image, shown as "2 / 2".
        images.getChildAt(1).performClick();
        Activity viewer = ForumHarness.next(page);
        assertEquals("2 / 2", text(viewer, "tv_images_count"));
        ViewPager pager = view(viewer, "vp_image_container");
        pager.setCurrentItem(0);
        assertEquals("1 / 2", text(viewer, "tv_images_count"));

        view(viewer, "btn_save_image").performClick();
        // The toast reads 图片已保存, then a newline and the saved file's path; that file must not be
        // empty.
        String saved = waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存") ? ShadowToast.getTextOfLatestToast() : null);
        assertTrue(new File(saved.substring(saved.indexOf('\n') + 1)).length() > 0);

        View photo = pager.getChildAt(0);
        // A down and an up at one point 50 ms apart form a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Idling the main looper for a second lets delayed tap handling run before the finishing
        // check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(viewer.isFinishing());
    }

    /** A topic staff marks best from the list's own menu shows the mark; the forum screen recreated (as on a rotation) shows one forum. */
    @Test
    public void aTopicMarkedBestFromTheListShowsTheMarkAndARecreatedForumShowsOneForum() throws Exception {
        long forumId = forum("Moors");
        post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Tip\"}");
        Activity forum = openForum(STAFF);
        RecyclerView list = waitFor(() -> feed(forum, 0) != null && feed(forum, 0).getChildCount() == 2 ? feed(forum, 0) : null);
        list.getChildAt(0).findViewById(ResUtil.getId("xiala")).performClick();
        GridView grid = waitFor(() -> ForumHarness.find(ResUtil.getId("popupGrid")));
        // Position 3 marks the topic best, after confirmation.
        grid.getAdapter().getView(3, null, grid).performClick(); // copy, report, top, essence, delete
        confirm();
        // The row then shows the mark as an "icon " title prefix.
        waitFor(() -> texts(list, "topic_title").equals("icon Tip,"));

        forum.recreate();
        // recreate starts a new GquanActivity, which is found among the resumed activities as the
        // one that is not the old instance.
        GquanActivity again = waitFor(() -> {
            for (Activity shown : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
                if (shown instanceof GquanActivity && shown != forum) return (GquanActivity) shown;
            }
            return null;
        });
        waitFor(() -> !again.loadingDialog.isShowing()); // any forum it loads again is in
        // One more idle lets any work posted after loading finish before the fragments are
        // counted.
        ShadowLooper.idleMainLooper();
        // Exactly one GquanForumFragment may be attached after recreation.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof cn.peltevan.gulu.gquan.module.gquan.GquanForumFragment).count());
    }

    /**
     * On a topic's page, rows bound again show only their own comment's pictures and the topic
     * author's icon only on his replies; a comment's author deletes it from its menu; the full-screen
     * video player is released when the screen is recreated in landscape.
     */
    @Test
    public void commentRowsShowTheirOwnPicturesAndIconsItsAuthorDeletesACommentAndTheFullScreenPlayerIsReleased() throws Exception {
        long forumId = forum("Marsh");
        String topic = "/1.2/forums/" + forumId + "/topics/" + post(BOB, "/1.2/forums/" + forumId + "/topics/generals",
                "{\"title\":\"Pics\",\"videoUrl\":\"http://video.example/pics.mp4\"}").getLong("topicId");
        // c1 by ANN has one picture and gets replies from BOB, the author, and from ANN; c2 by ANN
        // has no picture.
        long pictured = post(ANN, topic + "/comments", "{\"textContent\":\"c1\",\"imageIds\":[\"" + png() + "\"]}").getLong("commentId");
        post(BOB, topic + "/comments/" + pictured, "{\"textContent\":\"r1\"}");
        post(ANN, topic + "/comments/" + pictured, "{\"textContent\":\"r2\"}");
        post(ANN, topic + "/comments", "{\"textContent\":\"c2\"}");
        Activity page = openTopic(ANN, "Pics");
        RecyclerView comments = tab(page, 0, 2);

        RecyclerView.Adapter adapter = comments.getAdapter();
        // Creating and binding a holder by hand reuses one row for different items, as recycling
        // would.
        RecyclerView.ViewHolder row = adapter.createViewHolder(comments, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        RecyclerView replies = row.itemView.findViewById(ResUtil.getId("replyCommentList"));
        RecyclerView.Adapter replyAdapter = replies.getAdapter();
        RecyclerView.ViewHolder reply = replyAdapter.createViewHolder(replies, 0);
        TextView name = reply.itemView.findViewById(ResUtil.getId("textReplayName"));
        StringBuilder names = new StringBuilder(); // each name, with a * where it has the icon
        // Binding replies 0 and 1 twice each on one holder checks that every bind sets or clears
        // the icon rather than leaving the previous one.
        for (int i : new int[]{0, 1, 0, 1}) {
            replyAdapter.bindViewHolder(reply, i);
            // Index 2 is the right-hand drawable, where the author's icon appears.
            names.append(name.getText()).append(name.getCompoundDrawables()[2] == null ? "," : "*,");
        }
        assertEquals("Bob*,Ann,Bob*,Ann,", names.toString());
        RecyclerView images = row.itemView.findViewById(ResUtil.getId("commentImageList"));
        assertEquals(1, images.getAdapter().getItemCount());
        // Rebinding the same row to c2 must drop c1's picture, leaving either no adapter or an
        // empty one.
        adapter.bindViewHolder(row, 1);
        assertTrue(images.getAdapter() == null || images.getAdapter().getItemCount() == 0);

        waitFor(() -> comments.getChildAt(0)).findViewById(ResUtil.getId("imageXiala")).performClick();
        GridView grid = waitFor(() -> ForumHarness.find(ResUtil.getId("popupGrid")));
        grid.getAdapter().getView(1, null, grid).performClick(); // report, delete
        // Deleting asks for confirmation; afterwards both the list and the server hold only c2.
        confirm();
        waitFor(() -> texts(comments, "textCommentContent").equals("c2,"));
        assertEquals(1, ((JSONObject) server.request(ANN, "GET", topic + "/comments", null)).getJSONArray("items").length());

        view(page, "imageVideoPlay").performClick();
        Activity full = ForumHarness.next(page);
        WebView player = view(full, "vedioWebView");
        // Recreating the full-screen player screen must destroy the old WebView, which its shadow
        // records.
        full.recreate();
        waitFor(() -> shadowOf(player).wasDestroyCalled());
    }
}
