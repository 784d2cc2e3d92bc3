package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;

/**
 * One option of a poll. When read, it carries its votes and the current user's; when a poll is
 * published, only text and imageId are set.
 */
public class PollOption implements Serializable {
    private Long pollOptionId;
    private String text;
    private Media image;
    private String imageId;
    private Long votes;
    private Long voted;

    public Long getPollOptionId() {
        return pollOptionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Media getImage() {
        return image;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public Long getVotes() {
        return votes;
    }

    public void setVotes(Long votes) {
        this.votes = votes;
    }

    public Long getVoted() {
        return voted;
    }

    public void setVoted(Long voted) {
        this.voted = voted;
    }
}
