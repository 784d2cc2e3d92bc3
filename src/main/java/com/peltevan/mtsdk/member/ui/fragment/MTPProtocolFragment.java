/*
 * Keeps the hosting MTPUsercenterRootAty from onCreate and uses it for the title bar, going back
 * and closing. onCreateView inflates the layout that ResUtil finds by name, then runs initView,
 * initData and initEvent in that order. initData needs the TextView that initView looks up, so it
 * must come after initView.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;

/**
 * The user agreement page, opened from the register forms (action "5"). It shows the agreement
 * text in a scrolling view under the usual title bar; back and close leave it.
 */
public class MTPProtocolFragment extends BaseFragment {

    private MTPLog log = MTPLog.getInstance();

    private TextView tvProtocol;

    /**
     * This is set in onCreate, and the view setup and both click handlers rely on it. Outside
     * MTPUsercenterRootAty the cast in onCreate throws.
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
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_protocol"), container, false);
        //初始化组件
        this.initView(view);
        //初始化数据
        this.initData();
        //初始化事件
        this.initEvent();

        return view;
    }

    /**
     * The one-argument ResUtil lookups use the context stored by ResUtil.init, so init must have
     * run before this page opens.
     */
    private void initView(View view) {
        // Replaces the layout params from inflation with RelativeLayout ones that fill the parent.
        LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        //渲染标题<适配数据>
        RelativeLayout rlTitle = (RelativeLayout) view.findViewById(ResUtil.getId(root.boxTitleCenterAreaContainerResName));
        rlTitle.addView(this.root.setBoxTitle("mtp_content_title_user_center_protocol", view.getContext()));

        this.tvProtocol = (TextView) view.findViewById(ResUtil.getId("tv_protocol_content"));

        //设置模块Ret返回按钮事件
        view.findViewById(ResUtil.getId(this.componentBackName)).setOnClickListener(this.onBackEvt);
        //设置模块Close关闭按钮事件
        view.findViewById(ResUtil.getId(this.componentCloseName)).setOnClickListener(this.onCloseEvt);
    }

    /**
     * Back hands navigation to the root activity. Close, below, finishes that activity outright,
     * which ends all its pages at once.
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

    /**
     * Fragment.getString needs the fragment to be attached. Here it is called from onCreateView,
     * while the fragment is attached.
     */
    @Override
    protected void initData() {
        //协议正文
        this.tvProtocol.setText(getString(ResUtil.getString("mtp_user_protocol_content")));
        // A TextView does not scroll its text without a scrolling movement method, so a long
        // agreement would be cut off.
        this.tvProtocol.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * No listeners beyond the back and close handlers set in initView.
     */
    @Override
    protected void initEvent() {
    }
}
