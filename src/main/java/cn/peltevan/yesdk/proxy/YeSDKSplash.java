/*
 * Full-screen launch activity that plays numbered splash images from assets as a looping animation
 * and then starts the activity with action YeSDK.MAIN. onCreate registers itself with YeSDK and
 * waits for the channel plugin's onSplashBefore callback. View setup is posted back through
 * runOnUiThread. A timer fires after the total frame time, stops the animation, moves on and calls
 * onSplashAfter.
 */
package cn.peltevan.yesdk.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.peltevan.yesdk.YeSDK;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 显示启动图片
 */
public class YeSDKSplash extends Activity{
    /**
     * Caps the frame indexes tried at _00 through _98.
     */
    private static final int max_image = 99;
    /**
     * Milliseconds each frame stays on screen.
     */
    private static final int show_time = 3000;
	private ImageView imageView = null;
	private AnimationDrawable anim = null;
	private Timer timer = null;
	private int totalTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		//设置当前 Activity
		YeSDK.getInstance().setActivity(this);
		//闪屏前处理
		YeSDK.getInstance().getChannelYeSDKPluginInterface().onSplashBefore(new Runnable(){
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						imageView = new ImageView(YeSDKSplash.this);
						setContentView(imageView);
						splashShow();
					}
				});
			}
		});
	}
	private void splashShow() {
		List<Bitmap> splashList = new ArrayList<Bitmap>();
		AssetManager assetManager =  getResources().getAssets();			
		for(int i=0;i<max_image;i++) {
			try {
				// A missing file throws and is skipped, so gaps in the numbering are tolerated;
				// files 00 and 01 give two frames.
				InputStream is = assetManager.open(String.format("peltevan/splash/yesdk_splash_%02d.png",i));
				if(is != null) {
					Bitmap image = BitmapFactory.decodeStream(is);
					if(image != null) {
						splashList.add(image);
						is.close();
					}
				}
			}catch (Exception e) {}
		}
		if(splashList.size() > 0) {
			anim = new AnimationDrawable();
			for(Bitmap image:splashList) {
				@SuppressWarnings("deprecation")
				Drawable draw = new BitmapDrawable(image);
				anim.addFrame(draw, show_time);
				// Two frames give a totalTime of 6000 ms, so the timer fires after one full cycle.
				totalTime += show_time;
			}
			// Looping keeps the animation running until the timer task stops it, which the task
			// detects through isRunning.
			anim.setOneShot(false);
			imageView.setBackgroundDrawable(anim);
			anim.start();
			timer = new Timer(true);
			timer.schedule(task,totalTime);
		}else{
			// With no images found, the activity goes straight to the main screen.
			Intent intent = new Intent();
			intent.setAction("YeSDK.MAIN");
			startActivity(intent);
			finish();
		}
	}
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {	
			AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
			// If the animation is no longer running, the timer is only cancelled and no activity
			// is started.
			if (anim.isRunning()) {
				anim.stop();
				Intent intent = new Intent();
				intent.setAction("YeSDK.MAIN");
				startActivity(intent);
				finish();
				//闪屏后处理
				YeSDK.getInstance().getChannelYeSDKPluginInterface().onSplashAfter(new Runnable(){
					@Override
					public void run() {
					}
				});
			}else{
                timer.cancel();
			}
		}
	};
}
