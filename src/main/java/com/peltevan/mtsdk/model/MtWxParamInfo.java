/*
 * A chainable holder. Builder gives an empty instance and each setter returns it, so all three
 * values can be set in one expression. Any value not set stays null.
 */
package com.peltevan.mtsdk.model;

import java.io.Serializable;

/**
 * Android-MTSDK
 * WeChat Pay settings handed to init inside MtSetting.
 */

public class MtWxParamInfo implements Serializable {

    private String wxAppId; // 微信AppID
    private String wxPayAppKey; // 微信支付AppKey
    private String wxPayPartnerId; // 商户PartnerId


    /**
     * This is not a separate builder class. It returns a new instance, and that same object is
     * what gets passed on.
     */
    public static MtWxParamInfo Builder() {
        return new MtWxParamInfo();
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public MtWxParamInfo setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        return this;
    }

    public String getWxPayAppKey() {
        return wxPayAppKey;
    }

    public MtWxParamInfo setWxPayAppKey(String wxPayAppKey) {
        this.wxPayAppKey = wxPayAppKey;
        return this;
    }

    public String getWxPayPartnerId() {
        return wxPayPartnerId;
    }

    public MtWxParamInfo setWxPayPartnerId(String wxPayPartnerId) {
        this.wxPayPartnerId = wxPayPartnerId;
        return this;
    }
}
