/*
 * Builds full request URLs by prefixing an action path with one of three hosts: passport, billing
 * or community. Each host comes from its system property, which is read on every call, or falls
 * back to a built-in default. The path constants are appended as given, so they begin with '/'.
 * G_BASE holds a %s that must be filled, for example with String.format, before it is passed in.
 * The paths are public static fields without final, so they can be changed at runtime.
 */
package com.peltevan.mtsdk.common.config;

public class HttpContants {

    /**
     * 接口URL. The system properties mtsdk.passport.server, mtsdk.billing.server and
     * mtsdk.community.server point each host elsewhere.
     */

    public static String getUrl(String action) {
        return System.getProperty("mtsdk.passport.server", "https://passportapi.example")+action;
    }

    public static String getBillingUrl(String action) {
        // Same pattern with the billing host; setting mtsdk.billing.server moves only the requests
        // built here.
        return System.getProperty("mtsdk.billing.server", "https://billingapi.example")+action;
    }

    public static String getGUrl(String action) {
        return System.getProperty("mtsdk.community.server", "https://api.community.example")+action;
    }

    /**
     * 初始化接口
     *
     */
    public static String INIT = "/mobile/Init";
    /**
     * 认证接口
     *
     */
    public static String USER_LOGIN = "/mobile/login";
    public static String CHECK_TOKEN = "/mobile/Changelk";
    /**
     * 注册接口
     *
     */
    public static String USERNAME_REG = "/mobile/AccountReg";
    public static String PHONE_REG = "/mobile/reg";
    public static String PHONE_REG_SEND_SMS = "/mobile/regsms";
    public static String PHONE_REG_CHECK_SMS = "/mobile/checkregsms";
    public static String CHECK_USER_NAME = "/mobile/checkacc";
    public static String CHECK_MAIL = "/mobile/checkemail";
    public static String CHECK_PHONE = "/mobile/checkphone";
    public static String SEND_MAIL = "/mobile/sendemail";
    /**
     * 找回密码接口
     *
     */
    public static String FIND_PWD_SEND_SMS = "/mobile/resetpwdsms";
    public static String FIND_PWD_CHECK_SMS = "/mobile/checkphonecode";
    public static String RESET_PWD = "/mobile/resetpwd";
    /**
     * 游客绑定接口
     *
     */
    public static String BIND_GUEST = "/mobile/bindguest";
    /**
     * 用户中心接口
     *
     */
    public static String BIND_PHONE = "/mobile/BindPhone";
    public static String BIND_PHONE_SMS = "/mobile/BindPhoneSms";
    public static String UNBIND_PHONE = "/mobile/UnBindPhone";
    public static String UNBIND_PHONE_SMS = "/mobile/UnBindPhoneSms";
    public static String MODIFY_OLD_PWD = "/mobile/ResetPwdUseOldPwd";
    public static String BIND_MAIL = "/mobile/BindEmail";
    public static String UNBIND_MAIL = "/mobile/UnBindEmail";
    /**
     * 充值接口
     */
    public static String CHARGE_AMOUNT_LIST = "/mobile/getchargeamountlist";
    public static String CHARGE_CHANNEL_LIST = "/mobile/getchargechannellist";
    public static String CHARGE_RECHARGE = "/mobile/recharge";
    public static String CHARGE_INTERNAL = "/mobile/internalchargenotify";
    public static String USER_BALANCE = "/mobile/getuserbalance";
    public static String USER_CONSUME_RECORD = "/mobile/SelectPayList";

    /**
     * gulu接口
     */
    public static String G_BASE = "/1.2/users/%s/baseInfo";
    public static String G_CHECK_STATUS = "/1.2/server/status";
    public static String G_SET_NICKNAME = "/1.1/users/updateNickname";
    public static String G_AUTH = "/1.1/apps/auth";
}
