/*
 * Holds a comment as Gson reads it, and is Serializable so a whole Comment can be passed as an
 * Intent extra. A reply is itself a Comment, so replies nest. replyCount is the server's total and
 * can be larger than the replies list, which holds only the first ones.
 */
package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A comment on a topic, or a reply to a comment; with with[]=author&with[]=reply the list
 * carries the author and the first replies.
 */
public class Comment implements Serializable {
    /**
     * A boxed Long, so it stays null when the reply has no id, while the primitive forumId and
     * topicId default to 0.
     */
    private Long commentId;
    private long forumId;
    private long topicId;
    private String authorId;
    private User author;
    private String textContent;
    private Date createdAt;
    private Media audio;
    private List<Media> images;
    private List<Comment> replies;
    private int replyCount;

    public Long getCommentId() {
        return commentId;
    }

    public long getForumId() {
        return forumId;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public User getAuthor() {
        return author;
    }

    public String getTextContent() {
        return textContent;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Media getAudio() {
        return audio;
    }

    public List<Media> getImages() {
        return images;
    }

    public List<Comment> getReplies() {
        return replies;
    }

    public int getReplyCount() {
        return replyCount;
    }
}
