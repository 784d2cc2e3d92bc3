/*
 * Shows the signed-in account (a user-name or nickname, or a guest label) and counts down a few
 * seconds before reporting a successful login to the host app. A java.util.Timer ticks on a
 * background thread, decrementing a shared static counter and posting a message to a main-thread
 * Handler, which refreshes the countdown text. When the counter reaches zero, the countdown stops,
 * the login callback fires and the hosting activity finishes. Pressing the change-account button
 * stops the countdown, logs out and returns to the login screen instead.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.GuluUserInfo;
import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;

import java.util.Timer;
import java.util.TimerTask;

public class MTPAccountLoadingFragment extends BaseFragment implements View.OnClickListener {
    private MTPLog log = MTPLog.getInstance();
    private MTPPassportRootAty root;
    /**
     * Static, so the countdown value is shared by every instance of this fragment; each tick
     * decrements it, and stopCount puts it back to 4.
     */
    private static int count = 4;
    /**
     * Milliseconds before the first tick; period is the gap between later ticks. Ticks land near
     * 100, 1100, 2100 and 3100 ms, taking count from 4 down to 0, so login is reported about 3.1
     * seconds after the timer starts.
     */
    private static int delay = 100;
    private static int period = 1000;
    private static final int UPDATE_TEXTVIEW = 0;
    private TextView tvCurrentAccount;
    private Button butChangeAccount;
    private Timer mTimer;
    private TimerTask mTask;
    private TextView tvLogining;
    private Handler mHandler = null;
    private MTUserInfo userInfo;
    private GuluUserInfo guluUserInfo;
    private TextView tvGuestTips;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        root = (MTPPassportRootAty) getActivity();
        // Both user objects are read once from the static MtConfig fields, so they must already be
        // filled in before this fragment is created.
        userInfo = MtConfig.mtUserInfo;
        guluUserInfo = MtConfig.guluUserInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_account_loading"), container, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");

    }

    @Override
    public void onDestroyView() {
        // the countdown started with the view ends with it, and its queued ticks with it
        stopCount();
        // Drops any tick already queued but not yet handled, so updateTextView cannot touch the
        // view after it is gone. mHandler is non-null here because initData, which assigns it,
        // runs in onCreateView.
        mHandler.removeMessages(UPDATE_TEXTVIEW);
        super.onDestroyView();
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup
            .LayoutParams.FILL_PARENT);
        view.setLayoutParams(lp);

        // Keeps a touch outside the dialog-style activity from closing it while the countdown
        // runs.
        root.setFinishOnTouchOutside(false);
        butChangeAccount = (Button) view.findViewById(ResUtil.getId("but_change_acc"));
        tvCurrentAccount = (TextView) view.findViewById(ResUtil.getId("tv_current_acc_val"));
        tvLogining = (TextView) view.findViewById(ResUtil.getId("tv_login_ing"));
        tvGuestTips = (TextView) view.findViewById(ResUtil.getId("tv_guest_tips"));
    }

    @Override
    protected void initData() {
        // 判断当前状态
        tvGuestTips.setVisibility(View.INVISIBLE);
        // getLt() must not return null, or equals throws here.
        if (userInfo.getLt().equals("0")){
            // 自有账号登录
            String account = userInfo.getAcc();
            tvCurrentAccount.setText(account);
            // Requires the account to have at least two characters; otherwise substring throws.
            // The last two characters pick the display: for example, "user&4" gives "&4", which
            // shows the nickname instead of the raw account.
            String accSplit = account.substring(account.length() - 2);
            if (accSplit.equals("&0") || accSplit.equals("&4") || accSplit.equals("&5") || accSplit.equals("&6")) {
                String guluNickName = guluUserInfo.getNickName(root.getContext());
                // Falls back to the nickname stored on userInfo when the stored nickname is null
                // or empty.
                if (TextUtils.isEmpty(guluNickName)) {
                    guluNickName = userInfo.getNickname();
                }
                tvCurrentAccount.setText(guluNickName);
            }
        }else{
            // 游客方式登录
            tvCurrentAccount.setText(getString(ResUtil.getString("mtp_passport_account_loading_aty_current_guest_text")));
            tvGuestTips.setVisibility(View.VISIBLE);
        }
        // The timer starts before mHandler is assigned. The first tick comes 100 ms later, and
        // sendMessage skips any tick that finds mHandler still null.
        startTimer();
        // The no-argument Handler binds to the looper of the thread that calls initData, which is
        // the main thread via onCreateView. This lets ticks from the Timer thread update views
        // safely.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_TEXTVIEW:
                        updateTextView();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void initEvent() {
        butChangeAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getId("but_change_acc")) {
            // The countdown is cancelled first so that it cannot reach zero and report a login for
            // the account being logged out.
            stopCount();
            MtCore.instance().logout();
            root.jumpLoginFragment();
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so it only changes the counter and hands the
                    // view work to the Handler.
                    count--;
                    log.i("timer::count->" + String.valueOf(count));
                    sendMessage(UPDATE_TEXTVIEW);
                }
            };
        }

        if (mTimer != null && mTask != null) {
            // stopCount sets both fields to null, so each later start builds a new Timer and
            // TimerTask. A cancelled one cannot be scheduled again.
            mTimer.schedule(mTask, delay, period);
        }
    }

    private void sendMessage(int id) {
        if (mHandler != null) {
            // Message.obtain takes a message from the shared pool with its target and what already
            // set.
            Message message = Message.obtain(mHandler, id);
            mHandler.sendMessage(message);
        }
    }

    private void updateTextView() {
        tvLogining.setText(getString(ResUtil.getString("mtp_passport_account_loading_tv_login_ing_text")) + String
            .valueOf(count));

        // Tick with count 0: the text shows the prefix followed by "0", then the count is reset,
        // the timer is cancelled and login success is reported once.
        if (count == 0) {
            // reset
            count = 4;
            // notice callback
            stopCount();
            MTPAccountLoadingFragment.this.accountLoaded();
        }
    }

    /**
     * Can be called more than once: each step checks for null. Because count is static, this reset
     * affects any other instance too.
     */
    private void stopCount() {
        // reset count
        count = 4;

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    private void accountLoaded() {
        log.i("login::callback->accountLoaded, isShowFloat: " + MtConfig.isShowFloat);
        // This is reached from the main-thread Handler, so runOnUiThread runs the Runnable at once
        // rather than queueing it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // MTSDK._callback must already be registered by the host, and getLk() supplies the
                // value passed with LOGIN_SUCCESS.
                MTSDK._callback.onLogin(MTSDKCallback.LOGIN_SUCCESS, userInfo.getLk());// 登录成功回调

                //控制登录后是否显示出悬浮窗
                MtCore.instance().setFloatButton(MtConfig.isShowFloat);
                
                // The static login flag is set before finish, so it is already true when the
                // activity closes.
                MtConfig.isLogin = true;
                MTPAccountLoadingFragment.this.getActivity().finish();
            }
        });

    }
}
