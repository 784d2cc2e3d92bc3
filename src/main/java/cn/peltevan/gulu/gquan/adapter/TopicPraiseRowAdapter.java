/*
 * Lists the users who gave a topic a thumbs-up, with one row per TopicThumbup in the base class's
 * data list. Item rows are built here from the reward-row layout, and any other view type is
 * created and bound by BaseRecyclerView. Binding hands each row's view, user and creation time to
 * UserHeader, shows the user's signature and hides the reward count that the shared layout
 * carries. getSinceId reads the id of the last row.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.TopicThumbup;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.util.ResUtil;

public class TopicPraiseRowAdapter extends BaseRecyclerView<TopicThumbup> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_comments_reward_row"), parent, false);
            holder = new ViewHolder(view);
        } else {
            // View types other than TYPE_ITEM are left to the base class to create.
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base call runs first for every holder; the rest applies only to this class's own
        // ViewHolder.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ViewHolder) {
            try {
                TopicThumbup topicThumbup = this.data.get(position);

                ViewHolder viewHolder = (ViewHolder) holder;
                UserHeader userHeader = new UserHeader(viewHolder.itemView, topicThumbup.getUser(),
                        topicThumbup.getCreatedAt());

                viewHolder.post_date.setText(topicThumbup.getUser().getSignature());
                // The layout is shared with the reward rows, so its amount field is hidden here.
                viewHolder.textRewardCount.setVisibility(View.GONE);

            } catch (Exception e) {
                // A failure while binding, such as a null user, is logged, and the row keeps
                // whatever its views showed before.
                Log.e("Reward Row", e.toString(), e);
            }
        }
    }

    public long getSinceId() {
        // Returns 0 for a missing or empty list, else the id at the last position; with ids 12,
        // 15, 9 it returns 9, not the largest.
        if (this.data == null || this.data.size() == 0) return 0l;

        return this.data.get(this.data.size() - 1).getTopicThumbupId().longValue();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView post_date;
        TextView textRewardCount;

        public ViewHolder(View itemView) {

            super(itemView);

            post_date = (TextView) itemView.findViewById(ResUtil.getId("post_date"));
            textRewardCount = (TextView) itemView.findViewById(ResUtil.getId("textRewardCount"));

        }
    }
}
