/*
 * Reads a bitmap's width and height, in pixels, into a plain Size pair whose fields callers may
 * change.
 */
package com.peltevan.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

	public static class Size {
		public int width;
		public int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static Size getImageSize(Bitmap bitmap) {
		return new Size(bitmap.getWidth(), bitmap.getHeight());
	}
}
