/*
 * Shows one tab of a topic's activity list (comments, praise, rewards or votes), chosen by the tab
 * type given to newInstance. onCreate reads the arguments back, and onCreateView builds the
 * adapter for that tab only and asks for the first page. Each load replaces the stored
 * subscription, fetches up to 20 rows on an IO thread from the adapter's since id, and handles the
 * reply on the main thread. A scroll listener requests the next page when the last row shows, and
 * pageLoadBlocked stops repeats until a full page arrives or a request fails.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.adapter.BaseRecyclerView;
import cn.peltevan.gulu.gquan.adapter.TopicCommentRowAdapter;
import cn.peltevan.gulu.gquan.adapter.TopicPraiseRowAdapter;
import cn.peltevan.gulu.gquan.adapter.TopicRewardRowAdapter;
import cn.peltevan.gulu.gquan.adapter.TopicVoteRowAdapter;
import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.model.PollVoter;
import cn.peltevan.gulu.gquan.model.TopicReward;
import cn.peltevan.gulu.gquan.model.TopicThumbup;
import cn.peltevan.gulu.gquan.module.detail.TopicDetailReplayActivity;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CommentListFragment extends BaseFragment {

    private long topicId;
    private long forumId;
    /**
     * Only the adapter for this tab is created; the other three adapter fields stay null.
     */
    private CommentWidget.tabType tabType;
    private String topicAuthor = "";
    private TopicCommentRowAdapter topticCommentRowAdapter;
    private TopicPraiseRowAdapter topicPraiseRowAdapter;
    private TopicRewardRowAdapter topicRewardRowAdapter;
    private TopicVoteRowAdapter topicVoteRowAdapter;
    RecyclerView listComment;
    /**
     * Set when a scroll starts a page request and left set after a short page, so paging stops for
     * good; only a full page or a failed request clears it.
     */
    private boolean pageLoadBlocked = false;
    private final static String TAG = "Comment List";

    private static final String ARG_PARAM_TID = "topicId";
    private static final String ARG_PARAM_FID = "forumId";
    private static final String ARG_PARAM_TYPE = "tabType";
    private static final String ARG_PARAM_AUTHOR = "author";

    /**
     * The tab travels as a string and onCreate turns it back with valueOf, so toString must give
     * the constant's name.
     */
    public static CommentListFragment newInstance(long forumId, long topicId, CommentWidget.tabType tabType, String author) {
        Log.d("tag", "-------position" + tabType.toString());
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_TID, topicId);
        args.putLong(ARG_PARAM_FID, forumId);
        args.putString(ARG_PARAM_TYPE, tabType.toString());
        args.putString(ARG_PARAM_AUTHOR, author);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults and tabType stays null, yet
        // onCreateView switches on it, so create this fragment through newInstance.
        if (getArguments() != null) {
            topicId = getArguments().getLong(ARG_PARAM_TID);
            forumId = getArguments().getLong(ARG_PARAM_FID);
            tabType = CommentWidget.tabType.valueOf(getArguments().getString(ARG_PARAM_TYPE));
            topicAuthor = getArguments().getString(ARG_PARAM_AUTHOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(ResUtil.getLayout("widget_comments_pageview"), container, false);
        listComment = (RecyclerView) view.findViewById(ResUtil.getId("listComment"));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The listener reads the adapter at scroll time, so it can be attached before the adapter
        // is set.
        setListtListener(linearLayoutManager);
        listComment.setLayoutManager(linearLayoutManager);
        switch (tabType) {
            case COMMENT:
                topticCommentRowAdapter = new TopicCommentRowAdapter();
                listComment.setAdapter(topticCommentRowAdapter);
                topticCommentRowAdapter.setActivity(getActivity());
                topticCommentRowAdapter.setFragmentTransaction(getFramentTransaction());
                // Asking to see all replies of a comment opens TopicDetailReplayActivity with the
                // comment under the comment extra.
                topticCommentRowAdapter.setShowAllReplaysFunc(new Func1<Comment, Void>() {
                    @Override
                    public Void call(Comment comment) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), TopicDetailReplayActivity.class);
                        intent.putExtra("comment", comment);
                        getActivity().startActivity(intent);
                        // A Func1 with a Void result has nothing to return but null.
                        return null;
                    }
                });
                // Each case ends with the first load for its tab, using the new adapter's since id
                // as the starting cursor.
                loadComments();
                break;
            case PRAISE:
                topicPraiseRowAdapter = new TopicPraiseRowAdapter();
                listComment.setAdapter(topicPraiseRowAdapter);
                loadPraise();
                break;
            case REWARD:
                topicRewardRowAdapter = new TopicRewardRowAdapter();
                listComment.setAdapter(topicRewardRowAdapter);
                loadReward();
                break;
            case VOTE:
                topicVoteRowAdapter = new TopicVoteRowAdapter();
                listComment.setAdapter(topicVoteRowAdapter);
                loadVote();
                break;
        }
        return view;
    }

    /**
     * Only downward scrolls can start a load. VOTE has no case in the switch below, so the vote
     * tab never asks for a second page.
     */
    private void setListtListener(final LinearLayoutManager linearLayoutManager) {

        listComment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    if (!pageLoadBlocked) {
                        // The cast needs the adapter set in onCreateView to be a BaseRecyclerView.
                        BaseRecyclerView rv = (BaseRecyclerView) listComment.getAdapter();

                        // The last row is visible. The next page is requested, and pageLoadBlocked
                        // is set so later scroll events do not send the same request again.
                        if (lastVisiblePosition + 1 == rv.getItemCount()) {
                            Log.d("-----", lastVisiblePosition + " position");
                            pageLoadBlocked = true;
                            // Example: with 20 rows, last visible position 19 gives 19 + 1 = 20
                            // and the page for this tab is requested; at position 18 nothing is
                            // sent.
                            switch (tabType) {
                                case COMMENT:
                                    loadComments();
                                    break;
                                case PRAISE:
                                    loadPraise();
                                    break;
                                case REWARD:
                                    loadReward();
                                    break;
                            }

                        } else {
                            pageLoadBlocked = false;
                        }
                    }
                }

            }
        });

    }

    /**
     * Asks for 20 comments after the adapter's since id, with the author filter and order kept in
     * CacheData plus the author and reply extras.
     */
    private void loadComments() {
        long since = topticCommentRowAdapter.getSinceId();
        String[] extras = new String[]{"author", "reply"};

        unsubscribe();
        // Any earlier subscription goes to unsubscribe before the new one is stored. subscribeOn
        // runs the request on the IO scheduler and observeOn brings the callbacks back to the main
        // thread, where they touch the views.
        subscription = Network.getInstance().getGQuanApi().getTopicComments(forumId, topicId, 20, CacheData.getAuthor(), CacheData.getCommentOrder(), since, extras)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultListModel<Comment>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString(), e);
                        Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
                        // A failure only hides the loading footer. No rows are added and isLast is
                        // left unchanged; the next scroll to the end asks for the page again.
                        topticCommentRowAdapter.SetLoadingLayout(false);
                        pageLoadBlocked = false;
                    }

                    @Override
                    public void onNext(ApiResultListModel<Comment> commentApiResultListModel) {

                        // A reply whose code is not 200 changes nothing, so pageLoadBlocked keeps
                        // its value, which is true after a scroll-started load.
                        if (commentApiResultListModel.getCode() == 200) {
                            List<Comment> result = commentApiResultListModel.getData().getItems();
                            // A null list or fewer than 20 rows marks the end: 20 rows clear the
                            // block for the next scroll, while 7 rows set isLast and keep
                            // pageLoadBlocked true, so no further page is requested.
                            topticCommentRowAdapter.setIsLast(result == null || result.size() < 20);
                            pageLoadBlocked = result == null || result.size() < 20;
                            topticCommentRowAdapter.addData(result, topicAuthor);
                            // Checked after adding, so the background reflects every row loaded so
                            // far: gniang_kong when empty, gulu_colorWrite otherwise.
                            if (topticCommentRowAdapter.isEmpty()) {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gniang_kong"));
                            } else {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gulu_colorWrite"));
                            }
                        }
                    }
                });
    }

    /**
     * Same paging as loadComments, for rewards, with no extras and no CacheData filter.
     */
    private void loadReward() {

        long since = topicRewardRowAdapter.getSinceId();

        unsubscribe();
        subscription = Network.getInstance().getGQuanApi().getTopicRewards(forumId, topicId, 20, since)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultListModel<TopicReward>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString(), e);
                        Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
                        // As with comments, the block is cleared so the next scroll to the end
                        // retries.
                        topicRewardRowAdapter.SetLoadingLayout(false);
                        pageLoadBlocked = false;
                    }

                    @Override
                    public void onNext(ApiResultListModel<TopicReward> topicRewardApiResultListModel) {
                        if (topicRewardApiResultListModel.getCode() == 200) {
                            List<TopicReward> result = topicRewardApiResultListModel.getData().getItems();
                            Log.d(TAG, "loadReward onNext: " + (result == null ? 0 : result.size()));
                            topicRewardRowAdapter.setIsLast(result == null || result.size() < 20);
                            pageLoadBlocked = result == null || result.size() < 20;
                            topicRewardRowAdapter.addData(result);
                            if (topicRewardRowAdapter.isEmpty()) {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gniang_kong"));
                            } else {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gulu_colorWrite"));
                            }
                        } else {
                            // Unlike the other tabs, a reply whose code is not 200 marks the
                            // reward list as ended; pageLoadBlocked is left as it was.
                            topicRewardRowAdapter.setIsLast(true);
                        }
                    }
                });
    }

    /**
     * Same paging as loadReward, for thumbs-up rows; a reply whose code is not 200 changes
     * nothing.
     */
    private void loadPraise() {
        long since = topicPraiseRowAdapter.getSinceId();
        unsubscribe();
        subscription = Network.getInstance().getGQuanApi().getTopicThumbups(forumId, topicId, 20, since)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultListModel<TopicThumbup>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString(), e);
                        Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
                        topicPraiseRowAdapter.SetLoadingLayout(false);
                        pageLoadBlocked = false;
                    }

                    @Override
                    public void onNext(ApiResultListModel<TopicThumbup> topicThumbupApiResultListModel) {
                        if (topicThumbupApiResultListModel.getCode() == 200) {
                            List<TopicThumbup> result = topicThumbupApiResultListModel.getData().getItems();
                            topicPraiseRowAdapter.setIsLast(result == null || result.size() < 20);
                            pageLoadBlocked = result == null || result.size() < 20;
                            topicPraiseRowAdapter.addData(result);
                            if (topicPraiseRowAdapter.isEmpty()) {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gniang_kong"));
                            } else {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gulu_colorWrite"));
                            }
                        }
                    }
                });
    }

    private void loadVote() {
        unsubscribe();
        // Called only from onCreateView: it asks for 20 voters with a fixed cursor of 1 rather
        // than the adapter's since id, and never touches pageLoadBlocked.
        subscription = Network.getInstance().getGQuanApi().getTopicVotes(forumId, topicId, 20, 1l)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultListModel<PollVoter>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.toString(), e);
                        Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
                        // The vote tab has no scroll paging, so after a failure the list stays as
                        // it is until the fragment view is built again.
                        topicVoteRowAdapter.SetLoadingLayout(false);
                    }

                    @Override
                    public void onNext(ApiResultListModel<PollVoter> topicPollVoterApiResultListModel) {
                        if (topicPollVoterApiResultListModel.getCode() == 200) {
                            List<PollVoter> result = topicPollVoterApiResultListModel.getData().getItems();
                            // isLast follows the same 20-row rule, though no later vote page is
                            // ever requested.
                            topicVoteRowAdapter.setIsLast(result == null || result.size() < 20);
                            topicVoteRowAdapter.addData(result);
                            if (topicVoteRowAdapter.isEmpty()) {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gniang_kong"));
                            } else {
                                listComment.setBackgroundResource(ResUtil.getDrawable("gulu_colorWrite"));
                            }
                        }
                    }
                });
    }
}
