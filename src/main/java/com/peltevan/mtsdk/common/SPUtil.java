/*
 * Keeps a short list of recent strings in the private "MTSDK" preferences file, capped at three
 * entries. setMessage reads the current set through getMessage, drops any equal entry and the
 * entries counted past the cap, adds the new value and commits. On API levels above 11 the set is
 * stored natively; on older levels putStringSet packs it into one '|'-separated string and
 * getStringSet splits it back, both under the key string "itemKey".
 */
package com.peltevan.mtsdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.peltevan.mtsdk.common.log.MTPLog;

import java.util.HashSet;
import java.util.Set;

public class SPUtil {

    private static SPUtil _spUtil = null;

    private static final String key = "MTSDK";
    private static final String itemKey = "setAccounts";

    private static final int saveCount = 3;

    private MTPLog log = MTPLog.getInstance();

    /**
     * The single instance is built on the first call and reused afterwards.
     */
    public static SPUtil getInstance() {
        if (_spUtil == null) {
            _spUtil = new SPUtil();
        }
        return _spUtil;
    }

    /**
     * Appends each element followed by '|', so {"a","b"} becomes "a|b|" in the set's iteration
     * order, and stores that under key.
     */
    private android.content.SharedPreferences.Editor putStringSet(android.content.SharedPreferences.Editor editor, String key, java.util.Set<String> values) {
        String result = "";
        if (values != null | !values.isEmpty()) {
            for (Object item : values.toArray()) {
                result += item.toString();
                result += '|';
            }
            editor.putString(key, result);
        }
        return editor;
    }

    private java.util.Set<String> getStringSet(android.content.SharedPreferences instance, String key, java.util.Set<String> defaultValue) {
        String sets = instance.getString(key, "");
        // An empty or absent string leaves defaultValue untouched; otherwise the empty piece after
        // the trailing '|' is skipped, so "a|b|" reads back as {"a","b"}.
        if (!sets.isEmpty()) {
            String[] strs = sets.split("\\|");
            defaultValue = new HashSet<String>();
            for (String _s : strs) {
                if (!_s.isEmpty()) {
                    defaultValue.add(_s);
                }
            }
        }
        return defaultValue;
    }


    public void setMessage(Context context, String mContent) {
        SharedPreferences settings ;
        settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        java. util.Set<String> savedSet = getMessage(context);

        java.util.Set<String> newSet = new java.util.HashSet<String>();

        // Native storage returns null when nothing is saved yet, so in that case only the new
        // value is stored.
        if (savedSet != null) {
            newSet.addAll(savedSet);
            int i = 0;
            if (savedSet.size() > 0) {
                // i counts the entries kept. An entry equal to mContent is removed and not
                // counted, and each entry reached once i hits 3 is removed. With saved {x,y,z},
                // the third one visited is dropped, leaving two plus mContent; which one goes
                // depends on HashSet order.
                for (String savedItem : savedSet) {
                    i++;
                    if (savedItem.equals(mContent)) {
                        newSet.remove(savedItem);
                        i--;
                    }
                    if (i >= saveCount) {
                        newSet.remove(savedItem);
                    }
                }
            }
        }
        newSet.add(mContent);

        android.content.SharedPreferences.Editor editor = settings.edit();

        if (getAndroidSDKVersion() > 11) {
            editor.putStringSet("itemKey", newSet);
        } else {
            putStringSet(editor, "itemKey", newSet);
        }

        editor.commit();
    }

    public java.util.Set<String> getMessage(Context context) {
        java.util.Set<String> StringSet = null;

        SharedPreferences settings ;
        settings = context.getSharedPreferences(key, Context.MODE_PRIVATE);

        if (getAndroidSDKVersion() > 11) {
            StringSet = settings.getStringSet("itemKey", null);
        } else {
            StringSet = getStringSet(settings, "itemKey", new HashSet<String>());
        }
        return StringSet;
    }

    public String getSPContent(String mString) {
        String[] Arr = mString.split(",");

        // Returns the second comma-separated field, so "a,b,c" gives "b"; input without a comma
        // throws ArrayIndexOutOfBoundsException.
        return Arr[1];
    }

    private int getAndroidSDKVersion() {
        int Version = 0;
        try {
            Version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            log.e(e);
        }
        return Version;
    }
}
