/*
 * Process-wide mutable static state shared across the SDK: the SDK version, the init, login and
 * float flags, the app and payment identifiers, and the current user objects. The fields are
 * neither volatile nor synchronized.
 */
package com.peltevan.mtsdk.model;

/**
 * Android-MTSDK
 */

public class MtConfig {

    public static final String version = "2.2.0";

    /**
     * All flags start false except isShowUserCenterPay, which defaults to true.
     */
    public static boolean isInit = false;
    public static boolean isLogin = false;
    public static boolean isShowFloat = false;
    public static boolean isShowUserCenterPay = true; //控制是否显示支付按钮
    public static String gameVersion; // 游戏的版本号
    public static long forumId; // 论坛id
    public static String mtAppId;
    public static String mtAppKey;
    public static String mtAppChannel;
    public static String fromSite;
    public static String wxAppId; // 微信AppID
    public static String wxPayAppKey; // 微信支付AppKey
    public static String wxPayPartnerId; //商户PartnerId
    public static GuluUserInfo guluUserInfo; // 用户中心用户信息
    public static MTUserInfo mtUserInfo;

}
