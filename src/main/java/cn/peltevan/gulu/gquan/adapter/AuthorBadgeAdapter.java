/*
 * Shows a list of badges as images in a RecyclerView. setData stores the list and refreshes. Each
 * row inflates the badge item layout, and binding loads that badge's icon URL into the row's image
 * view. Any failure while binding is logged and the row is left as it was.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.peltevan.gulu.gquan.model.BadgeBaseInfo;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

public class AuthorBadgeAdapter extends RecyclerView.Adapter {

    /**
     * Stored as given, not copied; null means no rows, since getItemCount then reports zero.
     */
    public List<BadgeBaseInfo> data;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType

    ) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayout("widget_author_badge_item"), parent, false);
        return new DebounceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception here, such as a badge whose icon image is null, is logged under the gquan
        // tag instead of ending the bind with an error.
        try {
            DebounceViewHolder badgeHolder = (DebounceViewHolder) holder;
            BadgeBaseInfo badgeBaseInfo = data.get(position);
            BadgeBaseInfo.iconImage iconImage = badgeBaseInfo.getIconImage();
            Images.loadImage(holder.itemView.getContext(), iconImage.getUrl(), badgeHolder.badgeImageIv);
        } catch (Exception e) {
            Log.e("gquan", e.toString(), e);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setData(List<BadgeBaseInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    static class DebounceViewHolder extends RecyclerView.ViewHolder {

        ImageView badgeImageIv;

        public DebounceViewHolder(View itemView) {
            super(itemView);
            // Ids and layouts are passed to ResUtil by their string names, so a renamed resource
            // must also be renamed here.
            badgeImageIv = (ImageView) itemView.findViewById(ResUtil.getId("badgeImageIv"));
        }
    }

}
