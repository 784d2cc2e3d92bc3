/*
 * Shows a topic's comments as list rows, each with text, an optional audio player, an image grid,
 * a floor label, an author header and up to two inline replies. addData records the topic author
 * and appends the batch. onBindViewHolder fills a CommentViewHolder and stores the row's comment,
 * full reply list and reply count on it. The holder's click listener reads those values to expand
 * replies, open the operations popup (whose delete ends in removeData), or start a reply in
 * PublishActivity. setActivity must be called before rows are bound, because audio sizing, the
 * image viewer, the popup and the reply screen all use that activity.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.module.widget.AudioPlayerWidget;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.network.impl.UserOperationImpl;
import cn.peltevan.gulu.gquan.popup.TopticOperatePopupWindow;
import cn.peltevan.gulu.gquan.util.AtUtil;
import cn.peltevan.gulu.gquan.util.ImageShowUtil;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class TopicCommentRowAdapter extends BaseRecyclerView<Comment>{

    /**
     * Only view type 0 is inflated as a comment row here; every other type is created by the base
     * class.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private FragmentTransaction fragmentTransaction;
    /**
     * Host activity used for display width, the image viewer, the popup window and launching the
     * reply screen.
     */
    private Activity activity;

    /**
     * Passed to every reply adapter created while binding; each addData call replaces it, so rows
     * bound later all use the latest value.
     */
    private String topicAuthor;

    /**
     * Called with the row's comment on the second tap of the more-replies text; while it is null
     * that tap does nothing.
     */
    private Func1<Comment, Void> showAllReplaysFunc = null;

    public void setShowAllReplaysFunc(Func1<Comment, Void> showAllReplaysFunc) {
        this.showAllReplaysFunc = showAllReplaysFunc;
    }

    public void setFragmentTransaction(FragmentTransaction fragmentTransaction) {
        this.fragmentTransaction = fragmentTransaction;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addData(List<Comment> newData, String topicAuthor) {
        this.topicAuthor = topicAuthor;
        super.addData(newData);
    }

    /**
     * Uses equals to find the comment, so it must be in the list. Rows after it shift up, so they
     * are rebound to refresh their position-based floor labels. With 10 comments, removing index 3
     * leaves 9 and rebinds indices 3 to 8, which is 6 rows.
     */
    public void removeData(Comment comment){
        int p = data.indexOf(comment);
        data.remove(p);
        notifyItemRemoved(p);
        notifyItemRangeChanged(p,data.size() - p);
    }

    /**
     * Returns the commentId of the last loaded comment, or 0 when nothing is loaded yet.
     */
    public long getSinceId() {
        if(this.data == null || this.data.size() == 0) return 0;
        return (this.data.get(this.data.size() - 1)).getCommentId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_comments_row"), parent,
                    false);
            holder = new CommentViewHolder(view);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binds first; comment-specific fields are then filled on top only when the
        // holder is a comment row.
        super.onBindViewHolder(holder, position);

        boolean isCommentHolder = holder instanceof CommentViewHolder;
        // Any exception while binding is logged, and the row is left partly filled instead of
        // failing the whole list.
        try {
            if (isCommentHolder) {
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                // Comment rows read the data list directly at the adapter position.
                Comment comment = this.data.get(position);
                commentViewHolder.setComment(comment);
                String content = AtUtil.toAtString(comment.getTextContent());
                commentViewHolder.textCommentContent.setText(content);

                // A recycled holder may still hold the previous comment's audio widget, so the
                // container is emptied and gets at most one new player.
                commentViewHolder.layoutCommentMediaView.removeAllViews();

                Media mediaAudio = comment.getAudio();
                if(mediaAudio != null && mediaAudio.getUrl() != null && !mediaAudio.getUrl().isEmpty()){
                    // The audio length is the second entry of the media size list, so audio media
                    // needs at least two size entries.
                    double audioLength = mediaAudio.getSize().get(1);
                    AudioPlayerWidget audioPlayerWidget = AudioPlayerWidget.builder(holder.itemView.getContext())
                            .bind(mediaAudio.getUrl(), audioLength, Utils.getVisibleDisplayFrameWidth(activity));
                    commentViewHolder.layoutCommentMediaView.addView(audioPlayerWidget.getView());
                }

                if(comment.getImages() != null && comment.getImages().size() > 0){
                    commentViewHolder.setImages(comment.getImages());
                }else{
                    // A recycled holder drops the images of the comment it showed before.
                    commentViewHolder.commentImageList.setAdapter(null);
                }

                Resources res = Utils.getResource();
                // The "{0}" placeholder becomes position + 2, so the first comment, at position 0,
                // is labelled floor 2.
                String floor = res.getString(ResUtil.getString("text_di_n_lou")).replace("{0}", (position + 2) + "");

                String u_info = floor + " " + TimeUtil.getSmartDate(comment.getCreatedAt().getTime());

                // The reply total is kept on the holder for the click handler, which uses it after
                // the inline replies are expanded.
                commentViewHolder.setReplayTotal(comment.getReplyCount());

                // The header is built against the row view and not kept; constructing it is enough
                // to fill the author area.
                UserHeader userHeader = new UserHeader(holder.itemView, comment.getAuthor(), u_info);

                // The text shows the replies beyond the two inline ones. For example, 7 replies
                // give "{0}" = 5.
                if(comment.getReplyCount() > 2) {
                    commentViewHolder.textMoreReComment.setVisibility(View.VISIBLE);
                    String more_text = res.getString(ResUtil.getString("text_more_n_comment")).replace("{0}", (comment.getReplyCount() - 2) + "");
                    commentViewHolder.textMoreReComment.setText(more_text);

                }else{
                    commentViewHolder.textMoreReComment.setVisibility(View.GONE);
                }

                // A new reply adapter is created on every bind. It shows at most the first two
                // replies, and the full list is stored on the holder for later expansion.
                if(comment.getReplies() != null && comment.getReplies().size() > 0){
                    commentViewHolder.layoutReplayBox.setVisibility(View.VISIBLE);
                    TopicReplayRowAdapter topicReplayRowAdapter = new TopicReplayRowAdapter();
                    topicReplayRowAdapter.setTopicAuthor(this.topicAuthor);
                    if(comment.getReplies().size() > 2){
                        topicReplayRowAdapter.setData(comment.getReplies().subList(0, 2));
                    }else{
                        topicReplayRowAdapter.setData(comment.getReplies());
                    }

                    commentViewHolder.replyCommentList.setAdapter(topicReplayRowAdapter);
                    commentViewHolder.setData(comment.getReplies());
                }else{
                    commentViewHolder.layoutReplayBox.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Comment Row", e.toString(),e);
        }
    }

    /**
     * Keeps the row's views together with the bound comment, its full reply list and its reply
     * count, which the shared click listener reads.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView post_date;
        TextView textCommentContent;
        RecyclerView replyCommentList;
        TextView textMoreReComment;
        ImageView imageReplay;
        ImageView imageXiala;
        LinearLayout layoutReplayBox;
        LinearLayout layoutCommentMediaView;
        private Comment mComment;
        RecyclerView commentImageList;
        TopicFeedImagesAdapter topicFeedImagesAdapter;
        List<Comment> data = null;
        List<Media> images = null;
        int replayTotal;

        public CommentViewHolder(View itemView) {
            super(itemView);
            initView(itemView);

            // Vertical scrolling is turned off for the nested reply list, so the outer comment
            // list handles vertical scrolling.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext()){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            replyCommentList.setLayoutManager(linearLayoutManager);

        }

        public void setData(List<Comment> data){
            this.data = data;
        }

        /**
         * Builds a new grid for each bind, with one column per image up to three. For example, 2
         * images give 2 columns and 5 images give 3. Tapping an image opens the viewer through the
         * activity with the whole list and the tapped position.
         */
        public void setImages(List<Media> images){
            this.images = images;
            topicFeedImagesAdapter = new TopicFeedImagesAdapter();

            commentImageList.setLayoutManager(new StaggeredGridLayoutManager(images.size() <= 3 ?
                    images.size() : 3, StaggeredGridLayoutManager.VERTICAL));
            commentImageList.setAdapter(topicFeedImagesAdapter);

            topicFeedImagesAdapter.setData(images);
            topicFeedImagesAdapter.setOnCallback(new Func2<List<Media>, String, Void>() {
                @Override
                public Void call(List<Media> medias, String position) {
                    ImageShowUtil.showImages(activity,medias,position);
                    return null;
                }
            });
        }

        public void setReplayTotal(int total){
            replayTotal = total;
        }

        public void setComment(Comment comment){
            mComment = comment;
        }

        /**
         * View ids are looked up by name through ResUtil. All four clickable views share the
         * single listener below.
         */
        private void initView(View view ) {
            post_date = (TextView) view.findViewById(ResUtil.getId("post_date"));
            textCommentContent = (TextView) view.findViewById(ResUtil.getId("textCommentContent"));
            replyCommentList = (RecyclerView) view.findViewById(ResUtil.getId("replyCommentList"));
            textMoreReComment = (TextView) view.findViewById(ResUtil.getId("textMoreReComment"));
            imageReplay = (ImageView) view.findViewById(ResUtil.getId("imageReplay"));
            imageXiala = (ImageView) view.findViewById(ResUtil.getId("imageXiala"));
            layoutReplayBox = (LinearLayout) view.findViewById(ResUtil.getId("layoutReplayBox"));
            layoutCommentMediaView = (LinearLayout) view.findViewById(ResUtil.getId("layoutCommentMediaView"));
            commentImageList = (RecyclerView) view.findViewById(ResUtil.getId("commentImageList"));

            textCommentContent.setOnClickListener(onClickListener);
            textMoreReComment.setOnClickListener(onClickListener);
            imageXiala.setOnClickListener(onClickListener);
            imageReplay.setOnClickListener(onClickListener);
        }


        /**
         * Tells the clicks apart by comparing the view id with ids resolved by name. A tap on the
         * comment text is matched but does nothing.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == ResUtil.getId("textCommentContent")) {}
                else if(v.getId() == ResUtil.getId("textMoreReComment")) {
                    // First click expands all loaded replies inline; later clicks open the full reply list
                    TopicReplayRowAdapter adapter = (TopicReplayRowAdapter) replyCommentList.getAdapter();
                    // Two or fewer items means the replies are still collapsed. The first tap
                    // swaps in the full stored list. If more than 10 replies exist in total, the
                    // remainder is shown, so 25 gives "{0}" = 15; otherwise the text is hidden.
                    // Once the list is expanded, a later tap goes to showAllReplaysFunc.
                    if (adapter.getItemCount() <= 2){
                        adapter.setData(data);
                        if(replayTotal > 10) {
                            textMoreReComment.setText(Utils.getResource().getString(ResUtil.getString("text_more_n_comment")).replace("{0}", (replayTotal - 10)+""));
                        }else{
                            textMoreReComment.setVisibility(View.GONE);
                        }
                    }else{
                        if(showAllReplaysFunc!= null)
                            showAllReplaysFunc.call(mComment);
                    }
                }else if(v.getId() == ResUtil.getId("imageXiala")) {
                    // The popup gets the comment's forum, topic, comment and author ids.
                    Bundle args = new Bundle();
                    args.putLong("forumId",mComment.getForumId());
                    args.putLong("topicId",mComment.getTopicId());
                    args.putLong("commentId",mComment.getCommentId());
                    args.putString("authorId",mComment.getAuthorId());

                    // These six actions are hidden in the popup for a comment.
                    List<TopticOperatePopupWindow.buttonName> hideButtons = new ArrayList<>();
                    hideButtons.add(TopticOperatePopupWindow.buttonName.share);
                    hideButtons.add(TopticOperatePopupWindow.buttonName.copy);
                    hideButtons.add(TopticOperatePopupWindow.buttonName.see);
                    hideButtons.add(TopticOperatePopupWindow.buttonName.order);
                    hideButtons.add(TopticOperatePopupWindow.buttonName.top);
                    hideButtons.add(TopticOperatePopupWindow.buttonName.essence);

                    // The list is passed as Serializable; ArrayList implements it.
                    args.putSerializable("hideButtons",(Serializable) hideButtons);

                    TopticOperatePopupWindow pw = new TopticOperatePopupWindow(activity,args);
                    pw.show(activity);

                    // Delete calls the server. On the result the popup is dismissed, and the row
                    // is removed on success or the server message is shown as a toast on failure.
                    pw.setDeleteCallback(new Func0() {
                        @Override
                        public Object call() {
                            UserOperationImpl userOperation = new UserOperationImpl();
                            userOperation.deleteComment(mComment.getForumId(),
                                    mComment.getTopicId(), mComment.getCommentId(), new Func2<Boolean, String, Void>() {
                                @Override
                                public Void call(Boolean success, String message) {
                                    pw.dismiss();

                                    if(success) {
                                        // The outer adapter is reached through the qualified this,
                                        // because the listener lives inside the holder.
                                        TopicCommentRowAdapter.this.removeData(mComment);
                                    }else{
                                        ToastUtils.show(activity,message);
                                    }

                                    return null;
                                }
                            });
                            return null;
                        }
                    });

                }else if(v.getId() == ResUtil.getId("imageReplay")) {
                    // Opens the publish screen in reply mode for this comment, passing its ids and
                    // the author's nickname. The activity receives the result under request code
                    // 1.
                    Intent intent = new Intent();
                    intent.setClass(activity, PublishActivity.class);
                    intent.putExtra("publishType","replay");
                    intent.putExtra("forumId",mComment.getForumId());
                    intent.putExtra("topicId",mComment.getTopicId());
                    intent.putExtra("commentId",mComment.getCommentId());
                    intent.putExtra("commentAuthor",mComment.getAuthor().getNickname());
                    activity.startActivityForResult(intent,1);
                }
            }
        };
    }


}
