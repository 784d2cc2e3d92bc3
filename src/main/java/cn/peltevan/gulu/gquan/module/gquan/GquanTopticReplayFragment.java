/*
 * Lets the user write a reply to one comment of a topic and post it. A factory puts the forum,
 * topic and comment ids and the comment author's name into the arguments, and onCreate copies them
 * into fields. onCreateView reuses the inherited publish screen, titles it with the author, and
 * hides the forum picker, the title panel and the media buttons. The inherited form flow validates
 * through checkForm and posts through send, which uses the stored ids and closes the activity on
 * success.
 */
package cn.peltevan.gulu.gquan.module.gquan;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public class GquanTopticReplayFragment extends PublishBaseFragment {
	private final String TAG                 = "GquanTopticReplay";

	private static final String ARG_PARAM_TID = "topicId";
	private static final String ARG_PARAM_FID = "forumId";
	private static final String ARG_PARAM_CID = "commentId";
	private static final String ARG_PARAM_CAT = "commentAuthor";

	private long topicId;
	private long forumId;
	private long commentId;
	private String commentAuthor;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param forumId       毅友圈id
	 * @param topicId       帖子id
	 * @param commentId     楼层id
	 * @param commentAuthor 楼主name
	 * @return GquanTopticReplayFragment
	 */
	public static GquanTopticReplayFragment newInstance(long forumId, long topicId, long commentId, String commentAuthor) {
		GquanTopticReplayFragment fragment = new GquanTopticReplayFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_PARAM_TID, topicId);
		args.putLong(ARG_PARAM_FID, forumId);
		args.putLong(ARG_PARAM_CID, commentId);
		args.putString(ARG_PARAM_CAT, commentAuthor);
		fragment.setArguments(args);
		return fragment;
	}

	public GquanTopticReplayFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, all three ids stay 0 and the author stays null, so string
		// concatenation later puts "null" in the title.
		if (getArguments() != null) {
			this.topicId = getArguments().getLong(ARG_PARAM_TID);
			this.forumId = getArguments().getLong(ARG_PARAM_FID);
			this.commentId = getArguments().getLong(ARG_PARAM_CID);
			this.commentAuthor = getArguments().getString(ARG_PARAM_CAT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The title is the localized reply text, then a space, then the author name stored from
		// the arguments.
		String title = getResources().getString(ResUtil.getString("text_topic_replay")) + " " + this.commentAuthor;

		cHeaderWidget.setTitle(title);

		// These panels come from the base publish layout; a reply needs only the text box, so the
		// forum picker, title and media buttons are hidden.
		panelSelectGquan.setVisibility(View.GONE);
		panelTilte.setVisibility(View.GONE);

		btnPicture.setVisibility(View.GONE);
		btnVideo.setVisibility(View.GONE);
		btnVoice.setVisibility(View.GONE);

		return view;
	}

	@Override
	protected boolean checkForm() {
		boolean ret = false;

		String content = getContent();
		if(content.isEmpty()) {
			showMessage(ResUtil.getString("publish_text_null"));
		}else if(content.getBytes().length < 2) {
			showMessage(ResUtil.getString("publish_text_content_limit"));
		}else {
			ret = super.checkForm();
		}

		return ret;
	}

	@Override
	protected void send(PostForumInfo postForumInfo) {
		// Drops any earlier request still in flight, so only the newest post's callbacks update
		// the screen.
		this.unsubscribe();
		subscription = Network.getInstance().getGQuanApi().postTopicCommentReplay(forumId, topicId, commentId, postForumInfo)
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
				// Only code 200 clears the input and finishes the activity with result code 1. Any
				// other code leaves the text and the screen as they are and shows no message, and
				// onCompleted still hides the dialog.
				if(topicApiResultModel.getCode() == 200){
					cleanTextValue();
					showMessage(ResUtil.getString("publish_text_topic_comment_success"));
					getActivity().setResult(1);
					getActivity().finish();
				}
			}
		});
	}

}
