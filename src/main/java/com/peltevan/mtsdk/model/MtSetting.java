/*
 * Holds the SDK initialization parameters. Builder() returns a new instance, and each setter
 * returns this for chaining. Defaults apply when a setter is never called: orientation 2, debug
 * false and showPay true, while the strings and wxParamInfo stay null. The setters do not check
 * their values. Serializing an instance with wxParamInfo set works only if that field's type is
 * Serializable too.
 */
package com.peltevan.mtsdk.model;

import java.io.Serializable;

/**
 * Android-MTSDK
 */

public class MtSetting implements Serializable {

    /*
     * SDK 初始化参数
     */
    private String appId;
    private String appKey;
    private String appChannel;
    private String fromSite;
    private String gameVersion;
    /**
     * Used as is when setOrientation is never called; the setter accepts any int.
     */
    private int orientation = 2;
    private boolean debug = false;
    private boolean showPay = true;
    private MtWxParamInfo wxParamInfo;


    /**
     * A static factory with no validation; required values are not enforced here.
     */
    public static MtSetting Builder() {
        return new MtSetting();
    }


    public String getAppId() {
        return appId;
    }

    public MtSetting setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public MtSetting setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public MtSetting setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public String getFromSite() {
        return fromSite;
    }

    public MtSetting setFromSite(String fromSite) {
        this.fromSite = fromSite;
        return this;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public MtSetting setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public int getOrientation() {
        return orientation;
    }

    public MtSetting setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public MtSetting setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public MtWxParamInfo getWxParamInfo() {
        return wxParamInfo;
    }

    public MtSetting setWxParamInfo(MtWxParamInfo wxParamInfo) {
        this.wxParamInfo = wxParamInfo;
        return this;
    }

    public boolean isShowPay() {
        return showPay;
    }

    public MtSetting setShowPay(boolean showPay) {
        this.showPay = showPay;
        return this;
    }

    /**
     * Leaves out showPay and wxParamInfo, so a logged setting does not show them.
     */
    @Override
    public String toString() {
        return "MtSetting{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appChannel='" + appChannel + '\'' +
                ", fromSite='" + fromSite + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", orientation=" + orientation +
                ", debug=" + debug +
                '}';
    }
}
