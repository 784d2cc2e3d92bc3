package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A topic's poll. votes is the total G spent on it, voters the number of people, and voted what
 * the current user has spent (above 0 once they have voted).
 */
public class Poll implements Serializable {
    private TypeEnum type;
    private List<PollOption> options;
    private Date expireAt;
    private int maxChoices;
    private long votes;
    private long voters;
    private long voted;

    public TypeEnum getType() {
        return type;
    }

    public List<PollOption> getOptions() {
        return options;
    }

    public Date getExpireAt() {
        return expireAt;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public long getVotes() {
        return votes;
    }

    public long getVoters() {
        return voters;
    }

    public long getVoted() {
        return voted;
    }

    public enum TypeEnum {
        text,
        image
    }
}
