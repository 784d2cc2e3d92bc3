package cn.peltevan.gulu.gquan.model;

import java.util.Date;

/**
 * One like of a topic: who, and when.
 */
public class TopicThumbup {
    private Long topicThumbupId;
    private User user;
    private Date createdAt;

    public Long getTopicThumbupId() {
        return topicThumbupId;
    }

    public User getUser() {
        return user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
