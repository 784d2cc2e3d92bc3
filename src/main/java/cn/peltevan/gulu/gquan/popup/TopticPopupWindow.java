/*
 * Shows a bottom popup with three controls: a general post, a poll post and close.
 * generateCustomView inflates the layout named "popup_topic_publish" through ResUtil and binds the
 * three views, each looked up by name. It then attaches click listeners. The two post buttons
 * launch PublishActivity through the stored Activity with request code 1, so the result comes back
 * to that Activity's onActivityResult. setActivity must be called before either post button is
 * clicked, because both listeners use that field.
 */
package cn.peltevan.gulu.gquan.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.util.ResUtil;

import com.github.yzeaho.popupwindow.BottomPushPopupWindow;

public class TopticPopupWindow extends BottomPushPopupWindow<Bundle> {
    /**
     * Host that starts PublishActivity and receives its result; it stays null until setActivity is
     * called.
     */
    private Activity activity;
    private FragmentTransaction fragmentTransaction;

    public void setFragmentTransaction(FragmentTransaction fragmentTransaction) {
        this.fragmentTransaction = fragmentTransaction;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    TextView popupBtnTopicGeneral;
    TextView popupBtnTopicPoll;
    LinearLayout popupClose;

    private long topicId;

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public TopticPopupWindow(Context context, Bundle arg) {
        super(context, arg);
    }

    @Override
    protected View generateCustomView(Bundle arg) {
        //inflate layout
        View contentView = View.inflate(context, ResUtil.getLayout("popup_topic_publish"), null);

        popupBtnTopicGeneral = (TextView) contentView.findViewById(ResUtil.getId("popupBtnTopicGeneral"));
        popupBtnTopicPoll = (TextView) contentView.findViewById(ResUtil.getId("popupBtnTopicPoll"));
        popupClose = (LinearLayout) contentView.findViewById(ResUtil.getId("popupClose"));

        // Logs whether the poll button was found in the inflated layout; a null here would make
        // the setOnClickListener calls below throw.
        Log.d("test---", "generateCustomView: popupBtnTopicGeneral bind " + (popupBtnTopicPoll == null ? "null" : "--"));

        popupBtnTopicGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before launching and puts no extras in the intent, so PublishActivity
                // finds no "publishType" value for a general post.
                dismiss();

                Intent intent = new Intent();
                intent.setClass(activity, PublishActivity.class);
                activity.startActivityForResult(intent, 1);
            }
        });

        popupBtnTopicPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The "poll" extra is the only thing that tells PublishActivity this launch
                // differs from a general post, because both buttons use request code 1.
                intent.putExtra("publishType", "poll");
                intent.setClass(activity, PublishActivity.class);

                activity.startActivityForResult(intent, 1);
                dismiss();
            }
        });

        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return contentView;
    }
}
