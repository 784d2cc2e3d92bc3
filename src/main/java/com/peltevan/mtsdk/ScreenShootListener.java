package com.peltevan.mtsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * Screen capture for GL-drawn games (the Cocos2d-x path of SharePictureActivity). It must run on
 * the game's GL thread, where the frame is current, and hands the picture to the post composer.
 */
public class ScreenShootListener {

    public static void doScreenShoot(Activity activity) {
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        int width = viewport[2];
        int height = viewport[3];
        if (width <= 0 || height <= 0) {
            return;
        }

        // glReadPixels gives RGBA bytes, bottom row first
        IntBuffer buffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(viewport[0], viewport[1], width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = buffer.array();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = rgba[y * width + x];
                // read as a little-endian int the pixel is ABGR: swap red and blue
                int red = pixel & 0xff;
                int blue = (pixel >> 16) & 0xff;
                argb[(height - 1 - y) * width + x] = (pixel & 0xff00ff00) | (red << 16) | blue;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        SharePictureActivity.setImageByShotScreenThread(bitmap);
    }
}
