/*
 * Builds a non-cancelable loading dialog from an inflated layout, with a message line and a
 * running frame animation over a transparent window background.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;

public class Hug implements View.OnTouchListener {

	/**
	 * Uses the string resource mtsdk_message_dialog_loading_txt as the message.
	 */
	public static Dialog createLoadingDialog(Activity activity) {
		return createLoadingDialog(
				activity,
				activity.getString(ResUtil.getString(activity,
						"mtsdk_message_dialog_loading_txt")));
	}

	public static Dialog createLoadingDialog(Activity activity, String msg) {
		LayoutInflater inflater = LayoutInflater.from(activity);

		View v = inflater.inflate(
				ResUtil.getLayout(activity, "mtp_common_loading_dialog"), null);

		LinearLayout layout = (LinearLayout) v
				.findViewById(ResUtil.getId(activity, "lin_dialog_view"));

		TextView tipTextView = (TextView) v.findViewById(ResUtil.getId(
				activity, "tv_loading_message"));
		tipTextView.setText(msg);

		ImageView loadingImage = (ImageView) v.findViewById(ResUtil.getId(
				activity, "iv_loading_animation"));
		loadingImage.setBackgroundResource(ResUtil.getDrawable(activity,
				"hug"));

		// The cast needs the hug drawable to be an animation list; the animation starts before the
		// dialog is shown.
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage
				.getBackground();
		loadingAnimation.start();

		Dialog loadingDialog = new Dialog(activity);
		loadingDialog.setCancelable(false);
		// The content is the view found as lin_dialog_view rather than the inflated root v.
		loadingDialog.setContentView(layout);

		Window dialogWindow = loadingDialog.getWindow();
		dialogWindow.setBackgroundDrawableResource(ResUtil.getColor(activity, "transparent"));
		return loadingDialog;
	}

	/**
	 * Consumes every touch event it receives by returning true.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
