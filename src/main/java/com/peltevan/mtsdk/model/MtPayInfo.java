/*
 * Carries the details of one payment order. Builder() is only a static factory that returns a new
 * instance, and each setter returns this so calls can be chained. Nothing is checked, so unset
 * strings stay null and price stays 0. It implements Serializable, so an instance can go into a
 * Bundle or Intent extra as long as its fields are set.
 */
package com.peltevan.mtsdk.model;

import java.io.Serializable;

/**
 * Android-MTSDK
 */

public class MtPayInfo implements Serializable{

    private String serverName; // 服务器名称
    private String productId; // 商品id
    private String productName; // 商品名称
    private String tradeNo; // 订单号
    private String extra; // 额外透传参数
    private String notifyUrl; // 支付结果回调地址
    /**
     * The unit of this amount is not defined here, and setPrice accepts any int, including 0 or
     * negatives.
     */
    private int price; // 支付金额


    /**
     * Has no separate builder class; the chained setters change this object directly.
     */
    public static MtPayInfo Builder() {
        return new MtPayInfo();
    }

    public String getServerName() {
        return serverName;
    }

    public MtPayInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public MtPayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public MtPayInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public MtPayInfo setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public MtPayInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public MtPayInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public MtPayInfo setPrice(int price) {
        this.price = price;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field, with unset strings printed as null.
        return "MtPayInfo{" +
                "serverName='" + serverName + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", extra='" + extra + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", price=" + price +
                '}';
    }
}
