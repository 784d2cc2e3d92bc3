package com.peltevan.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from a URL into an ImageView (through Glide), showing the default drawable
 * while it loads and when it fails.
 */
public class ImageLoader {

	private Context context;
	private int defaultResId;

	public ImageLoader(Context context, int defaultResId) {
		this.context = context;
		this.defaultResId = defaultResId;
	}

	public void disPlayImage(String url, ImageView imageView) {
		Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
	}
}
