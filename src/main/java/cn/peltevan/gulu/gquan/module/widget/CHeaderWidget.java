/*
 * Wraps an existing header view: it finds the back button, the more text, the title and the
 * divider line, sets the title and wires both clicks. A back tap runs the back callback when one
 * is set and otherwise pops the fragment manager's back stack. A more tap runs the more callback,
 * and the more text is hidden when none was passed. The two constructors differ only in whether
 * the title is a string resource or text.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.functions.Func0;

/**
 * 目的:c_header 组件包装
 */
public class CHeaderWidget {

    ImageButton btnBack;
    TextView textMore;
    TextView textTopTitle;

    LinearLayout c_header_line;

    /**
     * Used only for back taps while no back callback is set.
     */
    protected FragmentManager mFragmentManager;

    /**
     * Null until setBackCallback; the listener reads it at click time, so it can be set after
     * construction.
     */
    private Func0 mBackCallback;
    private Func0 mMoreCallback;

    /**
     * 回退函数
     *
     * @param backCallback
     */
    public void setBackCallback(Func0 backCallback) {
        mBackCallback = backCallback;
    }

    public void setBtnBack(int resId) {
        btnBack.setImageResource(resId);
    }

    /**
     * Draws the image to the right of the more text through Images.
     */
    public void setTextMoreDrawable(int resId) {
        Images.drawableImageToView(textMore, resId, Images.DrawableDirection.Right);
    }

    public void setTextMoreText(int resId) {
        textMore.setText(resId);
    }

    /**
     * The int is handed to setTextColor as a color value.
     */
    public void setTextMoreColor(int resId) {
        textMore.setTextColor(resId);
    }

    public void setTitle(int resId) {
        textTopTitle.setText(resId);
    }

    public void setTitle(String title) {
        textTopTitle.setText(title);
    }

    /**
     * 构造C_header头
     *
     * @param view            头部视图
     * @param fragmentManager fragment管理
     * @param titleRes        标题文字
     * @param moreCallback    更多 方法
     */
    public CHeaderWidget(View view, FragmentManager fragmentManager, int titleRes
            , Func0 moreCallback) {
        bindView(view);
        mFragmentManager = fragmentManager;
        mMoreCallback = moreCallback;
        // Without a more callback the more text is GONE, so it takes no space in the header.
        textMore.setVisibility(moreCallback == null ? View.GONE : View.VISIBLE);
        textTopTitle.setText(titleRes);
        bindClick();
    }

    /**
     * 构造C_header头
     *
     * @param view            头部视图
     * @param fragmentManager fragment管理
     * @param title           标题文字
     * @param moreCallback    更多 方法
     */
    public CHeaderWidget(View view, FragmentManager fragmentManager, String title, Func0 moreCallback) {
        bindView(view);
        mFragmentManager = fragmentManager;
        mMoreCallback = moreCallback;
        textMore.setVisibility(moreCallback == null ? View.GONE : View.VISIBLE);
        textTopTitle.setText(title);
        bindClick();
    }

    /**
     * Expects the view to hold all four ids; the divider line is made visible every time.
     */
    private void bindView(View view) {
        btnBack = (ImageButton) view.findViewById(ResUtil.getId("btnBack"));
        textMore = (TextView) view.findViewById(ResUtil.getId("textMore"));
        textTopTitle = (TextView) view.findViewById(ResUtil.getId("textTopTitle"));
        c_header_line = (LinearLayout) view.findViewById(ResUtil.getId("c_header_line"));
        c_header_line.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after bindView, because the listeners attach to the views it finds.
     */
    private void bindClick() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBackCallback != null) {
                    mBackCallback.call();
                } else {
                    mFragmentManager.popBackStack();
                }

            }
        });

        textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMoreCallback != null)
                    mMoreCallback.call();
            }
        });

    }
}
