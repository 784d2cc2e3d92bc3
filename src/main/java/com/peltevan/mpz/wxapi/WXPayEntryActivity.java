package com.peltevan.mpz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat Pay answers the app (<package>.wxapi.WXPayEntryActivity) with a payment's result.
 * The result goes to the pay screen, which reads it when it is back in front
 * (MTPUsercenterRootAty.onWxPayBundle, extra "pay_result": success, fail or cancel).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, MtConfig.wxAppId).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 0 paid, -2 the user did not complete it, anything else failed
        String result = resp.errCode == 0 ? "success" : resp.errCode == -2 ? "cancel" : "fail";
        MTPUsercenterRootAty.onWxPayBundle = new Intent().putExtra("pay_result", result);
    }
}
