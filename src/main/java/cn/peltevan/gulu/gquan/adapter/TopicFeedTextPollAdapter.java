/*
 * Shows up to three options of a non-image poll as full-width rows in a linear list. Each row has
 * a title, a vote percentage and a colored bar scaled to the option's share of the votes. The
 * structure matches the photo poll adapter: setData stores the poll and rebinds, getItemCount caps
 * the rows at three, onBindViewHolder fills each row, and clicks go to the listener from
 * setOnClick. The difference is sizing: the row and the bar are measured against the full screen
 * width instead of a square tile.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.Poll;
import cn.peltevan.gulu.gquan.model.PollOption;
import cn.peltevan.gulu.gquan.util.ResUtil;

class TopicFeedTextPollAdapter extends RecyclerView.Adapter {

	/**
	 * Must be set before layout, because getItemCount reads it without a null check.
	 */
	Poll data;
	private View.OnClickListener onClick = null;

	public void setOnClick(View.OnClickListener onClick) {
		this.onClick = onClick;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_topic_text_poll"), parent, false);
		return new PollViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		try {
			PollViewHolder pollViewHolder = (PollViewHolder) holder;
			PollOption pollOption = data.getOptions().get(position);

			pollViewHolder.feedPollOptionPercent.setText(getOptionPercent(pollOption.getVotes(), data.getVotes()));

			Log.d("---position>", position + "");
			final Resources res = holder.itemView.getContext().getResources();

			pollViewHolder.feedPollOptionTitle.setText(pollOption.getText());
			// Uses the same three-color cycle as the photo poll, so with at most three rows no two
			// rows share a color.
			switch (position % 3) {
			case 0:
				pollViewHolder.feedPollOptionColor.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_yellow3")));
				break;
			case 1:
				pollViewHolder.feedPollOptionColor.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_pick")));
				break;
			case 2:
				pollViewHolder.feedPollOptionColor.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_bule2")));
				break;
			}

			// An option with no votes still gets 2% of the width so its bar stays visible.
			double voteShare = (pollOption.getVotes() == 0) ? 0.02 : (double) pollOption.getVotes() / data.getVotes();

			DisplayMetrics d = pollViewHolder.itemView.getResources().getDisplayMetrics();
			ViewGroup.LayoutParams layoutParams = pollViewHolder.rlFeelTextPoll.getLayoutParams();
			// The row is forced to the full screen width, which is also the base for the bar
			// below.
			layoutParams.width = d.widthPixels;
			pollViewHolder.rlFeelTextPoll.setLayoutParams(layoutParams);

			// Example: on a 1080 px screen, 30 of 120 votes gives 270 px, and zero votes gives 21
			// px.
			int pollOptionColorWidth = (int) (d.widthPixels * voteShare);
			ViewGroup.LayoutParams pollOptionColorLayout = pollViewHolder.feedPollOptionColor.getLayoutParams();
			pollOptionColorLayout.width = pollOptionColorWidth;
			pollViewHolder.feedPollOptionColor.setLayoutParams(pollOptionColorLayout);
			if (onClick != null) {
				pollViewHolder.itemView.setOnClickListener(onClick);
			}
		} catch (Exception e) {
			Log.e("gquan", e.toString(), e);
		}

	}

	@Override
	public int getItemCount() {
		// Capped at three rows regardless of how many options the poll has.
		return (data.getOptions().size() < 3) ? data.getOptions().size() : 3;
	}

	public void setData(Poll data) {
		this.data = data;
		notifyDataSetChanged();
	}

	static class PollViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout rlFeelTextPoll;
		TextView feedPollOptionTitle;
		TextView feedPollOptionPercent;
		View feedPollOptionColor;

		public PollViewHolder(View itemView) {
			super(itemView);
			rlFeelTextPoll = (RelativeLayout) itemView.findViewById(ResUtil.getId("rl_feel_text_poll"));
			this.feedPollOptionTitle = (TextView) itemView.findViewById(ResUtil.getId("feed_poll_option_title"));
			this.feedPollOptionPercent = (TextView) itemView.findViewById(ResUtil.getId("feed_poll_option_percent"));
			this.feedPollOptionColor = itemView.findViewById(ResUtil.getId("feed_poll_option_color"));
		}
	}
	/**
	 * Follows the same rules as the photo poll: "0%" for no votes, "100%" when the option holds
	 * all votes, otherwise rounded down. Example: 1 of 3 votes shows "33%".
	 */
	private String getOptionPercent(long optionVote, long totalVote) {
		String percent = "";
		try {
			if(optionVote == 0){
				percent = "0%";
			}else if(optionVote == totalVote){
				percent = "100%";
			}else{
				double share = 1.0 * optionVote / totalVote;
				double percentValue = 100 * share;
				percent = (int) Math.floor(percentValue) + "%";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percent;
	}
}
