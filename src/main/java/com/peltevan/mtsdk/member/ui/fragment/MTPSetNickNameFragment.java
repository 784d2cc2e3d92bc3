/*
 * Collects a nickname, checks it against length rules and sends it through
 * GquanLibrary.setNickName, first running MtCore's gAuth when MtCore reports the user as not
 * authenticated. The entered name is kept in a static field that setNickName reads, whether it
 * runs at once or from the gAuth callback. The jump2G flag from the fragment arguments decides
 * whether MtCore opens the forum given by MtConfig.forumId after a successful save. Success
 * updates the activity's user info and finishes the activity, and failure shows an error in the
 * form's error row.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.GquanLibrary;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.functions.Func0;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.Utils;

import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 设置昵称
 */
public class MTPSetNickNameFragment extends BaseFragment implements View.OnClickListener {

    private EditText etNickName;
    private Button btnSave;
    private LinearLayout errorHolder;
    private TextView tvError;

    private MTPLog log = MTPLog.getInstance();
    private MTPUsercenterRootAty root;
    private Dialog loadingDialog;
    /**
     * Static, so one value is shared by every instance of this fragment; set from the arguments in
     * initData and read in setSuccess.
     */
    private static boolean jump2G;
    /**
     * Static and reset to empty in onCreate; onClick writes the trimmed input, and setNickName
     * sends whatever it holds at the time it runs.
     */
    private static String nickName;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        log.d("onCreate");
        root = (MTPUsercenterRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        nickName = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_set_nickname"), container, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                root.onTouchEvent(motionEvent);
                return false;
            }
        });
        // initView must run first, because initEvent attaches the listener to btnSave, which
        // initView looks up.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initView(View view) {
        // 将碎片布局文件添加到 输出容器 中
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName)))
                .addView(root.setBoxTitle("mtp_content_title_user_center_set_nickname", view.getContext()));

        // find view
        errorHolder = (LinearLayout)view.findViewById(ResUtil.getId("ll_error_holder"));
        tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
        etNickName = (EditText) view.findViewById(ResUtil.getId("et_nickname"));
        btnSave = (Button)view.findViewById(ResUtil.getId("but_save"));

        root.focusAndShowInput(etNickName);

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }

    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };

    private View.OnClickListener onCloseEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            root.finish();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

    @Override
    protected void initData() {
        // Bundle.getBoolean yields false when the key is missing. With no arguments at all, the
        // static jump2G keeps its earlier value, which may have been set by another instance.
        Bundle receiveArgs = this.getArguments();
        if (null != receiveArgs) {
            jump2G = receiveArgs.getBoolean("jump2G");
            log.i("jump2G->" + jump2G);
        }
    }

    @Override
    protected void initEvent() {
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the arguments on each resume, so jump2G is set again from this fragment's own
        // arguments.
        initData();
    }

    /**
     * 保存昵称
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only clicks on btnSave are handled, compared by object rather than by id.
        if(view == btnSave) {
            nickName = etNickName.getText().toString().trim();
            // A name that is empty after trimming shows rule15; a non-empty name that fails
            // validNickNameRule gets its message there, and nothing is sent.
            if (TextUtils.isEmpty(nickName)) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule15")));
            } else if(validNickNameRule(nickName)) {
                // The dialog is shown before either path; setSuccess, setFailure or the second
                // gAuth callback hides it.
                loadingDialog.show();
                // gAuth receives two callbacks: the first continues with setNickName, the second
                // only hides the loading dialog and shows no message.
                if(!MtCore.instance().gAuthenticated()) {
                    MtCore.instance().gAuth(root.getContext(),
                            new Func0() {
                                @Override
                                public Object call() {
                                    setNickName();
                                    return null;
                                }
                            },
                            new Func0() {
                                @Override
                                public Object call() {
                                    loadingDialog.hide();
                                    return null;
                                }
                            }
                    );
                } else {
                    setNickName();
                }
            }
        }
    }

    /**
     * 验证昵称规则
     * @return
     */
    private boolean validNickNameRule(String nickName) {
        // Fewer than 2 characters fails rule18. Otherwise Utils.getWordCount is compared with the
        // character length: when they are equal the count must be 2 to 12, and when they differ it
        // must be 4 to 12; both failures show rule20. For a 3-character name, a count of 3 or 5
        // passes and a count of 13 fails.
        boolean result = false;
        log.i("nick name length: " + nickName.length());
        if (nickName.length() < 2) {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule18")));
        } else {
            int wordCount = Utils.getWordCount(nickName);
            log.i("wordCount: " + wordCount);
            if (wordCount == nickName.length() && (wordCount < 2 || wordCount > 12)) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule20")));
            } else if (wordCount != nickName.length() && (wordCount < 4 || wordCount > 12)) {
                root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule20")));
            } else {
                result = true;
            }
        }

        return result;
    }

    private void setNickName() {
        // The first callback receives a name and a role, the second an error string; the value
        // sent is the static nickName field.
        GquanLibrary.setNickName(
                new Func2<String, String, Void>() {
                    @Override
                    public Void call(String name, String role) {
                        setSuccess(name, role);
                        return null;
                    }
                },
                new Func1<String, Void>() {
                    @Override
                    public Void call(String error) {
                        setFailure(error);
                        return null;
                    }
                },
                nickName
        );
    }

    private void setSuccess(String userName, String role) {
        loadingDialog.hide();
        // Empty name and role together count as failure even on this success path and show rule16;
        // a non-empty value in either is accepted.
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(role)) {
            log.d("set nickname failure.");
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule16")));
        } else {
            // Both values come from the callback rather than from the entered text, so the stored
            // nickname is the one the library returned.
            root.getGuluUserInfo().setNickName(userName);
            root.getGuluUserInfo().setRole(role);
            // When the argument flag is true, the forum is opened before the activity is finished.
            if (jump2G) {
                //是否要跳转2G论坛
                MtCore.instance().getGRing(root.getContext(), MtConfig.forumId);
            }
            root.finish();
        }
    }

    private void setFailure(String error) {
        loadingDialog.hide();
        if (!TextUtils.isEmpty(error)) {
            // The first and last characters of the error are dropped before display, so 'abc' with
            // its quote marks shows as abc. An empty or null error shows rule16 instead.
            root.showError(errorHolder, tvError, error.substring(1, error.length() - 1));
        } else {
            root.showError(errorHolder, tvError, getString(ResUtil.getString("mtp_user_center_form_errTxt_rule16")));
        }
    }
}
