package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;

/**
 * The signed-in user with the access token the forum gave it; Utils keeps it.
 */
public class UserFull implements Serializable {
    private String accessToken;
    private User user;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
