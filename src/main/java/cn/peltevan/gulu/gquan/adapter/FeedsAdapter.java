/*
 * Shows feed articles in a RecyclerView, one row per article with its featured image and title.
 * setData keeps the whole API result and refreshes. Both the row count and binding reach into the
 * result's data and its article list. Image links get an http: scheme prepended before Glide loads
 * them, and any failure while binding is logged while the row is left unchanged.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Article;
import cn.peltevan.gulu.gquan.model.Feeds;
import cn.peltevan.gulu.gquan.util.ResUtil;

import com.bumptech.glide.Glide;

public class FeedsAdapter extends RecyclerView.Adapter {
    ApiResultModel<Feeds> data;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayout("fragment_daily_recommend_item"), parent, false);
        return new DebounceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            DebounceViewHolder articleHolder = (DebounceViewHolder) holder;
            // Each position indexes straight into the article list of the stored result.
            Article article = data.getData().getArticles().get(position);
            Glide.with(holder.itemView.getContext()).load("http:" + article.getFeaturedImage().getFilelink()).into(articleHolder.imageIv);
            articleHolder.descriptionTv.setText(article.getTitle());
        } catch (Exception e) {
            Log.e("daily", e.toString(), e);
        }
    }

    @Override
    public int getItemCount() {
        // A null result gives no rows; otherwise there is one row per article.
        return data == null ? 0 : data.getData().getArticles().size();
    }

    public void setData(ApiResultModel<Feeds> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    static class DebounceViewHolder extends RecyclerView.ViewHolder {

        ImageView imageIv;
        TextView descriptionTv;

        public DebounceViewHolder(View itemView) {
            super(itemView);
            imageIv = (ImageView) itemView.findViewById(ResUtil.getId("imageIv"));
            descriptionTv = (TextView) itemView.findViewById(ResUtil.getId("descriptionTv"));
        }
    }

}
