package com.peltevan.mtsdk.passport.ui;

import android.content.Context;

/*
* 公告弹出框: the announcement sent by Init, shown by MTPDialog in its scrolling text with its one
* confirm button.
* */
public class MTPAnnouncementDialog extends MTPDialog {

    public interface ClickListenerInterface extends MTPDialog.ClickListenerInterface {
    }

    public MTPAnnouncementDialog(Context context, String content, boolean touchOutside) {
        super(context, content, null, touchOutside);
    }
}
