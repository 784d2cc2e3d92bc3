package cn.peltevan.gulu.gquan.module.widget.Scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView under a collapsing header: the header (top height) scrolls up until only the top
 * bar's height of it is left, and stops there, so the tab row below it stays under the bar.
 * Every scroll is reported to the listener.
 */
public class StickyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY, int oldScrollY);
    }

    private OnScrollListener onScrollListener;
    private int topBarHeight;
    private int topHeight;

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void setTopBarHeight(int topBarHeight) {
        this.topBarHeight = topBarHeight;
    }

    public void setTopHeight(int topHeight) {
        this.topHeight = topHeight;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int stickPoint = topHeight - topBarHeight;
        if (stickPoint > 0 && t > stickPoint) {
            // Comes back here with t == stickPoint, which is then reported.
            scrollTo(l, stickPoint);
            return;
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, oldt);
        }
    }
}
