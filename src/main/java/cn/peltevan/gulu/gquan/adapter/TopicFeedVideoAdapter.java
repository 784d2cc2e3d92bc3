/*
 * Shows a topic's single video as one row holding a play button and a thumbnail sized to a 16:9
 * frame. setData and setActivity must both be called before binding. The bind reads the video and
 * uses the activity both to measure the frame width and to start the player. A tap on the row goes
 * to the listener from setOnClick, while the play button starts VideoPlayerFullActivity with the
 * video's id.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.peltevan.gulu.gquan.VideoPlayerFullActivity;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.model.Video;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import java.util.List;

class TopicFeedVideoAdapter extends RecyclerView.Adapter {

/**
 * Holds at most one video; whether it is set alone decides whether there is a row.
 */
private Video data;
    private View.OnClickListener onClick = null;
    /**
     * Used both to measure the visible frame and as the context for the player intent.
     */
    private Activity activity;
    public void setData(Video data) {
        this.data = data;
        notifyDataSetChanged();
    }
    public Video getData() {
        return data;
    }
    public Activity getActivity() {
        return activity;
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_topic_video_item"), parent, false);
        return new VideoViewHolder(v);
    }
    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // The thumbnail is optional; the height below is set either way.
            if (getData().getThumbnailImage() != null) {
                Images.loadImage(holder.itemView.getContext(), getData().getThumbnailImage().getUrl(),  videoViewHolder.feedVideoImage);
            }
            // 动态设置高度
            int frameWidth = Utils.getVisibleDisplayFrameWidth(activity);
            // Multiplying before dividing keeps integer precision: a 1080 px frame gives 1080 * 9
            // / 16 = 607 px.
            int frameHeight = frameWidth * 9 / 16;
            videoViewHolder.feedVideoImage.getLayoutParams().height = frameHeight;
            if (onClick != null) {
                // The whole row hands clicks to the caller's listener, which in the feed opens the
                // topic detail screen.
                videoViewHolder.itemView.setOnClickListener(onClick);
            }
            // The play button gets its own listener on each bind, so it starts the full-screen
            // player for this video independently of the row listener.
            videoViewHolder.feedVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,VideoPlayerFullActivity.class);
                    intent.putExtra("videoId",getData().getVideoId());
                    activity.startActivity(intent);
                }
            });
        }catch (Exception e){
            Log.e("gquan", e.toString(), e);
        }
    }

    @Override
    public int getItemCount() {
        // One row when a video is set, none otherwise.
        return data == null ? 0 : 1;
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView feedVideoImage;
        ImageView feedVideoBtn;
        List<Media> data;


        public List<Media> getData() {
            return data;
        }

        public void setData(List<Media> data) {
            this.data = data;
        }

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.feedVideoImage = (ImageView) itemView.findViewById(ResUtil.getId("feed_video_image"));
            this.feedVideoBtn = (ImageView) itemView.findViewById(ResUtil.getId("feed_video_btn"));
        }
    }
}
