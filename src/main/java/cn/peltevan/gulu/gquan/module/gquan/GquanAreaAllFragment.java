/*
 * Shows one forum tab in a RecyclerView: a list of topics, a list of recommended topics, or a list
 * of gifts. The forum id and the tab come from the fragment arguments. onCreateView picks the
 * adapter through initData, then starts the first page through loadFirstData; pull-to-refresh and
 * refreshData run the same first load again. On the default tab, stuck topics are requested first
 * and the normal feed is chained after them. Paging uses the sinceScore cursor for topics and
 * sinceId for gifts. The flags isNotFirstLoad and upFeedIsLoad are shared between the scroll
 * listener and the observers, and decide whether a page is appended or replaces the list.
 */
package cn.peltevan.gulu.gquan.module.gquan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.Enum.Order;
import cn.peltevan.gulu.gquan.Enum.YesNo;
import cn.peltevan.gulu.gquan.adapter.GiftRowAdapter;
import cn.peltevan.gulu.gquan.adapter.TopicFeedAdapter;
import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.Gift;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.module.detail.TopicDetailActivity;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GquanAreaAllFragment extends BaseFragment {

    /**
     * Bundle keys for the arguments. The tab is stored as text and read back with valueOf in
     * onCreate, so the stored text must be the enum constant's name.
     */
    private static final String ARG_PARAM = "param";
    private static final String ARG_PARAM_TYPE = "tabType";

    private final String Tag = "GquanArea";

    RecyclerView feedRecyclerView;

    private GiftRowAdapter giftRowAdapter;
    private TopicFeedAdapter feedAdapter;

    private long forumId;
    private GquanForumFragment.tabType tabType;
    /**
     * Paging cursor for topics: the score of the last item of the latest successful feed page that
     * had items. It is sent by loadMoreData, and first loads pass "0" instead.
     */
    private String sinceScore = "0";
    /**
     * Paging cursor for gifts: the giftId of the last gift received, reset to 0 on every first
     * load.
     */
    private long sinceId = 0L;
    SwipeRefreshLayout feedSwipeRefreshLayout;
    /**
     * When true, a first feed page is appended below the topics already shown instead of replacing
     * them.
     */
    private boolean upFeedIsLoad = false;
    ImageView kongliebiao;
    /**
     * Set to false once any feed page with code 200 arrives.
     */
    boolean isEmply = true;

    /**
     * Sort used by the default tab. The adapter's sort callback changes it, while BEST always asks
     * for desc.
     */
    private Order order = Order.desc;
    /**
     * Gates paging: the scroll listener only loads more while this is false. It becomes true when
     * a page request starts and stays true after a short page or a failed page, until
     * loadFirstData clears it.
     */
    private boolean isNotFirstLoad = false;


    public GquanAreaAllFragment() {
        // Required empty public constructor
    }

    /**
     * forumId is unboxed into the bundle, so it must not be null.
     */
    public static GquanAreaAllFragment newInstance(Long forumId, GquanForumFragment.tabType tabType) {
        GquanAreaAllFragment fragment = new GquanAreaAllFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM, forumId);
        // Relies on toString giving the constant name, which valueOf in onCreate expects.
        args.putString(ARG_PARAM_TYPE, tabType.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, forumId stays 0 and tabType stays null, and the switch in initData
        // would then throw a NullPointerException.
        if (getArguments() != null) {
            forumId = getArguments().getLong(ARG_PARAM);
            tabType = GquanForumFragment.tabType.valueOf(getArguments().getString(ARG_PARAM_TYPE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(Tag, "GquanAreaAllFragment onCreateView forumId: " + forumId);
        // Layout and view ids are resolved by name through ResUtil at runtime, so the names must
        // exist in the resources.
        View view = inflater.inflate(ResUtil.getLayout("fragment_gquan_area_all"), container, false);
        feedRecyclerView = (RecyclerView) view.findViewById(ResUtil.getId("feedGridUp"));
        feedSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(ResUtil.getId("feed_swipeRefreshLayout"));
        kongliebiao = (ImageView) view.findViewById(ResUtil.getId("kongliebiao"));
        // initData must run before loadFirstData, because the load callbacks write into the
        // adapters it creates.
        initData(view);
        loadFirstData();
        return view;
    }

    private void initData(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedRecyclerView.setLayoutManager(linearLayoutManager);

        // Only non-GIFT tabs get a scroll listener, so gifts never page on scroll.
        switch (tabType) {
            case GIFT:
                giftRowAdapter = new GiftRowAdapter();
                feedRecyclerView.setAdapter(giftRowAdapter);
                break;

            default:
                feedAdapter = new TopicFeedAdapter();
                // The up view is hidden on BEST and shown on every other topic tab.
                feedAdapter.setShowUpView((tabType == GquanForumFragment.tabType.BEST) ? false : true);
                feedAdapter.setActivity(getActivity());
                feedAdapter.setOnClickFunc(new Func1<Topic, Void>() {
                    @Override
                    public Void call(Topic topic) {
                        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                        intent.putExtra("topic", topic);
                        // Started through the host activity with request code 1, so the result
                        // goes to that activity rather than to this fragment.
                        getActivity().startActivityForResult(intent, 1);
                        return null;
                    }
                });
                feedAdapter.setOrder(order);
                // On a sort change the list is cleared and reloaded from cursor "0" with recommend
                // all, which skips the stuck-topics request.
                feedAdapter.setOnRefresh4Order(new Func1<Order, Void>() {
                    @Override
                    public Void call(Order order) {
                        GquanAreaAllFragment.this.order = order;
                        feedAdapter.cleanData();
                        getGquanAreaFeed(forumId, "", YesNo.no, 20, GquanAreaAllFragment.this.order, YesNo.all, "0");
                        return null;
                    }
                });
                feedRecyclerView.setAdapter(feedAdapter);
                setRecyclerViewOnScrollListener(linearLayoutManager);
                break;
        }

        // Pull-to-refresh repeats the whole first load for the current tab.
        feedSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstData();
            }
        });

    }

    private void setRecyclerViewOnScrollListener(final LinearLayoutManager linearLayoutManager) {
        //滑动到底部
        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger a page load.
                if (dy > 0) {//dy > 0 向下划，<0 向上划
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    //滑动到底部加载下一页
                    if (!isNotFirstLoad) {//未到达最后一页
                        // For example, with 20 items the last position is 19, and 19 + 1 == 20
                        // starts loading the next page.
                        if ((lastVisiblePosition + 1) == feedAdapter.getItemCount()) {//当前第position个item可见
                            Log.d("-----", lastVisiblePosition + " position");
                            // Set before the request, so further scroll events while it runs
                            // cannot start a second load.
                            isNotFirstLoad = true;
                            loadMoreData(sinceScore);
                        } else {//还在滑动
                            isNotFirstLoad = false;
                        }
                    }
                }
            }
        });
    }

    //  切换到该页或刷新调用此方法，加载该页第一页
    private void loadFirstData() {
        // Re-enables paging, which a short or failed page may have stopped.
        isNotFirstLoad = false;
        unsubscribe();
        switch (tabType) {
            case GIFT:
                // The first page is asked for from no cursor, into a list of its own.
                sinceId = 0L;
                // getGifts only appends, so a fresh adapter is what drops the gifts from the
                // earlier load.
                giftRowAdapter = new GiftRowAdapter();
                feedRecyclerView.setAdapter(giftRowAdapter);
                getGifts(forumId);
                break;
            case BEST:
                Log.d("test", "loadFirstData:BEST ");
                // BEST asks for recommended topics only, sorted desc, from cursor "0". The page
                // replaces the list unless upFeedIsLoad is true.
                getGquanAreaFeed(forumId, "", YesNo.no, 20, Order.desc, YesNo.yes, "0");
                break;
            default:
                Log.d("test", "loadFirstData:default ");
                // The default tab asks for stuck topics first; their callback then loads the
                // normal feed.
                getGquanAreaUpData(forumId, "", YesNo.no, 20, order, YesNo.no, "0", YesNo.yes);
                break;
        }
    }

    // 滑动到底部，且允许加载调用此方法，加载该页更多数据
    private void loadMoreData(String pageNo) {
        //处理传入pageNo有误
        unsubscribe();
        // A missing cursor restarts from "0".
        if (pageNo == null || pageNo.equals("")) {
            pageNo = "0";
        }

        switch (tabType) {

            // Gifts have no further pages here.
            case GIFT:
                break;
            case BEST:
                getGquanAreaFeed(forumId, "", YesNo.no, 20, Order.desc, YesNo.yes, pageNo);
                break;
            default:
                Log.d("test", "loadMoreData:default ");
                // Next pages of the default tab use recommend all, so stuck topics are not
                // requested again.
                getGquanAreaFeed(forumId, "", YesNo.no, 20, order, YesNo.all, pageNo);
                break;
        }
    }

    // 获取置顶帖子 （未翻页 no auto loading）
    private void getGquanAreaUpData(long forumId, String authorId, YesNo followed, int limit, Order order, YesNo recommend, String sinceScore, YesNo stuck) {
        // cache() lets a resubscribe reuse the response. The network call runs on the io scheduler
        // and the callbacks run on the main thread, where the adapters may be touched.
        subscription = Network.getInstance().getGQuanApi().getTopicsByForumId(forumId, authorId, followed, limit, order, recommend, sinceScore, stuck).cache()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultListModel<Topic>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(Tag, e.toString(), e);
                        Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
                        // The normal feed still loads when stuck topics fail. No stuck topics were
                        // loaded this time, so that feed replaces the list.
                        upFeedIsLoad = false;
                        // Same feed request as on success, but with upFeedIsLoad false, so its
                        // first page replaces the list.
                        getGquanAreaFeed(forumId, "", YesNo.no, 20, order, YesNo.all, "0");
                    }

                    @Override
                    public void onNext(ApiResultListModel<Topic> topics) {
                        // On success the stuck topics replace the list, and upFeedIsLoad is set so
                        // the feed's first page is appended below them.
                        if (topics.getCode() == 200) {
                            List<Topic> result = topics.getData().getItems();
                            // 向adapter添加数据
                            feedAdapter.refreshData(result);
                            upFeedIsLoad = true;
                            // getGquanAreaFeed calls unsubscribe before it stores its own
                            // subscription.
                            getGquanAreaFeed(forumId, "", YesNo.no, 20, order, YesNo.all, "0");
                        } else {
                            // Another code is a failure too: the feed still loads, replacing the list.
                            upFeedIsLoad = false;
                            getGquanAreaFeed(forumId, "", YesNo.no, 20, order, YesNo.all, "0");
                        }
                    }
                });
    }

    // 获取所有帖(常用)
    private void getGquanAreaFeed(long forumId, String authorId, YesNo followed, int limit, Order order, YesNo recommend, String sinceScore) {
        Observer<ApiResultListModel<Topic>> observerFeed = new Observer<ApiResultListModel<Topic>>() {
            @Override
            public void onCompleted() {
                // The spinner is stopped on completion, on each page and on error, so every
                // outcome hides it.
                feedSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                feedAdapter.notifyDataSetChanged();
                // After a failed page the adapter is marked as last, and isNotFirstLoad keeps its
                // value.
                feedAdapter.setIsLast(true);
                feedSwipeRefreshLayout.setRefreshing(false);
                Log.e(Tag, e.toString(), e);
                Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onNext(ApiResultListModel<Topic> topics) {
                // Any response code stops the spinner, but only code 200 changes the list or the
                // cursor.
                feedSwipeRefreshLayout.setRefreshing(false);
                if (topics.getCode() == 200) {
                    Log.d("---test---", "onNext: topics " + topics.getData().getItems().size());
                    List<Topic> result = topics.getData().getItems();
                    // 向adapter添加数据
                    if (isNotFirstLoad) {
                        feedAdapter.addData(result);
                        // A page shorter than the limit of 20 ends paging: 12 items set the flag
                        // to true, while 20 items clear it so the next scroll to the bottom loads
                        // again.
                        isNotFirstLoad = (result == null || result.size() < 20);
                    } else if (upFeedIsLoad) {
                        // The first feed page after the stuck topics loaded is appended under
                        // them.
                        feedAdapter.addData(result);
                    } else {
                        // Replaces the list; the first BEST page and a default page after failed
                        // stuck topics take this branch.
                        feedAdapter.refreshData(result);
                    }
                    isEmply = false;
                    // An empty page leaves the cursor unchanged.
                    if (topics != null && topics.getData().getItems().size() > 0) {
                        GquanAreaAllFragment.this.sinceScore = topics.getData().getItems().get(topics.getData().getItems().size() - 1).getScore();
                    }
                }
            }
        };
        unsubscribe();
        // Three request shapes: all uses the call without a recommend argument, with stuck no. yes
        // passes recommend yes with stuck null. Any other value passes recommend as given with
        // stuck no.
        if (recommend == YesNo.all) {
            subscription =
                    Network.getInstance().getGQuanApi().getTopicsByForumId(forumId, authorId, followed, limit, order, sinceScore, YesNo.no).cache()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observerFeed);
        } else if (recommend == YesNo.yes) {
            subscription = Network.getInstance().getGQuanApi().getTopicsByForumId(forumId, authorId, followed, limit, order, recommend, sinceScore, null).cache()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observerFeed);
        } else {
            subscription = Network.getInstance().getGQuanApi().getTopicsByForumId(forumId, authorId, followed, limit, order, recommend, sinceScore, YesNo.no).cache()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observerFeed);
        }
    }

    // 获取礼物帖子(gift)
    private void getGifts(long forumId) {
        // Asks for up to 20 gifts after the sinceId cursor.
        subscription = Network.getInstance().getGQuanApi().getGifts(forumId, 20, sinceId).cache()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultListModel<Gift>>() {
                    @Override
                    public void onCompleted() {
                        feedSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        feedSwipeRefreshLayout.setRefreshing(false);
                        Log.e(Tag, e.toString(), e);
                        Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ApiResultListModel<Gift> gifts) {
                        feedSwipeRefreshLayout.setRefreshing(false);
                        if (gifts.getCode() == 200) {
                            List<Gift> result = gifts.getData().getItems();
                            // An empty page shows a last-page toast and returns before the cursor
                            // is touched.
                            if (result == null || result.size() == 0) {
                                Toast.makeText(getActivity(), ResUtil.getString("list_count_last"), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                giftRowAdapter.addData(result);
                            }

                            // The cursor moves to the giftId of the last gift received.
                            if (gifts != null && gifts.getData().getItems().size() > 0)
                                GquanAreaAllFragment.this.sinceId = gifts.getData().getItems().get(gifts.getData().getItems().size() - 1).getGiftId();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // 切换或刷新主題贴使用
    public void refreshData() {
        // A null view means onCreateView has not run yet, so nothing is done. Otherwise the list
        // scrolls to the top and shows the spinner before the first load restarts.
        if (feedRecyclerView != null) {
            feedRecyclerView.scrollToPosition(0);
            feedSwipeRefreshLayout.setRefreshing(true);
            loadFirstData();
            Log.d(Tag, "refreshData");
        }
    }

    /**
     * up decides whether the first page appends below the topics already shown or replaces the
     * list, on a tab without stuck topics; the all tab decides by whether its stuck topics load.
     */
    public void refreshData(boolean up) {
        // The default tab overwrites this value once its stuck-topics request answers. GIFT never
        // reads it.
        upFeedIsLoad = up;
        refreshData();
    }
}
