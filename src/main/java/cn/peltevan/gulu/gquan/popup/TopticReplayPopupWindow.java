/*
 * Shows a bottom popup for a topic reply, with report, delete and close controls.
 * generateCustomView inflates the layout named "popup_topic_replay" through ResUtil. It keeps the
 * argument Bundle and reads an optional "authorId" string from it. It then binds the three views
 * by name and attaches listeners. Only the close control calls dismiss.
 */
package cn.peltevan.gulu.gquan.popup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.ResUtil;

import com.github.yzeaho.popupwindow.BottomPushPopupWindow;

public class TopticReplayPopupWindow extends BottomPushPopupWindow<Bundle> {
    private String authorId;
    private Bundle bundle;

    private FragmentTransaction fragmentTransaction;

    TextView popupBtnTopicReport;
    TextView popupBtnTopicDelete;
    LinearLayout popupClose;
    private boolean orderDesc = true;

    public TopticReplayPopupWindow(Context context, Bundle arg) {
        super(context, arg);
    }

    public void setFragmentTransaction(FragmentTransaction fragmentTransaction) {
        this.fragmentTransaction = fragmentTransaction;
    }

    @Override
    protected View generateCustomView(Bundle arg) {
        //inflate layout
        View contentView = View.inflate(context, ResUtil.getLayout("popup_topic_replay"), null);

        // The Bundle is stored even when it is null; when arg is null, authorId keeps its earlier
        // value, which is null for a new instance.
        this.bundle = arg;
        if (arg != null) {
            // A Bundle without the "authorId" key leaves authorId null.
            authorId = arg.containsKey("authorId") ? arg.getString("authorId") : null;
        }

        popupBtnTopicReport = (TextView) contentView.findViewById(ResUtil.getId("popupBtnTopicReport"));
        popupBtnTopicDelete = (TextView) contentView.findViewById(ResUtil.getId("popupBtnTopicDelete"));
        popupClose = (LinearLayout) contentView.findViewById(ResUtil.getId("popupClose"));

        popupBtnTopicReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A view holds a single click listener, so this call replaces the one set just above on
        // the same button.
        popupBtnTopicReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
