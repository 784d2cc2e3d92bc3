/*
 * Collects an account name for password recovery, asks the server whether it exists and, on
 * success, passes the account and the returned uid to the host activity so it can open the page
 * for choosing a recovery way. The fragment must sit in MTPPassportRootAty: onCreate takes the
 * shared loading dialog from it, and errors, dialogs, navigation and closing all go through it.
 * Pressing next trims the input and rejects an empty value locally. Otherwise it shows the loading
 * dialog and sends a signed GET whose reply comes back through onResponse. The account waits in a
 * static field between the click and the reply.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPFindPasswordFragment extends BaseFragment implements View.OnClickListener,HttpResponseHandler {

    private MTPLog log = MTPLog.getInstance();
    private MTPPassportRootAty root;
    private EditText etAccount;
    private TextView tvError;
    private LinearLayout errorHolder;
    private Button butNext;

    /**
     * Static, so every instance of this fragment shares it; onCreate resets it to empty, each next
     * click sets it, and onResponse reads it to pass along with the uid.
     */
    private static String account;

    private Dialog loadingDialog;

    //输入时去除空格
    public TextWatcher textWatcherNoBlankRule=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removes every space by splitting on a single space and joining the pieces, so "ab c
            // d" becomes "abcd". Writing the text back fires this watcher again, but the new text
            // has no space, so this branch does not run a second time. The cursor is then put back
            // at the edit's start offset.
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
        // The cast throws if the fragment is attached to any other activity, and every later step
        // calls through root.
        root = (MTPPassportRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        account = "";
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_passport_fragment_find_pwd1"), container, false);
        initView(view);
        // initData is empty in this class, so calling it here and again in onCreate has no effect.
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
        // The host builds the page title from a string resource name, and the title is placed in
        // the title area that the layout provides.
        RelativeLayout boxTitleCenterArea=(RelativeLayout)view.findViewById(ResUtil.getId(MTPPassportRootAty.boxTitleCenterAreaContainerResName));
        boxTitleCenterArea.addView(root.setBoxTitle("mtp_content_title_find_pwd",view.getContext()));

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        etAccount = (EditText)view.findViewById(ResUtil.getId("et_account"));
        butNext = (Button)view.findViewById(ResUtil.getId("but_next"));
        tvError = (TextView)view.findViewById(ResUtil.getId("tv_error_tips"));
        errorHolder= (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
    }

    @Override
    protected void initData(){
    }

    @Override
    protected void initEvent() {
        butNext.setOnClickListener(this);
        etAccount.addTextChangedListener(textWatcherNoBlankRule);
    }
    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        log.i("network::response,url: "+url+",httpCode:"+httpCode+",response:"+response);
        // Only HTTP 200 is parsed. In a 200 reply a nonzero code means the account was not found,
        // while code 0 must carry data.uid; for example {"code":0,"data":{"uid":"42"}} leads to
        // jumpFindPasswordChooseWayFragment(account, "42").
        if(httpCode==200)
        {
            log.d("login->response: " + response);
            try {
                JSONObject json=new JSONObject(response);
                int code=json.getInt("code");
                if(code!=0){
                    root.showError(errorHolder,tvError,getString(ResUtil.getString("mtp_passport_find_pwd_account_not_exist")));
                }else
                {
                    errorHolder.setVisibility(View.INVISIBLE);
                    JSONObject dataJson=json.getJSONObject("data");
                    String uid=dataJson.getString("uid");
                    root.jumpFindPasswordChooseWayFragment(account,uid);

                }
            } catch (JSONException e) {
                // A body that is not JSON, or that lacks code, data or uid, gets the same
                // network-failure dialog as a non-200 status.
                log.d(e);
                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
            }
        }
        else
        {
            log.d("network::connect failure.");
            root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
        }
        // Reached after each branch above, so the dialog opened in checkAccountExist is hidden
        // once a reply has been handled.
        loadingDialog.hide();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==ResUtil.getId("but_next")){
            // The value is trimmed before the check, so input made only of whitespace counts as
            // empty and no request is sent.
            account=etAccount.getText().toString().trim();
            if(TextUtils.isEmpty(account)){
                root.showError(errorHolder,tvError,getString(ResUtil.getString("tips_login_username_phone_is_empty")));
            }else{
                //验证账号
                checkAccountExist();

            }
        }
    }

    /**
     * 检查注册账号是否已存在请求
     */
    private void checkAccountExist() {
        // Builds a JSON payload from the host's rid and the trimmed account. SignMaker turns it
        // into a signed URL for the username-check endpoint, and HttpUtil.get sends it with this
        // fragment as handler, so the result arrives in onResponse.
        String checkAccUrl=HttpContants.getUrl(HttpContants.CHECK_USER_NAME);
        log.d("onClick::check_username->url: " + checkAccUrl);

        // Shown before the request goes out; onResponse hides it.
        loadingDialog.show();

        JSONObject data=new JSONObject();
        try {
            data.put("rid",root.getUserInfo().getRid());
            data.put("acc", account);
        } catch (JSONException e) {
            // A failed put is only logged, so the request still goes out with the fields that were
            // added.
            log.d(e);
        }
        String url= SignMaker.getSignUrl(data, checkAccUrl, 1);

        log.i("network::send "+url);
        HttpUtil.get(url, this);
    }


    //返回按钮点击处理
    private View.OnClickListener onBackEvt=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Going back is left entirely to the host activity.
            root.goBack();
        }
    };

    //关闭按钮点击处理
    private View.OnClickListener onCloseEvt=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks the exit as closed by the user on the host before the activity finishes.
            root.setUserClose(true);
            root.finish();//关闭
        }
    };
}
