/*
 * Holds local photo paths for a post, which addData caps at nine, and shows them as thumbnails
 * followed by one add tile. getItemCount is always one more than the path count, and
 * getItemViewType marks the last position as the footer, so the add tile sits after the photos.
 * Tapping the add tile registers a result callback on the hosting PublishActivity and configures
 * the photo picker, and picked paths come back through that callback into addData. Each photo
 * tile's close button calls removeData, and setUploadStatus records per-path upload results that
 * binding turns into a visible label.
 */
package cn.peltevan.gulu.gquan.adapter.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.util.ResUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.crosswall.photo.pick.PickConfig;
import me.crosswall.photo.pick.util.UriUtil;

import rx.functions.Func2;

public class PhotosAdaper extends RecyclerView.Adapter {


    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_FOOTER = 1;

    private List<String> data = new ArrayList<>();
    /**
     * Upload results keyed by photo path; binding treats a path missing from the map as not
     * finished.
     */
    Map<String, Boolean> uploadFinishedMap = new HashMap<>();
    /**
     * Must be a PublishActivity, because the add tile casts it to register the picker result
     * callback.
     */
    private Activity activity;

    public PhotosAdaper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Both types inflate the same layout, and the two holders differ only in how they set it
        // up.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_publish_photo_item"), parent, false);
            holder = new AddViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_publish_photo_item"), parent, false);
            holder = new ViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AddViewHolder) {

            AddViewHolder viewHolder = (AddViewHolder) holder;

            // The footer's position equals the photo count, so with nine photos it sits at
            // position 9 and its add image is hidden; with fewer photos it shows.
            if (position >= 9)
                viewHolder.imgPhoto.setVisibility(View.GONE);
            else
                viewHolder.imgPhoto.setVisibility(View.VISIBLE);

        } else if (holder instanceof ViewHolder) {

            try {
                ViewHolder viewHolder = (ViewHolder) holder;
                String photo = data.get(position);
                // The holder keeps the bound path so that its close button removes the photo the
                // row shows now, even after recycling.
                viewHolder.setPhoto(photo);

                // The local path becomes a Uri with the file scheme for Glide.
                Uri uri = UriUtil.generatorUri(photo, "file");

                // Glide first loads a preview at 30% of full size and shows the same photo
                // drawable while loading and on error.
                Glide.with(holder.itemView.getContext()).load(uri)
                        .placeholder(ResUtil.getDrawable("icon5_photo2"))
                        .thumbnail(0.3f)
                        .error(ResUtil.getDrawable("icon5_photo2"))
                        .into(viewHolder.imgPhoto);

                // The label shows only for a path whose recorded upload succeeded; a path with no
                // result hides the label a recycled holder may still show.
                viewHolder.textUploadFinished.setVisibility(Boolean.TRUE.equals(uploadFinishedMap.get(photo)) ? View.VISIBLE : View.GONE);
            } catch (Exception ex) {
                Log.e("PhotosAdaper", "onBindViewHolder: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Adds paths only while fewer than nine are held, skips any already present and stops at nine.
     * With 7 held and new paths a, b, c, it adds a and b, reaches 9 and drops c. With nine already
     * held, nothing changes and no refresh happens.
     */
    public void addData(List<String> data) {
        if (this.data.size() < 9) {
            for (String s : data) {
                if (!this.data.contains(s)) {
                    this.data.add(s);
                    if (this.data.size() >= 9)
                        break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removeData(String s) {
        data.remove(s);
        notifyDataSetChanged();
    }

    public void setUploadStatus(String s, boolean isSuccess) {
        // Stores the result for the path and refreshes every row so the label updates.
        uploadFinishedMap.put(s, isSuccess);
        notifyDataSetChanged();
    }

    public List<String> getData() {
        // Returns the live list, so changes the caller makes affect what the adapter shows.
        return data;
    }


    @Override
    public int getItemCount() {
        // The extra row is the add tile, present even when there are no photos.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; with 3 photos, positions 0 to 2 are items and
        // position 3 is the footer.
        if (position + 1 == getItemCount())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    /**
     * Holder for the add tile: it reuses the photo layout, swaps in the add image and hides the
     * close button.
     */
    public class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPhoto;
        ImageView imgClose;

        public AddViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageView) itemView.findViewById(ResUtil.getId("imgPhoto"));
            imgClose = (ImageView) itemView.findViewById(ResUtil.getId("imgClose"));

            imgPhoto.setImageResource(ResUtil.getDrawable("addphoto"));
            imgClose.setVisibility(View.GONE);

            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is registered again on each tap, before the picker is
                    // configured, so the result reaches this adapter's addData.
                    setActivityResultCallBack(activity);
                    // The picker allows up to nine picks however many photos are already held;
                    // addData enforces the overall limit of nine.
                    new PickConfig.Builder(activity)
                            .pickMode(PickConfig.MODE_MULTIP_PICK)
                            .maxPickSize(9)
                            .showGif(true)
                            .spanCount(3)
                            .checkImage(true)
                            .useCursorLoader(false)
                            .toolbarColor(ResUtil.getColor("gulu_colorNavBg"))
                            .build();
                }
            });
        }

        /**
         * The cast throws if the adapter was given any other activity type.
         */
        public void setActivityResultCallBack(Activity activity) {
            ((PublishActivity) activity).setCallActivityResult(new Func2<Integer, Intent, Void>() {
                @Override
                public Void call(Integer requestCode, Intent intentData) {
                    // result of the photo picker
                    if (requestCode == PickConfig.PICK_REQUEST_CODE) {
                        ArrayList<String> picked = intentData.getStringArrayListExtra("extra_string_array_list");
                        addData(picked);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Holder for one photo tile with its close button and upload label; the label starts hidden
     * until a bind sets it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPhoto;
        ImageView imgClose;
        TextView textUploadFinished;

        private String photo;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            imgPhoto = (ImageView) itemView.findViewById(ResUtil.getId("imgPhoto"));
            imgClose = (ImageView) itemView.findViewById(ResUtil.getId("imgClose"));
            textUploadFinished = (TextView) itemView.findViewById(ResUtil.getId("textUploadFinished"));

            imgClose.setVisibility(View.VISIBLE);
            textUploadFinished.setVisibility(View.GONE);

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the path stored at the last bind, not a path fixed at construction.
                    removeData(photo);
                }
            });
        }

    }
}
