/*
 * Filled through setters and serialized by Gson as a request body. One class serves every kind of
 * post, so each caller sets only the fields its kind uses, and Gson skips the nulls.
 */
package cn.peltevan.gulu.gquan.model;

import java.util.List;

/**
 * Body of a new topic, poll, comment or reply. Fields left null are not sent.
 */
public class PostForumInfo {
    private String title;
    private String textContent;
    private String[] imageIds;
    private String audioId;
    private String videoUrl;
    /**
     * Both poll settings are strings, so the caller formats the expiry time and the choice count
     * before setting them.
     */
    private String pollExpireAt;
    private String pollMaxChoices;
    private List<PollOption> pollOptions;
    private PollType pollType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setImageIds(String[] imageIds) {
        this.imageIds = imageIds;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPollExpireAt(String pollExpireAt) {
        this.pollExpireAt = pollExpireAt;
    }

    public void setPollMaxChoices(String pollMaxChoices) {
        this.pollMaxChoices = pollMaxChoices;
    }

    public void setPollOptions(List<PollOption> pollOptions) {
        this.pollOptions = pollOptions;
    }

    public void setPollType(PollType pollType) {
        this.pollType = pollType;
    }

    /**
     * Gson writes the constant's name, "text" or "image", as the pollType value.
     */
    public enum PollType {
        text,
        image
    }
}
