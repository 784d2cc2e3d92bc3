/*
 * Base activity for SDK screens. In onCreate it records screen size and density, takes the user
 * info held in MtConfig, builds a loading dialog, and initializes ResUtil and the logger.
 * Subclasses must call super.onCreate first so these fields are set, and they must supply
 * initView, initEvent and initData.
 */
package com.peltevan.mtsdk.common.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.peltevan.mtsdk.Hug;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.model.GuluUserInfo;
import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.mtsdk.model.MtConfig;

/**
 * 最基本的Activity
 * 主要实现功能：
 * 1、资源ID文件初始化
 * 2、自定义提示框
 */
public abstract class BaseAty extends FragmentActivity {
    protected int mScreenWidth;// 屏幕宽度
    protected int mScreenHeight;// 屏幕高度
    protected float mDensity;// 屏幕密度

    protected MTPLog log;

    //用户信息
    protected GuluUserInfo guluUserInfo;
    protected MTUserInfo userInfo;

    protected Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pixel size and density of the default display at creation time; these values are not
        // updated later.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDensity = dm.density;
        // Copies the references held in MtConfig at this moment; if MtConfig later points to new
        // objects, these fields keep the old ones.
        userInfo = MtConfig.mtUserInfo;
        guluUserInfo = MtConfig.guluUserInfo;

        // The dialog is only created here and is not shown.
        loadingDialog = Hug.createLoadingDialog(BaseAty.this);

        ResUtil.init(this);
        // log stays null until this line runs, so it cannot be used earlier in onCreate.
        log = MTPLog.getInstance();
    }


    protected void showShortToast(String $message) {
        Toast.makeText(this, $message, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String $message) {
        Toast.makeText(this, $message, Toast.LENGTH_LONG).show();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /**
     * 初始化界面数据
     */
    protected abstract void initData();

}
