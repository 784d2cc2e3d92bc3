package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.Utils;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationLogin {
    /**
     * Null or empty means no request is pending; static so it outlives the instance that sent the
     * request.
     */
    static String requestId;
    private static final String GULUGULU_PACKAGE = "cn.peltevan.gacha";
    private Activity activity;
    public AuthorizationLogin(Activity activity) {
        this.activity = activity;
    }


    /**
     * A NameNotFoundException is logged and leaves info null, so a missing package gives false.
     */
    private boolean isAppInstalled() {
        PackageInfo info = null;
        Context context=activity.getBaseContext();
        try {
            info = context.getPackageManager().getPackageInfo(GULUGULU_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {

            MtCore.log.e(e);
        }

        return info!=null;
    }

    public boolean     isGuluguluInstalled() {
        return isAppInstalled();
    }

    /**
     * Each character is drawn by SecureRandom from the 62-character alphabet; called with 20 for
     * request IDs.
     */
    private String getRandomString(int length){
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random=new SecureRandom();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    public void SendDataToGulugulu(Activity currActivity) {
        JSONObject json = new JSONObject();

        // Each call replaces any earlier pending ID, so only the reply to the latest request can
        // match.
        requestId= getRandomString(20);
        try {
            json.put("requestID", requestId);
            json.put("action", "auth");
            json.put("appID", MtConfig.mtAppId);
            json.put("appRID", MtConfig.mtUserInfo.getRid());
            json.put("deviceID", Utils.getDeviceId());
        } catch (JSONException e) {
            // The request is still sent with whatever fields were added before the failure.
            MtCore.log.e(e);
        }
        MtCore.isAuthLogin =true;
        MtCore.log.i("SendDataToGulugulu device id: " + Utils.getDeviceId());
        String value = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        Uri uri = Uri.parse("gulugulu://" + value);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to this package means only that app can receive the request.
        intent.setPackage(GULUGULU_PACKAGE);

        activity.startActivity(intent);
        // The activity passed in is finished, not the one that started the intent.
        currActivity.finish();
    }

    public void tryLogin(Intent intent, Context context) {
        MtCore.log.i("tryLogin");

        String s = intent.getScheme();
        // Intents without a scheme carry no reply and are ignored.
        if (s != null) {
            Uri uri = intent.getData();
            // strip "<scheme>://" to get the Base64 payload
            s = uri.toString().substring(s.length() + 3);
            // Example: a scheme of 8 characters skips the first 11 (scheme plus "://") before the
            // Base64 is decoded.
            String decode = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));

            try {
                JSONObject json = new JSONObject(decode);

                // A mismatched reply is ignored and the pending ID kept; a missing requestID key
                // throws JSONException, which is logged below.
                if(requestId != null && !requestId.isEmpty() && json.getString("requestID").equals(requestId)) {
                    // Cleared before the token is used so the same reply cannot be accepted twice.
                    requestId = null;
                    String token=json.getString("data");
                    // An empty string or the literal text null means no token was granted,
                    // reported as LOGIN_CANCEL.
                    if (token==null||token.equals("null")||token.equals("")) {
                        MtCore.isRetrieve = false;
                        MTSDK._callback.onLogin(MTSDKCallback.LOGIN_CANCEL, "");
                        return;
                    }
                    MtCore.log.i("authorization received");

                    MtConfig.mtUserInfo.setLoginToken(token);
                    MtConfig.mtUserInfo.setLt("0");
                    MtCore.instance().login(token, context, 0, null, null);
                }
            } catch (JSONException e) {
                MtCore.log.e(e);
            }

        }

    }
}
