package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;

/**
 * A topic's video; the player page is found by videoId.
 */
public class Video implements Serializable {
    private String videoId;
    private Media thumbnailImage;

    public String getVideoId() {
        return videoId;
    }

    public Media getThumbnailImage() {
        return thumbnailImage;
    }
}
