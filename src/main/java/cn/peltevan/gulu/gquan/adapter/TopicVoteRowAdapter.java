/*
 * Lists poll voters, with one row per PollVoter from the base class's data list, using the votes
 * row layout. Item rows are built and bound here, and other types go to BaseRecyclerView. Each row
 * hands its view, the voter and an empty time text to UserHeader, then shows the voter's signature
 * and vote count. Unlike the praise and reward adapters it has no getSinceId.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.PollVoter;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.util.ResUtil;

public class TopicVoteRowAdapter extends BaseRecyclerView<PollVoter> {


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_comments_votes_row"), parent, false);
            holder = new ViewHolder(view);
        } else {
            // View types other than TYPE_ITEM are left to the base class to create.
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof ViewHolder) {
            try {

                PollVoter vote = this.data.get(position);
                ViewHolder viewHolder = (ViewHolder) holder;
                // An empty string goes where the other row adapters pass a creation time.
                UserHeader userHeader = new UserHeader(viewHolder.itemView, vote.getVoter(), "");

                viewHolder.post_date.setText(vote.getVoter().getSignature());
                // The count is joined to a G suffix by string concatenation, so 3 votes show as
                // "3G".
                viewHolder.tvItemVoteNum.setText(vote.getVotes() + "G");
            } catch (Exception e) {
                Log.e("Reward Row", e.toString(), e);
            }
        }
    }

    /**
     * Holder whose two text views are looked up once, by id name through ResUtil.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView post_date;
        TextView tvItemVoteNum;

        public ViewHolder(View itemView) {

            super(itemView);

            post_date = (TextView) itemView.findViewById(ResUtil.getId("post_date"));
            tvItemVoteNum = (TextView) itemView.findViewById(ResUtil.getId("tv_item_vote_num"));
        }
    }
}
