/*
 * Holds process-wide state in static fields shared by every caller: the comment sort order (asc by
 * default), the current author id (empty string by default), and the forum last published to. No
 * method persists these values.
 */
package cn.peltevan.gulu.gquan.util;

import android.util.Log;

import cn.peltevan.gulu.gquan.Enum.Order;
import cn.peltevan.gulu.gquan.model.Forum;

public class CacheData {
    private static Order commentOrder = Order.asc;
    private static String authorId = "";

    public static Forum lastPublishForum;

    public static Order getCommentOrder() {
        return commentOrder;
    }

    public static void setCommentOrder(Order commentOrder) {
        CacheData.commentOrder = commentOrder;
    }

    public static String getAuthor() {
        // Every read logs the current id.
        Log.i("CacheData","authorId: "+authorId);
        return authorId;
    }
    public static void setAuthor(String author) {
        authorId = author;
    }
}
