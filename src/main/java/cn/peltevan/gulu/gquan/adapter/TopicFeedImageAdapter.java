/*
 * Lays out a topic's image attachments in a RecyclerView, one item per Media. Binding picks a
 * thumbnail URL, shows a GIF marker for GIF media, sizes the item from the screen width when there
 * are one or two images, and loads the image. setData replaces the list and refreshes the view;
 * the single click listener is shared by all items.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

/**
 * Topic 图片 Recycler 适配器．
 */
class TopicFeedImageAdapter extends RecyclerView.Adapter {
    public List<Media> data;
    private View.OnClickListener onClick = null;

    public void setOnClick(View.OnClickListener onClickListener){
        this.onClick =onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayout("widget_topic_image_item"), parent, false);
        return new ImageViewHolder(view);

    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            Media model = data.get(position);
            // A fixed style suffix is appended to every media URL to form the thumbnail URL.
            String feedUrl = model.getUrl() + "@!ico_xl_2x";
            // GIFs, matched on MIME type in any letter case, get ".jpg" appended to the URL and
            // show the GIF marker. Other images hide the marker, which matters because holders are
            // reused.
            if (model.getMimeType().toLowerCase().equals("image/gif")) {
                imageViewHolder.multiGif.setVisibility(View.VISIBLE);
                feedUrl = feedUrl +".jpg";
            } else {
                imageViewHolder.multiGif.setVisibility(View.GONE);
            }
            imageViewHolder.setData(data);

            DisplayMetrics dm = imageViewHolder.itemView.getResources().getDisplayMetrics();
            holder.itemView.getContext().getResources();
            ViewGroup.LayoutParams ps = imageViewHolder.imageRelativeLayout.getLayoutParams();
            // Half the screen width; on a 1080-pixel-wide screen this is 540.
            int standarWidth = (int) (dm.widthPixels * 0.50);
            // With one image the item is standarWidth square, 540 by 540 in that example. Two
            // images are each the same square size, and the second one gets FILL_HORIZONTAL
            // gravity. With three or more images the layout params are put back unchanged.
            if (data.size()==1) {
                ps.height = (int) (dm.widthPixels * 0.50);
                ps.width = standarWidth;
            } else if (data.size()==2) {
                ps.height = (int) (dm.widthPixels * 0.50);
                ps.width = ps.height;
                if (position>0) imageViewHolder.imageRelativeLayout.setGravity(Gravity.FILL_HORIZONTAL);
            }
            imageViewHolder.imageRelativeLayout.setLayoutParams(ps);

            Images.loadImage(holder.itemView.getContext(), feedUrl, imageViewHolder.multiImageIv);
            // The same listener is attached to every item, and only when one has been set.
            if(onClick!=null)  imageViewHolder.itemView.setOnClickListener(onClick);

        }catch (Exception e){
            Log.e("gquan",e.toString(),e);
        }

    }

    @Override
    public int getItemCount() {
        // 0 when no list has been set.
        return data==null?0:data.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Every item uses the default view type.
        data.get(position);
        return super.getItemViewType(position);
    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout imageRelativeLayout;
        List<Media> data;
        ImageView multiImageIv;

        public List<Media> getData() {
            return data;
        }

        public void setData(List<Media> data) {
            this.data = data;
        }

        ImageView multiGif;
        public ImageViewHolder(View itemView) {
            super(itemView);
            this.imageRelativeLayout = (RelativeLayout) itemView.findViewById(ResUtil.getId("imageRelativeLayout"));
            this.multiImageIv = (ImageView) itemView.findViewById(ResUtil.getId("multiImageIv"));
            this.multiGif = (ImageView) itemView.findViewById(ResUtil.getId("multiGif"));
        }
    }

    /**
     * Replaces the list and rebinds all items.
     */
    public void setData(List<Media> data){
        this.data = data;
        notifyDataSetChanged();
    }

}
