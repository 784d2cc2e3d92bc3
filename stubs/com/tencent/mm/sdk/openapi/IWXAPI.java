/*
 * Stand-in for WeChat's IWXAPI (WeChat Pay is a billing service that can't be had here): the
 * two calls the charge screen makes. See WXAPIFactory for what the stand-in answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq request);
}
