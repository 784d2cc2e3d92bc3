/*
 * Stand-in for WeChat's IWXAPI (WeChat Pay is a billing service that can't be had here): the
 * calls the charge screen and the app's WXPayEntryActivity make. See WXAPIFactory for what the
 * stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq request);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
