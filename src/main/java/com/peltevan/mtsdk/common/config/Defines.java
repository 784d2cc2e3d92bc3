/*
 * Holds fixed values shared by the SDK: the SMS countdown length, payment source codes, an app
 * package name, notification codes, the names of the shared top-bar buttons and intent action
 * codes.
 */
package com.peltevan.mtsdk.common.config;

public class Defines {
    /**
     * 固定值定义
     */
    final public static int SMS_COUNT_DOWN_TIME = 60;

    final public static double CHARGE_RATE = 10.0;

    //充值支付来源，优惠券
    final public static int SOURCE_PAY_COUPON = 0;

    //充值支付来源，充值道具
    final public static int SOURCE_PAY_ITEM = 1;

    final public static String GULU_APP_PACKAGE_NAME = "cn.peltevan.gacha";

    /**
     * The seven notification codes, n1 to n7, are distinct strings.
     */
    final public static String NOTIFY_BIND_PHONE = "n1";
    final public static String NOTIFY_UNBIND_PHONE = "n2";
    final public static String NOTIFY_MODIFY_PWD = "n3";
    final public static String NOTIFY_BIND_MAIL = "n4";
    final public static String NOTIFY_UNBIND_MAIL = "n5";
    final public static String NOTIFY_PAY_SUCCESS = "n6";
    final public static String NOTIFY_PAY_FAILURE = "n7";

    //公共layout控件 顶部返回按钮
    public static final String TOP_BACK_BUT_NAME = "but_back";

    //公共layout控件 顶部关闭按钮
    public static final String TOP_CLOSE_BUT_NAME = "but_close";

    /**
     * Unlike the constants above, the intent action codes are not final, so any code can reassign
     * them at runtime. Their default values, "0" to "7", are distinct.
     */
    public static String INTENT_ACTION_LOADING = "0";

    public static String INTENT_ACTION_REGISTER_BIND = "1";

    public static String INTENT_ACTION_LOGIN = "2";

    public static String INTENT_ACTION_NO_AUTH = "3";

    public static String INTENT_ACTION_PAY = "4";

    public static String INTENT_ACTION_PROTOCOL = "5";

    public static String INTENT_ACTION_NICKNAME = "6";

    public static String INTENT_ACTION_NICKNAME_RET = "7";
}
