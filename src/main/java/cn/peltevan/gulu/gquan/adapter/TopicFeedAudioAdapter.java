/*
 * Shows a single audio attachment as a one-row RecyclerView list. Each time it binds, it builds an
 * audio player widget from the media's URL and length and adds the widget's view to the row's
 * container.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.module.widget.AudioPlayerWidget;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import java.util.List;

/**
 * Topic 音频 Recycler 适配器．
 */
class TopicFeedAudioAdapter extends RecyclerView.Adapter {
    private Media data;
    private Activity activity;

    public Media getData() {
        return data;
    }

    public void setData(Media data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayout("widget_topic_audio_item"), parent, false);
        return new AudioViewHolder(view);

    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            // The audio length is taken as the second entry of the media's size list.
            double audioLength = data.getSize().get(1);
            // The player width comes from the visible display frame of the activity, so
            // setActivity should be called before the row binds.
            AudioPlayerWidget audioPlayerWidget = AudioPlayerWidget.builder(holder.itemView.getContext()).bind(data.getUrl(), audioLength, Utils.getVisibleDisplayFrameWidth(activity));
            audioViewHolder.feedAudioLinearLayout.addView(audioPlayerWidget.getView());

        }catch (Exception e){
            Log.e("gquan",e.toString(),e);
        }
    }

    @Override
    public int getItemCount() {
        // There is at most one row: 0 when no media is set, otherwise 1.
        return data==null?0:1;
    }


    static class AudioViewHolder extends RecyclerView.ViewHolder {
        LinearLayout feedAudioLinearLayout;
        List<Media> data;


        public List<Media> getData() {
            return data;
        }

        public void setData(List<Media> data) {
            this.data = data;
        }

        public AudioViewHolder(View itemView) {
            super(itemView);
            this.feedAudioLinearLayout = (LinearLayout) itemView.findViewById(ResUtil.getId("feed_audio_card_view"));
        }
    }


}
