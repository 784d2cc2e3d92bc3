/*
 * Shows one forum's page: a header with banner, icon, name, follower and topic counts and a follow
 * button, above a two-tab pager of topic lists for the forum's id, all inside a StickyScrollView.
 * newInstance stores the forum as a Serializable argument and onCreate reads it back. onCreateView
 * then binds the views, fills the header, builds the pager and registers this fragment as the
 * scroll listener. Each scroll event above the tab strip runs loadTopBar, which fades the top bar
 * and banner and switches the bar between two styles; the same values go into the arguments bundle
 * so onResume can redraw the bar. The back, follow, refresh and post buttons route through one
 * click listener into onCustomClick, and a successful follow change replaces the held forum with
 * the returned copy.
 */
package cn.peltevan.gulu.gquan.module.gquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.module.publish.PublishFragment;
import cn.peltevan.gulu.gquan.module.widget.Scroll.StickyScrollView;
import cn.peltevan.gulu.gquan.network.impl.UserOperationImpl;
import cn.peltevan.gulu.gquan.popup.TopticPopupWindow;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Registers itself as the StickyScrollView's scroll listener in onCreateView, and those callbacks
 * drive the header fades.
 */
@Deprecated
public class GquanAreaFragment extends BaseFragment implements StickyScrollView.OnScrollListener {
    private static final String TAG = "Gquan";
    FragmentPagerAdapter adapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Pages in tab order, created once in initViewPager and kept when the view is rebuilt;
     * reloadData indexes it by the selected tab position.
     */
    Fragment[] fragments;
    /**
     * One flag per pager position; when a flag is set, instantiateItem swaps that page in the
     * fragment manager for the current array entry and clears the flag. Positions are taken modulo
     * its length, so it should have one entry per page.
     */
    boolean[] fragmentsUpdateFlag = {false, false};
    GquanAreaAllFragment allFragment, bestFragment, giftFragment;
    /**
     * Holds string resource ids, not text, which getPageTitle resolves with getString; entry 0
     * titles the all list and entry 1 the best list. getPageTitle indexes it without a modulo, so
     * it needs at least as many entries as there are pages.
     */
    int[] tabTitles = {
            ResUtil.getString("title_gquan_tab_all"),
            ResUtil.getString("title_gquan_tab_best")
    };
    StickyScrollView areaScrollView;
    RelativeLayout widgetCHeader, myTabLayout, areaLayout, top_gb, btn_guanzu, btn_downloadgame;
    ImageButton btnBack;
    TextView textMore, textTopTitle, relatedLinkName1, relatedLinkName2, forumName, area_guanzhus, area_topics, area_guanzhu;
    LinearLayout c_header_line, relatedLinkName1Layout, relatedLinkName2Layout;
    ImageView top_gb_banner, area_game_icon, area_post_topic, area_refresh, area_refresh_center;
    /**
     * Set in onCreate from the arguments and replaced after each successful follow or unfollow;
     * the header, the top bar title and the follow toggle all read the current object.
     */
    private Forum forum;
    /**
     * Copied from the forum in onCreate and passed to both tab lists when they are first built.
     */
    private long areaId;
    //参数名称
    private static final String ARG_PARAM = "param";
    /**
     * Loaded in onCreateView and played on the refresh button's center image each time refresh is
     * pressed.
     */
    Animation refreshAnim;

    public GquanAreaFragment() {
        // Required empty public constructor
    }

    /**
     * One listener shared by the back, follow, refresh and post buttons; onCustomClick dispatches
     * on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCustomClick(view);
        }
    };

    /**
     * Bar style while the banner is still showing: dark background, the first arrow icon, no
     * right-hand text, empty title and no divider line. loadTopBar uses it for offsets below half
     * the tab strip's top.
     */
    private void initTopBar() {
        widgetCHeader.setBackgroundResource(ResUtil.getColor("gulu_colorPrimaryDark1"));
        btnBack.setImageResource(ResUtil.getDrawable("icon_arrow_left"));
        btnBack.setBackgroundResource(ResUtil.getColor("gulu_colorPrimaryDark1"));
        textMore.setVisibility(View.GONE);
        textMore.setBackgroundResource(ResUtil.getColor("gulu_colorPrimaryDark1"));
        textTopTitle.setText("");
        c_header_line.setVisibility(View.GONE);
    }

    /**
     * Bar style once the banner has mostly scrolled away: light background, the second arrow icon,
     * a search icon on the right text view, the forum name as title and the divider shown. It
     * reads forum, so onCreate must have set it.
     */
    private void resetTopBar() {
        widgetCHeader.setBackgroundResource(ResUtil.getColor("gulu_colorWrite"));
        btnBack.setImageResource(ResUtil.getDrawable("icon_arrow_left2"));
        Images.drawableImageToView(textMore, ResUtil.getDrawable("icon_search"), Images.DrawableDirection.Right);
        textTopTitle.setText(forum.getName());
        c_header_line.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the latest scroll values into the fragment's own arguments bundle so that onResume
     * can read them back. It is only reached from onScroll, whose listener is registered only when
     * arguments exist.
     */
    private void saveStateToArguments(int aScroll, int aPre, int mLayout2ParentTop, int mLayoutBottom) {
        Bundle bundle = this.getArguments();
        bundle.putInt("scrollY", aScroll);
        bundle.putInt("oldScrollY", aPre);
        bundle.putInt("mLayout2ParentTop", mLayout2ParentTop);
        bundle.putInt("mLayoutBottom", mLayoutBottom);
    }

    /**
     * Sets the bar's style and alpha, then the banner's alpha, from the offset aScroll, the
     * previous offset aPre and the tab strip's top mLayout2ParentTop. The bar fade turns around
     * ban, half the tab top. With a tab top of 400, ban is 200. At aScroll 100 the bar is in the
     * initTopBar style with alpha (200-100)/200 = 0.5; at 200 it is fully transparent; at 250 it
     * is in the resetTopBar style with alpha ((250-200)/200)*2 = 0.5.
     */
    private void loadTopBar(int aScroll, int aPre, int mLayout2ParentTop, int mLayoutBottom) {
        boolean isUp;
        // 大1是向下，反之向上
        if (aScroll > aPre) {
            isUp = true;
        } else {
            isUp = false;
        }

        // At or above the top, for example on a first resume when no scroll values were stored and
        // every value reads 0, the bar shows fully in its banner style.
        if (aScroll <= 0) {// 初始化顶部条
            initTopBar();
            widgetCHeader.setAlpha(1f);
        } else {
            int ban = mLayout2ParentTop / 2;
            if (isUp) {// 向下滑动
                if (aScroll > ban) {// 滑动超过初始一半的距离
                    if (aScroll < mLayout2ParentTop && aScroll > ban) {// 线性计算透明度
                        resetTopBar();
                        // Rises from 0 just past ban and reaches 1 at one and a half times ban:
                        // with ban 200, aScroll 300 gives (100/200)*2 = 1.
                        float alpha = (aScroll - ban) / (float) ban;
                        widgetCHeader.setAlpha(alpha * 2f);
                    } else {
                        resetTopBar();
                        widgetCHeader.setAlpha(1f);
                    }
                } else if (aScroll > 0 && aScroll < ban) {
                    initTopBar();
                    // Falls from nearly 1 at the top to 0 at ban: with ban 200, aScroll 50 gives
                    // 150/200 = 0.75.
                    float alpha = (ban - aScroll) / (float) ban;
                    widgetCHeader.setAlpha(alpha);
                } else if (aScroll == ban) {
                    // Exactly at ban the bar is hidden without restyling, so it keeps whichever
                    // style the previous event set.
                    widgetCHeader.setAlpha(0f);
                } else {
                    initTopBar();
                    widgetCHeader.setAlpha(1f);
                }
            } else {// 向上滑动
                if (aScroll < ban) {// 小于一半距离
                    if (aScroll > 0 && aScroll < ban) {
                        initTopBar();
                        float alpha = (ban - aScroll) / (float) ban;
                        widgetCHeader.setAlpha(alpha);
                    } else {
                        initTopBar();
                        widgetCHeader.setAlpha(1f);
                    }
                } else {
                    if (aScroll < mLayout2ParentTop && aScroll > ban) {
                        resetTopBar();
                        float alpha = (aScroll - ban) / (float) ban;
                        widgetCHeader.setAlpha(alpha * 2f);
                    } else if (aScroll == ban) {
                        widgetCHeader.setAlpha(0f);
                    } else {
                        resetTopBar();
                        widgetCHeader.setAlpha(1f);
                    }
                }
            }
        }

        // 顶部banner滑动
        if (aScroll <= (mLayout2ParentTop) && aScroll > 0) {
            float alpha = (mLayout2ParentTop - aScroll) / (float) mLayout2ParentTop;
            top_gb.setAlpha(alpha);
        } else if (aScroll <= 0) {
            top_gb.setAlpha(1f);
        } else {
            top_gb.setAlpha(0f);
        }
    }

    @Override
    public void onScroll(int aScroll, int aPre) {
        // Taking the max makes mLayout2ParentTop the tab strip's top while the offset is still
        // above it, and the offset itself once past it. With a tab top of 400, aScroll 150 gives
        // 400 and aScroll 500 gives 500.
        int mLayout2ParentTop = Math.max(aScroll, myTabLayout.getTop());
        int mLayoutBottom = Math.max(aScroll, widgetCHeader.getBottom());

        Log.d("---scrollY", aScroll + "");
        Log.d("---oldScrollY", aPre + "");
        Log.d("---myTabLayout.getTop", myTabLayout.getTop() + "");
        Log.d("---widgetCHea.getBottom", widgetCHeader.getBottom() + "");

        // True only while the offset is short of the tab strip's top. Events after the tabs reach
        // the bar neither save nor redraw, so the bar keeps the state of the last event before
        // that point.
        if (aScroll < mLayout2ParentTop) {
            saveStateToArguments(aScroll, aPre, mLayout2ParentTop, mLayoutBottom);
            loadTopBar(aScroll, aPre, mLayout2ParentTop, mLayoutBottom);
        }
    }

    private int searchLayoutTop;

    /**
     * Replays the stored scroll state so the bar and banner match the scroll position when the
     * fragment returns to the front. getInt yields 0 for keys never written, so before any scroll
     * this draws the banner-style bar and an opaque banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = getArguments();
        int aScroll = bundle.getInt("scrollY");
        int aPre = bundle.getInt("oldScrollY");
        int mLayout2ParentTop = bundle.getInt("mLayout2ParentTop");
        int mLayoutBottom = bundle.getInt("mLayoutBottom");
        loadTopBar(aScroll, aPre, mLayout2ParentTop, mLayoutBottom);
    }

    /**
     * 使用此工厂方法来创建此fragment的新实例，
     * 使用提供的参数。
     */
    public static GquanAreaFragment newInstance(Forum forum) {
        GquanAreaFragment fragment = new GquanAreaFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, forum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            forum = (Forum) getArguments().getSerializable(ARG_PARAM);
            areaId = forum.getForumId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(ResUtil.getLayout("fragment_gquan_area"), container, false);
        // Views are looked up through ResUtil by resource name; findViewById returns null for a
        // name missing from the inflated layout.
        tabLayout = (TabLayout) view.findViewById(ResUtil.getId("gquqnTabs"));
        viewPager = (ViewPager) view.findViewById(ResUtil.getId("viewPager"));
        relatedLinkName1 = (TextView) view.findViewById(ResUtil.getId("relatedLinkName1"));
        relatedLinkName1Layout = (LinearLayout) view.findViewById(ResUtil.getId("relatedLinkName1Layout"));
        relatedLinkName2 = (TextView) view.findViewById(ResUtil.getId("relatedLinkName2"));
        relatedLinkName2Layout = (LinearLayout) view.findViewById(ResUtil.getId("relatedLinkName2Layout"));

        area_game_icon = (ImageView) view.findViewById(ResUtil.getId("area_game_icon"));
        forumName = (TextView) view.findViewById(ResUtil.getId("forumName"));
        area_guanzhus = (TextView) view.findViewById(ResUtil.getId("area_guanzhus"));
        area_topics = (TextView) view.findViewById(ResUtil.getId("area_topics"));
        area_guanzhu = (TextView) view.findViewById(ResUtil.getId("area_guanzhu"));
        btn_guanzu = (RelativeLayout) view.findViewById(ResUtil.getId("btn_guanzu"));
        btn_downloadgame = (RelativeLayout) view.findViewById(ResUtil.getId("btn_downloadgame"));
        top_gb = (RelativeLayout) view.findViewById(ResUtil.getId("top_gb"));
        top_gb_banner = (ImageView) view.findViewById(ResUtil.getId("top_gb_banner"));
        area_post_topic = (ImageView) view.findViewById(ResUtil.getId("area_post_topic"));
        area_refresh = (ImageView) view.findViewById(ResUtil.getId("area_refresh"));
        areaScrollView = (StickyScrollView) view.findViewById(ResUtil.getId("area_scroll_view"));
        widgetCHeader = (RelativeLayout) view.findViewById(ResUtil.getId("widget_c_header"));
        myTabLayout = (RelativeLayout) view.findViewById(ResUtil.getId("my_tab_layout"));
        areaLayout = (RelativeLayout) view.findViewById(ResUtil.getId("areaLayout"));
        btnBack = (ImageButton) view.findViewById(ResUtil.getId("btnBack"));
        textMore = (TextView) view.findViewById(ResUtil.getId("textMore"));
        textTopTitle = (TextView) view.findViewById(ResUtil.getId("textTopTitle"));
        c_header_line = (LinearLayout) view.findViewById(ResUtil.getId("c_header_line"));
        area_refresh_center = (ImageView) view.findViewById(ResUtil.getId("area_refresh_center"));

        // Only these four views share onClickListener; the related-link rows and the download
        // button get their own listeners in initTop.
        btn_guanzu.setOnClickListener(onClickListener);
        area_refresh.setOnClickListener(onClickListener);
        area_post_topic.setOnClickListener(onClickListener);
        btnBack.setOnClickListener(onClickListener);

        //记录此论坛为最后发帖论坛，发帖默认选中
        CacheData.lastPublishForum = forum;

        // The header, pager and bar setup all read forum, so they run only when arguments were
        // supplied. The scroll listener is also registered only here, which is why onScroll can
        // rely on the arguments bundle.
        if (getArguments() != null) {
            initTop();
            initViewPager();
            initTopBar();
            areaScrollView.setOnScrollListener(this);
            // Heights come from the layout params because the views are not yet measured inside
            // onCreateView; these are the sizes the layout declares.
            areaScrollView.setTopBarHeight(widgetCHeader.getLayoutParams().height);
            areaScrollView.setTopHeight(top_gb.getLayoutParams().height);
        }

        // The linear interpolator makes the refresh animation run at a constant rate.
        refreshAnim = AnimationUtils.loadAnimation(view.getContext(), ResUtil.getAnim("refresh_0"));
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnim.setInterpolator(lin);

        return view;
    }

    /**
     * A related-link row is hidden when its name is null or empty and otherwise shows that name.
     * getBannerImage and getIconImage are dereferenced directly, so the forum must carry both.
     */
    private void initTop() {
        if (forum.getRelatedLinkName() == null || forum.getRelatedLinkName().equals("")) {
            relatedLinkName1Layout.setVisibility(View.GONE);
        } else {
            relatedLinkName1.setText(forum.getRelatedLinkName());
            relatedLinkName1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        if (forum.getRelatedLinkName2() == null || forum.getRelatedLinkName2().equals("")) {
            relatedLinkName2Layout.setVisibility(View.GONE);
        } else {
            relatedLinkName2.setText(forum.getRelatedLinkName2());
            relatedLinkName2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        Images.loadImage(getContext(), forum.getBannerImage().getUrl(), top_gb_banner);
        Images.loadImage(getContext(), forum.getIconImage().getUrl(), area_game_icon);
        forumName.setText(forum.getName());
        // followed() checks the same flag to choose between unfollowing and following.
        if (forum.getIsFollowed()) {//已经关注
            setIsFellowStyle();
        } else {
            setIsNotFellowStyle();
        }
        area_guanzhus.setText("关注" + forum.getFollowerCount());
        area_topics.setText("帖子" + forum.getTopicCount());
        btn_downloadgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the activity's content container and adds the change to the back stack,
                // so Back returns to this forum page.
                getFramentTransaction().addToBackStack(null).replace(ResUtil.getId("content"), GquanForumFragment
                        .newInstance()).commit();
            }
        });
    }

    /**
     * This and setIsNotFellowStyle are the button's two states; each sets the label, background
     * and text color together, so switching leaves no mix of the two.
     */
    private void setIsFellowStyle() {
        area_guanzhu.setText("已关注");
        btn_guanzu.setBackgroundResource(ResUtil.getDrawable("tab5_2"));
        area_guanzhu.setTextColor(GquanLibrary.getInstance().getResources().getColor(ResUtil.getColor
                ("gulu_colorLine2")));
    }

    private void setIsNotFellowStyle() {
        area_guanzhu.setText("关注");
        btn_guanzu.setBackgroundResource(ResUtil.getDrawable("tab5"));
        area_guanzhu.setTextColor(GquanLibrary.getInstance().getResources().getColor(ResUtil.getColor
                ("gulu_colorWrite")));
    }

    private void initViewPager() {
        // Built once: when the view comes back from the back stack, the child fragment manager
        // still holds these pages by tag and the pager shows them again.
        if (fragments == null) {
            allFragment = GquanAreaAllFragment.newInstance(areaId, GquanForumFragment.tabType.ALL);
            bestFragment = GquanAreaAllFragment.newInstance(areaId, GquanForumFragment.tabType.BEST);
            fragments = new Fragment[]{allFragment, bestFragment};
        }
        adapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 3 exceeds the two pages, so both lists stay attached while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager gets the screen height as a fixed height, so its size does not depend on its
        // content.
        layoutParams.height = Utils.getScreenHeight(getContext());
        viewPager.setLayoutParams(layoutParams);
        // setupWithViewPager creates one tab per page and titles it from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Serves the fragments array, reducing positions modulo its length. getItemPosition returns
     * POSITION_NONE, so every page counts as changed whenever the adapter is notified.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        FragmentManager fm;

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments[position % fragments.length];
            Log.i(TAG, "getItem:position=" + position + ",fragment:" + fragment.getClass().getName() + ",fragment" +
                    ".tag=" + fragment.getTag());
            return fragments[position % fragments.length];
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass first looks the page up by tag in fm and calls getItem only if none
            // is found, so an already-added page is reused.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String fragmentTag = fragment.getTag();
            // When this position's flag is set, one transaction removes the found fragment and
            // adds the current array entry under the same tag, so later lookups by that tag find
            // the new one. The flag is then cleared, so the swap happens once per request.
            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                fragment = fragments[position % fragments.length];
                ft.add(container.getId(), fragment, fragmentTag);
                ft.attach(fragment);
                ft.commit();
                fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to views and the adapter. onCreateView builds a new pager over the
        // same tab fragments.
        adapter = null;
        viewPager = null;
        tabLayout = null;
    }

    /**
     * 关注或取消关注当前论坛
     */

    private void followed() {

        // Unfollowing asks for confirmation first, while following runs at once. On success either
        // way, the button style switches, forum is replaced by the returned object so the next
        // press sees the new follow state, and the follower count is redrawn. On failure an error
        // toast appears and nothing else changes.
        final UserOperationImpl followedForumService = new UserOperationImpl();
        if (forum.getIsFollowed()) {//已经关注
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(ResUtil.getString("gulu_gquan_followed_forum_delete"));
            builder.setPositiveButton(ResUtil.getString("text_btn_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Removal sends only the forum id, whereas following sends the whole forum
                    // object.
                    followedForumService.DeleteGquanFollowed(forum.getForumId(), new Func1<Forum, Void>() {
                        @Override
                        public Void call(Forum result) {
                            setIsNotFellowStyle();
                            forum = result;
                            area_guanzhus.setText("关注" + result.getFollowerCount());
                            return null;
                        }
                    }, new Func0() {
                        @Override
                        public Object call() {
                            ToastUtils.show(getContext(), ResUtil.getString("error_message"));
                            return null;
                        }
                    });
                }
            });
            builder.setNegativeButton(ResUtil.getString("text_btn_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } else {//没有关注
            followedForumService.AddGquanFollowed(forum, new Func1<Forum, Void>() {
                @Override
                public Void call(Forum result) {
                    setIsFellowStyle();
                    forum = result;
                    area_guanzhus.setText("关注" + forum.getFollowerCount());
                    return null;
                }
            }, new Func0() {
                @Override
                public Object call() {
                    ToastUtils.show(getContext(), ResUtil.getString("error_message"));
                    return null;
                }
            });
        }


    }

    private void addFollowed() {

    }

    /**
     * Dispatches by comparing the clicked view's id with ids resolved by name. Back finishes the
     * host activity rather than popping a back stack. When isAndLogin() is false, the follow
     * button does nothing and shows no message, while the post button shows the login error.
     */
    public void onCustomClick(View widget) {
        if (widget.getId() == ResUtil.getId("btnBack")) {
            this.getActivity().finish();
        } else if (widget.getId() == ResUtil.getId("btn_guanzu")) {
            Log.d(TAG, "onCustomClick: isAndLogin=" + isAndLogin());
            if (isAndLogin()) {
                followed();
            }
        } else if (widget.getId() == ResUtil.getId("area_refresh")) {//刷新
            // The animation plays on the center image while the selected tab reloads.
            area_refresh_center.startAnimation(refreshAnim);
            reloadData();
        } else if (widget.getId() == ResUtil.getId("area_post_topic")) {//发帖
            if (isAndLogin()) {
                // Utils.isPublishPoll chooses between a TopticPopupWindow, which is handed a
                // fragment transaction, and going straight to PublishFragment on the back stack.
                if (Utils.isPublishPoll()) {
                    TopticPopupWindow popupWindow = new TopticPopupWindow(getActivity(), null);
                    popupWindow.setFragmentTransaction(getFramentTransaction());
                    popupWindow.show(getActivity());
                } else {
                    getFramentTransaction().addToBackStack(null).replace(ResUtil.getId("content"),
                            PublishFragment.newInstance()).commit();
                }
            } else {
                showMessage(ResUtil.getString("error_login_op"));
            }
        }
    }


    /**
     * Refreshes only the list under the selected tab, using the tab position as an index into
     * fragments since tabs and array share order, then scrolls the page back to the top.
     */
    private void reloadData() {
        GquanAreaAllFragment gquanAreaAllFragment = (GquanAreaAllFragment) fragments[tabLayout
                .getSelectedTabPosition()];
        gquanAreaAllFragment.refreshData();
        areaScrollView.scrollTo(0, 0);
    }
}
