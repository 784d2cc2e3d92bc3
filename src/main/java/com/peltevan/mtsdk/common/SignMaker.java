/*
 * Adds signing fields to a JSON parameter object and turns it into a URL query string. sign writes
 * rid, a seconds timestamp and a signature into the given object itself, so the caller's
 * JSONObject is changed. toGetParam then encodes every field. A JSONException during signing makes
 * getSignUrl and getSign return an empty string.
 */
package com.peltevan.mtsdk.common;

import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SignMaker {
    /**
     * 签名
     *
     * @param data
     * @param actionUrl
     * @param type      0 使用rid+timestamp+key签名，其他值使用sdkSignature签名
     * @return
     */
    public static String getSignUrl(JSONObject data, String actionUrl, final int type) {
        String url = "";
        try {
            JSONObject param = sign(data, type);

            url = actionUrl + "?" + toGetParam(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getSign(JSONObject data,int type) {
        String url = "";
        try {
            JSONObject param = sign(data, type);

            url = toGetParam(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    private static JSONObject sign(JSONObject data, int type) throws JSONException {
        // Seconds since the epoch, as a decimal string.
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        if (type == 0) {
            MTUserInfo userInfo = MtConfig.mtUserInfo;
            data.put("rid", userInfo.getRid());
            data.put("timestamp", timestamp);
            // Type 0 needs a "key" field in data, and data.get throws JSONException if it is
            // absent. With rid "r", timestamp "100" and key "k", the sign is MD5("r100k").
            data.put("sign", Utils.MD5(userInfo.getRid() + timestamp + data.get("key")));
            // The key is removed after use so it is not sent in the query.
            data.remove("key");
        } else {
            data.put("rid", MtConfig.mtUserInfo.getRid());
            data.put("merchant_name", "mt_sdk");
            data.put("timestamp", timestamp);
            data.put("signature_method", "MD5");
            // The signature covers every field added above but is computed before "signature"
            // itself exists, so it is not part of its own input.
            data.put("signature", sdkSignature(data, type));
        }

        return data;
    }

    /**
     * 计算签名signature：参数按key排序拼接后追加对应的签名key，再取MD5
     *
     * @param values 参数
     * @param type   1 追加ik，2 追加ik和bk，3 追加lk
     * @return
     * @throws JSONException
     */
    private static String sdkSignature(JSONObject values, int type) throws JSONException {
        MTUserInfo mMtUserInfo = MtConfig.mtUserInfo;
        ArrayList<String> keys = new ArrayList<String>();
        Iterator<String> it = values.keys();
        // The do-while needs at least one key; sign has already added four, so the iterator is
        // never empty here.
        do {
            String key = it.next();
            keys.add(key);
        } while (it.hasNext());
        //排序
        Collections.sort(keys);

        StringBuffer buffer = new StringBuffer();
        for (String key : keys) {
            // Pairs are joined with no separator, so {b:"2", a:"1"} gives "a=1b=2". The keys for
            // the type are then appended and the result is hashed; any type other than 1, 2 or 3
            // appends nothing.
            buffer.append(key).append("=").append(values.getString(key));
        }
        //签名
        switch (type) {
            case 1:
                buffer.append(mMtUserInfo.getIk());
                break;
            case 3:
                buffer.append(mMtUserInfo.getLk());
                break;
            case 2:
                buffer.append(mMtUserInfo.getIk());
                buffer.append(mMtUserInfo.getBk());
                break;
            default:
                break;
        }
        return Utils.MD5(buffer.toString());
    }


    private static String toGetParam(JSONObject json) {
        StringBuffer buffer = new StringBuffer();
        Iterator<String> it = json.keys();
        do {
            String key = it.next();
            try {
                // Values are URL-encoded as UTF-8 and each pair ends with '&'. Keys follow the
                // JSONObject iteration order, not the sorted signing order.
                buffer.append(key).append("=").append(URLEncoder.encode(json.getString(key), "UTF-8")).append("&");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } while (it.hasNext());
        String data = buffer.toString();
        // Drops the final '&'.
        return data.substring(0, data.length() - 1);
    }

}
