/*
 * A modal dialog showing one message and one confirm button, with its theme, layout and view ids
 * looked up by name through ResUtil. The constructor only stores values; onCreate builds the view
 * and applies them. A tap on the button calls the registered ClickListenerInterface, which must be
 * set before the user can tap.
 */
package com.peltevan.mtsdk.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;

/*
* 定制弹出提示框
* */
public class MTPDialog extends Dialog {
    private Context context;
    private String content, butValue;
    private Button btnConfirm;
    private TextView tvContent;
    private ClickListenerInterface clickListenerInterface;
    private boolean touchOutside;

    public interface ClickListenerInterface {
        void doConfirm();
    }

    public MTPDialog(Context context, String content, String buttonValue, boolean touchOutside) {
        // The style is looked up by name at construction, before any view exists.
        super(context, ResUtil.getStyle(context,"mtp_dialog_mask"));
        this.context = context;
        this.content = content;
        this.butValue = buttonValue;
        this.touchOutside = touchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent means root layout params from the XML are not applied.
        View view = inflater.inflate(ResUtil.getLayout(context,"mtp_common_dialog"), null);

        setContentView(view);

        // Taken from the constructor flag; when it is false, a tap outside the dialog leaves it
        // open.
        setCanceledOnTouchOutside(touchOutside);

        tvContent = (TextView) view.findViewById(ResUtil.getId(context,"tv_content"));
        btnConfirm = (Button) view.findViewById(ResUtil.getId(context,"but_confirm"));
        // With empty content the layout's own text stays, and scrolling is not enabled.
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        // An empty button label keeps the layout's default text.
        if (!TextUtils.isEmpty(butValue)) {
            btnConfirm.setText(butValue);
        }
        btnConfirm.setOnClickListener(new clickListener());
    }

    /**
     * onClick calls this listener without a null check, so it must be set before the confirm
     * button can be tapped.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // This listener is attached only to btnConfirm, so the check guards against reuse on
            // other views.
            if (v == btnConfirm) {
                clickListenerInterface.doConfirm();
            }
        }

    }
}
