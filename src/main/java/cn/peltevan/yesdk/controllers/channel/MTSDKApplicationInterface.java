package cn.peltevan.yesdk.controllers.channel;

import cn.peltevan.yesdk.controllers.base.YeSDKApplicationInterface;

import com.peltevan.mtsdk.model.MtConfig;

/**
 * The application hook of the MTSDK channel: its version goes to the YeSDK server at init.
 */
public class MTSDKApplicationInterface extends YeSDKApplicationInterface {

	@Override
	public String getVersion() {
		return MtConfig.version;
	}

}
