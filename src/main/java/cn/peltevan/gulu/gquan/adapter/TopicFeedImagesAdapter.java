/*
 * Binds a topic's image list into square thumbnail tiles and reports taps to a callback supplied
 * by the caller. setData stores the list and triggers a full rebind. onBindViewHolder builds each
 * tile's URL, sizes the tile from the screen width and the list size, and stores the whole list
 * and the tile's index in the view holder. A tap on a tile passes that list and that index, as a
 * string, to onCallback if one has been set.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

import rx.functions.Func2;

public class TopicFeedImagesAdapter extends RecyclerView.Adapter{

    private static TopicFeedImagesAdapter topicFeedImagesAdapter;
    public List<Media> data;

    private Func2<List<Media>, String, Void> onCallback;

    /**
     * Returns the static instance when one exists, otherwise a new adapter. Nothing in this class
     * assigns the static field, so as shown each call yields a fresh adapter with no data and no
     * callback.
     */
    public static TopicFeedImagesAdapter getInstance() {

        if (topicFeedImagesAdapter == null) {
            return new TopicFeedImagesAdapter();
        }
        return topicFeedImagesAdapter;
    }

    public void setOnCallback(Func2<List<Media>, String, Void> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_topic_image_item"), parent, false);
        return new DebounceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            DebounceViewHolder debounceViewHolder = (DebounceViewHolder)holder;
            Media media = data.get(position);
            // Every thumbnail URL is the media URL with the same suffix appended. For a GIF,
            // ".jpg" is added after that suffix and the overlay icon is shown.
            String imageUrl = media.getUrl() + "@!ico_xl_2x";
            // The MIME check ignores case, so "IMAGE/GIF" also matches.
            if(media.getMimeType().toLowerCase().equals("image/gif")){
                debounceViewHolder.multiGif.setVisibility(View.VISIBLE);
                imageUrl = imageUrl + ".jpg";
            }

            debounceViewHolder.setData(data);
            DisplayMetrics d = debounceViewHolder.itemView.getResources().getDisplayMetrics();
            holder.itemView.getContext().getResources();
            ViewGroup.LayoutParams layoutParams = debounceViewHolder.imageRelativeLayout.getLayoutParams();
            // Tiles are square: half the screen width for one or two images, a third for three or
            // more. On a 1080 px wide screen that is 540 px or 360 px, matching the one to three
            // columns that TopicFeedMultimedia gives the layout manager.
            int heightPx = (int)(d.widthPixels * 0.5);
            if(data.size() >= 3){

                heightPx = d.widthPixels / 3;
            }
            layoutParams.height = heightPx;
            layoutParams.width = heightPx;
            debounceViewHolder.imageRelativeLayout.setLayoutParams(layoutParams);
            Images.loadImage(holder.itemView.getContext(), imageUrl, debounceViewHolder.multiImageIv);
            // Stored as a string so it can be passed unchanged as the callback's second argument.
            debounceViewHolder.setPosition(String.valueOf(position));
        }catch (Exception e){
            Log.e("gquan", e.toString(), e);
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero until setData has supplied a list.
        return data == null ? 0 : data.size();
    }

    public void setData(List<Media> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Holds the tile's views plus the list and index captured at bind time, so a click reports the
     * data from the latest bind, not from when the holder was created.
     */
    class  DebounceViewHolder extends  RecyclerView.ViewHolder{

        RelativeLayout imageRelativeLayout;
        ImageView multiImageIv;
        ImageView multiGif;
        List<Media> data;
        String position;

        public List<Media> getData() {
            return data;
        }

        public void setData(List<Media> data) {
            this.data = data;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public DebounceViewHolder(View itemView) {
            super(itemView);

            this.imageRelativeLayout = (RelativeLayout) itemView.findViewById(ResUtil.getId("imageRelativeLayout"));
            this.multiImageIv = (ImageView)itemView.findViewById(ResUtil.getId("multiImageIv"));
            this.multiGif = (ImageView) itemView.findViewById(ResUtil.getId("multiGif"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onCallback is read from the enclosing adapter at click time, so a callback
                    // set after binding still takes effect. With no callback set, the tap does
                    // nothing.
                    if(onCallback != null){
                        onCallback.call(data, position);
                    }
                }
            });
        }
    }
}
