/*
 * Wraps the list of option-and-amount entries that Gson writes under "options" in a vote request.
 */
package cn.peltevan.gulu.gquan.model;

import java.util.List;

/**
 * Body of POST .../topics/{topicId}/vote: {"options":[{"id":1,"votes":2}]}.
 */
public class PostVotePollInfo {
    private List<options> options;

    public void setOptions(List<options> options) {
        this.options = options;
    }
}
