/*
 * A generic list adapter that always places one footer row after the data, showing loading
 * progress, a no-more-data message, or nothing. setData replaces the list and addData appends to
 * it; both recompute loadingLayout from whether any data remains and refresh. setIsLast and
 * SetLoadingLayout only store flags, so the footer changes on its next bind. onCreateViewHolder
 * here builds only the footer holder and returns null for TYPE_ITEM, so item rows need their own
 * holder creation and binding.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

public class BaseRecyclerView<T> extends RecyclerView.Adapter {

    protected static final int TYPE_FOOTER = 1;
    protected static final int TYPE_ITEM = 0;

    protected List<T> data;
    /**
     * True lets the footer show progress or the end message; false blanks it. It starts true, so
     * an adapter with no data yet shows the loading footer.
     */
    protected boolean loadingLayout = true;

    /**
     * Read only when loadingLayout is true; it swaps the progress bar for the no-more-data text.
     */
    private boolean isLast;

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
        Log.d("test", "set: isLast=" + isLast);
    }

    public void setData(List<T> data) {
        this.data = data;
        if (data == null || data.size() == 0) {
            loadingLayout = false;
        } else {
            loadingLayout = true;
        }
        notifyDataSetChanged();

    }

    public void addData(List<T> data) {
        if (this.data == null) {
            this.data = data;
        } else {
            // Appends into the stored list object itself, so the list first passed to setData
            // grows too. When nothing is stored yet, the given list is adopted as it is.
            this.data.addAll(data);
        }

        // If the result is still empty, as after two empty pages, the footer turns blank rather
        // than showing progress.
        if (this.data == null || this.data.size() == 0) {
            loadingLayout = false;
        } else {
            loadingLayout = true;
        }
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("listview_footer"), parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            if (loadingLayout) {

                if (isLast) {
                    footerHolder.load_progress.setVisibility(View.GONE);
                    footerHolder.load_text.setText(ResUtil.getString("text_nothing"));
                    Log.d("test", "onBindViewHolder: isLast=" + isLast);
                } else {
                    footerHolder.load_progress.setVisibility(View.VISIBLE);
                    footerHolder.load_text.setText(ResUtil.getString("text_loading"));
                }

            } else {
                footerHolder.load_progress.setVisibility(View.GONE);
                footerHolder.load_text.setText("");
            }
        }
    }

    /**
     * Does not refresh; the footer reflects the new value only when it is bound again.
     */
    public void SetLoadingLayout(boolean loadingLayout) {
        this.loadingLayout = loadingLayout;
    }


    @Override
    public int getItemCount() {
        if (data == null) {
            return 1;
        }
        // One extra slot for the footer: 5 items give 6 rows, and no data gives just the footer.
        return data.size() + 1;
    }

    public boolean isEmpty() {
        return data == null || data.size() == 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with 5 items, position 5 gives 5 + 1 == 6 == the
        // count, while positions 0 to 4 are items.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    protected static class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar load_progress;
        TextView load_text;

        public FooterViewHolder(View itemView) {
            super(itemView);
            load_progress = (ProgressBar) itemView.findViewById(ResUtil.getId("load_progress"));
            load_text = (TextView) itemView.findViewById(ResUtil.getId("load_text"));
        }

    }

}
