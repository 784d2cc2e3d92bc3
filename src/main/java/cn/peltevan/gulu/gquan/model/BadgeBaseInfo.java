/*
 * Holds a badge's icon URL inside a nested object that mirrors the reply's shape. Both classes are
 * Serializable so a badge can travel inside a serialized User.
 */
package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;

/**
 * A badge shown beside a user's name: {"iconImage":{"url":"..."}}.
 */
public class BadgeBaseInfo implements Serializable {
    private iconImage iconImage;

    public iconImage getIconImage() {
        return iconImage;
    }

    public static class iconImage implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
