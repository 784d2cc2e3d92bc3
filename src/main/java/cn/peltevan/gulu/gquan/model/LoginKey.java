package cn.peltevan.gulu.gquan.model;

/**
 * Body of the forum sign-in: {"lk":"..."}, the login key the account SDK received.
 */
public class LoginKey {
    private String lk;

    public void setLk(String lk) {
        this.lk = lk;
    }
}
