/*
 * Stand-in for the Unity engine's UnityPlayer. UnitySendMessage delivers nothing to a game: it
 * logs each message and keeps it, in order, so that a run can read what the game was sent.
 * Callers may be on any thread.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    private static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        Log.i("Unity", line);
        System.out.println("UnitySendMessage " + line);
        synchronized (messages) {
            messages.add(message);
        }
    }

    /** The messages sent so far, oldest first. */
    public static List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }
}
