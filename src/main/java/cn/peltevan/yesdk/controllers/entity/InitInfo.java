/*
 * Holds the outcome of the init request. YeSDKApplication's init thread writes the server code and
 * message, the notify URL, landscape flag, parsed online config and unique id, and readers use the
 * getters. Fields the reply does not set keep YeSDKConstants' defaults, with landscape defaulting
 * to true. toString renders the bean as JSON for logging.
 */
package cn.peltevan.yesdk.controllers.entity;

import cn.peltevan.yesdk.controllers.define.YeSDKConstants;
import cn.peltevan.yesdk.controllers.utils.JSON;

import org.json.JSONObject;

public class InitInfo {

	/**
	 * 0 until a reply arrives; YeSDKApplication treats 200 as success.
	 */
	private int errorCode = YeSDKConstants.NULL_INT;
	private String errorMessage = YeSDKConstants.NULL_STRING;
	private int exitType = YeSDKConstants.NULL_INT;
	/**
	 * Stays true unless the online config carries isLandscape.
	 */
	private boolean isLandscape = true;
	private String notifyUri = YeSDKConstants.NULL_STRING;
	private String moreGameUri = YeSDKConstants.NULL_STRING;
	private String initUnique = YeSDKConstants.NULL_STRING;
	private JSONObject initJsonObject = null;

	public int getExitType() {
		return exitType;
	}

	public void setExitType(int exitType) {
		this.exitType = exitType;
	}

	public String getNotifyUri() {
		return notifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.notifyUri = notifyUri;
	}

	public String getMoreGameUri() {
		return moreGameUri;
	}

	public void setMoreGameUri(String moreGameUri) {
		this.moreGameUri = moreGameUri;
	}

	public JSONObject getInitJsonObject() {
		return initJsonObject;
	}

	public void setInitJsonObject(JSONObject initJsonObject) {
		this.initJsonObject = initJsonObject;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getInitUnique() {
		return initUnique;
	}

	public void setInitUnique(String initUnique) {
		this.initUnique = initUnique;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public JSONObject toJSON() {
		return JSON.BeanToJson(this);
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	public void setLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}

}
