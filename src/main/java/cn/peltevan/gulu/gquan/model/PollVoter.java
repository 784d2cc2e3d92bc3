package cn.peltevan.gulu.gquan.model;

/**
 * One row of a poll's voter list: who voted and how many G they spent.
 */
public class PollVoter {
    private User voter;
    private long votes;

    public User getVoter() {
        return voter;
    }

    public long getVotes() {
        return votes;
    }
}
