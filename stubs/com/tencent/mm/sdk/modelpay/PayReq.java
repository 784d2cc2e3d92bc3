/*
 * Stand-in for WeChat's PayReq (WeChat Pay is a billing service that can't be had here): the
 * fields of a payment request that the caller fills in and hands to IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
