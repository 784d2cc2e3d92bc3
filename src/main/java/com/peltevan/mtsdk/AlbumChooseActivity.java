/*
 * Opens the system gallery picker as soon as the activity is created and closes itself once the
 * picker replies. onActivityResult turns the picked content Uri into a file path, decodes the
 * image, rescales it toward one million pixels and hands the bitmap with a path to
 * SharePictureActivity.self. A resized image is first saved to the gallery, so the path points to
 * the new file. The static finishSignal flag links onActivityResult to onResume, so the activity
 * also closes when the pick is cancelled or fails.
 */
package com.peltevan.mtsdk;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.ui.BaseAty;
import com.peltevan.utils.Utils;

/**
 * 仅仅用来启动相册，选择照片，然后finish
 */
public class AlbumChooseActivity extends BaseAty {

	/**
	 * Request code checked in onActivityResult to recognise the picker's reply.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	/**
	 * Static, so one flag is shared by every instance; it is cleared in onCreate and set when the
	 * picker replies.
	 */
	private static boolean finishSignal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on each creation so a flag left by an earlier pick does not close this new
		// instance at once in onResume.
		finishSignal = false;
		log.i("onCreate");
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, RESULT_LOAD_IMAGE);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AlbumChooseActivity.this, getString(ResUtil.getString("mtp_float_album_choose_tips0")), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		log.i("onActivityResult in");
		try {

			
			if (requestCode == RESULT_LOAD_IMAGE) {
				// Set before the result code is checked, so onResume, which runs after this
				// callback, closes the activity even on cancel, null data or an exception below.
				finishSignal = true;
				if (resultCode == RESULT_OK && data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Queries the DATA column to turn the content Uri into a file path; only the
					// first row is read.
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					log.i("onActivityResult 2");
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();

					log.i("prepare to get image.");
					
					String pathNew = picturePath;
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
					int rule = 1000000;
					int bitmapSize = bitmap.getHeight() * bitmap.getWidth();
					log.i("changing size " + bitmapSize);
					// scale the image to about one million pixels
					float scale = (float) Math.sqrt((float) rule / bitmapSize);
					// Example: a 2000 x 2000 image has 4,000,000 pixels, so scale is
					// sqrt(1,000,000 / 4,000,000) = 0.5.
					bitmap = Utils.BitmapChange(bitmap, scale);
					int newBitmapSize = bitmap.getHeight() * bitmap.getWidth();
					log.i("changing size " + newBitmapSize);
					// If the pixel count changed, the rescaled bitmap is saved through MosaicView
					// and its savedPath is used; otherwise the original file path is kept.
					if (bitmapSize != newBitmapSize) {
						//获取bitmap之后要保存位图到相册,借用moasicshow的保存方法
						MosaicView.saveImageToGallery(this, bitmap);
						pathNew = MosaicView.savedPath;
						SharePictureActivity.self.setScreenshot(bitmap, pathNew);
					} else {
						SharePictureActivity.self.setScreenshot(bitmap, picturePath);
					}
					
					
					// Finishes here only after a successful pick; other outcomes rely on
					// finishSignal in onResume.
					finish();
				}
			}
		} catch (Exception e) {
			// A failure in lookup, decoding or saving lands here; the tips1 toast is shown and
			// onResume still closes the activity.
			log.e(e);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AlbumChooseActivity.this, getString(ResUtil.getString("mtp_float_album_choose_tips1")), Toast.LENGTH_LONG).show();
				}
			});
			
			
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (finishSignal) {
			finish();
		}
		
	}

}
