package cn.peltevan.gulu.gquan.module.widget;

import static com.peltevan.mpz.ForumHarness.fetched;
import static com.peltevan.mpz.ForumHarness.forum;
import static com.peltevan.mpz.ForumHarness.openForum;
import static com.peltevan.mpz.ForumHarness.openTopic;
import static com.peltevan.mpz.ForumHarness.server;
import static com.peltevan.mpz.ForumHarness.tab;
import static com.peltevan.mpz.ForumHarness.text;
import static com.peltevan.mpz.ForumHarness.view;
import static com.peltevan.mpz.ForumHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.module.publish.PublishBaseFragment;
import cn.peltevan.gulu.gquan.util.ResUtil;

import com.peltevan.mpz.AppHarness;
import com.peltevan.mpz.ForumHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** The forum's widgets: audio, comment lists, the image viewer, the voice recorder and the poll rows. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static String ANN, BOB;

    @BeforeClass
    public static void servers() throws Exception {
        // The users are added once per class, so every test here shares Ann and Bob.
        ForumHarness.startServer();
        server.addUser(ANN = ForumHarness.account("ann0025"), "Ann", "member");
        server.addUser(BOB = ForumHarness.account("bob0025"), "Bob", "member");
    }

    /** A media player called in a state that does not allow the call fails as on a device. */
    private static void asOnADevice() {
        // The property is read by Robolectric's media player shadow and is global to the JVM, so
        // the @After method must remove it.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
    }

    @After
    public void players() {
        // Runs after every test, so a test that never called asOnADevice() gets the shadow's
        // default behaviour.
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
    }

    private static JSONObject post(String uid, String path, String body) throws Exception {
        // The answer is cast to JSONObject, so this only suits requests whose answer is a JSON
        // object.
        return (JSONObject) server.request(uid, "POST", path, body);
    }

    /** AMR audio of that many 20 ms frames. */
    private static byte[] amr(int frames) throws Exception {
        // The 6-byte header comes first, then one 32-byte frame per count, e.g. 150 frames give 6
        // + 4800 = 4806 bytes, which at 20 ms a frame is 3 s.
        byte[] bytes = new byte[6 + 32 * frames];
        System.arraycopy("#!AMR\n".getBytes("ISO-8859-1"), 0, bytes, 0, 6);
        // Only each frame's first byte is set; the rest of the frame stays zero.
        for (int i = 0; i < frames; i++) bytes[6 + 32 * i] = 0x3C;
        return bytes;
    }

    /** A PNG picture that many pixels wide and high. */
    private static String png(int size) throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A fresh TYPE_INT_RGB image is all zero pixels, so every picture is plain black and
        // differs from another only in its size.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return server.addMedia(png.toByteArray(), "image/png");
    }

    @Test
    public void audioTappedAgainWhileItLoadsPlaysAndACommentPageThatFailedLoadsOnTheNextScroll() throws Exception {
        long forumId = forum("Bays");
        String audio = server.addMedia(amr(150), "audio/amr");
        // The generals post returns topicId, which is appended to the forum's topics path to form
        // the topic's own path, used below for its comments.
        String topic = "/1.2/forums/" + forumId + "/topics/" + post(BOB, "/1.2/forums/" + forumId + "/topics/generals",
                "{\"title\":\"Tune\",\"audioId\":\"" + audio + "\"}").getLong("topicId");
        // 25 comments are more than the first page holds, so scrolling to the end must ask for
        // another page.
        for (int i = 1; i <= 25; i++) post(ANN, topic + "/comments", "{\"textContent\":\"c" + i + "\"}");
        asOnADevice();
        Activity page = openTopic(ANN, "Tune");

        TextView audioTime = view(page, "textAudioTime");
        // The URL must match the one the player is given exactly, or the media info is not found;
        // 3000 ms is the duration and 500 ms the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Uri.parse(ForumHarness.url + "media/" + audio + ".amr")), new ShadowMediaPlayer.MediaInfo(3000, 500));
        audioTime.performClick();
        // With invalid states emulated, a second start or reset while the player is still
        // preparing would throw, so this tap checks the widget ignores or defers it.
        audioTime.performClick(); // again, while the clip loads
        assertEquals("loading..", audioTime.getText().toString());
        // Advancing one second passes the 500 ms preparation, so the player is prepared and
        // started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((ImageView) view(page, "imagePlayAudio")).getDrawable() instanceof AnimationDrawable);
        // The 3000 ms duration is shown as "3.0''".
        assertEquals("3.0''", audioTime.getText().toString());

        RecyclerView comments = tab(page, 0, 20);
        server.fail(topic + "/comments", 500, 500);
        comments.scrollBy(0, 100000);
        waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling back and to the end again is what must trigger the retry; 26 items means the
        // remaining comments arrived after the failure.
        comments.scrollBy(0, -100);
        comments.scrollBy(0, 100000);
        waitFor(() -> comments.getAdapter().getItemCount() == 26);
    }

    /**
     * Native graphics mode makes bitmaps decode to their real pixel sizes, which widths() depends
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewerShowsTheOriginalInTheCurrentPageAndDoesNotSayAPictureItCouldNotWriteWasSaved() throws Exception {
        long forumId = forum("Coves");
        post(BOB, "/1.2/forums/" + forumId + "/topics/generals", "{\"title\":\"Pair\",\"imageIds\":[\"" + png(8) + "\",\"" + png(16) + "\"]}");
        Activity page = openTopic(ANN, "Pair");
        // waitFor keeps polling while the lambda returns null, so the list is returned only once
        // both thumbnails are laid out.
        RecyclerView images = waitFor(() -> ((RecyclerView) view(page, "recImageList")).getChildCount() == 2 ? view(page, "recImageList") : null);
        // Tapping the second thumbnail opens the viewer on that picture, hence "2 / 2".
        images.getChildAt(1).performClick();
        Activity viewer = ForumHarness.next(page);
        assertEquals("2 / 2", text(viewer, "tv_images_count"));
        ViewPager pager = view(viewer, "vp_image_container");
        // Two different widths show that both pages have decoded their own picture, 8 and 16
        // pixels wide.
        waitFor(() -> widths(pager).size() == 2);

        view(viewer, "btn_show_original").performClick();
        // The button is enabled again once loading the originals has finished.
        waitFor(() -> view(viewer, "btn_show_original").isEnabled());
        assertEquals(2, widths(pager).size()); // each page still shows its own picture, 8 and 16 pixels wide

        // Anything left in the pictures' folder from an earlier run is removed first so the folder
        // itself can be deleted.
        File gulu = new File(Environment.getExternalStorageDirectory(), "Gulu");
        File[] left = gulu.listFiles();
        for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        gulu.delete();
        Files.write(gulu.toPath(), new byte[0]); // a file where the pictures' folder goes: nothing can be written there
        view(viewer, "btn_save_image").performClick();
        // Waiting for the re-enabled button lets the save attempt finish before the toast is
        // checked.
        waitFor(() -> view(viewer, "btn_save_image").isEnabled());
        // Runs anything still posted to the main looper, so a toast posted after the failed write
        // would show up here.
        ShadowLooper.idleMainLooper();
        // The latest toast must still be this text, so the failed write did not replace it with
        // another.
        assertEquals("正在保存图片…", ShadowToast.getTextOfLatestToast());
    }

    /** The widths of the pictures the viewer's pages show. */
    private static Set<Integer> widths(ViewPager pager) {
        Set<Integer> widths = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i)).getDrawable() instanceof BitmapDrawable) {
                widths.add(((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
            }
        }
        return widths;
    }

    private static void touch(View view, int action) {
        // Times and coordinates are zero, so only the action reaches the view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static int shown(ImageView view) {
        // The drawable resource id the Robolectric shadow recorded, compared against
        // ResUtil.getDrawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRecordedClipThatFailedToLoadPlaysOnTheNextTap() throws Exception {
        forum("Dells");
        Activity forum = openForum(ANN);
        AppHarness.click(forum, "area_post_topic");
        Activity publish = ForumHarness.next(forum);
        AppHarness.click(publish, "btnVoice");
        ImageButton mic = view(publish, "btnImgVoice");
        touch(mic, MotionEvent.ACTION_DOWN);
        Thread.sleep(1500); // held down for over the shortest clip, 1 s
        touch(mic, MotionEvent.ACTION_UP);
        // The clip's path is read from the first fragment's private publishVoiceWidget field by
        // reflection, because the test must reach the file the recorder wrote.
        java.lang.reflect.Field widget = PublishBaseFragment.class.getDeclaredField("publishVoiceWidget");
        widget.setAccessible(true);
        String clip = ((PublishVoiceWidget) widget.get(((android.support.v7.app.AppCompatActivity) publish).getSupportFragmentManager().getFragments().get(0))).getVoicePath();
        DataSource source = DataSource.toDataSource(publish, Uri.parse(clip));

        asOnADevice();
        // The player shadow throws this IOException when given the clip, as when the file is not
        // written yet.
        ShadowMediaPlayer.addException(source, new IOException("not written yet"));
        // After recording, a tap on the mic button plays the clip instead of recording.
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
        // A null exception removes the one added above, so the next attempt can load.
        ShadowMediaPlayer.addException(source, (IOException) null);
        // 50 frames at 20 ms are 1 s, matching the 1000 ms duration registered next.
        Files.write(new File(clip).toPath(), amr(50));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        touch(mic, MotionEvent.ACTION_UP);
        // Playing starts on the first picture and the poll waits until the animation moves on to
        // the other one.
        assertEquals(ResUtil.getDrawable("yuyin4"), shown(mic));
        AppHarness.until(() -> shown(mic) == ResUtil.getDrawable("yuyin3"));
    }

    /** The row view of one option bound to another, as the list does with a row that scrolled away. */
    private static View reuse(RecyclerView list, int from, int to) {
        // The holder stays where it is laid out; only its views are refilled with the data of
        // position to.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(from);
        list.getAdapter().bindViewHolder(row, to);
        return row.itemView;
    }

    private static View find(View row, String id) {
        return row.findViewById(ResUtil.getId(id));
    }

    /** The votes Ann has put on each of the poll's options. */
    private static String voted(String topic) throws Exception {
        JSONArray options = ((JSONObject) server.request(ANN, "GET", topic, null)).getJSONObject("poll").getJSONArray("options");
        StringBuilder voted = new StringBuilder();
        // Each option's vote count is followed by a comma, e.g. "1,5,0,0," for four options.
        for (int i = 0; i < options.length(); i++) voted.append(options.getJSONObject(i).getLong("voted")).append(",");
        return voted.toString();
    }

    @Test
    public void pollRowsReusedForOtherOptionsShowAndCountOnlyTheirOwnOption() throws Exception {
        long forumId = forum("Glens");
        // 864000000 ms is ten days, so the poll stays open for the whole test.
        String ends = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new java.util.Date(System.currentTimeMillis() + 864000000L));
        // The same steps run on a text poll, then on an image poll whose options each carry their
        // own 8-pixel picture.
        for (boolean image : new boolean[]{false, true}) {
            String type = image ? "photo" : "text";
            String options = "";
            for (String option : new String[]{"A", "B", "C", "D"}) {
                // Options are joined with commas, giving A to D in order.
                options += (options.isEmpty() ? "" : ",") + "{\"text\":\"" + option + "\"" + (image ? ",\"imageId\":\"" + png(8) + "\"" : "") + "}";
            }
            String title = image ? "Pictures" : "Words";
            String topic = "/1.2/forums/" + forumId + "/topics/" + post(BOB, "/1.2/forums/" + forumId + "/topics/polls", "{\"title\":\"" + title + "\",\"pollExpireAt\":\""
                    + ends + "\",\"pollMaxChoices\":\"2\",\"pollType\":\"" + (image ? "image" : "text") + "\",\"pollOptions\":[" + options + "]}").getLong("topicId");
            // The two poll kinds use different view ids for the select area, the vote count area
            // and the vote field.
            String select = image ? "rel_item_photo_poll_select" : "rl_feel_text_poll";
            String count = image ? "rl_widget_item_photo_poll_gmoney" : "rel_item_text_poll_select";
            String field = image ? "et_item_photo_poll_gmoney" : "et_item_text_poll_gmoney";

            // a vote: A, then B in A's reused row, with 5
            Activity page = openTopic(ANN, title);
            RecyclerView rows = waitFor(() -> ((RecyclerView) view(page, "rv_poll_list")).getChildCount() == 4 ? view(page, "rv_poll_list") : null);
            // Selecting A first leaves state in row 0 that the rebound row for B must not keep.
            find(rows.findViewHolderForAdapterPosition(0).itemView, select).performClick();
            View row = reuse(rows, 0, 1);
            // B is not selected yet, so its vote count area must be hidden even though A's was
            // shown in this row.
            assertEquals(type, View.GONE, find(row, count).getVisibility());
            find(row, select).performClick();
            TextView votes = (TextView) find(row, field);
            // An amount too large is replaced with "1" before the real amount is typed.
            votes.setText("99999999999");
            assertEquals(type, "1", votes.getText().toString());
            votes.setText("5");
            view(page, "iv_fragment_topic_detail_vote").performClick();
            Activity voted = fetched(ForumHarness.next(page));
            // A keeps its one vote and B gets the 5 typed, so "1,5,0,0,".
            assertEquals(type, "1,5,0,0,", voted(topic));

            // the results, B first: B's view reused for C has no check; the fourth's reused for the first has its place's icon
            RecyclerView results = waitFor(() -> ((RecyclerView) view(voted, "rv_poll_list")).getChildCount() == 4 ? view(voted, "rv_poll_list") : null);
            // With B first, row 0 rebound to C must not keep B's check mark.
            if (image) assertEquals(View.GONE, find(reuse(results, 0, 2), "iv_item_photo_poll_select").getVisibility());
            // The fourth row rebound to the first must show the flag picture and hide the flag
            // text.
            row = reuse(results, 3, 0);
            assertEquals(type, View.VISIBLE, find(row, "iv_item_photo_poll_add_detail_flag").getVisibility());
            assertEquals(type, View.GONE, find(row, "tv_item_photo_poll_add_detail_flag").getVisibility());

            // more votes: 3 more for B in A's reused row, 1 more for A
            view(voted, "iv_fragment_topic_detail_vote").performClick();
            Activity addVotes = ForumHarness.next(voted);
            RecyclerView more = waitFor(() -> view(addVotes, "rv_poll_list") != null && ((RecyclerView) view(addVotes, "rv_poll_list")).getChildCount() == 4 ? view(addVotes, "rv_poll_list") : null);
            // C's row, rebound from B, must keep its vote count area hidden.
            assertEquals(type, View.GONE, find(reuse(more, 1, 2), count).getVisibility());
            votes = (TextView) find(reuse(more, 0, 1), field);
            votes.setText("99999999999");
            assertEquals(type, "1", votes.getText().toString());
            votes.setText("3");
            view(addVotes, "iv_fragment_topic_detail_vote").performClick();
            ForumHarness.next(addVotes);
            // A gets one more and B three more, so 1+1 and 5+3 give "2,8,0,0,".
            assertEquals(type, "2,8,0,0,", voted(topic));
        }
    }
}
