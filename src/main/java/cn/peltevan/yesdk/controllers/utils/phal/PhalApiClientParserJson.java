/*
 * Turns a raw response body of the form {"ret","data","msg"} into a PhalApiClientResponse, mapping
 * a null body to code 408 and any parsing failure to code 500.
 */
package cn.peltevan.yesdk.controllers.utils.phal;

import org.json.JSONObject;

/**
 * 解析标准的 PhalApi Json 格式，应该是
 *  {"ret":200,"data":{"title":"Index","content":"..."},"msg":""}
 * 
 */
public class PhalApiClientParserJson implements PhalApiClientParser{
	@Override
	public PhalApiClientResponse parse(String apiResult) {
		PhalApiClientResponse apiClientResponse;
		if (apiResult == null) {
			// A null body is reported as a timeout.
			apiClientResponse = new PhalApiClientResponse(408, "","Request Timeout");
		} else {
			try {
				JSONObject jsonObj = new JSONObject(apiResult);
				// A missing ret, data or msg key throws and lands in the 500 branch.
				apiClientResponse = new PhalApiClientResponse(jsonObj.getInt("ret"),jsonObj.getString("data"),jsonObj.getString("msg"));
			} catch (Exception ex) {
				// The exception message is appended so callers can see the cause.
				apiClientResponse = new PhalApiClientResponse(500, "","Internal Server Error Or " + ex.getMessage());
			}
		}
		return apiClientResponse;
	}
}
