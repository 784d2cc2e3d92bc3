package cn.peltevan.gulu.gquan.model;

/**
 * A gift of a forum; its icon is the forum's icon.
 */
public class Gift {
    private long giftId;
    private String name;
    private Forum forum;

    public long getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public Forum getForum() {
        return forum;
    }
}
