/*
 * Stand-in for WeChat's IWXAPIEventHandler (WeChat Pay is a billing service that can't be had
 * here): what the app's entry activity is told by IWXAPI.handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
