/*
 * Turns a list of Topic objects into RecyclerView rows: pinned rows, ordinary feed rows, and one
 * footer that always sits after the last topic. The list in data is the shared state. addData,
 * refreshData, cleanData and removeData change it and notify the view; getItemCount and
 * getItemViewType map positions onto it; onBindViewHolder fills each row from it. isLast is set
 * from the size of each incoming page and decides whether the footer shows a progress bar or an
 * end-of-list text. setActivity should be called before rows bind, because the multimedia block
 * and the row popup both receive that activity.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.Enum.Order;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.network.impl.UserOperationImpl;
import cn.peltevan.gulu.gquan.popup.TopticOperatePopupWindow;
import cn.peltevan.gulu.gquan.util.AtUtil;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;
import cn.peltevan.gulu.gquan.util.VerticalImageSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Topic 列表 Recycler 适配器．
 */
public class TopicFeedAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType only ever returns UPVIEW, FEEDVIEW or FOOTER; UPVIEW rows use the pinned
     * layout and FEEDVIEW rows the full feed layout.
     */
    private static final int UPVIEW = 100;
    private static final int FEEDVIEW = 101;
    private static final int IMAGESITEM = 103;

    protected static final int HEADER = 99;
    protected static final int FOOTER = 102;
    protected boolean loadingLayout = true;
    private Activity activity;
    /**
     * Set by addData and refreshData when a page holds fewer than 20 topics, and read when the
     * footer binds.
     */
    private boolean isLast;
    /**
     * Called by the row click handlers of both holder types with the topic bound at click time;
     * while null, clicks do nothing.
     */
    private Func1<Topic, Void> onClickFunc = null;
    private Func1<Order, Void> onRefresh4Order;
    /**
     * Passed to the row popup as a string under the "order" key; starts as desc.
     */
    private Order orderEnum = Order.desc;
    private boolean showUpView = true;//置顶是否显示

    public void setOnClickFunc(Func1<Topic,Void> callback){
        this.onClickFunc =callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOrder(Order orderEnum){
        this.orderEnum = orderEnum;
    }

    public void setOnRefresh4Order(Func1<Order, Void> callback){
        onRefresh4Order = callback;
    }

    /**
     * getItemViewType reads this on every call, so when it is false, stuck topics get the ordinary
     * feed layout. Rows already on screen only switch layout after the adapter is notified.
     */
    public void setShowUpView(boolean showUpView) {
        this.showUpView = showUpView;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if(viewType == UPVIEW){
            view = LayoutInflater.from(parent.getContext()).inflate(
                    ResUtil.getLayout("widget_topic_up_row"),parent,false);
            holder = new UpViewHolder(view);
        }else if(viewType ==FOOTER){
            view = LayoutInflater.from(parent.getContext()).inflate(
                    ResUtil.getLayout("listview_footer"),parent,false);
            holder = new FooterViewHolder(view);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(
                    ResUtil.getLayout("widget_topics_row"), parent, false);
            holder = new FeedViewHolder(view);
        }

        return holder;
    }
    /**
     * Backing list of topics. It stays null until the first addData or refreshData, and it can be
     * the very list object the caller passed in.
     */
    List<Topic> data;
    public boolean isEmpty(){
        return data==null || data.size()==0;
    }
    /**
     * 绑定视图
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            if(holder instanceof  FooterViewHolder){
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                if (isLast) {
                    footerHolder.load_progress.setVisibility(View.GONE);
                    footerHolder.load_text.setText(ResUtil.getString("text_nothing"));
                } else {
                    footerHolder.load_progress.setVisibility(View.VISIBLE);
                    footerHolder.load_text.setText(ResUtil.getString("text_loading"));
                }
                return;
            }else if(holder instanceof  UpViewHolder){
                try {
                    Topic model = data.get(position);
                    UpViewHolder upHolder = (UpViewHolder) holder;
                    upHolder.upTitle.setText(model.getTitle());
                    upHolder.setTopic(model);
                }catch (Exception e){
                    Log.e("daily", e.toString(), e);
                }
                return;
            }


            // Feed positions map straight onto data indexes, because the footer is the only extra
            // row and it comes last.
            final Topic model = data.get(position);

            final FeedViewHolder feedHolder = (FeedViewHolder) holder;
            final View itemView = feedHolder.itemView;

            new UserHeader(itemView, model.getAuthor(), model.getCreatedAt());

            //清除上次高亮
            feedHolder.topicTitle.setText("");
            //推荐帖子
            if(model.getRecommend()== Topic.RecommendEnum.yes) {
                // 建立ImageSpan
                VerticalImageSpan imgSpan = new VerticalImageSpan(itemView.getContext(), ResUtil.getDrawable("icon_best"));
                // 设置span文本的内容
                SpannableString spanString = new SpannableString("icon");
                // 将imgSpan放入spanString
                spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 将spanString添加进textView中并显示
                feedHolder.topicTitle.append(spanString);
                //添加空格
                feedHolder.topicTitle.append(" ");
            }

            //添加投票标识
            if (model.getPollId()!=null && model.getPollId()>0){
                // The poll flag text is coloured green over its whole length, then followed by a
                // space before the title.
                String strPollFlag =  Utils.getResource().getString(ResUtil.getString("vote_poll_flag"));
                ForegroundColorSpan foregroundColorSpanGreen = new ForegroundColorSpan(Utils.getResource().getColor(ResUtil.getColor("gulu_green")));
                SpannableStringBuilder ssbAll = new SpannableStringBuilder(strPollFlag);
                //将投票标识设置为绿色
                ssbAll.setSpan(foregroundColorSpanGreen, 0, strPollFlag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedHolder.topicTitle.append(ssbAll);
                feedHolder.topicTitle.append(" ");
            }

            // The title is appended after any badges. A recommended poll topic therefore reads:
            // badge image, space, green flag, space, title.
            feedHolder.topicTitle.append(model.getTitle());
            feedHolder.topticContent.setText(AtUtil.toAtString(model.getTextContent()));

            TopicFeedMultimedia.create(feedHolder.itemView,model,activity);

            //投票选项数及截止信息
            if (model.getPollId()!=null && model.getPollId()>0){
                feedHolder.lyPollDateInfo.setVisibility(View.VISIBLE);
                // Builds the option summary. With 3 options the text is the "all" string, then 3,
                // then the "sigle" and "poll_option" strings. The time-limit text follows in
                // full-width parentheses.
                int options = model.getPoll().getOptions().size();
                Date limitDate = model.getPoll().getExpireAt();
                String strPollLimit = "";
                String optionsInfo =
                        feedHolder.itemView.getResources().getString(ResUtil.getString("all"))
                                + options
                                +feedHolder.itemView.getResources().getString(ResUtil.getString("sigle"))
                                +feedHolder.itemView.getResources().getString(ResUtil.getString("poll_option"));
                String limitInfo = backDateLimitInfo(feedHolder.itemView.getContext(), limitDate);
                // If the limit text is empty, the whole label stays empty and the option count is
                // not shown either.
                if(!TextUtils.isEmpty(limitInfo)){
                    strPollLimit = optionsInfo +"（"+ limitInfo+"）";
                }
                feedHolder.tvPollDateInfo.setText(strPollLimit);
            }else{
                feedHolder.lyPollDateInfo.setVisibility(View.GONE);
            }

            feedHolder.gameBa.setText(model.getForum().getName());
            // A zero count shows a label string in place of a number; counts above zero go through
            // Utils.getShortNumber.
            if(model.getReadCount()>0){
                feedHolder.browse.setText(Utils.getShortNumber(model.getReadCount()));
            }else {
                feedHolder.browse.setText(ResUtil.getString("text_read"));
            }
            if(model.getCommentCount()>0){
                feedHolder.talk.setText(Utils.getShortNumber(model.getCommentCount()));
            }else {
                feedHolder.talk.setText(ResUtil.getString("text_comment"));
            }
            //有投票时以投票数代替点赞
            if (model.getPollId()!=null && model.getPollId()>0 && model.getPoll()!=null){
                if(model.getPoll().getVoters()>0){
                    feedHolder.poll.setText(Utils.getShortNumber(model.getPoll().getVoters()));
                }else {
                    feedHolder.poll.setText(ResUtil.getString("text_vote"));
                }
                feedHolder.poll.setVisibility(View.VISIBLE);
                feedHolder.pollImage.setVisibility(View.VISIBLE);
                feedHolder.zanImage.setVisibility(View.GONE);
                feedHolder.zan.setVisibility(View.GONE);
            } else {
                if (model.getThumbupCount() > 0) {
                    feedHolder.zan.setText(Utils.getShortNumber(model.getThumbupCount()));
                } else {
                    feedHolder.zan.setText(ResUtil.getString("text_praise"));
                }
                if (model.getThumbupped() == Topic.ThumbuppedEnum.yes) {
                    feedHolder.zanImage.setImageResource(ResUtil.getDrawable("icon_good_click"));
                } else {
                    feedHolder.zanImage.setImageResource(ResUtil.getDrawable("icon_good"));
                }
                feedHolder.poll.setVisibility(View.GONE);
                feedHolder.pollImage.setVisibility(View.GONE);
                feedHolder.zanImage.setVisibility(View.VISIBLE);
                feedHolder.zan.setVisibility(View.VISIBLE);
            }
            // Stored last so that the row click and the popup handlers act on this topic.
            feedHolder.setTopic(model);
        }catch (Exception ex){
            Log.e("feed adapter","onBindViewHolder: " + ex.getMessage(),ex);
        }
    }

    /**
     * 添加数据
     * @param data
     */
    public void addData(List<Topic> data){
        if(data!=null && data.size()>0) {
            if (this.data==null){
                this.data = data;
            }else {
                this.data.addAll(data);
            }
            notifyDataSetChanged();
        }
        isLast = data == null || data.size() < 20;
    }

    /**
     * 刷新数据
     * @param data
     */
    public void refreshData(List<Topic> data){
        this.data = data;
        notifyDataSetChanged();
        isLast = data == null || data.size() < 20;
    }

    /**
     * Empties the list in place, so any caller holding the same list object sees it emptied as
     * well.
     */
    public void cleanData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * indexOf finds the topic using equals. After the removal, every row from that position to the
     * end is rebound so their positions stay right. Example: with 5 topics, removing index 2
     * leaves a count of 5 (4 topics plus the footer), so positions 2 to 4 are rebound.
     */
    public void removeData(Topic topic){
        int p = data.indexOf(topic);
        if(p>=0){
            data.remove(p);
            notifyItemRemoved(p);
            notifyItemRangeChanged(p,getItemCount() - p);
        }


    }

    /**
     * 刷新单个话题
     * @param toptic
     */
    public void refreshData(Topic toptic){
        // Matches by topicId, replaces that list entry and notifies its row. If no id matches, i
        // ends at data.size(), which is the footer position.
        int i = 0;
        for(Topic t : data){
            if(t.getTopicId()==toptic.getTopicId()) break;
            i++;
        }
        if (i < data.size()) data.set(i, toptic);
        notifyItemChanged(i);
    }

    @Override
    public int getItemCount() {
        // Always one more than the number of topics, to make room for the footer; 3 topics give 4
        // rows.
        return data==null?1:data.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, so data is never read for it.
        if(position+1==getItemCount()) return FOOTER;
        Topic topic = data.get(position);
        return  (showUpView && topic.getStuck()== Topic.StuckEnum.yes)? UPVIEW: FEEDVIEW;
    }

    /**
     * Turns a deadline into a vote-status string. The code treats lTime[0] as days, lTime[1] as
     * hours and lTime[2] as minutes. A negative day count means the vote has ended. Zero days
     * falls back to hours, or to minutes when there are no whole hours left. Example: 0 days and 5
     * hours gives the vote_finish_limit text, then 5, then the vote_hour text.
     */
    public static String backDateLimitInfo(Context context, Date lDate) {
        long[] lTime =  TimeUtil.getDateLimitInfo(lDate);
        String info = "";
        if (lTime[0] < 0) { //投票已结束
            info = context.getResources().getString(ResUtil.getString("vote_finish"));
        } else if (lTime[0] == 0) { //不足一天
            if (lTime[1] > 0) { //hour
                info = context.getResources().getString(ResUtil.getString("vote_finish_limit"))
                        + lTime[1] + context.getResources().getString(ResUtil.getString("vote_hour"));
            } else {
                info = context.getResources().getString(ResUtil.getString("vote_finish_limit"))
                        + lTime[2] + context.getResources().getString(ResUtil.getString("vote_minute"));
            }
        } else { //day
            info = context.getResources().getString(ResUtil.getString("vote_finish_limit"))
                    + lTime[0] + context.getResources().getString(ResUtil.getString("vote_day"));
        }
        return info;
    }

    /**
     * Footer row; onBindViewHolder switches it between the loading state and the end-of-list state
     * using isLast.
     */
    protected static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar load_progress;
        TextView load_text;

        public FooterViewHolder(View itemView) {
            super(itemView);
            load_progress = (ProgressBar) itemView.findViewById(ResUtil.getId("load_progress"));
            load_text = (TextView) itemView.findViewById(ResUtil.getId("load_text"));
        }
    }

    /**
     * Full feed row. It keeps the bound topic so its click handlers act on whatever topic is bound
     * at the moment of the click, not at the moment the holder was created.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {

        TextView gameBa,topticContent,topicTitle, talk,
                browse,zan,poll,tvPollDateInfo;
        LinearLayout lyPollDateInfo;
        RelativeLayout topicLayout;
        ImageView xiala,zanImage,pollImage;
        private Topic topic;
        private boolean onlySee;

        /**
         * Synchronized together with setTopic, so a read never sees a half-made assignment of the
         * topic reference.
         */
        public synchronized long getTopicId() {
            return topic.getTopicId();
        }

        public synchronized void setTopic(Topic topic) {
            this.topic = topic;
        }

        public FeedViewHolder(View itemView) {
            super(itemView);
            topicTitle = (TextView) itemView.findViewById(ResUtil.getId("topic_title"));
            topticContent = (TextView) itemView.findViewById(ResUtil.getId("toptic_content"));

            tvPollDateInfo = (TextView) itemView.findViewById(ResUtil.getId("tv_poll_date_info"));
            lyPollDateInfo = (LinearLayout) itemView.findViewById(ResUtil.getId("ly_poll_date_info"));

            gameBa = (TextView) itemView.findViewById(ResUtil.getId("game_ba"));
            browse = (TextView) itemView.findViewById(ResUtil.getId("browse"));
            talk = (TextView) itemView.findViewById(ResUtil.getId("talk"));
            zan = (TextView) itemView.findViewById(ResUtil.getId("zan"));
            topicLayout = (RelativeLayout)itemView.findViewById(ResUtil.getId("topicLayout"));
            xiala = (ImageView)itemView.findViewById(ResUtil.getId("xiala"));
            zanImage = (ImageView)itemView.findViewById(ResUtil.getId("zanImage"));
            pollImage = (ImageView)itemView.findViewById(ResUtil.getId("pollImage"));
            poll = (TextView) itemView.findViewById(ResUtil.getId("poll"));
            // Reads topic when the click happens, so a reused holder reports its current topic.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickFunc != null) {
                        onClickFunc.call(topic);
                    }
                }
            });

            xiala.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Collects the topic's ids, author, order and its recommend and stuck flags,
                    // so the popup can show the right options.
                    final Bundle args = new Bundle();
                    args.putLong("topicId",topic.getTopicId());
                    args.putLong("forumId",topic.getForumId());
                    args.putString("authorId", topic.getAuthorId());
                    args.putString("order",orderEnum.toString());
                    args.putBoolean("showAll", onlySee);
                    args.putBoolean("recommend", topic.getRecommend()== Topic.RecommendEnum.yes);
                    args.putBoolean("stuck", topic.getStuck()== Topic.StuckEnum.yes);
                    //设置hideButtons，需要隐藏仅看该作者和排序选项
                    List<TopticOperatePopupWindow.buttonName> hideButtons = new ArrayList<>();
                    hideButtons.add(TopticOperatePopupWindow.buttonName.see);
                    hideButtons.add(TopticOperatePopupWindow.buttonName.order);
                    // The list is an ArrayList, which is Serializable, so the cast succeeds.
                    args.putSerializable("hideButtons", (Serializable) hideButtons);

                    // The popup is built and shown with the adapter's activity, so setActivity
                    // must have been called first.
                    final TopticOperatePopupWindow pw = new TopticOperatePopupWindow(activity,args);
                    pw.show(activity);
                    pw.setDeleteCallback(new Func0() {
                        @Override
                        public Object call() {
                            // Deletes the topic on the server. On success the row is removed
                            // through removeData; on failure the server message is shown as a
                            // toast.
                            UserOperationImpl userOperation = new UserOperationImpl();
                            userOperation.deleteTopic(topic.getForumId(), topic.getTopicId(), new Func2<Boolean, String, Void>() {
                                @Override
                                public Void call(Boolean isOk, String msg) {
                                    // The popup is dismissed whether the delete worked or not.
                                    pw.dismiss();
                                    if(isOk) {
                                        removeData(topic);
                                    }else{
                                        ToastUtils.show(activity, msg);
                                    }
                                    return null;
                                }
                            });
                            return null;
                        }
                    });
                    // Swaps the holder's topic and its list entry for the returned data, then
                    // notifies the row whose topicId matches.
                    pw.setRefreshCallback(new Func1<ApiResultModel<Topic>, Void>() {
                        @Override
                        public Void call(ApiResultModel<Topic> topicApiResultModel) {
                            topic = topicApiResultModel.getData();
                            refreshData(topic);
                            return null;
                        }
                    });
                }
            });
        }

    }

    /**
     * Pinned row that shows only a title. Only the title view responds to clicks, and it passes
     * the bound topic to onClickFunc.
     */
    class UpViewHolder extends RecyclerView.ViewHolder {
        TextView upTitle;
        private Topic topic;


        public synchronized long getTopicId() {
            return topic.getTopicId();
        }

        public synchronized void setTopic(Topic topic) {
            this.topic = topic;
        }

        public UpViewHolder(View itemView) {
            super(itemView);

            this.upTitle = (TextView) itemView.findViewById(ResUtil.getId("up_title"));
            upTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClickFunc != null) {
                        onClickFunc.call(topic);
                    }
                }
            });

        }
    }



}
