/*
 * Stand-in for WeChat's WXAPIFactory (WeChat Pay is a billing service that can't be had here).
 * The API it makes plays the WeChat app, which never pays: sendReq takes the payment request and
 * answers it at once as not completed (errCode -2), the way the app answers an app, by starting
 * the app's <package>.wxapi.WXPayEntryActivity; handleIntent there reads that answer back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String ERR_CODE = "errCode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                Log.i("WeChatStandIn", "registerApp " + appId);
                return true;
            }

            @Override
            public boolean sendReq(PayReq request) {
                Log.i("WeChatStandIn", "sendReq prepayId " + request.prepayId + ": not paid");
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(ERR_CODE, -2));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
