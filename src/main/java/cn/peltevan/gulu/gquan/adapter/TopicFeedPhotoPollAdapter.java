/*
 * Shows up to three options of an image poll as square tiles. Each tile has a picture, a title, a
 * vote percentage and a colored bar whose width follows the option's share of the votes. setData
 * stores the poll and triggers a rebind, and getItemCount caps the tiles at three.
 * onBindViewHolder sizes each tile from the screen width and derives the bar width from that size.
 * Clicks on any tile go to the listener given by setOnClick.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.Poll;
import cn.peltevan.gulu.gquan.model.PollOption;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

class TopicFeedPhotoPollAdapter extends RecyclerView.Adapter {
	/**
	 * Must be set before the RecyclerView lays out, because getItemCount reads it without a null
	 * check.
	 */
	Poll data;
	private View.OnClickListener onClick = null;

	public void setOnClick(View.OnClickListener onClick) {
		this.onClick = onClick;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_topic_photo_poll_item"), parent, false);
		return new PollViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		try{
			PollViewHolder pollViewHolder = (PollViewHolder) holder;
			PollOption pollOption = data.getOptions().get(position);
			pollViewHolder.feedPollOptionPercent.setText(getOptionPercent(pollOption.getVotes(), data.getVotes()));
			DisplayMetrics d = pollViewHolder.itemView.getResources().getDisplayMetrics();
			Resources res = holder.itemView.getContext().getResources();
			ViewGroup.LayoutParams layoutParams = pollViewHolder.feedPollImageRelativeLayout.getLayoutParams();
			// Tile size follows the same rule as the image feed: half the screen width for one or
			// two options, a third for three or more. A 1080 px screen gives 540 px or 360 px.
			int heightPx = (int) (d.widthPixels * 0.5);
			if (data.getOptions().size() >= 3) {
				heightPx = d.widthPixels / 3;
			}
			layoutParams.height = heightPx;
			layoutParams.width = heightPx;
			pollViewHolder.feedPollImageRelativeLayout.setLayoutParams(layoutParams);
			Images.loadImage(holder.itemView.getContext(), pollOption.getImage().getUrl() + "@!ico_xl_2x", pollViewHolder.feedPollMultiImageIv);
			pollViewHolder.feedPollOptionTitle.setText(pollOption.getText());
			// Colors cycle by position; since there are at most three items, each tile gets a
			// different color.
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
			// An option with no votes still gets a bar 2% of the tile width so the color shows;
			// otherwise the width is the vote share. Example: with a 360 px tile, 25 of 100 votes
			// gives 90 px and zero votes gives 7 px.
			double voteShare = (pollOption.getVotes() == 0) ? 0.02 : (double) pollOption.getVotes() / data.getVotes();
			int pollOptionColorWidth = (int) (layoutParams.width * voteShare);
			ViewGroup.LayoutParams pollOptionColorLayout = pollViewHolder.feedPollOptionColor.getLayoutParams();
			pollOptionColorLayout.width = pollOptionColorWidth;
			pollViewHolder.feedPollOptionColor.setLayoutParams(pollOptionColorLayout);
			// Attached only when a listener exists; every tile shares the same listener.
			if (onClick != null) {
				pollViewHolder.itemView.setOnClickListener(onClick);
			}	
		}catch (Exception e){
			Log.e("gquan", e.toString(), e);
		}
	}

	@Override
	public int getItemCount() {
		// Never more than three, even when the poll has more options.
		return (data.getOptions().size() < 3) ? data.getOptions().size() : 3;
	}

	public void setData(Poll data) {
		this.data = data;
		notifyDataSetChanged();
	}

	static class PollViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout feedPollImageRelativeLayout;
		ImageView feedPollMultiImageIv;
		TextView feedPollOptionTitle;
		TextView feedPollOptionPercent;
		View feedPollOptionColor;

		public PollViewHolder(View itemView) {
			super(itemView);
			this.feedPollImageRelativeLayout = (RelativeLayout) itemView.findViewById(ResUtil.getId("feed_poll_imageRelativeLayout"));
			this.feedPollMultiImageIv = (ImageView) itemView.findViewById(ResUtil.getId("feed_poll_multiImageIv"));
			this.feedPollOptionTitle = (TextView) itemView.findViewById(ResUtil.getId("feed_poll_option_title"));
			this.feedPollOptionPercent = (TextView) itemView.findViewById(ResUtil.getId("feed_poll_option_percent"));
			this.feedPollOptionColor = itemView.findViewById(ResUtil.getId("feed_poll_option_color"));
		}
	}
	/**
	 * Zero votes and a unanimous option get fixed strings; other shares are rounded down. Example:
	 * 2 of 3 votes is 66.67, shown as "66%", so the shown percentages can add up to less than 100.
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
