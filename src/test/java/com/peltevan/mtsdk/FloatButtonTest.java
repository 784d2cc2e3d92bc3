/*
 * Tests the float button and the screens it leads to, each test signing a fresh player in from the
 * game's start and then driving touch events and clicks much as a finger would. The server and the
 * forum are made once for the class in servers, and player sets uid, which topic later queries
 * with, so player must run before any topic call. Waiting goes through until, and posted work runs
 * through idle, which advances the main looper. The share screen is a fragment found by its
 * "createPost" tag, and saved reads back the newest file the capture or the editor wrote.
 */
package com.peltevan.mtsdk;

import static com.peltevan.mpz.AppHarness.floatMenu;
import static com.peltevan.mpz.AppHarness.next;
import static com.peltevan.mpz.AppHarness.subButton;
import static com.peltevan.mpz.AppHarness.until;
import static com.peltevan.mpz.ForumHarness.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.GquanActivity;

import com.brataren.yeunitysdk.MainActivity;
import com.peltevan.mpz.AppHarness;
import com.peltevan.mpz.ForumHarness;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.utils.Utils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The float button and what it opens: the user centre, the forum, and the screenshot that the
 * camera button captures through the game (the Unity stand-in), edits in the mosaic editor and
 * posts to the forum, each from the game's start with a player signed in through the passport.
 * Native graphics: the capture and the mosaic draw into bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatButtonTest {

    /**
     * Set once in servers; topic lists this forum's topics to check what a post created.
     */
    private static long forumId;
    /**
     * Set by player for the current test; topic sends its requests as this uid.
     */
    private String uid;

    @BeforeClass
    public static void servers() throws Exception {
        // Must come first: it assigns the shared server that the next two lines use.
        ForumHarness.startServer();
        // The same media serves as both the forum's icon and its banner.
        String image = server.addMedia(Files.readAllBytes(new File("src/main/res/drawable/default_img.png").toPath()), "image/png");
        forumId = server.addForum(ForumHarness.APP_ID, "Screens", image, image);
    }

    /** A player with a forum nickname, signed in from the game's start. */
    private MainActivity player(String account) throws Exception {
        uid = ForumHarness.account(account);
        // Gives the uid a forum user whose nickname is the account name, with the role "member".
        server.addUser(uid, account, "member");
        return AppHarness.signedIn(account, ForumHarness.PASSWORD);
    }

    /**
     * Looks only at direct children of the content view and returns the first of that type, or
     * null when there is none.
     */
    private static <V extends View> V child(Activity game, Class<V> type) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    private static void idle() {
        // Advances the main looper's clock by 300 ms, running every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A finger held on the view's centre, moved to (x, y) of the window and lifted there. */
    private static void drag(Activity game, View view, int x, int y) throws Exception {
        // Events go to the decor view with window coordinates, so they reach whichever view lies
        // under the point.
        View window = game.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0));
        // Real time passes between down and move, so the finger counts as held before it moves.
        Thread.sleep(350);
        // Move and up reuse the down time, so the view sees one gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y, 0));
        idle();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void floatButtonShowsSnapsToTheNearerEdgeAndHidesOnItsCloseTarget() throws Exception {
        MainActivity game = player("float01");
        FloatButton button = child(game, FloatButton.class);
        int width = game.findViewById(android.R.id.content).getWidth();
        // The button starts on the right edge: its right side equals the content's width.
        until(() -> button.isShown() && button.getRight() == width);
        // Dropped at x 100, on the left half, so it must snap to the left edge.
        drag(game, button, 100, 200);
        assertEquals(0, button.getLeft());
        drag(game, button, width - 100, 150);
        assertEquals(width, button.getRight());
        // imageView1 is the close target; dropping the button on its centre must make it INVISIBLE
        // rather than GONE.
        View target = game.findViewById(ResUtil.getId("imageView1"));
        int[] at = new int[2];
        target.getLocationInWindow(at);
        drag(game, button, at[0] + target.getWidth() / 2, at[1] + target.getHeight() / 2);
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    /** The float button's idle watchers running now, in every game this JVM has started. */
    private static int watchers() {
        int running = 0;
        // Threads come from the whole JVM, so the count includes games from earlier tests and is
        // only compared with a baseline.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matches run frames of FloatButton's nested or anonymous classes; the break
                // counts each thread at most once.
                if (frame.getClassName().startsWith(FloatButton.class.getName() + "$") && frame.getMethodName().equals("run")) {
                    running++;
                    break;
                }
            }
        }
        return running;
    }

    @Test
    public void floatButtonShownAgainKeepsOneIdleWatcherThatEndsWithTheGame() throws Exception {
        MainActivity game = player("float09");
        // Settling first means watchers started by the sign-in are already in the baseline.
        AppHarness.settle();
        int running = watchers();
        // each sign-in shows the button, also while it is shown
        MtCore.instance().setFloatButton(true);
        MtCore.instance().setFloatButton(true);
        AppHarness.settle();
        // Showing the button twice while it is already shown must leave the count as it was.
        until(() -> watchers() == running);
        game.finish();
        // Finishing the game must end exactly one watcher.
        until(() -> watchers() == running - 1);
    }

    @Test
    public void cameraButtonDraggedIsLargeAndHintsAtTheLeftEdgeOnTheLeftHalf() throws Exception {
        MainActivity game = player("float10");
        floatMenu(game, "screenshot").performClick();
        CameraButton camera = child(game, CameraButton.class);
        until(camera::isShown);
        View window = game.getWindow().getDecorView();
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + camera.getWidth() / 2, at[1] + camera.getHeight() / 2, 0));
        // No pause after the down here: the move to (100, 200) on the left half comes at once.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 100, 200, 0));
        idle();
        // the drag closes the menu and the button takes its large size; held still, it hints at the left edge
        assertEquals(Utils.dip2px(game, CameraButton.GACHA_SIZE), camera.getLayoutParams().width);
        // The hint shows as the button's background, which is compared by the drawable resource it
        // was made from.
        until(() -> shadowOf(camera.getBackground()).getCreatedFromResId() == ResUtil.getDrawable("tip3"));
        // Lifting the finger ends the gesture started above.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 100, 200, 0));
        idle();
    }

    @Test
    public void userCentreAndForumButtonsOpenTheUserCentreAndTheForum() throws Exception {
        MainActivity game = player("float02");
        floatMenu(game, "usercenter").performClick();
        assertTrue(next() instanceof MTPUsercenterRootAty);
        // Settling lets the user centre's start finish before the next tap.
        AppHarness.settle();
        subButton(game, "gring").performClick();
        assertTrue(next() instanceof GquanActivity);
    }

    private static <V extends View> V view(SharePictureActivity share, String id) {
        // The share screen is a fragment, so its views are looked up in its view.
        return share.getView().findViewById(ResUtil.getId(id));
    }

    private static void click(SharePictureActivity share, String id) {
        view(share, id).performClick();
        idle();
    }

    private static Bitmap picture(SharePictureActivity share) {
        // Casts the ImageView's drawable to a BitmapDrawable; any other drawable would throw.
        return ((BitmapDrawable) ((ImageView) view(share, "screenImageView")).getDrawable()).getBitmap();
    }

    /** The share screen as the camera button opens it, once the game's screen is captured into it. */
    private static SharePictureActivity shareScreen(Activity game) throws Exception {
        floatMenu(game, "screenshot").performClick();
        until(() -> child(game, CameraButton.class).isShown());
        // While the camera button is up, the float button must be hidden.
        assertFalse(child(game, FloatButton.class).isShown());
        subButton(game, "camera").performClick();
        // A one-element array lets the lambda keep the fragment it found.
        SharePictureActivity[] share = new SharePictureActivity[1];
        // Showing closeImageButton is taken as the sign that the captured picture is in place.
        until(() -> (share[0] = (SharePictureActivity) game.getFragmentManager().findFragmentByTag("createPost")) != null
                && share[0].getView() != null && view(share[0], "closeImageButton").isShown());
        return share[0];
    }

    /** The newest picture saved under the device's Download/MTSDK/ScreenShoot. */
    private static File saved() {
        File[] files = new File(MtCore.instance().getRootDir(), "ScreenShoot").listFiles();
        // The last name in sorted order is taken as the newest file.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    @Test
    public void cameraButtonCapturesTheGameIntoTheShareScreen() throws Exception {
        MainActivity game = player("float03");
        SharePictureActivity share = shareScreen(game);
        // After the capture the float button returns and the camera button goes away.
        assertTrue(child(game, FloatButton.class).isShown());
        assertFalse(child(game, CameraButton.class).isShown());
        Bitmap shot = picture(share);
        // the game's surface (the stand-in's green), scaled to about a million pixels, and saved
        assertEquals(Color.rgb(20, 70, 40), shot.getPixel(2, 2));
        // The area may miss a million by up to 5000 pixels; a 16:9 window, for example, gives
        // about 1333 by 750, which is 999750.
        assertEquals(1000000, shot.getWidth() * shot.getHeight(), 5000);
        // The shot keeps the window's aspect ratio to within 0.01.
        assertEquals(game.getWindow().getDecorView().getWidth() * 1f / game.getWindow().getDecorView().getHeight(),
                shot.getWidth() * 1f / shot.getHeight(), 0.01);
        Bitmap file = BitmapFactory.decodeFile(saved().getPath());
        assertEquals(shot.getWidth(), file.getWidth());
    }

    /** A finger drawn across the editor on the row fy, from fx0 to fx1 (fractions of its size). */
    private static void stroke(View editor, float fx0, float fx1, float fy) {
        // Coordinates are the editor's own, since events go to it directly: at a width of 1000,
        // fx0 0.3 gives x 300.
        int y = (int) (fy * editor.getHeight());
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (int) (fx0 * editor.getWidth()), y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (int) (fx1 * editor.getWidth()), y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, (int) (fx1 * editor.getWidth()), y, 0));
    }

    /** The picture's pixel under the editor's point (fx, fy): the editor fits the picture in, centred. */
    private static int[] at(View editor, Bitmap picture, float fx, float fy) {
        int w = editor.getWidth(), h = editor.getHeight();
        // Takes the smaller ratio so the whole picture fits; with an editor of 1000 by 500 and a
        // picture of 1600 by 900, fit is about 0.556, so the picture is shown 888 by 500.
        float fit = Math.min(w * 1f / picture.getWidth(), h * 1f / picture.getHeight());
        int shownWidth = (int) (fit * picture.getWidth()), shownHeight = (int) (fit * picture.getHeight());
        float scale = shownWidth * 1f / picture.getWidth();
        // Removes the centring margin and undoes the scale: continuing that example, fx 0.5 gives
        // 500 minus 56, which is 444, and 444 divided by 0.555 gives 800; points in a margin come
        // out negative.
        return new int[]{(int) (((int) (fx * w) - (w - shownWidth) / 2) / scale), (int) (((int) (fy * h) - (h - shownHeight) / 2) / scale)};
    }

    @Test
    public void mosaicEditorPaintsGridAndColourErasesUndoesAndSaves() throws Exception {
        SharePictureActivity share = shareScreen(player("float04"));
        // A copy taken before editing, to compare each edited pixel against.
        Bitmap before = picture(share).copy(Bitmap.Config.ARGB_8888, false);
        click(share, "but_mosaic");
        Activity editor = next();
        View mosaic = AppHarness.view(editor, "mosaicView");
        AppHarness.click(editor, "color1");
        // The middle row gets colour 1, which the grid check below proves to be the grid mosaic.
        stroke(mosaic, 0.3f, 0.7f, 0.5f);
        AppHarness.click(editor, "color3");
        stroke(mosaic, 0.3f, 0.7f, 0.3f);
        AppHarness.click(editor, "color4");
        stroke(mosaic, 0.3f, 0.7f, 0.7f);
        // Undoes the last stroke, the colour-4 one on row 0.7, which the undone check then finds
        // unchanged.
        AppHarness.click(editor, "btnRevoke");
        AppHarness.click(editor, "btnErase");
        stroke(mosaic, 0.45f, 0.55f, 0.5f);
        // Undoes the erase stroke; the same stroke is drawn again next, and the erased check shows
        // that erase mode stays selected after the undo.
        AppHarness.click(editor, "btnRevoke");
        stroke(mosaic, 0.45f, 0.55f, 0.5f);
        AppHarness.click(editor, "color1");
        stroke(mosaic, 0.3f, 0.4f, 0.6f);
        AppHarness.click(editor, "but_save");
        // Saving closes the editor.
        assertTrue(editor.isFinishing());

        Bitmap after = picture(share);
        int[] painted = at(mosaic, before, 0.5f, 0.3f), erased = at(mosaic, before, 0.5f, 0.5f), undone = at(mosaic, before, 0.5f, 0.7f);
        // The colour-3 stroke on row 0.3 must have painted this solid colour.
        assertEquals(0xfff8430b, after.getPixel(painted[0], painted[1]));
        assertEquals(before.getPixel(erased[0], erased[1]), after.getPixel(erased[0], erased[1]));
        assertEquals(before.getPixel(undone[0], undone[1]), after.getPixel(undone[0], undone[1]));
        // on the grid stroke each cell has the colour of the picture at the cell's corner
        int grid = ((MosaicView) mosaic).getGridWidth(), changed = 0;
        int[] from = at(mosaic, before, 0.35f, 0.5f), to = at(mosaic, before, 0.42f, 0.5f);
        for (int x = from[0], y = from[1]; x < to[0]; x++) {
            assertEquals(before.getPixel(x - x % grid, y - y % grid), after.getPixel(x, y));
            if (before.getPixel(x, y) != after.getPixel(x, y)) changed++;
        }
        // Requires that some pixel really changed, so the check above cannot pass on a picture of
        // one colour.
        assertTrue(changed > 0);
        // The saved file must match the edited picture's width.
        assertEquals(after.getWidth(), BitmapFactory.decodeFile(saved().getPath()).getWidth());
    }

    @Test
    public void strokesStartedBesideThePicturePaintNothingAndTheMosaicButtonAnswersEachTapWithNoPicture() throws Exception {
        SharePictureActivity share = shareScreen(player("float11"));
        Bitmap before = picture(share).copy(Bitmap.Config.ARGB_8888, false);
        click(share, "but_mosaic");
        Activity editor = next();
        View mosaic = AppHarness.view(editor, "mosaicView");
        // the editor's left edge is beside the picture, which it fits in centred
        assertTrue(at(mosaic, before, 0f, 0.5f)[0] < 0);
        // Starts in the margin and runs into the picture; the first check below requires it to
        // paint nothing.
        stroke(mosaic, 0f, 0.5f, 0.5f);
        AppHarness.click(editor, "color3");
        // A stroke fully inside the picture serves as the control and must paint.
        stroke(mosaic, 0.45f, 0.55f, 0.3f);
        // Again started beside the picture, after a colour has been chosen; it too must leave the
        // picture as it was.
        stroke(mosaic, 0f, 0.5f, 0.6f);
        AppHarness.click(editor, "but_save");

        Bitmap after = picture(share);
        int[] painted = at(mosaic, before, 0.5f, 0.3f), first = at(mosaic, before, 0.5f, 0.5f), later = at(mosaic, before, 0.5f, 0.6f);
        assertEquals(0xfff8430b, after.getPixel(painted[0], painted[1]));
        assertEquals(before.getPixel(first[0], first[1]), after.getPixel(first[0], first[1]));
        assertEquals(before.getPixel(later[0], later[1]), after.getPixel(later[0], later[1]));

        // Removing the picture makes each later mosaic tap answer with a toast: two taps must give
        // two toasts.
        click(share, "closeImageButton");
        int toasts = ShadowToast.shownToastCount();
        click(share, "but_mosaic");
        click(share, "but_mosaic");
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Add a picture first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureFromTheAlbumTakesTheScreenshotsPlace() throws Exception {
        SharePictureActivity share = shareScreen(player("float05"));
        click(share, "closeImageButton");
        // The album screen then starts the picker with ACTION_PICK and waits for its result.
        click(share, "rectangleImageView");
        Activity album = next();
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the system's picker answers with a photo in the device's media store, put there as a camera app does
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        // Adds the row to the media store first and writes the PNG into it afterwards, so the Uri
        // returned to the screen points to a real image.
        Uri row = album.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(30, 90, 200));
        try (OutputStream out = album.getContentResolver().openOutputStream(row)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick with RESULT_OK and the row's Uri, as the system picker would.
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));

        // Once the result arrives the album screen finishes; the picture it passed on is the blue
        // 400 by 300 image, kept at 4:3.
        assertTrue(album.isFinishing());
        Bitmap shown = picture(share);
        assertEquals(Color.rgb(30, 90, 200), shown.getPixel(2, 2));
        assertEquals(400 * 1f / 300, shown.getWidth() * 1f / shown.getHeight(), 0.01);
        assertTrue(view(share, "closeImageButton").isShown());
    }

    /** The forum's topic with that title, as the forum replacement holds it. */
    private JSONObject topic(String title) throws Exception {
        // Requests as the current uid and searches the items in order; the first matching title
        // wins, and null means there is none.
        JSONArray topics = ((JSONObject) server.request(uid, "GET", "/1.2/forums/" + forumId + "/topics", null)).getJSONArray("items");
        for (int i = 0; i < topics.length(); i++) {
            if (topics.getJSONObject(i).getString("title").equals(title)) return topics.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void postThePictureWithATitleAndTextPutsTheTopicInTheForum() throws Exception {
        SharePictureActivity share = shareScreen(player("float06"));
        Bitmap shot = picture(share);
        ((TextView) view(share, "titleEditText")).setText("Evening on the hills");
        ((TextView) view(share, "sendEditText")).setText("Taken in the game");
        // but_close is what posts here: the forum must open and the share fragment must be
        // removed.
        click(share, "but_close");
        assertTrue(next() instanceof GquanActivity);
        assertFalse(share.isAdded());
        JSONObject topic = topic("Evening on the hills");
        assertEquals("Taken in the game", topic.getString("textContent"));
        // The first image's size is [width, height], which must equal the captured shot's size.
        JSONArray size = topic.getJSONArray("images").getJSONObject(0).getJSONArray("size");
        assertEquals(shot.getWidth(), size.getInt(0));
        assertEquals(shot.getHeight(), size.getInt(1));
    }

    @Test
    public void postingIsRefusedWithNoTitleABlankOrShortTitleOrNoPicture() throws Exception {
        SharePictureActivity share = shareScreen(player("float07"));
        TextView title = view(share, "titleEditText");
        // The checks run in this order: no title, a blank title, a short title ("abc" has three
        // letters), then no picture.
        click(share, "but_close");
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());
        title.setText("   ");
        click(share, "but_close");
        assertEquals("The title can't be blank", ShadowToast.getTextOfLatestToast());
        title.setText("abc");
        click(share, "but_close");
        assertEquals("The title needs at least 4 letters or 2 Chinese characters", ShadowToast.getTextOfLatestToast());
        click(share, "closeImageButton");
        title.setText("A long title");
        click(share, "but_close");
        assertEquals("Add a picture first", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts may have created a topic.
        assertNull(topic("A long title"));
    }

    @Test
    public void aGuestIsAskedToBindAndMaintenanceShowsTheServersMessage() throws Exception {
        // A game with no sign-in; mark skips the Unity messages sent before it, so only the new
        // ones are checked.
        MainActivity game = AppHarness.game();
        int mark = UnityPlayer.getMessages().size();
        game.YeSDKInit();
        AppHarness.unity(mark, "init_success");
        game.YeSDKLogin();
        AppHarness.click(next(), "but_guest_login");
        AppHarness.unity(mark, "login_success");
        // A guest's screenshot tap shows the account-upgrade dialog instead of the camera button.
        floatMenu(game, "screenshot").performClick();
        assertEquals(game.getString(ResUtil.getString("tips_dialog_account_upgrade")),
                ((TextView) AppHarness.dialogView("tv_content")).getText().toString());
        assertFalse(child(game, CameraButton.class).isShown());

        game = player("float08");
        // The server is shared by every test, so the finally block clears maintenance even when
        // the wait fails.
        server.setMaintenance("The community is closed until 5 pm");
        try {
            floatMenu(game, "gring").performClick();
            until(() -> ((TextView) AppHarness.dialogView("tv_content")).getText().toString().equals("The community is closed until 5 pm"));
        } finally {
            server.setMaintenance(null);
        }
    }
}
