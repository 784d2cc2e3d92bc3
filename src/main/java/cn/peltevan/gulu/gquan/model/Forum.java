/*
 * Holds a forum as Gson reads it. It is Serializable so it can be passed in an Intent or inside a
 * Topic. Its two related links come as separate name and URL pairs rather than as a list.
 */
package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;

/**
 * A forum (game area) with its header images, counts, follow state and two related links.
 */
public class Forum implements Serializable {
    private long forumId;
    private String name;
    private Media iconImage;
    private Media bannerImage;
    /**
     * Gson matches the JSON key "isFollowed" by this field name, and the getter is getIsFollowed
     * rather than isFollowed.
     */
    private boolean isFollowed;
    private long followerCount;
    private long topicCount;
    /**
     * Either link pair can be absent from the reply, so each name and URL is read on its own and
     * may be null.
     */
    private String relatedLinkName;
    private String relatedLinkUrl;
    private String relatedLinkName2;
    private String relatedLinkUrl2;

    public long getForumId() {
        return forumId;
    }

    public String getName() {
        return name;
    }

    public Media getIconImage() {
        return iconImage;
    }

    public Media getBannerImage() {
        return bannerImage;
    }

    public boolean getIsFollowed() {
        return isFollowed;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public long getTopicCount() {
        return topicCount;
    }

    public String getRelatedLinkName() {
        return relatedLinkName;
    }

    public String getRelatedLinkUrl() {
        return relatedLinkUrl;
    }

    public String getRelatedLinkName2() {
        return relatedLinkName2;
    }

    public String getRelatedLinkUrl2() {
        return relatedLinkUrl2;
    }
}
