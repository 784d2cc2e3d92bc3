/*
 * Shows the avatars of selected users in the order they were added, from a list that addData
 * appends to and removeData removes from, each followed by a full refresh. A row shows a default
 * image when its user has no profile avatar and otherwise loads the avatar URL through Images.
 * getData returns the live list.
 */
package cn.peltevan.gulu.gquan.adapter.publish;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishASelectAvatarAdapter extends RecyclerView.Adapter {

    private List<User> data = new ArrayList<>();

    public void addData(User user) {
        // Appends without a duplicate check, so a user added twice appears twice.
        this.data.add(user);
        notifyDataSetChanged();
    }

    public void removeData(User user) {
        // Removes only the first user that is equal to the given one.
        this.data.remove(user);
        notifyDataSetChanged();
    }

    public List<User> getData() {
        return data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("fragment_publish_a_select_avatar"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ViewHolder viewHolder = (ViewHolder) holder;

            User user = this.data.get(position);

            // A user with no avatar object gets the bundled default drawable instead of a URL
            // load.
            if (user.getProfileAvatarImage() == null) {
                viewHolder.imgAvatar.setImageResource(ResUtil.getDrawable("touxiang"));
            } else {
                Images.loadImage(holder.itemView.getContext(), user.getProfileAvatarImage().getUrl(), viewHolder.imgAvatar);
            }
        } catch (Exception ex) {
            // A failed bind, for example a null user, is logged and the row keeps its previous
            // image.
            Log.e("ASelectAvatar", "onBindViewHolder: " + ex.getMessage(), ex);
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgAvatar;

        public ViewHolder(View itemView) {
            super(itemView);

            imgAvatar = (ImageView) itemView.findViewById(ResUtil.getId("imgAvatar"));

        }


    }
}
