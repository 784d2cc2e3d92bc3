/*
 * Fluent settings object for the library. Builder() returns a fresh instance with defaults, and
 * every setter except setActorAvatorClick returns this for chaining. It holds the access token,
 * forum id, share and forum-selection flags, user-agent header parts and an avatar-click callback.
 * GquanLibrary keeps the instance given to init and reads the forum id and token from it.
 */
package cn.peltevan.gulu.gquan;

import rx.functions.Func1;

public class GquanConfig {
    private String accesstoken;
    /**
     * Defaults to 0, which GquanActivity treats as no forum and finishes on.
     */
    private long forumId;
    private boolean show_share = false;
    private boolean forum_select = false;
    private String uaHeaderPlatform = "App";
    private String uaHeaderExtra = "2.0";
    /**
     * Unlike the other header parts, this has no default and stays null until set.
     */
    private String uaHeaderCHANNEL;

    private Func1<String, Void> actorAvatorClick;

    public String getUaHeaderPlatform() {
        return uaHeaderPlatform;
    }

    public GquanConfig setUaHeaderPlatform(String uaHeaderPlatform) {
        this.uaHeaderPlatform = uaHeaderPlatform;
        return this;
    }

    public String getUaHeaderExtra() {
        return uaHeaderExtra;
    }

    public GquanConfig setUaHeaderExtra(String uaHeaderExtra) {
        this.uaHeaderExtra = uaHeaderExtra;
        return this;
    }

    public String getUaHeaderCHANNEL() {
        return uaHeaderCHANNEL;
    }

    public GquanConfig setUaHeaderCHANNEL(String uaHeaderCHANNEL) {
        this.uaHeaderCHANNEL = uaHeaderCHANNEL;
        return this;
    }

    public boolean isShow_share() {
        return show_share;
    }

    public boolean isForum_select() {
        return forum_select;
    }

    public long getForumId() {
        return forumId;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    /**
     * A static factory on the config itself rather than a separate builder. Each call starts again
     * from the defaults.
     */
    public static GquanConfig Builder() {
        return new GquanConfig();
    }

    public GquanConfig setToken(String accesstoken) {
        this.accesstoken = accesstoken;
        return this;
    }

    public GquanConfig setForumId(long forumId) {
        this.forumId = forumId;
        return this;
    }

    public GquanConfig setShare(boolean show) {
        this.show_share = show;
        return this;
    }

    public GquanConfig setSelectForum(boolean isOpen) {
        this.forum_select = isOpen;
        return this;
    }

    public Func1<String, Void> getActorAvatorClick() {
        return actorAvatorClick;
    }

    /**
     * Returns void, so it cannot be chained and must be its own statement.
     */
    public void setActorAvatorClick(Func1<String, Void> actorAvatorClick) {
        this.actorAvatorClick = actorAvatorClick;
    }
}
