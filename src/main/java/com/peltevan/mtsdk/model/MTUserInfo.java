/*
 * Holds the SDK user's account and session values. Four fields, pwd, acc, lt and loginToken, are
 * read from Utils storage by the constructor, and their setters write back to it, so they outlive
 * the object. All other fields live only in memory. toJSON puts every field except loginToken and
 * context into a JSON string.
 */
package com.peltevan.mtsdk.model;

import android.content.Context;

import com.peltevan.utils.Utils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MTUserInfo {
    private String pwd;
    private String phone;
    private String nickname;
    private String imei;
    private String acc;
    private String uid;
    /**
     * A fresh UUID for each instance; it is never saved, so every construction gets a new one.
     */
    private String rid = UUID.randomUUID().toString();
    private String lt;
    private String ik;
    private String lk;
    private String bk;
    private String mail;

    private String balance;

    private String loginToken;

    private String fromSite;

    /**
     * Kept only so the persisting setters can reach Utils storage.
     */
    private Context context;

    public MTUserInfo(Context context) {
        this.context = context;
        this.pwd = Utils.getValue(context, "pwd");
        this.acc = Utils.getValue(context, "acc");
        this.lt = Utils.getValue(context, "lt");
        this.loginToken = Utils.getValue(context, "loginToken");
        // uid is not restored from storage and starts empty on each construction.
        this.uid = "";
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        // Writing through to storage lets the next MTUserInfo built with a Context reload this
        // token.
        Utils.saveValue(context, "loginToken", loginToken);
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRid() {
        return rid;
    }


    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
        Utils.saveValue(context, "pwd", pwd);
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
        Utils.saveValue(context, "acc", acc);
    }

    public String getLt() {
        return lt;
    }

    public void setLt(String lt) {
        // The stored value and the field end up equal whichever is written first.
        Utils.saveValue(context, "lt", lt);
        this.lt = lt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getIk() {
        return ik;
    }

    public void setIk(String ik) {
        this.ik = ik;
    }

    public String getLk() {
        return lk;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    public String getBk() {
        return bk;
    }

    public void setBk(String bk) {
        this.bk = bk;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Requires a non-null acc. The account counts as third-party when its second-to-last character
     * is '&'. For example "abc&q" (length 5) has '&' at index 3, so it returns true; "&q" fails
     * the length check and returns false.
     */
    public boolean isThirdPartyUser() {
        if (acc.length() > 2) {
            if (acc.charAt(acc.length() - 2) == '&') {
                return true;
            }
        }
        return false;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getFromSite() {
        return fromSite;
    }

    public void setFromSite(String fromSite) {
        this.fromSite = fromSite;
    }

    public String toJSON() {
        // In Android's org.json, putting a null value removes the key, so unset fields are missing
        // from the output rather than written as null.
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("rid", rid);
            userInfo.put("imei", imei);
            userInfo.put("phone", phone);
            userInfo.put("pwd", pwd);
            userInfo.put("acc", acc);
            userInfo.put("lt", lt);
            userInfo.put("uid", uid);
            userInfo.put("ik", ik);
            userInfo.put("lk", lk);
            userInfo.put("bk", bk);
            userInfo.put("nickname", nickname);
            userInfo.put("mail", mail);
            userInfo.put("balance", balance);
            userInfo.put("fromSite", fromSite);

            return userInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get an empty string instead of an exception when building the JSON fails.
            return "";
        }
    }


}
