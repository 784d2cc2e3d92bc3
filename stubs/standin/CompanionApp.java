/*
 * Stand-in for the companion sign-in app (package cn.peltevan.gacha), a sign-in service that can't
 * be had here. The passport sends it a deep link gulugulu://<Base64 JSON {requestID, action, appID,
 * appRID, deviceID}>; it signs the given account in at the passport stand-in and answers with the
 * deep link <appID>://<Base64 JSON {requestID, data: token}>, which Android hands to RetrieveIntent.
 */
package standin;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONObject;

public final class CompanionApp {

    private CompanionApp() {
    }

    /** The app's answer to a sign-in request, for an account the passport knows. */
    public static Intent answer(Intent request, PassportServer passport, String account) throws Exception {
        String payload = request.getData().toString().substring("gulugulu://".length());
        JSONObject asked = new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8"));
        JSONObject reply = new JSONObject().put("requestID", asked.getString("requestID"))
                .put("data", passport.signInToken(account, asked.getString("deviceID")));
        String encoded = Base64.encodeToString(reply.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(asked.getString("appID") + "://" + encoded));
    }
}
