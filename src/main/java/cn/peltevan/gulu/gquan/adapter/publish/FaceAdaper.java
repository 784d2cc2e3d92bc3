/*
 * Shows an array of emoticon strings as centred single-line text cells and passes the tapped one's
 * string to a callback. setData swaps the array and redraws every cell. Each holder attaches its
 * click listener once. On a tap, the listener looks up the string by the holder's current adapter
 * position, so it reads whatever array is set at that moment.
 */
package cn.peltevan.gulu.gquan.adapter.publish;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.functions.Func1;

/**
 * The emoticon panel: one tappable text per emoticon. A tap hands the emoticon's text to the
 * callback, which inserts it into the post.
 */
public class FaceAdaper extends RecyclerView.Adapter {

    /**
     * Starts as an empty array rather than null, so getItemCount returns 0 before setData is
     * called.
     */
    private String[] data = new String[0];
    private Func1<String, Void> callback;

    public void setData(String[] faces) {
        this.data = faces;
        notifyDataSetChanged();
    }

    public void setCallback(Func1<String, Void> callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is only a text, so it is built here rather than inflated.
        TextView textView = new TextView(parent.getContext());
        // Converts 10 dp to pixels for this screen; at a density of 3 this gives 30 px of padding
        // on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                parent.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // RecyclerView.LayoutParams are used because the cell is added directly to the
        // RecyclerView.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).face.setText(data[position]);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView face;

        ViewHolder(View itemView) {
            super(itemView);
            face = (TextView) itemView;
            face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back while the item is being removed or a data change is
                    // still pending layout, so such a tap is ignored instead of indexing the array
                    // with -1.
                    int position = getAdapterPosition();
                    if (callback != null && position != RecyclerView.NO_POSITION) {
                        callback.call(data[position]);
                    }
                }
            });
        }
    }
}
