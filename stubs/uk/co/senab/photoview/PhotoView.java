/*
 * Stand-in for PhotoView (uk.co.senab.photoview). Maven Central serves only 1.2.4, whose tap
 * listener lacks onOutsidePhotoTap; this replacement has only the members the image viewer uses.
 * An ImageView that shows its picture fitted to the view, zooms with two fingers, pans when
 * zoomed, and reports taps on or beside the picture (PhotoViewAttacher does the work).
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // setImageBitmap and setImageResource end here too. The view's constructor calls this
        // before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }
}
