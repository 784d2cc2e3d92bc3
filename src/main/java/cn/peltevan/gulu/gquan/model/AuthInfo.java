package cn.peltevan.gulu.gquan.model;

/**
 * Reply data of POST /1.2/apps/{appId}/auth: {"accessToken":"...","user":{...},"app":{"forumId":1}}.
 */
public class AuthInfo {
    private String accessToken;
    private User user;
    private App app;

    public String getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }

    public App getApp() {
        return app;
    }

    /**
     * The application signed in to; its forum is the one the game opens.
     */
    public static class App {
        private Long forumId;

        public Long getForumId() {
            return forumId;
        }
    }
}
