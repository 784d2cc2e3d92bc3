/*
 * Collects an account name and password for username registration, checks them locally, and sends
 * a signed GET request. On a success code it either binds the new account through the parent
 * register fragment or logs straight in. Field checks run in a fixed order, and the first failure
 * shows its message through the host activity and stops. The submitted account and password are
 * kept in static fields so the asynchronous response callback can reuse them.
 */
package com.peltevan.mtsdk.passport.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.Defines;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.MtCore;
import com.peltevan.mtsdk.core.interfaces.functions.Func1;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.passport.ui.MTPPassportRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MTPUserNameRegFragment extends BaseFragment implements
		View.OnClickListener, HttpResponseHandler {
	private MTPLog log=MTPLog.getInstance();
	// 用户协议
	private TextView tvProtocol;
	// 协议勾选框
	private CheckBox cbProtocol;
	//错误提示
	private LinearLayout errorHolder;
	// 账号
	private EditText etAcc;
	// 密码
	private EditText etPwd;
	// 重复密码
	private EditText etPwdReType;
	// 确认按钮
	private Button butReg;
	// 显示密码
	private ImageView ivShow;
	// 用户名规则验证
	private Pattern pattern;
	//加载图标显示
	private Dialog loadingDialog;
	//需要重复输入密码
	private boolean needRetype;
	//父容器
	private MTPPassportRootAty root;
	/**
	 * Parent register fragment; it decides bind mode and performs the bind after a successful
	 * registration.
	 */
	private MTPRegisterFragment tabRoot;
	//错误提示显示
	private TextView tvError;
	//眼睛按钮容器
	private RelativeLayout rlShow;
	/**
	 * Set only after every local check passes, then read back in onResponse, which has no other
	 * access to the submitted text; onCreate resets both to empty.
	 */
	private static String account;
	private static String password;
	
	// 用户名规则监听
	public TextWatcher textWatcherNoBlankRule = new TextWatcher() {

		// Strips every space from the account as it is typed by splitting on spaces and joining
		// the pieces. Re-setting the text fires this watcher again, but the new text has no space,
		// so it stops there. For example, typing a space after "ab" in "abc" gives "ab c" with
		// start 2, which becomes "abc" with the cursor at 2.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().contains(" ")) {
				String[] str = s.toString().split(" ");
				String temp = "";
				for (int i = 0; i < str.length; i++) {
					temp += str[i];
				}
				etAcc.setText(temp);
				etAcc.setSelection(start);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Toggled by the eye container; false means the password field is masked.
	 */
	private boolean showPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.d("onCreate");
		// These casts require the host activity to be MTPPassportRootAty and the parent to be
		// MTPRegisterFragment, or a ClassCastException is thrown.
		root = (MTPPassportRootAty) getActivity();
		tabRoot = (MTPRegisterFragment) getParentFragment();
		loadingDialog=root.getHugDialogObj();
		account="";
		password="";
		needRetype=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.d("onCreateView");
		View view = inflater.inflate(
				ResUtil.getLayout("mtp_passport_reg_username"),
				container, false);

		// initView must run first because initData and initEvent use the views it looks up.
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
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
		view.setLayoutParams(lp);
		rlShow= (RelativeLayout) view.findViewById(ResUtil.getId("rl_eye_container"));
		ivShow= (ImageView) view.findViewById(ResUtil.getId("iv_show_password"));
		etAcc = (EditText) view.findViewById(ResUtil.getId("et_account"));
		etPwd = (EditText) view.findViewById(ResUtil.getId("et_pwd"));
		etPwdReType = (EditText) view.findViewById(ResUtil.getId("et_pwd_retype"));
		butReg = (Button) view.findViewById(ResUtil.getId("but_reg"));
		tvError = (TextView) view.findViewById(ResUtil.getId("tv_error_tips"));
		errorHolder= (LinearLayout) view.findViewById(ResUtil.getId("ll_error_holder"));
		tvProtocol = (TextView) view.findViewById(ResUtil.getId("tv_user_protocol"));
		cbProtocol = (CheckBox) view.findViewById(ResUtil.getId("cb_protocol"));
	}

	@Override
	protected void initData() {
		// In bind mode the button gets a different label; the click handling is the same.
		if(tabRoot.getBindStatus()){
			butReg.setText(getString(ResUtil.getString("mtp_register_user_reg_bind_but_reg_text")));
		}
	}

	@Override
	protected void initEvent() {
		// 点击会员协议
		butReg.setOnClickListener(this);
		tvProtocol.setOnClickListener(this);
		// Both password fields share the activity's rule watcher, while the account field uses the
		// space-stripping watcher above.
		etPwd.addTextChangedListener(root.textWatcherRule);
		etPwdReType.addTextChangedListener(root.textWatcherRule);
		etAcc.addTextChangedListener(textWatcherNoBlankRule);
		rlShow.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// 会员协议
		if (view == tvProtocol) {
			Intent userCenterIntent=new Intent(root.getContext(),MTPUsercenterRootAty.class);
			userCenterIntent.setAction(Defines.INTENT_ACTION_PROTOCOL);
			root.getContext().startActivity(userCenterIntent);
		}
		else if (view.getId() == ResUtil.getId("rl_eye_container")) {
			showPassword = !showPassword;
			log.i("eye_click::showPassword->" + showPassword);
			// Only the first password field is toggled; the retype field keeps its own
			// transformation.
			if (showPassword) {
				ivShow.setImageResource(ResUtil.getDrawable("greeneye"));
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				ivShow.setImageResource(ResUtil.getDrawable("eye"));
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			//注册
		} else if (view.getId() == ResUtil.getId("but_reg")) {
			// The protocol box is checked before any field, so an unchecked box hides all other
			// errors.
			if(!cbProtocol.isChecked()){
			root.showError(errorHolder,tvError, getString(ResUtil.getString("tips_check_protocol")));
		}
			else{
				// Inputs are trimmed, so leading or trailing spaces in the password are dropped
				// before the checks and before hashing.
				String acc = etAcc.getText().toString().trim();
				String pwd = etPwd.getText().toString().trim();
				String retype = etPwdReType.getText().toString().trim();
				// The retype field is required only when needRetype is true.
				if (TextUtils.isEmpty(acc) || TextUtils.isEmpty(pwd) || (needRetype && TextUtils.isEmpty(retype))) {
					root.showError(errorHolder,tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_not_null")));
					return;
				}
				// A short account gets its own message before the pattern checks run.
				if (acc.length() < 6) {
					root.showError(errorHolder,tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_rule0")));
					return;
				}

				// Checks only that the first character is a letter; anything may follow.
				pattern = Pattern.compile("^[a-zA-Z][\\S\\s]*$");
				if (!pattern.matcher(acc).matches()) {
					root.showError(errorHolder,tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_rule1")));
					return;
				}

				// Full rule: one letter, then 5 to 17 letters or digits, 6 to 18 characters in
				// all. For example, "a12345" passes, "abc_12" fails here with the rule2 message,
				// and "1abcde" has already failed at rule1.
				pattern = Pattern.compile("^(?![0-9]+$)[A-Za-z][0-9A-Za-z]{5,17}$");
				if (!pattern.matcher(acc).matches()) {
					root.showError(errorHolder,tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_rule2")));
					return;
				}

				if (needRetype && !pwd.equals(retype)) {
					root.showError(errorHolder,tvError, getString(ResUtil.getString("mtp_register_fragment_user_reg_errTxt_rule3")));
					return;
				}

				// The activity's validator shows its own error and returns false when the password
				// breaks its rules.
				if (!root.validPasswordInput(errorHolder,tvError, pwd)) {
					return;
				}
				if(needRetype&&!root.validPasswordInput(errorHolder,tvError, retype)){
					return;
				}
				// Stored before the request so the asynchronous onResponse can log in or bind with
				// them.
				account=acc;
				password=pwd;
				reg(acc, pwd);
			}
		}
	}

	private void reg(String acc, String pwd) {
		String regUrl = HttpContants.getUrl(HttpContants.USERNAME_REG);
		log.d("onClick::username_reg->url: " + regUrl);		
		// Shown before the request is sent; onResponse hides it on the login and error paths.
		loadingDialog.show();
		JSONObject data = new JSONObject();
		try {
			data.put("rid", root.getUserInfo().getRid());
			data.put("acc", acc);
			// The password is sent as its MD5 hash, not as plain text.
			data.put("pwd", Utils.MD5(pwd));
			data.put("pid", root.getPid());
			data.put("info", Utils.getDeviceId());
			data.put("channel", root.getChannel());
			data.put("from_site", root.getUserInfo().getFromSite());
		} catch (JSONException e) {
			log.d(e);
		}
		String url = SignMaker.getSignUrl(data, regUrl, 1);
		// the signed url carries the password hash, so only the base url is logged
		log.i("network::send "+regUrl);
		// Returns at once; the result later arrives in onResponse on this thread.
		HttpUtil.get(url, this);
	}

	@Override
	public void onResponse(String url, int httpCode, String response) throws JSONException {
		log.i("network::response,httpCode:"+httpCode+",response:"+response);
		// Any status other than 200 goes to the failure dialog, including HttpUtil's -1 for a
		// failed connection.
		if (httpCode==200) {
			try {
				JSONObject rvJSON=new JSONObject(response);
				int code = rvJSON.getInt("code");
				// Code 0 means the account was created; any other code shows the server's msg
				// text.
				if (code==0) {
					log.d("username_reg->response: " + response);
					if (tabRoot.getBindStatus()) {
						tabRoot.bind(account,password,errorHolder,tvError);
					}else {
						// innerLogin gets the same MD5 hash that was sent at registration, and the
						// saved login stores that hash too.
						final String encodePwd = Utils.MD5(password);
						MtCore.instance().innerLogin(account,encodePwd,root.getContext(),
								new Func1<String,Void>() {
									@Override
									public Void call(String s) {
										loadingDialog.hide();
										MtCore.instance().saveLoginAccount(root.getContext(),encodePwd,account);
										return null;
									}
								},new Func1<String,Void>() {
									@Override
									public Void call(String s) {
										loadingDialog.hide();
										return null;
									}
								}); 
					}
				}else {
					loadingDialog.hide();
					root.showError(errorHolder,tvError,rvJSON.getString("msg"));
				}
			} catch (JSONException e) {
				log.d(e);
				loadingDialog.hide();
				root.showMTDialog("",getString(ResUtil.getString("tips_network_connection_failure")),"", null);
			}
		}else {
			loadingDialog.hide();
			log.d("network::connect failure.");
			root.showMTDialog("",getString(ResUtil.getString("tips_network_connection_failure")),"", null);
		}
	}
}
