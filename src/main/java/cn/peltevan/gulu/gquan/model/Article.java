/*
 * Holds an article's title and featured image as Gson reads them from the feed reply.
 */
package cn.peltevan.gulu.gquan.model;

/**
 * A recommended article. featuredImage.filelink is protocol-relative ("//host/a.jpg").
 */
public class Article {
    private String title;
    private FeaturedImage featuredImage;

    public String getTitle() {
        return title;
    }

    public FeaturedImage getFeaturedImage() {
        return featuredImage;
    }

    public static class FeaturedImage {
        /**
         * This link has no scheme, so a scheme has to be added before it can be loaded as a URL.
         */
        private String filelink;

        public String getFilelink() {
            return filelink;
        }
    }
}
