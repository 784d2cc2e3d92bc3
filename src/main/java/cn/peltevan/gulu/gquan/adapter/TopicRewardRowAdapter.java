/*
 * Lists the rewards given to a topic, with one row per TopicReward in the base class's data list.
 * Item rows use the reward-row layout and are bound here, and other view types are created and
 * bound by BaseRecyclerView. Each row hands its view, user and time to UserHeader, then shows the
 * user's signature and the amount with a G suffix. getSinceId reads the id of the last row.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.TopicReward;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.util.ResUtil;

public class TopicRewardRowAdapter extends BaseRecyclerView<TopicReward> {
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
        // The base call runs first for every holder; the rest applies only to this class's
        // ViewHolder.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ViewHolder) {
            try {
                TopicReward topicReward = this.data.get(position);

                ViewHolder viewHolder = (ViewHolder) holder;
                UserHeader userHeader = new UserHeader(viewHolder.itemView, topicReward.getUser(),
                    topicReward.getCreatedAt());

                viewHolder.post_date.setText(topicReward.getUser().getSignature());
                // An amount of 50 shows as "50G"; a null amount throws and is logged below,
                // leaving the row partly bound.
                viewHolder.textRewardCount.setText(topicReward.getAmount().toString() + "G");

            } catch (Exception e) {
                Log.e("Reward Row", e.toString(), e);
            }
        }
    }

    public long getSinceId() {
        // Returns 0 for a missing or empty list, else the reward id at the last position; ids 7,
        // 8, 5 give 5.
        if (this.data == null || this.data.size() == 0) return 0l;

        return this.data.get(this.data.size() - 1).getTopicRewardId().longValue();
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
