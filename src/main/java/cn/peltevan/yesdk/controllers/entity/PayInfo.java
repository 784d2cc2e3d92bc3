/*
 * Holds one payment as plain fields with getters and setters. Every field except onlineConfig
 * starts at a YeSDKConstants null value or, for the count, at 1. toJSON and toString turn the
 * object into JSON through JSON.BeanToJson, and that JSON is what plugins and the game callback
 * receive.
 */
package cn.peltevan.yesdk.controllers.entity;

import cn.peltevan.yesdk.controllers.define.YeSDKConstants;
import cn.peltevan.yesdk.controllers.utils.JSON;

import org.json.JSONObject;

/**
 * One payment: the game fills the product and its own order, YeSDK.pay adds what the order
 * request returns, and the whole is handed to the plugin and back to the game as JSON.
 */
public class PayInfo {

	/**
	 * The server's ret after the order request, where 200 means success.
	 */
	private int errorCode = YeSDKConstants.NULL_INT;
	private String errorMessage = YeSDKConstants.NULL_STRING;
	private String productId = YeSDKConstants.NULL_STRING;
	/**
	 * Each order is for one item.
	 */
	private int productCount = 1;
	private String productExtend = YeSDKConstants.NULL_STRING;
	private String gameOrderId = YeSDKConstants.NULL_STRING;
	private String gameOrderDesc = YeSDKConstants.NULL_STRING;
	private String gameNotifyUrl = YeSDKConstants.NULL_STRING;
	private String productName = YeSDKConstants.NULL_STRING;
	/**
	 * A float that starts from the integer null marker.
	 */
	private float productPrice = YeSDKConstants.NULL_INT;
	private String productDesc = YeSDKConstants.NULL_STRING;
	private String channelProductId = YeSDKConstants.NULL_STRING;
	/**
	 * A channel plugin sends this id to its SDK as the trade number. MTSDKInterface.pay does so
	 * and also sends YeSDK's notify address.
	 */
	private String yesdkOrderId = YeSDKConstants.NULL_STRING;
	/**
	 * onlineConfig starts as null rather than a YeSDKConstants value.
	 */
	private JSONObject onlineConfig = null;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getProductCount() {
		return productCount;
	}

	public String getProductExtend() {
		return productExtend;
	}

	public String getGameOrderId() {
		return gameOrderId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public String getGameOrderDesc() {
		return gameOrderDesc;
	}

	public String getGameNotifyUrl() {
		return gameNotifyUrl;
	}

	public void setGameNotifyUrl(String gameNotifyUrl) {
		this.gameNotifyUrl = gameNotifyUrl;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getProductPrice() {
		return productPrice;
	}

	/**
	 * The price is in units of money. MTSDKInterface.pay multiplies it by Defines.CHARGE_RATE and
	 * rounds to whole coins. For example, 6.0 becomes Math.round(6.0 * CHARGE_RATE).
	 */
	public void setProductPrice(float productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setChannelProductId(String channelProductId) {
		this.channelProductId = channelProductId;
	}

	public String getYesdkOrderId() {
		return yesdkOrderId;
	}

	public void setYesdkOrderId(String yesdkOrderId) {
		this.yesdkOrderId = yesdkOrderId;
	}

	public void setOnlineConfig(JSONObject onlineConfig) {
		this.onlineConfig = onlineConfig;
	}

	public JSONObject toJSON() {
		return JSON.BeanToJson(this);
	}

	@Override
	public String toString() {
		// YeSDKCallbackHelper.PayFailure and MTSDKInterface.onBuy pass this JSON text to the game
		// callback as the order.
		return toJSON().toString();
	}

}
