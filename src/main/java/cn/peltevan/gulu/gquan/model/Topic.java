/*
 * Holds a topic as Gson reads it from replies. It is Serializable so a whole Topic can be passed
 * in an Intent. Poll data sits in poll. The media fields, like any object field absent from the
 * reply, may be null. The yes/no flags are enums whose constant names match the reply's text.
 */
package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A forum topic: a general post or a poll, with its media, counts and the current user's flags.
 * score is the feed's paging cursor.
 */
public class Topic implements Serializable {
    private long topicId;
    private long forumId;
    private String authorId;
    private User author;
    private Forum forum;
    private String title;
    private String textContent;
    private String deviceModel;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Boxed, unlike topicId, so it is null rather than 0 when the reply carries no poll id.
     */
    private Long pollId;
    private Poll poll;
    private Media audio;
    private Video video;
    private List<Media> images;
    /**
     * The counts are primitive longs, so a count missing from the reply reads as 0.
     */
    private long readCount;
    private long commentCount;
    private long thumbupCount;
    private long rewardCount;
    private long voteCount;
    private RecommendEnum recommend;
    private StuckEnum stuck;
    private ThumbuppedEnum thumbupped;
    private RewardedEnum rewarded;
    /**
     * Kept as text and handed back unchanged to page the feed; nothing here parses it as a number.
     */
    private String score;

    public long getTopicId() {
        return topicId;
    }

    public long getForumId() {
        return forumId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public User getAuthor() {
        return author;
    }

    public Forum getForum() {
        return forum;
    }

    public String getTitle() {
        return title;
    }

    public String getTextContent() {
        return textContent;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Long getPollId() {
        return pollId;
    }

    public Poll getPoll() {
        return poll;
    }

    public Media getAudio() {
        return audio;
    }

    public Video getVideo() {
        return video;
    }

    public List<Media> getImages() {
        return images;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getThumbupCount() {
        return thumbupCount;
    }

    public long getRewardCount() {
        return rewardCount;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public RecommendEnum getRecommend() {
        return recommend;
    }

    public StuckEnum getStuck() {
        return stuck;
    }

    public ThumbuppedEnum getThumbupped() {
        return thumbupped;
    }

    public RewardedEnum getRewarded() {
        return rewarded;
    }

    public String getScore() {
        return score;
    }

    /**
     * Gson matches these flags by exact constant name, so a reply value other than "yes" or "no"
     * leaves the field null.
     */
    public enum RecommendEnum {
        yes,
        no
    }

    public enum StuckEnum {
        yes,
        no
    }

    public enum ThumbuppedEnum {
        yes,
        no
    }

    public enum RewardedEnum {
        yes,
        no
    }
}
