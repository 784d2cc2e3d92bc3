/*
 * Shows a single comment (author header, text run through AtUtil, an optional audio player and an
 * image grid) above a list of its replies, which are fetched in pages of 50, newest first.
 * Scrolling down to the last row asks for the next page, and pageLoadBlocked keeps a second
 * request from starting while one is running or after a short last page. The reply button opens
 * PublishActivity from the host activity with request code 1. The host must be a
 * TopicDetailReplayActivity, because this fragment registers a callback on it that clears the list
 * and reloads it when that request returns.
 */
package cn.peltevan.gulu.gquan.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.Enum.Order;
import cn.peltevan.gulu.gquan.adapter.TopicFeedImagesAdapter;
import cn.peltevan.gulu.gquan.adapter.TopicReplayRowAdapter;
import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.module.widget.AudioPlayerWidget;
import cn.peltevan.gulu.gquan.module.widget.CHeaderWidget;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.popup.TopticReplayPopupWindow;
import cn.peltevan.gulu.gquan.util.AtUtil;
import cn.peltevan.gulu.gquan.util.ImageShowUtil;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class TopicDetailReplayFragment extends BaseFragment {

    /**
     * Key for the comment in the arguments bundle; newInstance writes it and onCreate reads it.
     */
    private static final String ARG_PARAM = "comment";


    RecyclerView replyCommentList;
    TextView textCommentContent;
    TextView textMoreReComment;
    ImageView imageReplay;
    ImageView imageXiala;
    LinearLayout layoutReplayBox;
    LinearLayout layoutCommentMediaView;
    RecyclerView commentImageList;
    private Comment comment;
    TopicReplayRowAdapter topicReplayRowAdapter;
    /**
     * Shared by every loadData call; because of observeOn, its methods run on the main thread, so
     * they can touch the adapter and the blocking flag.
     */
    Observer<ApiResultListModel<Comment>> observer = new Observer<ApiResultListModel<Comment>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            Log.e("comment", e.toString(), e);
            Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
            // The next scroll to the end asks for the page again.
            pageLoadBlocked = false;
        }

        @Override
        public void onNext(ApiResultListModel<Comment> forumApiResultModel) {
            topicReplayRowAdapter.addData(forumApiResultModel.getData().getItems());
            // A page is full when it holds the 50 requested; for example 50 items leave loading
            // open, while 30 mark the end and keep further scrolling from requesting more.
            pageLoadBlocked = forumApiResultModel.getData().getItems().size() < 50;

        }
    };

    /**
     * Must be used to create this fragment, since onCreateView reads the comment's fields without
     * a null check.
     */
    public static TopicDetailReplayFragment newInstance(Comment comment) {
        TopicDetailReplayFragment fragment = new TopicDetailReplayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, comment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            comment = (Comment) getArguments().getSerializable(ARG_PARAM);
        }
    }

    /**
     * The request uses this comment's forum, topic and comment ids, a limit of 50, descending
     * order, the adapter's current since id and "author" and "reply" as the with list, so what
     * comes back depends on what the adapter already holds. The adapter must exist before this is
     * called.
     */
    private void loadData() {
        String[] strWith = {"author", "reply"};
        subscription = Network.getInstance().getGQuanApi()
                .getTopicCommentReplies(comment.getForumId(), comment.getTopicId(), comment.getCommentId(), 50, Order.desc, topicReplayRowAdapter.getSinceId(), strWith)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Guards the scroll-triggered load. While true, reaching the end of the list does not call
     * loadData; a full page or a failed one clears it, a short (last) page keeps it.
     */
    private boolean pageLoadBlocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout("fragment_topic_deail_replays"), container, false);
        textCommentContent = (TextView) view.findViewById(ResUtil.getId("textCommentContent"));
        replyCommentList = (RecyclerView) view.findViewById(ResUtil.getId("replyCommentList"));
        textMoreReComment = (TextView) view.findViewById(ResUtil.getId("textMoreReComment"));
        imageReplay = (ImageView) view.findViewById(ResUtil.getId("imageReplay"));
        imageXiala = (ImageView) view.findViewById(ResUtil.getId("imageXiala"));
        layoutReplayBox = (LinearLayout) view.findViewById(ResUtil.getId("layoutReplayBox"));
        layoutCommentMediaView = (LinearLayout) view.findViewById(ResUtil.getId("layoutCommentMediaView"));
        commentImageList = (RecyclerView) view.findViewById(ResUtil.getId("commentImageList"));

        // Both buttons go through onCustomClick, which tells them apart by view id.
        imageXiala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCustomClick(view);
            }
        });
        imageReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCustomClick(view);
            }
        });

        textMoreReComment.setVisibility(View.GONE);

        CHeaderWidget cHeaderWidget = new CHeaderWidget(view, getFragmentManager(), ResUtil.getString("text_comment_all_replay"), null);
        // The header's back action closes the whole host activity, not just this fragment.
        cHeaderWidget.setBackCallback(new Func0() {
            @Override
            public Object call() {
                TopicDetailReplayFragment.this.getActivity().finish();
                return null;
            }
        });

        String smartDate = TimeUtil.getSmartDate(comment.getCreatedAt().getTime());
        new UserHeader(view, comment.getAuthor(), smartDate);

        String content = AtUtil.toAtString(comment.getTextContent());
        textCommentContent.setText(content);

        Media mediaAudio = comment.getAudio();
        if(mediaAudio != null && mediaAudio.getUrl() != null && !mediaAudio.getUrl().isEmpty()){
            // The second entry of the audio's size list is handed to the player as its length,
            // together with the visible display width.
            double audioLength = mediaAudio.getSize().get(1);
            AudioPlayerWidget audioPlayerWidget = AudioPlayerWidget.builder(getContext()).bind(mediaAudio.getUrl(),audioLength,Utils.getVisibleDisplayFrameWidth(getActivity()));
            layoutCommentMediaView.addView(audioPlayerWidget.getView());
        }

        if(comment.getImages() != null && comment.getImages().size() > 0){
            TopicFeedImagesAdapter topicFeedImagesAdapter = new TopicFeedImagesAdapter();
            // The grid has one column per image, up to three; 2 images give 2 columns and 5 images
            // give 3.
            commentImageList.setLayoutManager(new StaggeredGridLayoutManager(comment.getImages().size() > 3 ? 3 : comment.getImages().size(), OrientationHelper.VERTICAL));
            commentImageList.setAdapter(topicFeedImagesAdapter);
            topicFeedImagesAdapter.setData(comment.getImages());
            topicFeedImagesAdapter.setOnCallback(new Func2<List<Media>, String, Void>() {
                @Override
                public Void call(List<Media> medias, String s) {
                    ImageShowUtil.showImages(getActivity(),medias,s);
                    return null;
                }
            });
        }

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The scroll listener reads the adapter only when a scroll happens, so attaching it before
        // the adapter is created below works.
        setListtListener(linearLayoutManager);
        replyCommentList.setLayoutManager(linearLayoutManager);

        layoutReplayBox.setVisibility(View.VISIBLE);
        // Created before loadData runs, because the request reads its since id and onNext appends
        // to it.
        topicReplayRowAdapter = new TopicReplayRowAdapter();
        topicReplayRowAdapter.setTopicAuthor(comment.getAuthor().getNickname());
        replyCommentList.setAdapter(topicReplayRowAdapter);

        loadData();

        ((TopicDetailReplayActivity) getActivity()).setCallActivityResult(new Func2<Integer, Intent, Void>() {
            @Override
            public Void call(Integer requestCode, Intent intent) {
                // Request code 1 is the one used for the reply screen in onCustomClick. Clearing
                // the adapter first means the reload starts from an empty list instead of
                // continuing after the rows already shown.
                if (requestCode == 1) {
                    topicReplayRowAdapter.cleanData();
                    loadData();
                }
                return null;
            }
        });

        return view;
    }


    private void setListtListener(final LinearLayoutManager linearLayoutManager) {

        replyCommentList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolling can start a load.
                if (dy > 0) { //向下滚动
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!pageLoadBlocked) {
                        // With 50 rows, seeing position 49 means the end has been reached. Setting
                        // the flag right away stops later scroll events from starting duplicate
                        // requests until onNext or onError decides again.
                        if (lastVisibleItem + 1 == topicReplayRowAdapter.getItemCount()) {
                            loadData();
                            pageLoadBlocked = true;
                        } else {
                            pageLoadBlocked = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * The reply button passes the comment's ids and author nickname to PublishActivity. The
     * dropdown button opens a popup built from the ids and author id, using BaseFragment's
     * fragment transaction.
     */
    public void onCustomClick(View v) {
        if (v.getId() == ResUtil.getId("imageReplay")) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PublishActivity.class);
            intent.putExtra("publishType", "replay");
            intent.putExtra("forumId", comment.getForumId());
            intent.putExtra("topicId", comment.getTopicId());
            intent.putExtra("commentId", comment.getCommentId());
            intent.putExtra("commentAuthor", comment.getAuthor().getNickname());
            // Started from the activity rather than the fragment, so the result reaches the host's
            // onActivityResult, which hands it to the callback registered in onCreateView.
            getActivity().startActivityForResult(intent, 1);
        } else if (v.getId() == ResUtil.getId("imageXiala")) {
            Bundle bundle = new Bundle();
            bundle.putLong("forumId", comment.getForumId());
            bundle.putLong("topicId", comment.getTopicId());
            bundle.putLong("commentId", comment.getCommentId());
            bundle.putString("authorId", comment.getAuthorId());
            TopticReplayPopupWindow pw = new TopticReplayPopupWindow(getActivity(), bundle);
            pw.setFragmentTransaction(getFramentTransaction());
            pw.show(getActivity());
        }
    }


}
