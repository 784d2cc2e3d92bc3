package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;
import java.util.List;

/**
 * An uploaded file: {"mediaId":"...","url":"...","mimeType":"image/gif","size":[a, b]}. For audio
 * size[1] is the length in seconds.
 */
public class Media implements Serializable {
    private String mediaId;
    private String url;
    private String mimeType;
    private List<Double> size;

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public List<Double> getSize() {
        return size;
    }
}
