/*
 * Fills a user header layout: avatar, verified mark, nickname with a gender icon, post date text
 * and a horizontal badge list. bindView looks up the views by resource name and may install the
 * avatar click listener. bindData then fills them from a User. Constructors either bind views
 * only, leaving bindData to be called later, or bind views and data together. The Date overloads
 * first turn the date into text with TimeUtil.getSmartDate.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.adapter.AuthorBadgeAdapter;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;

import java.util.Date;

public class UserHeader {

    ImageView actorAvator;
    ImageView v;//已认证v
    TextView actorTitle;
    TextView postDate;
    RecyclerView authorBadgeGridRv;

    AuthorBadgeAdapter adapter;
    /**
     * Set only by bindData with a non-null user. The avatar listener reads it at tap time, so taps
     * report the most recently bound user.
     */
    private User mUser = null;

    private View view;

    /**
     * Binds views only. Until bindData is called, an avatar tap does nothing because mUser is
     * null.
     */
    public UserHeader(View view) {
        this.view = view;
        bindView();
    }

    public UserHeader(View view, User user, String smartDate) {
        this.bindViewAndData(view, user, smartDate);
    }

    public UserHeader(View view, User user, Date updateAt) {

        String smartDate = TimeUtil.getSmartDate(updateAt);

        bindViewAndData(view, user, smartDate);
    }

    private void bindViewAndData(View view, User user, String smartDate) {
        this.view = view;
        bindView();
        bindData(user, smartDate);
    }

    private void bindView() {
        actorAvator = (ImageView) view.findViewById(ResUtil.getId("actor_avator"));
        v = (ImageView) view.findViewById(ResUtil.getId("v"));
        actorTitle = (TextView) view.findViewById(ResUtil.getId("actor_title"));
        postDate = (TextView) view.findViewById(ResUtil.getId("post_date"));
        authorBadgeGridRv = (RecyclerView) view.findViewById(ResUtil.getId("author_badge_gridRv"));

        // The listener is installed only if the config has a callback when the views are bound. On
        // tap it passes the id of the user most recently given to bindData, if any.
        if ( GquanLibrary.getConfig().getActorAvatorClick() != null) {
            actorAvator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mUser != null) {
                        GquanLibrary.getConfig().getActorAvatorClick().call(mUser.getUserId());
                    }
                }
            });
        }
    }

    public void bindData(User user, Date updateAt) {

        String smartDate = TimeUtil.getSmartDate(updateAt);
        bindData(user, smartDate);
    }

    public void bindData(User user, String smartDate) {
        // A null user leaves every view and the previously bound user unchanged.
        if (user == null) {
            return;
        }
        mUser = user;

        // The placeholder is set first, so a user without a profile image never keeps an earlier
        // user's avatar.
        actorAvator.setImageResource(ResUtil.getDrawable("touxiang"));

        if (mUser.getProfileAvatarImage() != null) {
            Images.loadImageHeader(view.getContext(), mUser.getProfileAvatarImage().getUrl(), actorAvator);
        }
        // A new adapter and layout manager are created on every bind with badges. A null or empty
        // badge list hides the row and drops the adapter.
        if (mUser.getBadges() != null && mUser.getBadges().size() > 0) {
            adapter = new AuthorBadgeAdapter();
            authorBadgeGridRv.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            authorBadgeGridRv.setLayoutManager(layoutManager);
            authorBadgeGridRv.setAdapter(adapter);
            adapter.setData(mUser.getBadges());

        } else {
            adapter = null;
            authorBadgeGridRv.setVisibility(View.GONE);
        }
        // The verified mark shows only for VerifiedEnum.yes. Any other value, including null,
        // hides it.
        if (user.getVerified() == User.VerifiedEnum.yes) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        actorTitle.setText(mUser.getNickname());

        // Only GenderEnum.female selects "icon_girl". Every other value, including null, selects
        // "icon_boy".
        int drawableResId = mUser.getGender() == User.GenderEnum.female ? ResUtil.getDrawable("icon_girl") : ResUtil.getDrawable("icon_boy");
        // The icon is drawn to the right of the nickname text.
        Images.drawableImageToView(actorTitle, drawableResId, Images.DrawableDirection.Right);

        // The date text is shown as given. The Date overloads compute it with
        // TimeUtil.getSmartDate.
        postDate.setText(smartDate);
    }


}
