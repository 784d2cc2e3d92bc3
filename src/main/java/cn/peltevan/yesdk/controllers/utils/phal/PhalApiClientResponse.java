package cn.peltevan.yesdk.controllers.utils.phal;

/**
 * A PhalApi reply: ret (200 for success), data as a string, and msg.
 */
public class PhalApiClientResponse {

	private final int ret;
	private final String data;
	private final String msg;

	public PhalApiClientResponse(int ret, String data, String msg) {
		this.ret = ret;
		this.data = data;
		this.msg = msg;
	}

	public int getRet() {
		return ret;
	}

	public String getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

}
