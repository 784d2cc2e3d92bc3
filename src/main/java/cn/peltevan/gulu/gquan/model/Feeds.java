package cn.peltevan.gulu.gquan.model;

import java.util.List;

/**
 * Reply data of the recommended feed: {"articles":[...]}.
 */
public class Feeds {
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }
}
