package cn.peltevan.yesdk.controllers.entity;

import cn.peltevan.yesdk.controllers.define.YeSDKConstants;
import cn.peltevan.yesdk.controllers.utils.JSON;

import org.json.JSONObject;

/**
 * The player's session: the platform account a channel plugin signed in, and the loginUnique that
 * YeSDKLogin gets for it. A new instance means no one is signed in.
 */
public class UserInfo {

	private int errorCode = YeSDKConstants.NULL_INT;
	private String errorMessage = YeSDKConstants.NULL_STRING;
	private String loginUnique = YeSDKConstants.NULL_STRING;
	private String platformUid = YeSDKConstants.NULL_STRING;
	private String platformToken = YeSDKConstants.NULL_STRING;
	private String platformUserName = YeSDKConstants.NULL_STRING;
	/**
	 * The login reply's data, for plugins.
	 */
	private JSONObject jsonObject = null;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getLoginUnique() {
		return loginUnique;
	}

	public void setLoginUnique(String loginUnique) {
		this.loginUnique = loginUnique;
	}

	public String getPlatformUid() {
		return platformUid;
	}

	public void setPlatformUid(String platformUid) {
		this.platformUid = platformUid;
	}

	public String getPlatformToken() {
		return platformToken;
	}

	public void setPlatformToken(String platformToken) {
		this.platformToken = platformToken;
	}

	public String getPlatformUserName() {
		return platformUserName;
	}

	public void setPlatformUserName(String platformUserName) {
		this.platformUserName = platformUserName;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject toJSON() {
		return JSON.BeanToJson(this);
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

}
