package cn.peltevan.gulu.gquan.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;

import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.model.UserFull;

import com.google.gson.Gson;

import java.io.File;
import java.util.Locale;

/**
 * Library-wide helpers, and the signed-in forum user with its access token. The user is kept in
 * the app's preferences, so a later start still has it; GquanLibrary.init must have run.
 */
public class Utils {
    private static final String PREFS = "cn.peltevan.gulu.gquan";
    private static final String KEY_USER_FULL = "userFull";

    private static UserFull userFull;

    public static Resources getResource() {
        return GquanLibrary.application.getResources();
    }

    private static SharedPreferences getPreferences() {
        return GquanLibrary.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The stored user, or null when no one has signed in to the forum.
     */
    public static UserFull getUserFull() {
        if (userFull == null && GquanLibrary.application != null) {
            String json = getPreferences().getString(KEY_USER_FULL, null);
            if (json != null) {
                userFull = new Gson().fromJson(json, UserFull.class);
            }
        }
        return userFull;
    }

    public static void setUserFull(UserFull user) {
        userFull = user;
        getPreferences().edit().putString(KEY_USER_FULL, new Gson().toJson(user)).apply();
    }

    public static String getAccesstoken() {
        UserFull user = getUserFull();
        return user == null ? null : user.getAccessToken();
    }

    /**
     * Signs out of the forum: the token goes, the user's profile stays readable.
     */
    public static void cleanAccesstoken() {
        UserFull user = getUserFull();
        if (user != null) {
            user.setAccessToken(null);
            setUserFull(user);
        }
    }

    public static boolean isLogin() {
        UserFull user = getUserFull();
        return user != null && user.getUser() != null && !TextUtils.isEmpty(user.getAccessToken());
    }

    /**
     * Only the forum's staff and superusers may start a poll.
     */
    public static boolean isPublishPoll() {
        if (!isLogin()) {
            return false;
        }
        User.RoleEnum role = getUserFull().getUser().getRole();
        return role == User.RoleEnum.staff || role == User.RoleEnum.superuser;
    }

    /**
     * Counts as a list shows them: 9999, 1.2万, 3.4亿.
     */
    public static String getShortNumber(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        if (number < 100000000) {
            return trimZero(number / 10000.0) + "万";
        }
        return trimZero(number / 100000000.0) + "亿";
    }

    private static String trimZero(double value) {
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    public static int getVisibleDisplayFrameWidth(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.width();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The file's length in bytes, 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Text for a reply code other than 200.
     */
    public static String getErrorMessage(int code) {
        switch (code) {
            case 400:
                return "请求参数错误 (" + code + ")";
            case 401:
                return "登录已失效，请重新登录 (" + code + ")";
            case 403:
                return "没有权限 (" + code + ")";
            case 404:
                return "内容不存在 (" + code + ")";
            case 422:
                return "提交的内容有误 (" + code + ")";
            default:
                return code >= 500 ? "服务器错误 (" + code + ")" : "请求失败 (" + code + ")";
        }
    }
}
