/*
 * Holds a user-center profile as plain strings and turns raw values into display text. Getters
 * that take a Context fall back to localized resource strings, looked up by name through ResUtil,
 * when the stored value is empty or not recognized. The constructor calls Clear, so every field
 * starts as an empty string rather than null.
 */
package com.peltevan.mtsdk.model;

import android.content.Context;

import com.peltevan.mtsdk.common.ResUtil;

/**
 * 功能：个人信息
 */
public class GuluUserInfo {
    private final String defaultHead = "";
    private String username;
    private String nickName;
    private String sex;
    private String sign;
    private String headImageUrl;
    private String role;

    public GuluUserInfo() {
        // Starting from empty strings lets getNickName and getSex call equals safely, unless a
        // setter later stores null.
        Clear();
    }

    public String getUsername() {
        return username;
    }

    /**
     * Requires a non-null nickName. A stored "" or literal "null" gives the default nickname text
     * with the username appended, so username "u123" yields that prefix followed by "u123".
     */
    public String getNickName(Context context) {
        if (nickName.equals("null") || nickName.equals("")) {
            return context.getString(ResUtil.getString(context, "mtp_user_center_person_info_default_nickname")) + username;
        }
        return nickName;
    }

    /**
     * Returns the stored value with no fallback, so "" or "null" come back unchanged.
     */
    public String getOringeNickName() {
        return nickName;
    }

    /**
     * Only the exact values "male" and "female" are mapped; anything else, including "", gives the
     * middle text.
     */
    public String getSex(Context context) {
        if (sex.equals("male")) {
            return context.getString(ResUtil.getString(context, "mtp_user_center_person_info_default_sex_male"));
        } else if (sex.equals("female")) {
            return context.getString(ResUtil.getString(context, "mtp_user_center_person_info_default_sex_female"));
        } else {
            return context.getString(ResUtil.getString(context, "mtp_user_center_person_info_default_sex_middle"));
        }
    }

    public String getSign(Context context) {
        if (sign == null || sign.equals("")) {
            return context.getString(ResUtil.getString(context, "mtp_user_center_person_info_default_signature"));
        }
        return sign;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }


    public String getHeadImageUrl() {
        // A null or whitespace-only URL is overwritten in the field itself, so this getter changes
        // state.
        if (headImageUrl == null || headImageUrl.trim().equals("")) {
            headImageUrl = defaultHead;
        }
        return headImageUrl;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setHeadImageUrl(String headImageUrl) {
        headImageUrl = headImageUrl.replace("\\", "");
        this.headImageUrl = headImageUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void Clear() {
        nickName = "";
        sex = "";
        sign = "";
        headImageUrl = "";
        username = "";
        role = "";
    }
}
