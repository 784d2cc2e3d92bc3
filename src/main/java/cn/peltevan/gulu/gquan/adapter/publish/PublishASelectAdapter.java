/*
 * Lists users to choose from, each row showing a ring or a check mark that a tap toggles. Item
 * rows are built and bound here, and other view types by BaseRecyclerView. Selection lives in the
 * adapter's selectedUsers set rather than in the rows, so bindView restores each recycled row from
 * it. Each toggle updates the set and the icon, then reports the user and the new state to the
 * onClick callback if one was set.
 */
package cn.peltevan.gulu.gquan.adapter.publish;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.peltevan.gulu.gquan.adapter.BaseRecyclerView;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Func2;

public class PublishASelectAdapter extends BaseRecyclerView<User> {


    public PublishASelectAdapter() {
    }

    public void setOnClick(Func2<User, Boolean, Void> onClick) {
        // Can be set at any time; a tap while it is null still toggles the selection but reports
        // nothing.
        this.onClick = onClick;
    }

    protected Func2<User, Boolean, Void> onClick;

    /**
     * The users selected, so a recycled row shows the state of the user it is bound to.
     */
    private final Set<User> selectedUsers = new HashSet<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("fragment_publish_a_select_item"), parent, false);
            holder = new ViewHolder(view);
        } else {
            // View types other than TYPE_ITEM are left to the base class to create.
            holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base call runs first for every holder; only this class's ViewHolder is bound below.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ViewHolder) {

            try {

                final User user = this.data.get(position);

                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.bindView(user);
            } catch (Exception e) {
                Log.e("A Select", e.toString(), e);
            }
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private User user;
        /**
         * The bound user's selection state, which bindView reads from selectedUsers.
         */
        private boolean selected;
        ImageView imgSelected;
        /**
         * Index 0 is the empty ring and index 1 the check mark, chosen by selected ? 1 : 0.
         */
        private final int[] chooseImages = new int[]{ResUtil.getDrawable("icon6_ring"), ResUtil.getDrawable("icon6_choose")};

        public ViewHolder(View itemView) {
            super(itemView);

            imgSelected = (ImageView) itemView.findViewById(ResUtil.getId("imgSelected"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flips the state left by the last bind or tap.
                    if (selected) {
                        selected = false;
                    } else
                        selected = true;

                    // The set follows the toggle so the state survives recycling; membership uses
                    // User's equals and hashCode.
                    if (selected) selectedUsers.add(user);
                    else selectedUsers.remove(user);
                    imgSelected.setImageResource(chooseImages[selected ? 1 : 0]);
                    // The callback runs after the icon changes, with the user and the new state,
                    // for example true after selecting.
                    if (onClick != null)
                        onClick.call(user, selected);
                }
            });
        }

        public void bindView(User user) {
            this.user = user;
            // A user not in the set shows the ring, so a recycled row does not keep the previous
            // user's check mark.
            selected = selectedUsers.contains(user);
            imgSelected.setImageResource(chooseImages[selected ? 1 : 0]);

            // The user's signature goes to UserHeader where the row adapters pass a time.
            UserHeader userHeader = new UserHeader(itemView, user, user.getSignature());
        }
    }
}
