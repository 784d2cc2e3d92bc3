/*
 * Shows a topic's replies as rows of author nickname, content and time, from a Comment list that
 * setData replaces and addData extends, each followed by a full refresh. The list stays null until
 * one of those calls, so getItemCount reports 0 before then. A reply by the author passed to
 * setTopicAuthor gets the moderator icon beside the name, so that value must be set before
 * binding. Each ViewHolder also keeps the bound comment's ids, and getSinceId returns the id of
 * the last comment.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.util.AtUtil;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import java.util.List;

import rx.functions.Func1;

public class TopicReplayRowAdapter extends RecyclerView.Adapter {

    private List<Comment> data;
    private String topicAuthor;
    private Func1<Long, Void> onClickFunc = null;

    public void setOnClickFunc(Func1<Long, Void> onClick) {
        this.onClickFunc = onClick;
    }

    public TopicReplayRowAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_replay_item"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The cast holds because onCreateViewHolder builds only this ViewHolder type.
            ViewHolder viewHolder = (ViewHolder) holder;


            Comment item = this.data.get(position);

            // The ids are copied into the holder so code that has the holder can tell which
            // comment, topic and forum the row shows without going back to the list.
            viewHolder.setCommentId(item.getCommentId());
            viewHolder.setForumId(item.getForumId());
            viewHolder.setTopicId(item.getTopicId());
            viewHolder.setAuthorId(item.getAuthorId());
            viewHolder.textReplayName.setText(item.getAuthor().getNickname());


            // Content passes through AtUtil before display, while the name and time are set as
            // plain text.
            viewHolder.textReplayContent.setText(AtUtil.toAtString(item.getTextContent()));
            // The creation Date is turned into epoch milliseconds for TimeUtil.
            viewHolder.textReplayTime.setText(TimeUtil.getSmartDate(item.getCreatedAt().getTime()));


            // A null topicAuthor makes equals false and takes the else branch; a null author id
            // throws and is caught below.
            if (item.getAuthorId().equals(this.topicAuthor)) {

                // The getDrawable overload that takes a theme exists only from API 21, so older
                // devices get no icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    Drawable moderatorIcon = Utils.getResource().getDrawable(ResUtil.getDrawable("moderator"), null);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its natural size first.
                    moderatorIcon.setBounds(0, 0, moderatorIcon.getMinimumWidth(), moderatorIcon.getMinimumHeight());
                    viewHolder.textReplayName.setCompoundDrawables(null, null, moderatorIcon, null);
                }
            } else {
                // A recycled row drops the icon of the topic author's reply it showed before.
                viewHolder.textReplayName.setCompoundDrawables(null, null, null, null);
            }


        } catch (Exception e) {
            // A failed bind is logged and leaves the row holding only the values set before the
            // failure.
            Log.e("Replay Row", e.toString(), e);
        }
    }


    @Override
    public int getItemCount() {
        return this.data == null ? 0 : this.data.size();
    }

    public void setData(List<Comment> data) {
        // The list is held by reference, so later changes the caller makes to it show up here.
        this.data = data;
        notifyDataSetChanged();
    }

    public void cleanData() {
        // Empties the held list in place, which also empties the list the caller passed to setData
        // or addData.
        if (this.data != null)
            this.data.clear();
    }

    public void addData(List<Comment> data) {
        // With no list yet, the given list itself becomes the backing list; otherwise its items
        // are appended after the current ones.
        if (this.data == null)
            this.data = data;
        else
            this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void setTopicAuthor(String topicAuthor) {
        this.topicAuthor = topicAuthor;
    }

    public long getSinceId() {
        // Returns 0 when there are no comments, else the id at the last position; ids 101, 102,
        // 103 give 103.
        if (this.data == null || this.data.size() == 0) return 0l;

        return this.data.get(this.data.size() - 1).getCommentId().longValue();
    }

    /**
     * Holder for one reply row: three text views plus the bound comment's ids, which every bind
     * overwrites.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textReplayName;
        TextView textReplayContent;
        TextView textReplayTime;

        private long topicId;
        private long forumId;
        private long commentId;
        private String authorId;

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public long getTopicId() {
            return topicId;
        }

        public void setTopicId(long topicId) {
            this.topicId = topicId;
        }

        public long getForumId() {
            return forumId;
        }

        public void setForumId(long forumId) {
            this.forumId = forumId;
        }

        public long getCommentId() {
            return commentId;
        }

        public void setCommentId(long commentId) {
            this.commentId = commentId;
        }

        public ViewHolder(View itemView) {

            super(itemView);

            textReplayName = (TextView) itemView.findViewById(ResUtil.getId("textReplayName"));
            textReplayContent = (TextView) itemView.findViewById(ResUtil.getId("textReplayContent"));
            textReplayTime = (TextView) itemView.findViewById(ResUtil.getId("textReplayTime"));
        }


    }
}
