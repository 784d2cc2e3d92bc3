package cn.peltevan.gulu.gquan.model;

import java.util.Date;

/**
 * One reward given to a topic: who gave how many G, and when.
 */
public class TopicReward {
    private Long topicRewardId;
    private User user;
    private Integer amount;
    private Date createdAt;

    public Long getTopicRewardId() {
        return topicRewardId;
    }

    public User getUser() {
        return user;
    }

    public Integer getAmount() {
        return amount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
