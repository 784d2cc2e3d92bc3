/*
 * Base fragment that fixes the names of the shared back and close buttons and declares initEvent
 * and initData for subclasses. The toast helpers take their context from the caller.
 */
package com.peltevan.mtsdk.common.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

    //公共layout控件 顶部返回按钮
    protected String componentBackName = "but_back";

    //公共layout控件 顶部关闭按钮
    protected String componentCloseName = "but_close";

    /**
     * 初始化控件的事件
     */
    protected abstract void initEvent();

    /**
     * 初始化界面数据
     */
    protected abstract void initData();

    /**
     * The short and long variants differ only in display duration.
     */
    protected void showShortToast(Context $context, String $message) {
        Toast.makeText($context, $message, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(Context $context, String $message) {
        Toast.makeText($context, $message, Toast.LENGTH_LONG).show();
    }
}
