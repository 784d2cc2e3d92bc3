package cn.peltevan.gulu.gquan.model;

/**
 * One entry of a vote: the option's id and the G put on it.
 */
public class options {
    private Long id;
    private long votes;

    public void setId(Long id) {
        this.id = id;
    }

    public void setVotes(long votes) {
        this.votes = votes;
    }
}
