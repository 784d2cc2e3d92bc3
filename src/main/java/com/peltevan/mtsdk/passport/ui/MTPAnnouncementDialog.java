package com.peltevan.mtsdk.passport.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;

/*
* 公告弹出框: the announcement sent by Init, shown in a scrolling text with one confirm button.
* Layout mtp_announcement_dialog holds the title, tv_content and but_confirm.
* */
public class MTPAnnouncementDialog extends Dialog {
    private Context context;
    private String content;
    private Button btnConfirm;
    private TextView tvContent;
    private ClickListenerInterface clickListenerInterface;
    private boolean touchOutside;

    public interface ClickListenerInterface {
        void doConfirm();
    }

    public MTPAnnouncementDialog(Context context, String content, boolean touchOutside) {
        super(context, ResUtil.getStyle(context, "mtp_dialog_mask"));
        this.context = context;
        this.content = content;
        this.touchOutside = touchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResUtil.getLayout(context, "mtp_announcement_dialog"), null);

        setContentView(view);

        setCanceledOnTouchOutside(touchOutside);

        tvContent = (TextView) view.findViewById(ResUtil.getId(context, "tv_content"));
        btnConfirm = (Button) view.findViewById(ResUtil.getId(context, "but_confirm"));
        tvContent.setText(content);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnConfirm.setOnClickListener(new clickListener());
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (v == btnConfirm) {
                clickListenerInterface.doConfirm();
            }
        }

    }
}
