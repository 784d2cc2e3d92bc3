/*
 * Comment-posting screen built on PublishBaseFragment: it hides the forum picker, title panel and
 * video button, then checks the text and posts it as a comment on one topic. The forum and topic
 * ids come from the arguments written by newInstance. A response with code 200 clears the text,
 * shows a success toast, sets result 1 and finishes the activity.
 */
package cn.peltevan.gulu.gquan.module.gquan;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.model.PostForumInfo;
import cn.peltevan.gulu.gquan.module.publish.PublishBaseFragment;
import cn.peltevan.gulu.gquan.network.ErrorHandler;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 评论帖子的Fragment
 */
public class GquanTopticCommentFragment extends PublishBaseFragment {
    /**
     * Argument keys that newInstance writes and onCreate reads.
     */
    private static final String ARG_PARAM_TID = "topicId";
    private static final String ARG_PARAM_FID = "forumId";
    private final String TAG = "GquanTopticComment";

    private long topicId;
    private long forumId;

    public GquanTopticCommentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param forumId forumId
     * @param topicId topicId
     * @return A new instance of fragment GquanTopticCommentFragment.
     */
    public static GquanTopticCommentFragment newInstance(long forumId, long topicId) {
        GquanTopticCommentFragment fragment = new GquanTopticCommentFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_TID, topicId);
        args.putLong(ARG_PARAM_FID, forumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments both ids stay 0.
            topicId = getArguments().getLong(ARG_PARAM_TID);
            forumId = getArguments().getLong(ARG_PARAM_FID);
            Log.d("test", "onCreate: topicId=" + topicId + ", forumId=" + forumId);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the layout and binds the widgets hidden below, so it must run
        // first.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        cHeaderWidget.setTitle(ResUtil.getString("text_publish_topic_comment"));
        panelSelectGquan.setVisibility(View.GONE);//隐藏选择区域的相关功能
        panelTilte.setVisibility(View.GONE);
        btnVideo.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected boolean checkForm() {
        String content = getContent();

        // Empty text gets its own message before the byte-length rule is checked.
        if (content.isEmpty()) {
            showMessage(ResUtil.getString("publish_text_null"));
            return false;
        } else if (content.getBytes().length < 2) {//评论内容不能少于2个字节
            showMessage(ResUtil.getString("publish_text_content_limit"));
            return false;
        }
        // Remaining checks are left to the base form.
        return super.checkForm();
    }

    @Override
    protected void send(PostForumInfo info) {
        // Drops any earlier request's subscription first, so only the newest post delivers
        // callbacks.
        unsubscribe();

        // The request runs on the io scheduler, and its callbacks run on the main thread, where
        // they can touch views.
        subscription = Network.getInstance().getGQuanApi().postTopicComment(forumId, topicId, info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultModel<Comment>>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.hide();
                        showMessage(ErrorHandler.getErrorMessage(e));
                        Log.e(TAG, "onError: " + e.getMessage(), e);
                    }

                    @Override
                    public void onNext(ApiResultModel<Comment> topicApiResultModel) {
                        // Only code 200 counts as success; any other code leaves the screen open
                        // without a message, and onCompleted still hides the loading dialog.
                        if (topicApiResultModel.getCode() == 200) {
                            cleanTextValue();
                            Toast.makeText(getActivity(), ResUtil.getString("publish_text_topic_comment_success"), Toast.LENGTH_SHORT).show();
                            // Sets result code 1 with no data intent before closing the host
                            // activity.
                            getActivity().setResult(1);
                            getActivity().finish();
                        }
                    }
                });
    }
}
