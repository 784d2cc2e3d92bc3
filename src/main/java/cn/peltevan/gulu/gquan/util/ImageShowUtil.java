/*
 * Opens TopicImagesShowAty to show a list of media. It passes the starting position as a String
 * extra named "position" and the list as a Serializable extra named "medias", then applies the
 * "in_alpha" and "stay" animations.
 */
package cn.peltevan.gulu.gquan.util;

import android.app.Activity;
import android.content.Intent;

import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.module.widget.TopicImagesShowAty;

import java.io.Serializable;
import java.util.List;

public class ImageShowUtil {
    public static void showImages(Activity activity, List<Media> attachments, String pos) {

        Intent showPicIntent = new Intent(activity, TopicImagesShowAty.class);
        showPicIntent.putExtra("position", pos);
        // The cast throws ClassCastException if the list's implementation is not Serializable.
        showPicIntent.putExtra("medias", (Serializable) attachments);
        activity.startActivity(showPicIntent);
        // Only takes effect when called right after startActivity, where it sets the transition
        // for that launch.
        activity.overridePendingTransition(ResUtil.getAnim("in_alpha"), ResUtil.getAnim("stay"));
    }
}
