/*
 * Inflates a panel with one text field where a video link is typed. toParentView places the panel
 * in a container, and getVideo reads the trimmed text back. A click on the panel hides the soft
 * keyboard.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.peltevan.gulu.gquan.util.ResUtil;

public class PublishVideoWidget {

    EditText textVideoUrl;
    private View view;

    public PublishVideoWidget() {
    }

    public static PublishVideoWidget builder(Context context) {

        PublishVideoWidget publishVideoWidget = new PublishVideoWidget();

        publishVideoWidget.SetView(
                LayoutInflater.from(context).inflate(
                        ResUtil.getLayout("widget_publish_video"), null));

        return publishVideoWidget;
    }

    public void SetView(View view) {
        this.view = view;

        textVideoUrl = (EditText) view.findViewById(ResUtil.getId("textVideoUrl"));


        // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open.
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ex) {
                    // If the input method service can't be reached or used, the failure is only
                    // logged and the click does nothing else.
                    Log.e("hintKb", "打开或关闭键盘: ", ex);
                }
            }
        });

    }

    public String getVideo() {
        // Leading and trailing whitespace is removed, so a field holding only spaces gives an
        // empty string.
        return textVideoUrl.getText().toString().trim();
    }

    public void toParentView(LinearLayout panelView) {
        panelView.addView(this.view);
    }
}
