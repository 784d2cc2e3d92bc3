/*
 * Stand-in for WeChat's WXAPIFactory (WeChat Pay is a billing service that can't be had here).
 * The API it makes talks to no WeChat app: registerApp and sendReq answer false, the SDK's answer
 * when WeChat is not there, so no request is sent and nothing is ever paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                Log.i("WeChatStandIn", "registerApp " + appId + ": no WeChat app");
                return false;
            }

            @Override
            public boolean sendReq(PayReq request) {
                Log.i("WeChatStandIn", "sendReq prepayId " + request.prepayId + ": not sent, not paid");
                return false;
            }
        };
    }
}
