package cn.peltevan.yesdk.controllers.test;

import cn.peltevan.yesdk.controllers.base.YeSDKApplicationInterface;

/**
 * The application hook YeSDKApplication uses when load.prop names none or none loads.
 */
public class DefaultYeSDKApplicationInterface extends YeSDKApplicationInterface {

	@Override
	public String getVersion() {
		return "1.0.0";
	}

}
