/*
 * Drives the forum's publish screens end to end under Robolectric: each test opens a forum as a
 * user registered on the harness server, taps through the publish, picker and topic activities by
 * view id name, and then checks both the screens and what the server stored. The uids that
 * servers() puts into the static fields are shared by every test. Each child activity opened with
 * next() is followed by back(), so that its parent receives its result before the test goes on.
 * pictures() and pick() put images in MediaStore and choose them in the photo picker, and poll()
 * with endTomorrowAndPublish() fills in and sends a poll.
 */
package cn.peltevan.gulu.gquan.module.publish;

import static com.peltevan.mpz.AppHarness.click;
import static com.peltevan.mpz.AppHarness.type;
import static com.peltevan.mpz.ForumHarness.feed;
import static com.peltevan.mpz.ForumHarness.forum;
import static com.peltevan.mpz.ForumHarness.next;
import static com.peltevan.mpz.ForumHarness.openForum;
import static com.peltevan.mpz.ForumHarness.server;
import static com.peltevan.mpz.ForumHarness.tab;
import static com.peltevan.mpz.ForumHarness.text;
import static com.peltevan.mpz.ForumHarness.texts;
import static com.peltevan.mpz.ForumHarness.view;
import static com.peltevan.mpz.ForumHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;

import com.peltevan.mpz.AppHarness;
import com.peltevan.mpz.ForumHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/** The forum's publish jobs, from the forum opened from the game, against the forum replacement. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /** The uids of the forum's users, each a passport account; Ann follows Bob. */
    private static String STAFF, ANN, BOB;

    /**
     * Runs once before all tests; the server has to be started before addUser, and each account's
     * uid is kept in a static field for the tests to log in and call the server with.
     */
    @BeforeClass
    public static void servers() throws Exception {
        ForumHarness.startServer();
        server.addUser(STAFF = ForumHarness.account("staff002"), "Chief", "staff");
        server.addUser(ANN = ForumHarness.account("ann0002"), "Ann", "member");
        server.addUser(BOB = ForumHarness.account("bob0002"), "Bob", "member");
        // ANN follows BOB, so BOB is a user that the @ picker can offer when ANN writes a topic.
        server.request(ANN, "PUT", "/1.2/user/followed/users/" + BOB, null);
    }

    /** The finished activity's result handed to the one that started it, as Android does. */
    private static void back(Activity from, Activity to) throws Exception {
        // Waits until the child has finished, so the result code and intent read below are the
        // ones it set before closing.
        waitFor(from::isFinishing);
        // Hands the child's result to the parent through its shadow, with the child's starting
        // intent as the request it answers.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void publishATopicWithAFaceAndAMentionedFollowingPutsItFirstInTheList() throws Exception {
        forum("Bays");
        Activity forum = openForum(ANN);
        click(forum, "area_post_topic");
        Activity publish = next(forum);
        type(publish, "inputTopicTitle", "Hello all");
        click(publish, "btnFace");
        RecyclerView faces = view(publish, "faceView");
        // waitFor polls until the first face cell exists; tapping it inserts that face's code,
        // which becomes the "-0-" checked below.
        waitFor(() -> faces.getChildAt(0)).performClick();
        click(publish, "btnAt");
        Activity picker = next(publish);
        RecyclerView users = view(picker, "listUsers");
        // Waits for exactly two rows before tapping the first, which is the one that yields the
        // "@Bob " mention.
        waitFor(() -> users.getChildCount() == 2 ? users.getChildAt(0) : null).performClick();
        click(picker, "btnSelected");
        back(picker, publish);
        // The face and the mention appear in the order their buttons were tapped, and the mention
        // ends with a space.
        assertEquals("-0-@Bob ", text(publish, "inputTopicContent"));
        click(publish, "btnSend");
        back(publish, forum);
        // texts joins the text of each row followed by a comma, so "Hello all," means a single
        // topic title in the first feed.
        waitFor(() -> texts(feed(forum, 0), "topic_title").equals("Hello all,"));
        assertEquals("-0-@Bob ,", texts(feed(forum, 0), "toptic_content"));
    }

    @Test
    public void anEmptyTopicOrOneWithATooShortTitleIsRefusedAsTheScreenChecks() throws Exception {
        long forumId = forum("Dells");
        Activity forum = openForum(ANN);
        click(forum, "area_post_topic");
        Activity publish = next(forum);
        // Sending with nothing typed gives the empty-content toast and keeps the screen open.
        click(publish, "btnSend");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The spaces around "abc" are not counted, since these five typed characters still get the
        // too-short-title toast.
        type(publish, "inputTopicTitle", " abc ");
        click(publish, "btnSend");
        assertEquals("标题不能少于4个字节", ShadowToast.getTextOfLatestToast());
        // Lets pending work run, so that a late finish or a request sent by the screen would show
        // in the checks below.
        AppHarness.settle();
        assertFalse(publish.isFinishing());
        // The server holds no topics for the forum, so neither refused send reached it.
        assertEquals(0, ((JSONObject) server.request(ANN, "GET", "/1.2/forums/" + forumId + "/topics", null)).getJSONArray("items").length());
    }

    /** Pictures on the device (squares of those sides), put in MediaStore; returns their sides in the photo picker's order. */
    private static List<Integer> pictures(int... sides) throws Exception {
        // Pictures go through the app's ContentResolver, so the photo picker queries the same
        // MediaStore rows.
        ContentResolver media = AppHarness.app().getContentResolver();
        for (int side : sides) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + side + ".png");
            picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Inserts a row for the picture and reads back its DATA column, the file path
            // MediaStore assigned to it.
            Cursor row = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            row.moveToFirst();
            File file = new File(row.getString(0)); // the file MediaStore keeps the picture in
            // The parent directory may not exist yet, and ImageIO.write would fail without it.
            file.getParentFile().mkdirs();
            // Writes a square of side by side pixels, so a picture can be told apart later by its
            // width alone.
            ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        List<Integer> shown = new ArrayList<>();
        // Queries every image newest first, the order the picker shows them in.
        Cursor all = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (all.moveToNext()) shown.add(ImageIO.read(new File(all.getString(0))).getWidth());
        return shown;
    }

    /** In the picker that the tap opened, taps the pictures at those places and, picking several, its done button. */
    private static void pick(Activity from, int... places) throws Exception {
        // The picker is the activity that the caller's last tap started.
        Activity picker = next(from);
        // The first child of the content view is the picker's root layout: its child 0 is the top
        // bar and its child 1 is the photo grid.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Taps each grid place, with the position also passed as the item id.
        for (int place : places) ((GridView) screen.getChildAt(1)).performItemClick(null, place, place);
        // A single pick closes the picker by itself; only when it is still open is child 1 of the
        // top bar, the done button, tapped.
        if (!picker.isFinishing()) ((ViewGroup) screen.getChildAt(0)).getChildAt(1).performClick();
        back(picker, from);
    }

    private static void touch(View view, int action) {
        // A touch at (0, 0) with down and event times of 0 and no meta state; only the action
        // differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static int shown(ImageView view) {
        // The resource id the image's drawable was created from, compared with ResUtil.getDrawable
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void publishATopicWithPicturesAVideoLinkAndARecordedVoiceClip() throws Exception {
        long forumId = forum("Capes");
        Activity forum = openForum(ANN);
        click(forum, "area_post_topic");
        Activity publish = next(forum);
        type(publish, "inputTopicTitle", "Holiday");
        // Two squares with sides 16 and 8, later found again through the widths the server
        // records.
        pictures(16, 8);
        click(publish, "btnPicture");
        RecyclerView photos = view(publish, "photosView");
        // Tapping the image in the first photo cell opens the picker.
        waitFor(() -> photos.getChildAt(0)).findViewById(ResUtil.getId("imgPhoto")).performClick();
        pick(publish, 0, 1);
        // The list reaches three items, while the topic later holds two images, so it keeps one
        // item besides the two picked pictures.
        waitFor(() -> photos.getAdapter().getItemCount() == 3);
        click(publish, "btnVideo");
        type(publish, "textVideoUrl", "http://video.example/holiday.mp4");

        click(publish, "btnVoice");
        ImageButton mic = view(publish, "btnImgVoice");
        // Pressing down switches the microphone button to the yuyin2 drawable.
        touch(mic, MotionEvent.ACTION_DOWN);
        assertEquals(ResUtil.getDrawable("yuyin2"), shown(mic));
        Thread.sleep(1500); // held down for over the shortest clip, 1 s
        touch(mic, MotionEvent.ACTION_UP);
        // The path the voice widget of the screen's first fragment will record to; the test writes
        // the clip there itself.
        String clip = ((PublishBaseFragment) ((AppCompatActivity) publish).getSupportFragmentManager().getFragments().get(0)).publishVoiceWidget.getVoicePath();
        byte[] amr = new byte[6 + 32 * 50]; // what the microphone gave: 50 AMR frames of 20 ms
        // The 6-byte AMR file header comes first; each 32-byte frame after it has its first byte
        // set and the rest zero.
        System.arraycopy("#!AMR\n".getBytes("ISO-8859-1"), 0, amr, 0, 6);
        for (int i = 0; i < 50; i++) amr[6 + 32 * i] = 0x3C;
        Files.write(Paths.get(clip), amr);
        // ShadowMediaPlayer reports this clip as lasting 1000 ms, which the topic later shows as
        // "1.0''".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(publish, Uri.parse(clip)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Only after this second release, with the file and its duration in place, does the button
        // show yuyin4; until then waits for it to turn to yuyin3.
        touch(mic, MotionEvent.ACTION_UP);
        assertEquals(ResUtil.getDrawable("yuyin4"), shown(mic));
        AppHarness.until(() -> shown(mic) == ResUtil.getDrawable("yuyin3"));

        click(publish, "btnSend");
        back(publish, forum);
        Activity topic = ForumHarness.openTopic(forum, "Holiday");
        assertEquals(2, ((RecyclerView) view(topic, "recImageList")).getAdapter().getItemCount());
        assertEquals("1.0''", text(topic, "textAudioTime"));
        assertTrue(view(topic, "imageVideoPlay").isShown());
        JSONObject sent = ((JSONObject) server.request(ANN, "GET", "/1.2/forums/" + forumId + "/topics", null)).getJSONArray("items").getJSONObject(0);
        JSONArray images = sent.getJSONArray("images");
        // The two image widths add up to 16 + 8 = 24, so the check holds whichever order the
        // server keeps them in.
        assertEquals(24, images.getJSONObject(0).getJSONArray("size").getInt(0) + images.getJSONObject(1).getJSONArray("size").getInt(0));
        assertEquals("http://video.example/holiday.mp4", sent.getJSONObject("video").getString("url"));
    }

    /** Types the text on the publish screen that the tap opened, sends it and goes back to the page. */
    private static void write(Activity page, String text) throws Exception {
        // The publish screen is the activity started by the tap the caller made just before.
        Activity publish = next(page);
        type(publish, "inputTopicContent", text);
        click(publish, "btnSend");
        back(publish, page);
    }

    @Test
    public void commentOnATopicFromItsPageAndItsAddVotesPageAndReplyToAComment() throws Exception {
        long forumId = forum("Coves");
        // The poll ends on 1 January of next year, so it is still open while the test runs.
        String ends = TimeUtil.transformDate8601(Calendar.getInstance().get(Calendar.YEAR) + 1, 1, 1);
        // BOB publishes the poll directly on the server, and its first option's id is read from
        // the reply.
        JSONObject poll = (JSONObject) server.request(BOB, "POST", "/1.2/forums/" + forumId + "/topics/polls", "{\"title\":\"Lunch\",\"pollExpireAt\":\""
                + ends + "\",\"pollType\":\"text\",\"pollOptions\":[{\"text\":\"Pizza\"},{\"text\":\"Soup\"}]}");
        long option = poll.getJSONObject("poll").getJSONArray("options").getJSONObject(0).getLong("pollOptionId");
        server.request(ANN, "POST", "/1.2/forums/" + forumId + "/topics/" + poll.getLong("topicId") + "/vote", "{\"options\":[{\"id\":" + option + ",\"votes\":1}]}");
        Activity topic = ForumHarness.openTopic(ANN, "Lunch");
        click(topic, "layoutComment");
        write(topic, "Pizza for me");
        // The comments list of the topic page, in which a comment's text is followed by a comma.
        RecyclerView comments = tab(topic, 0, 1);
        assertEquals("Pizza for me,", texts(comments, "textCommentContent"));

        // The reply icon on the first comment opens the publish screen for a reply to that
        // comment.
        waitFor(() -> comments.getChildAt(0)).findViewById(ResUtil.getId("imageReplay")).performClick();
        write(topic, "Same here");
        waitFor(() -> {
            // The list is looked up again on each poll, and an adapter is needed before its rows
            // can be read.
            RecyclerView replies = tab(topic, 0, 1).getChildAt(0).findViewById(ResUtil.getId("replyCommentList"));
            return replies.getAdapter() != null && texts(replies, "textReplayContent").equals("Same here,");
        });

        click(topic, "iv_fragment_topic_detail_vote");
        Activity addVotes = next(topic);
        click(addVotes, "layoutComment");
        write(addVotes, "Soup is fine");
        // This page lists both comments, the one written on the topic page first.
        assertEquals("Pizza for me,Soup is fine,", texts(tab(addVotes, 0, 2), "textCommentContent"));
        assertEquals(1, ((ViewGroup) view(addVotes, "panelPoll")).getChildCount()); // the reloaded topic's poll, alone
    }

    /**
     * Staff's poll with these options (with pictures: an image poll; of four, the third is removed
     * again), all three left choosable, ending tomorrow, published from the forum.
     */
    private static void poll(Activity forum, String title, boolean pictures, String... options) throws Exception {
        click(forum, "area_post_topic");
        ((View) waitFor(() -> ForumHarness.find(ResUtil.getId("popupBtnTopicPoll")))).performClick();
        Activity publish = next(forum);
        // The screen starts as an image poll; tv_text_poll switches it to a text poll.
        if (!pictures) click(publish, "tv_text_poll");
        type(publish, "et_pollTitle", title);
        // The form starts with two rows, so one row is added per option after the second; four
        // options, for example, take two taps.
        for (int i = 2; i < options.length; i++) click(publish, "ly_add_poll_item");
        ListView rows = view(publish, "lv_push_poll");
        for (int i = 0; i < options.length; i++) {
            // Waits until the list shows one row per option before filling in row i.
            View row = waitFor(() -> rows.getChildCount() == options.length ? rows : null).getChildAt(i);
            ((TextView) row.findViewById(ResUtil.getId("et_item_option_content"))).setText(options[i]);
            if (pictures) {
                row.findViewById(ResUtil.getId("iv_item_poll_add_photo")).performClick();
                // Picks the picture at place i for option i; the picker closes itself after a
                // single pick.
                pick(publish, i);
            }
        }
        if (options.length > 3) { // its delete button, then the dialog's OK
            rows.getChildAt(2).findViewById(ResUtil.getId("ly_del_item")).performClick();
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the main looper so the removal reaches the list before the next steps.
            ShadowLooper.idleMainLooper();
        }
        click(publish, "ly_set_poll_number");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals("3项", text(publish, "tv_poll_number"));
        endTomorrowAndPublish(publish, forum);
    }

    /** Sets the poll's end date to tomorrow in the date dialog, then publishes and goes back to the forum. */
    private static void endTomorrowAndPublish(Activity publish, Activity forum) throws Exception {
        click(publish, "ly_set_poll_date_limit");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar is lenient, so day + 1 rolls over; picked on 31 January, for example, it
        // becomes 1 February.
        day.set(date.getDatePicker().getYear(), date.getDatePicker().getMonth(), date.getDatePicker().getDayOfMonth() + 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the dialog's date listener updates the form before publishing.
        ShadowLooper.idleMainLooper();
        // On the poll screen textMore is what sends the topic.
        click(publish, "textMore");
        back(publish, forum);
    }

    @Test
    public void anOptionAddedWhileThePollWasATextPollGetsItsOwnPictureOnceItIsAnImagePollAgain() throws Exception {
        long forumId = forum("Moors");
        Activity forum = openForum(STAFF);
        List<Integer> pictures = pictures(20, 28, 44);
        click(forum, "area_post_topic");
        ((View) waitFor(() -> ForumHarness.find(ResUtil.getId("popupBtnTopicPoll")))).performClick();
        Activity publish = next(forum);
        // Switching to a text poll, adding a third row and switching back leaves that row with no
        // picture of its own yet.
        click(publish, "tv_text_poll");
        click(publish, "ly_add_poll_item");
        click(publish, "tv_photo_poll");
        type(publish, "et_pollTitle", "Best moor");
        ListView rows = view(publish, "lv_push_poll");
        for (int i = 0; i < 3; i++) {
            View row = waitFor(() -> rows.getChildCount() == 3 ? rows : null).getChildAt(i);
            ((TextView) row.findViewById(ResUtil.getId("et_item_option_content"))).setText("Moor " + i);
            row.findViewById(ResUtil.getId("iv_item_poll_add_photo")).performClick();
            pick(publish, i);
        }
        endTomorrowAndPublish(publish, forum);
        JSONArray options = ((JSONObject) server.request(STAFF, "GET", "/1.2/forums/" + forumId + "/topics", null)).getJSONArray("items")
                .getJSONObject(0).getJSONObject("poll").getJSONArray("options");
        // Each option's image width matches the picture at the same place in the picker.
        for (int i = 0; i < 3; i++) {
            assertEquals(pictures.get(i).intValue(), options.getJSONObject(i).getJSONObject("image").getJSONArray("size").getInt(0));
        }
    }

    @Test
    public void publishAnImagePollWithAnOptionRemovedAndATextPollWithTheMostChoicesAndAnEndDateThenVoteInBoth() throws Exception {
        long forumId = forum("Fjords");
        Activity forum = openForum(STAFF);
        List<Integer> pictures = pictures(24, 32, 36, 40);
        pictures.remove(2); // the removed option's
        poll(forum, "Best hat", true, "Red", "Green", "Grey", "Blue");
        // The second poll is a text poll with three options and no removal.
        poll(forum, "Best day", false, "Mon", "Fri", "Sun");
        // The feed shows the newest topic first, so "Best day" comes before "Best hat".
        waitFor(() -> texts(feed(forum, 0), "topic_title").matches(".*Best day,.*Best hat,"));
        for (String title : new String[]{"Best day", "Best hat"}) {
            // Scrolls the topic's row into view before opening it: position 0 for the day poll and
            // 1 for the hat poll.
            feed(forum, 0).scrollToPosition(title.endsWith("day") ? 0 : 1);
            Activity topic = ForumHarness.openTopic(forum, title);
            RecyclerView options = waitFor(() -> ((RecyclerView) view(topic, "rv_poll_list")).getChildCount() == 3 ? view(topic, "rv_poll_list") : null);
            // All three options are chosen, through the image poll's or the text poll's own row
            // view.
            for (int i = 0; i < 3; i++) options.getChildAt(i).findViewById(ResUtil.getId(title.endsWith("hat") ? "rel_item_photo_poll_select" : "rl_feel_text_poll")).performClick();
            click(topic, "iv_fragment_topic_detail_vote");
            ForumHarness.fetched(next(topic));
        }
        JSONArray topics = ((JSONObject) server.request(STAFF, "GET", "/1.2/forums/" + forumId + "/topics", null)).getJSONArray("items");
        for (int i = 0; i < 2; i++) {
            JSONObject poll = topics.getJSONObject(i).getJSONObject("poll");
            // The server lists newest first, so index 0 is the text poll; each is expected as, for
            // example, "text 3 3" for type, maxChoices and voted.
            assertEquals((i == 0 ? "text" : "image") + " 3 3", poll.getString("type") + " " + poll.getInt("maxChoices") + " " + poll.getInt("voted"));
            for (int option = 0; i == 1 && option < 3; option++) { // each option with the picture picked for it
                assertEquals(pictures.get(option).intValue(), poll.getJSONArray("options").getJSONObject(option).getJSONObject("image").getJSONArray("size").getInt(0));
            }
        }
    }

    /** While a poll is written, an option removed and one added again leave each row showing its own option's text. */
    @Test
    public void aPollOptionRemovedAndOneAddedLeaveEachRowShowingItsOwnOption() throws Exception {
        forum("Heath");
        Activity forum = openForum(STAFF);
        click(forum, "area_post_topic");
        ((View) waitFor(() -> ForumHarness.find(ResUtil.getId("popupBtnTopicPoll")))).performClick();
        Activity publish = next(forum);
        click(publish, "tv_text_poll");
        // Two taps take the form from two rows to four.
        for (int i = 0; i < 2; i++) click(publish, "ly_add_poll_item");
        ListView rows = view(publish, "lv_push_poll");
        String[] options = {"Red", "Green", "Grey", "Blue"};
        for (int i = 0; i < options.length; i++) {
            ((TextView) waitFor(() -> rows.getChildCount() == 4 ? rows : null).getChildAt(i).findViewById(ResUtil.getId("et_item_option_content"))).setText(options[i]);
        }
        // Removes the third row, "Grey", and confirms it in the dialog.
        rows.getChildAt(2).findViewById(ResUtil.getId("ly_del_item")).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> rows.getChildCount() == 3);
        click(publish, "ly_add_poll_item");
        waitFor(() -> rows.getChildCount() == 4);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) shown.append(((TextView) rows.getChildAt(i).findViewById(ResUtil.getId("et_item_option_content"))).getText()).append(",");
        // The rows keep their own texts after the removal, and the newly added last row is empty,
        // shown as an empty entry before the final comma.
        assertEquals("Red,Green,Blue,,", shown.toString());
    }

    /** In the @ picker, a following picked and scrolled away leaves the rows shown for others unpicked, and the next pick adds its user. */
    @Test
    public void theAtPickerShowsEachFollowingsOwnChoiceAfterScrolling() throws Exception {
        forum("Glens");
        String fan = ForumHarness.account("fans0023");
        server.addUser(fan, "Fan", "member");
        for (int i = 0; i < 15; i++) {
            // Fifteen accounts from pal100x23 to pal114x23, each followed by the fan, so the
            // picker's list runs longer than the screen.
            String pal = ForumHarness.account("pal" + (100 + i) + "x23");
            server.addUser(pal, "Pal" + i, "member");
            server.request(fan, "PUT", "/1.2/user/followed/users/" + pal, null);
        }
        Activity forum = openForum(fan);
        click(forum, "area_post_topic");
        Activity publish = next(forum);
        click(publish, "btnAt");
        Activity picker = next(publish);
        RecyclerView users = view(picker, "listUsers");
        // Tapping the first row picks that following.
        waitFor(() -> users.getChildCount() > 1 ? users.getChildAt(0) : null).performClick();
        // Scrolls far down, so the first rows leave the screen and their views are reused for
        // others.
        users.scrollBy(0, 100000);
        // Waits until the top row on screen is no longer adapter position 0.
        waitFor(() -> users.getChildAdapterPosition(users.getChildAt(0)) > 0);
        for (int i = 0; i < users.getChildCount(); i++) {
            ImageView picked = users.getChildAt(i).findViewById(ResUtil.getId("imgSelected"));
            // Each visible row that has imgSelected shows icon6_ring, so none has taken on the
            // earlier pick.
            if (picked != null) assertEquals(ResUtil.getDrawable("icon6_ring"), shown(picked));
        }
        // Tapping the top visible row picks a second user, so listA then holds two.
        users.getChildAt(0).performClick();
        assertEquals(2, ((RecyclerView) view(picker, "listA")).getAdapter().getItemCount());
    }
}
