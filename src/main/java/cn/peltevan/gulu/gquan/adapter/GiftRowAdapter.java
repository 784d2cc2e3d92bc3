/*
 * Lists gifts in a RecyclerView, each row showing the icon of the gift's forum and the gift's
 * name. addData replaces the stored list and refreshes. With no list yet there are no rows.
 * Binding has no exception handling around the forum and icon lookups.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.Gift;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

public class GiftRowAdapter extends RecyclerView.Adapter {

    List<Gift> data;

    /**
     * Replaces rather than appends: calling it with two lists in turn leaves only the second one
     * shown.
     */
    public void addData(List<Gift> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_gift_item"), parent, false);
        return new GiftViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Gift gift = data.get(position);
        GiftViewHolder giftViewHolder= (GiftViewHolder) holder;
        // The picture comes from the gift's forum icon URL, not from the gift itself.
        Images.loadImage(holder.itemView.getContext(),gift.getForum().getIconImage().getUrl(),giftViewHolder.giftIcon);
        giftViewHolder.giftTitle.setText(gift.getName());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    protected static class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView giftIcon;

        TextView giftTitle;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftIcon = (ImageView) itemView.findViewById(ResUtil.getId("gift_icon"));
            giftTitle = (TextView) itemView.findViewById(ResUtil.getId("gift_title"));
        }
    }
}
