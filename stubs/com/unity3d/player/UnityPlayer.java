/*
 * Stand-in for the Unity engine's UnityPlayer. UnitySendMessage delivers nothing to a game: it
 * logs each message and keeps it, in order, so that a run can read what the game was sent.
 * Callers may be on any thread. The one game object it plays is the account SDK's "MtScreenShoot"
 * (see screenShoot).
 */
package com.unity3d.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    private static final List<String> messages = new ArrayList<String>();

    /** The game's surface, set by UnityPlayerActivity. */
    static View surface;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        Log.i("Unity", line);
        System.out.println("UnitySendMessage " + line);
        synchronized (messages) {
            messages.add(message);
        }
        if (gameObject.equals("MtScreenShoot") && method.equals("doScreenShoot")) {
            screenShoot();
        }
    }

    /**
     * Plays the game's MtScreenShoot object: on the next frame it draws the game's surface into a
     * bitmap and hands it, by name as a game's script calls Java, to the account SDK's entry for a
     * finished capture, SharePictureActivity.setImageByShotScreenThread.
     */
    private static void screenShoot() {
        final View view = surface;
        view.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try {
                    Class.forName("com.peltevan.mtsdk.SharePictureActivity")
                            .getMethod("setImageByShotScreenThread", Bitmap.class).invoke(null, bitmap);
                } catch (Exception e) {
                    Log.e("Unity", "MtScreenShoot: the capture was not handed on", e);
                }
            }
        });
    }

    /** The messages sent so far, oldest first. */
    public static List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }
}
