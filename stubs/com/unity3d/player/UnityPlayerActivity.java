/*
 * Stand-in for the Unity engine's player activity (the engine itself is not part of this project).
 * It is a plain Activity that shows a blank game surface with a label; the game's side, which
 * calls the subclass's public methods, is played by whoever drives the activity. The surface is
 * what the game's screenshot captures (UnityPlayer).
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView surface = new TextView(this);
        surface.setText("Unity player (stand-in)");
        surface.setGravity(Gravity.CENTER);
        surface.setTextColor(Color.WHITE);
        surface.setBackgroundColor(Color.rgb(20, 70, 40));
        setContentView(surface);
        UnityPlayer.surface = surface;
    }
}
