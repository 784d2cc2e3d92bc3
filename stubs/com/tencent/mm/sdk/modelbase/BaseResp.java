/*
 * Stand-in for WeChat's BaseResp (WeChat Pay is a billing service that can't be had here): the
 * answer to a request, as IWXAPI.handleIntent hands it to the app. errCode 0 is done, -1 failed,
 * -2 the user did not complete it.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}
