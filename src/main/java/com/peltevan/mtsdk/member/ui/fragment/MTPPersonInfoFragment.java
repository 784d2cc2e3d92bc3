/*
 * Shows the signed-in user's profile from the user info cached on the host activity: avatar,
 * account name, sex, nickname and signature. initView sets up the title and the back and close
 * buttons once. initData fills the fields from root.getGuluUserInfo() and runs both when the view
 * is created and on every onResume, so returning to the page shows any updated cache. The page has
 * no actions of its own beyond back and close.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.utils.ImageLoader;

public class MTPPersonInfoFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();

    private ImageView ivAvatar;
    private TextView tvAccount;
    private TextView tvSex;
    private TextView tvNick;
    private TextView tvSign;

    /**
     * Host activity, cast in onCreate; every profile value and all navigation on this page come
     * from it.
     */
    private MTPUsercenterRootAty root;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        log.d("onCreate");
        //创建Activity关联
        this.root = (MTPUsercenterRootAty) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        log.d("onCreateView");
        //渲染页面
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_person_info"), container, false);
        //初始化组件
        this.initView(view);
        //初始化数据
        this.initData();
        //初始化事件
        this.initEvent();

        return view;
    }

    private void initView(View view) {
        LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        //渲染标题<适配数据>
        RelativeLayout rlTitle = (RelativeLayout) view.findViewById(ResUtil.getId(root.boxTitleCenterAreaContainerResName));
        // The title is added only here, not in initData, so repeated resumes do not stack title
        // views.
        rlTitle.addView(this.root.setBoxTitle("mtp_content_title_user_center_person_info", view.getContext()));

        this.ivAvatar = (ImageView) view.findViewById(ResUtil.getId("iv_user_avatar"));
        this.tvAccount = (TextView) view.findViewById(ResUtil.getId("tv_user_account"));
        this.tvSex = (TextView) view.findViewById(ResUtil.getId("tv_user_sex"));
        this.tvNick = (TextView) view.findViewById(ResUtil.getId("tv_user_nick_name"));
        this.tvSign = (TextView) view.findViewById(ResUtil.getId("tv_user_signature"));

        //设置模块Ret返回按钮事件
        view.findViewById(ResUtil.getId(this.componentBackName)).setOnClickListener(this.onBackEvt);
        //设置模块Close关闭按钮事件
        view.findViewById(ResUtil.getId(this.componentCloseName)).setOnClickListener(this.onCloseEvt);
    }

    /**
     * Back steps back through the host's goBack, while close finishes the whole activity.
     */
    private OnClickListener onBackEvt = new OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };
    private OnClickListener onCloseEvt = new OnClickListener() {
        @Override
        public void onClick(View v) {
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
        ImageLoader imageLoader = new ImageLoader(root.getContext(), ResUtil.getDrawable("moren"));
        // The avatar is loaded only when a URL is cached; otherwise ivAvatar keeps the layout's
        // image.
        if (!TextUtils.isEmpty(root.getGuluUserInfo().getHeadImageUrl())) {
            imageLoader.disPlayImage(root.getGuluUserInfo().getHeadImageUrl(), this.ivAvatar);
        }

        this.tvAccount.setText(root.getGuluUserInfo().getUsername());
        // Sex, nickname and signature are each read from the user-info object with a Context
        // passed in, so their display text is produced there rather than on this page.
        this.tvSex.setText(root.getGuluUserInfo().getSex(root.getContext()));
        this.tvNick.setText(root.getGuluUserInfo().getNickName(root.getContext()));
        this.tvSign.setText(root.getGuluUserInfo().getSign(root.getContext()));

    }

    @Override
    protected void initEvent() {
    }



    @Override
    public void onResume() {
        super.onResume();
        //重新绘制界面数据
        this.initData();

    }

}
