/*
 * Shows the login page, where a user signs in with account and password through MtCore or hands
 * off to guest login, registration or password recovery on the host MTPPassportRootAty. A dropdown
 * under the account field lists accounts read from SPUtil; choosing one fills the account, clears
 * the password and moves focus to it. The dropdownClicked flag tracks whether that list is open
 * and is reset wherever the list is hidden, so the dropdown icon toggles from a consistent state.
 * Login trims both fields, rejects empty ones locally, hashes the password with MD5, signs the
 * request and passes callbacks that hide the shared loading dialog.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SPUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.Utils;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPLoginFragment extends BaseFragment implements View.OnClickListener {

    private MTPLog log = MTPLog.getInstance();
    private MTPPassportRootAty root;

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvError;
    private LinearLayout errorHolder;
    private Button butLogin;
    private Button butGuestLogin;
    private Button butReg;

    private LinearLayout linHistory;
    private ImageView ivDropdown;

    private Dialog loadingDialog;
    /**
     * Static, so the last loaded set is shared across instances. Each initData refreshes it, and
     * onClick checks it before opening the list.
     */
    private static Set<String> spHistory;

    //输入时去除空格
    public TextWatcher textWatcherNoBlankRule=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same space stripping as on the find-password page: the text is split on spaces and
            // joined again, so "a b" becomes "ab". The cursor goes back to the edit's start
            // offset.
            if(s.toString().contains(" ")){
                String[] str=s.toString().split(" ");
                String temp="";
                for(int i=0;i<str.length;i++){
                    temp=temp+str[i];
                }
                etAccount.setText(temp);
                etAccount.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // The cast throws unless the host is MTPPassportRootAty; the loading dialog and all
        // navigation come from it.
        root = (MTPPassportRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_login"), container, false);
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


    private void initView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        // The forgot-password link shares onClick with the buttons and is told apart by its
        // resource id.
        view.findViewById(ResUtil.getId("tv_forget_pwd")).setOnClickListener(this);
        //页面只要有触摸处理，就隐藏下拉框
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any press or release on the page background closes the history list. Returning
                // false lets the view still handle the touch normally.
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN||motionEvent.getAction()==MotionEvent.ACTION_UP)
                {
                    linHistory.setVisibility(View.GONE);
                    dropdownClicked =false;
                }
                return false;
            }
        });


        etAccount = (EditText)view.findViewById(ResUtil.getId("et_account"));
        etPassword = (EditText)view.findViewById(ResUtil.getId("et_pwd"));
        tvError = (TextView)view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder= (LinearLayout)view.findViewById(ResUtil.getId("ll_error_holder"));
        butLogin = (Button)view.findViewById(ResUtil.getId("but_login"));
        butGuestLogin = (Button)view.findViewById(ResUtil.getId("but_guest"));
        butReg = (Button)view.findViewById(ResUtil.getId("but_reg"));

        linHistory=(LinearLayout)view.findViewById(ResUtil.getId("lin_history"));
        ivDropdown=(ImageView) view.findViewById(ResUtil.getId("iv_dropdown"));
    }

    @Override
    protected void initData() {
        // One padding value, read from a dimension resource, is used for the left, top and bottom
        // of each entry; the right padding is zero.
        int historyTextPadding=(int)getResources().getDimension(ResUtil.getDimen("mtp_edit_view_padding_left"));
        spHistory= SPUtil.getInstance().getMessage(root.getContext());
        // A null or empty set adds no entries, and onClick then never opens the list.
        if(spHistory!=null&&spHistory.size()>0)
        {
            Iterator<String> item=spHistory.iterator();
            while(item.hasNext())
            {
                // Each saved account becomes a clickable TextView, added to the history list in
                // the set's iteration order.
                TextView tvHistoryItem=new TextView(root.getContext());
                ViewGroup.LayoutParams lpHistoryItem=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                tvHistoryItem.setLayoutParams(lpHistoryItem);
                tvHistoryItem.setPadding(historyTextPadding,historyTextPadding,0,historyTextPadding);
                tvHistoryItem.setText(String.valueOf(item.next()));
                tvHistoryItem.setClickable(true);
                tvHistoryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking an entry fills the account, clears any typed password and moves
                        // focus there, then closes the list and resets the flag.
                        etAccount.setText(((TextView)view).getText().toString());
                        etPassword.setText("");
                        etPassword.requestFocus();
                        linHistory.setVisibility(View.GONE);
                        dropdownClicked =false;
                    }
                });
                linHistory.addView(tvHistoryItem);
            }
        }
    }

    @Override
    protected void initEvent() {
        // Touching the account field also closes the list. Returning false keeps normal focus and
        // cursor handling.
        etAccount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                linHistory.setVisibility(View.GONE);
                dropdownClicked =false;
                return false;
            }
        });
        butLogin.setOnClickListener(this);
        butGuestLogin.setOnClickListener(this);
        butReg.setOnClickListener(this);
        ivDropdown.setOnClickListener(this);
        etAccount.addTextChangedListener(textWatcherNoBlankRule);
    }


    /**
     * True while the history list is open. Every path that hides the list sets it back to false,
     * so the next dropdown tap opens the list again.
     */
    private boolean dropdownClicked=false;
    @Override
    public void onClick(View view) {
        if(view.getId()==ResUtil.getId("iv_dropdown"))
        {
            // Toggles the list: the first tap opens it only when saved accounts exist, and a
            // second tap closes it. With no history the flag still flips, but both states hide the
            // list.
            dropdownClicked=!dropdownClicked;
            if(dropdownClicked&&spHistory!=null&&spHistory.size()>0)
                linHistory.setVisibility(View.VISIBLE);
            else
                linHistory.setVisibility(View.GONE);

        }else
        {
            // Any other click closes the list before acting.
            linHistory.setVisibility(View.GONE);
            dropdownClicked=false;

            // 控制页面响应
            if(view.getId() == ResUtil.getId("but_login")){
                String acc=etAccount.getText().toString().trim();
                String pwd=etPassword.getText().toString().trim();
                // Both values are trimmed first, so whitespace-only input counts as empty and
                // never reaches the server.
                if(TextUtils.isEmpty(acc)||TextUtils.isEmpty(pwd)){
                    root.showError(errorHolder,tvError,getString(ResUtil.getString("tips_login_username_password_is_empty")));
                }else{
                    // Password login passes login type "0".
                    MTPLogin(acc,pwd,"0");
                }
            }else if(view.getId() == ResUtil.getId("but_guest")){
                root.guestLogin();
            }else if(view.getId() == ResUtil.getId("but_reg")){
                root.jumpRegFragment();
            }else if(view.getId() == ResUtil.getId("tv_forget_pwd")){
                root.jumpFindPasswordFragment();
            }
        }
    }


    /**
     * 登录 - 请求
     */
    private void MTPLogin(final String acc, String pwd, final String lt){
        final String loginUrl=HttpContants.getUrl(HttpContants.USER_LOGIN);

        // Only the MD5 of the password goes into the request; the same hash is stored with the
        // account after a successful login.
        final String encodePwd = Utils.MD5(pwd);
        log.d("onClick::login->url: " + loginUrl);

        loadingDialog.show();


        JSONObject data=new JSONObject();
        try {
            // The payload holds the host rid, account, hashed password, app id, device id, channel
            // and login type, and SignMaker then turns it into the signed login URL.
            data.put("rid",root.getUserInfo().getRid());
            data.put("acc",acc);
            data.put("pwd",encodePwd);
            data.put("pid",MtConfig.mtAppId);
            data.put("info",Utils.getDeviceId());
            data.put("channel",MtConfig.mtAppChannel);
            data.put("lt",lt);
        } catch (JSONException e) {
            log.d(e);
        }
        String url=SignMaker.getSignUrl(data,loginUrl,1);

        // MtCore sends the request. lt is also passed as an int, so it must be a numeric string or
        // Integer.valueOf throws.
        MtCore.instance().login(
                getActivity(),
                url,
                Integer.valueOf(lt).intValue(),
                new Func1<String,Void>() {
                    @Override
                    public Void call(String s) {
                        // On success the dialog and error line are hidden and, for a non-guest
                        // session, the account is saved with its hashed password.
                        loadingDialog.hide();
                        errorHolder.setVisibility(View.INVISIBLE);
                        if(!MtCore.instance().isGuest())
                        {
                            MtCore.instance().saveLoginAccount(root.getContext(),encodePwd,acc);
                        }

                        return null;
                    }
                },
                new Func1<String,Void>() {
                    @Override
                    public Void call(String s) {
                        // On failure the dialog is hidden and the message is shown only if one was
                        // given; an empty message leaves the error line as it was.
                        loadingDialog.hide();
                        if(!TextUtils.isEmpty(s)) {
                            root.showError(errorHolder,tvError,s);
                        }
                        return null;
                    }
                }
        );

    }

}
