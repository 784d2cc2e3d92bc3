/*
 * Shows a bitmap fitted inside the view and lets the user paint strokes over it that turn parts of
 * it into mosaic, colour them or erase them again. setSrc keeps the source, builds a pixelated
 * cover copy at full image size and empty layers at the same size. Each touch gesture is mapped
 * from view to image coordinates and kept as a DrawPath, and on every move the growing path is
 * painted onto the mosaic layer according to the current effect and erase mode. onDraw draws the
 * base and mosaic layers into the rect that onLayout fits to the view. revoke rebuilds the mosaic
 * layer from the recorded paths, and save composites both layers and writes them to the gallery.
 * setSrc must run before touches or saving have any effect.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.utils.BitmapUtil;
import com.peltevan.utils.DrawPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MosaicView extends ViewGroup {

    private Context context;
    public static final String TAG = "MosaicView";
    public enum Mode {
        GRID, PATH
    }

    /**
     * Chooses what a painting stroke does: GRID reveals the pixelated cover under the stroke and
     * COLOR paints mMosaicColor.
     */
    public enum Effect {
        GRID, COLOR, BLUR
    }

    private static final int STROKE_WIDTH = 6;
    private static final int STROKE_COLOR = 0xff2a5caa;

    /**
     * Sizes in dp, changed to pixels in initImage, so cells and strokes look the same on different
     * screen densities.
     */
    private static final int GRID_WIDTH = 5;
    private static final int PATH_WIDTH = 5;

    /**
     * The layers are static, so every MosaicView shares them, and setSrc on one view replaces the
     * bitmaps of all of them.
     */
    private static Bitmap bmBaseLayer;
    private static Bitmap bmCoverLayer;
    /**
     * bmMosaicLayer holds everything painted so far and is drawn over the base. bmTouchLayer and
     * tempLayer are scratch bitmaps that the GRID effect uses.
     */
    private static Bitmap bmMosaicLayer;
    private static Bitmap bmTouchLayer;
    private static Bitmap tempLayer;
    private Paint mPaint;
    private static final int INNER_PADDING = 0;
    /**
     * True while painting and false while erasing; setErase sets the opposite of its argument.
     */
    private boolean mMosaic;
    private int mPadding;
    /**
     * The area in view coordinates where the image is drawn. onLayout sets it, and touch mapping
     * uses it.
     */
    private Rect mImageRect;
    private Path mTouchPath;
    private int mStrokeColor;
    private int mMosaicColor;
    private int mStrokeWidth;
    private int mPathWidth;
    private int mGridWidth;

    private Effect mEffect;
    private int mImageWidth;
    private int mImageHeight;

    /**
     * One entry for each gesture, in order, so that revoke can replay all of them except the last.
     */
    private List<DrawPath> mTouchPaths;
    private static Bitmap bitmap_save = null;

    public MosaicView(Context context) {
        super(context);
        this.context = context;
        initImage();
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initImage();
    }

    /**
     * 初始化视图
     */
    private void initImage() {
        mMosaic = true;
        mTouchPaths = new ArrayList<>();

        mStrokeWidth = STROKE_WIDTH;
        mStrokeColor = STROKE_COLOR;
        mPadding = dp2px(INNER_PADDING);

        mPathWidth = dp2px(PATH_WIDTH);
        mGridWidth = dp2px(GRID_WIDTH);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mStrokeColor);

        mImageRect = new Rect();

        // A ViewGroup skips onDraw by default, and this lets onDraw paint the layers.
        setWillNotDraw(false);

        mEffect = Effect.GRID;
    }

    /**
     * 设置图片
     *
     * @param src
     */
    public void setSrc(Bitmap src) {
        // The cover is built from the current mGridWidth, so calling setGridWidth after this only
        // changes the next setSrc.
        BitmapUtil.Size size = BitmapUtil.getImageSize(src);
        mImageWidth = size.width;
        mImageHeight = size.height;
        bmBaseLayer = src;

        bmCoverLayer = getGridMosaic();
        // These layers are created as ARGB_4444, while revoke creates them again as ARGB_8888.
        bmMosaicLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_4444);
        bmTouchLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_4444);
        tempLayer = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_4444);

        // A layout pass is requested so that onLayout works out mImageRect for the new image size.
        requestLayout();
        invalidate();
    }

    /**
     * 设置马赛克效果
     *
     * @param effect
     */
    public void setEffect(Effect effect) {
        mEffect = effect;
        invalidate();
    }

    /**
     * 获取网格马赛克
     *
     * @return
     */
    private Bitmap getGridMosaic() {
        // With no image size there is nothing to sample, and the cover stays null.
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For example, an image 103 px wide with 10 px cells gives ceil(10.3) = 11 columns. The
        // last column starts at l = 100, and its r is cut from 110 to 103.
        int horCount = (int) Math.ceil(mImageWidth * 1.0f / mGridWidth);
        int verCount = (int) Math.ceil(mImageHeight * 1.0f / mGridWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (int horIndex = 0; horIndex < horCount; horIndex++) {
            for (int verIndex = 0; verIndex < verCount; verIndex++) {
                int l = horIndex * mGridWidth;
                int t = verIndex * mGridWidth;
                int r = l + mGridWidth;
                if (r > mImageWidth) {
                    r = mImageWidth;
                }
                int b = t + mGridWidth;
                if (b > mImageHeight) {
                    b = mImageHeight;
                }
                // Each cell is filled with the colour of its top-left pixel, which gives the block
                // look.
                int color = bmBaseLayer.getPixel(l, t);
                Rect rect = new Rect(l, t, r, b);
                paint.setColor(color);
                canvas.drawRect(rect, paint);
            }
        }
        canvas.save();

        return bitmap;
    }

    // returns true if current image is saved
    public boolean isSaved() {
        // True whenever there is no cover layer: before any setSrc, after reset, or when setSrc
        // had a zero-size image.
        return bmCoverLayer == null;
    }

    /**
     * 设置网格宽度
     *
     * @param width
     */
    public void setGridWidth(int width) {
        mGridWidth = dp2px(width);
    }

    /**
     * 设置画笔宽度
     *
     * @param width
     */
    public void setPathWidth(int width) {
        // The new width applies to later strokes; revoke redraws each stroke at its own width.
        mPathWidth = dp2px(width);
    }

    /**
     * 获取网格宽度
     *
     * @return
     */
    public int getGridWidth() {
        return mGridWidth;
    }

    /**
     * 设置触摸背景色
     *
     * @param color
     */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
        mPaint.setColor(mStrokeColor);
    }

    /**
     * Colour for COLOR strokes. Each path records it at ACTION_DOWN, so a change affects only
     * later gestures.
     */
    public void setMosaicColor(int color) {
        mMosaicColor = color;
    }

    /**
     * 获取触摸背景色
     *
     * @return
     */
    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * 设置触摸范围边框宽度
     *
     * @param width
     */
    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * 获取触摸范围边框宽度注.
     *
     * @return
     */
    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * 设置是否擦除（马赛克）
     *
     * @param erase
     */
    public void setErase(boolean erase) {
        mMosaic = !erase;
    }

    /**
     * 清空
     */
    public void clear() {
        // After this the mosaic, touch and temp layers are null and strokes are dropped until
        // setSrc runs again.
        mTouchPaths.clear();

        // Only the mosaic layer is checked, because setSrc and revoke always create all three
        // layers together.
        if (bmMosaicLayer != null) {
            bmMosaicLayer.recycle();
            bmTouchLayer.recycle();
            tempLayer.recycle();
        }

        bmMosaicLayer = null;
        bmTouchLayer = null;
        tempLayer = null;
        // A zero size makes onPathEvent, drawPathMosaic and onLayout return early. The base and
        // cover layers are kept.
        mImageWidth = 0;
        mImageHeight = 0;

        invalidate();
    }

    /**
     * 重置
     *
     * @return
     */
    public boolean reset() {

        // Recycling the base layer also recycles the bitmap the caller passed to setSrc, so the
        // caller must not use it afterwards. No redraw is requested here.
        if (bmCoverLayer != null) {
            bmCoverLayer.recycle();
            bmCoverLayer = null;
        }
        if (bmBaseLayer != null) {
            bmBaseLayer.recycle();
            bmBaseLayer = null;
        }

        if (bmMosaicLayer != null) {
            bmMosaicLayer.recycle();
            bmMosaicLayer = null;
        }

        mTouchPaths.clear();
        mImageWidth = 0;
        mImageHeight = 0;

        return true;
    }

    /**
     * Absolute path of the last file that saveImageToGallery added to the gallery. It is static
     * and changes only on success.
     */
    protected static String savedPath;

    /**
     * 保存
     */
    public boolean save(Bitmap bitmap) {

        // Without a mosaic layer (before setSrc or after clear or reset), nothing is written and
        // the result is false.
        if (bmMosaicLayer == null) {
            return false;
        }

        // The given bitmap is drawn into, so it must be mutable, and it is also handed to
        // SharePictureActivity. Both layers are drawn at 0,0 at their own size without scaling, so
        // the bitmap should match the image size.
        bitmap_save = bitmap;
        SharePictureActivity.screenShoot = bitmap_save;

        Canvas canvas = new Canvas(bitmap_save);
        canvas.drawBitmap(bmBaseLayer, 0, 0, null); // draw base layer
        canvas.drawBitmap(bmMosaicLayer, 0, 0, null); // draw mosaic layer
        canvas.save();
        return saveImageToGallery(context, bitmap_save);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named after the current time in milliseconds, under
     * the ScreenShoot folder of MtCore's root dir. Write errors are only printed, and the method
     * goes on to the gallery step.
     */
    public static boolean saveImageToGallery(final Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(MtCore.instance().getRootDir(), "/ScreenShoot");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        final Activity activity = (Activity)context;
        try {
            // Only a FileNotFoundException from this insert leads to the failure toast and false.
            // When the file was never written, that is where it shows up.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                file.getAbsolutePath(), fileName, null);
            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getAbsolutePath())));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "图片已保存到：" + file.getAbsolutePath(),
                            Toast.LENGTH_LONG).show();
                }
            });
            savedPath = file.getAbsolutePath();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "图片保存失败", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Child views still get the event first, but returning true makes this view take every
        // gesture.
        super.dispatchTouchEvent(event);
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        Log.d(TAG, "action " + action + " x " + x + " y " + y);
        onPathEvent(action, x, y);
        return true;
    }

    private void onPathEvent(int action, int x, int y) {
        // Touches outside the displayed image rect are dropped. A gesture that starts outside it
        // draws nothing.
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchPath = null;
        }
        // A move that leaves the rect is skipped. When the finger comes back, lineTo joins the
        // last point inside straight to the new one.
        if (mImageWidth <= 0 || mImageHeight <= 0 || x < mImageRect.left
                || x > mImageRect.right || y < mImageRect.top || y > mImageRect.bottom) {
            return;
        }

        // onLayout keeps the aspect ratio, so one scale serves both axes. For example, with a rect
        // 1080 wide starting at 0 and an image 2000 wide, scale is 0.54, and a touch at x = 540
        // maps to imgX = 1000.
        float scale = (mImageRect.right - mImageRect.left) * 1.0f / mImageWidth;

        int imgX = (int) ((x - mImageRect.left) / scale);
        int imgY = (int) ((y - mImageRect.top) / scale);
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchPath = new Path();
            mTouchPath.moveTo(imgX, imgY);

            DrawPath touchPath = new DrawPath();
            touchPath.path = mTouchPath;
            // The width is stored with the path so that revoke replays each stroke at the width it
            // was drawn with.
            touchPath.width = mPathWidth;

            // Erase mode takes precedence over the effect, and erasing is recorded as CLEAR.
            if (mMosaic && mEffect == Effect.COLOR) {
                touchPath.type = DrawPath.TYPE.COLOR;
                touchPath.color = mMosaicColor;
            } else if (mMosaic && mEffect == Effect.GRID) {
                touchPath.type = DrawPath.TYPE.GRID;
            } else if (mMosaic) {
                touchPath.type = DrawPath.TYPE.BLUR;
            } else {
                touchPath.type = DrawPath.TYPE.CLEAR;
            }

            // The stored DrawPath holds the same Path object, so later lineTo calls also extend
            // the recorded stroke.
            mTouchPaths.add(touchPath);
        } else if (action == MotionEvent.ACTION_MOVE && mTouchPath != null) {
            // The whole path so far is drawn again on each move, not just the new segment.
            mTouchPath.lineTo(imgX, imgY);
            drawPathMosaic(mTouchPath);
            invalidate();
        }
    }

    private void drawPathMosaic(Path path) {
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setStrokeWidth(mPathWidth);

        if (!mMosaic) {
            Canvas canvas = new Canvas(bmMosaicLayer);
            paint.setColor(Color.TRANSPARENT);
            // CLEAR removes the pixels under the stroke from the mosaic layer, so the base shows
            // through again.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(path, paint);
        } else if (mEffect == Effect.COLOR) {

            Canvas canvas = new Canvas(bmMosaicLayer);
            paint.setColor(mMosaicColor);
            canvas.drawPath(path, paint);

        } else if (mEffect == Effect.GRID) {
            // change path color
            Canvas canvas = new Canvas(bmTouchLayer);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setColor(Color.BLUE);
            canvas.drawPath(path, paint);
            // change to cover layer
            canvas.setBitmap(tempLayer);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bmCoverLayer, 0, 0, null);
            // cover layer crop bitmap touch layer
            paint.reset();
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(bmTouchLayer, 0, 0, paint);
            paint.setXfermode(null);
            canvas.save();
            canvas.setBitmap(bmMosaicLayer);
            canvas.drawBitmap(tempLayer, 0, 0, null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmBaseLayer != null) {
            // A null source rect means the whole bitmap, scaled into mImageRect.
            canvas.drawBitmap(bmBaseLayer, null, mImageRect, null);
        }
        if (bmMosaicLayer != null) {
            canvas.drawBitmap(bmMosaicLayer, null, mImageRect, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Until an image with a size is set, mImageRect keeps its last value (empty at first), and
        // nothing is fitted.
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return;
        }
        int w = r - l;
        int h = b - t;
        // The image is fitted to the view while keeping its aspect ratio. For example, a 1080x1920
        // view and a 2000x1000 image give s1 = 0.54 and s2 = 1.92. So nWidth = 1080, nHeight = 540, and
        // the top is (1920 - 540) / 2 = 690.
        int vWidth = w - mPadding * 2;
        int vHeight = h - mPadding * 2;
        float s1 = vWidth * 1.0f / mImageWidth;
        float s2 = vHeight * 1.0f / mImageHeight;
        int nWidth = (int) (s1 < s2 ? (s1 * mImageWidth) : (s2 * mImageWidth));
        int nHeight = (int) (s1 < s2 ? (s1 * mImageHeight) : (s2 * mImageHeight));
        l = (w - nWidth) / 2;
        t = (h - nHeight) / 2;
        r = l + nWidth;
        b = t + nHeight;
        mImageRect.set(l, t, r, b);
    }

    public void revoke() {

        // Removes the last path, then rebuilds the mosaic layer by replaying the remaining paths
        // in order. The replay changes the effect, colour, erase and width fields, and all are
        // restored at the end.
        if (mTouchPaths.size() > 0) {
            // Undo takes back one whole gesture, from ACTION_DOWN to the last move.
            mTouchPaths.remove(mTouchPaths.size() - 1);

            int savedColor = mMosaicColor;
            Effect savedEffect = mEffect;
            boolean savedMosaic = mMosaic;
            int savedPathWidth = mPathWidth;

            if (bmMosaicLayer != null) {
                bmMosaicLayer.recycle();
                bmTouchLayer.recycle();
                tempLayer.recycle();
            }

            // The layers start empty again, so the result comes only from the remaining paths.
            // With no paths left, the mosaic layer stays blank.
            bmMosaicLayer = Bitmap.createBitmap(mImageWidth, mImageHeight,
                    Bitmap.Config.ARGB_8888);
            bmTouchLayer = Bitmap.createBitmap(mImageWidth, mImageHeight,
                    Bitmap.Config.ARGB_8888);
            tempLayer = Bitmap.createBitmap(mImageWidth, mImageHeight,
                    Bitmap.Config.ARGB_8888);

            for (DrawPath drawPath : mTouchPaths) {

                if (drawPath.type == DrawPath.TYPE.COLOR) {
                    mEffect = Effect.COLOR;
                    mMosaicColor = drawPath.color;
                    mMosaic = true;
                } else if (drawPath.type == DrawPath.TYPE.GRID) {
                    mEffect = Effect.GRID;
                    mMosaic = true;
                } else if (drawPath.type == DrawPath.TYPE.BLUR) {
                    mEffect = Effect.BLUR;
                    mMosaic = true;
                } else {
                    mMosaic = false;
                }
                // Each path is drawn with its own width and not the current brush width.
                mPathWidth = drawPath.width;

                drawPathMosaic(drawPath.path);
            }

            // Redrawing is only requested here and happens later, so restoring the fields after
            // this call does not change what is shown.
            invalidate();
            mMosaicColor = savedColor;
            mEffect = savedEffect;
            mMosaic = savedMosaic;
            mPathWidth = savedPathWidth;
        }
    }

    /**
     * For example, on a screen with density 3, 5 dp gives Math.round(15.0) = 15 px.
     */
    private int dp2px(int dip) {
        Context context = getContext();
        Resources resources = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                resources.getDisplayMetrics()));
    }
}
