/*
 * Shows one forum's page: a collapsible header with banner, icon, follower and topic counts, up to
 * two related links and a follow button, above a two-tab pager of topic lists (all and best).
 * onCreate reads the Forum from the arguments, and onCreateView binds the views; it builds the
 * header, toolbar and pager only when arguments exist. The follow, refresh and post icons share
 * one listener that dispatches to onCustomClick. Both a refresh click and a matching activity
 * result reload only the visible tab through reloadData. Following or unfollowing replaces the
 * held forum with the one the user service returns.
 */
package cn.peltevan.gulu.gquan.module.gquan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.GquanActivity;
import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.network.impl.UserOperationImpl;
import cn.peltevan.gulu.gquan.popup.TopticPopupWindow;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import com.flyco.tablayout.SlidingTabLayout;

import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * 关于游戏的帖子
 */
public class GquanForumFragment extends BaseFragment {

    /**
     * Key under which newInstance(Forum) stores the forum in the arguments and onCreate reads it
     * back.
     */
    private static final String ARG_PARAM = "param";
    private static final String TAG = "Gquan";
    FragmentPagerAdapter adapter;
    Fragment[] fragments;
    /**
     * One flag per page, read and cleared by the adapter's instantiateItem; a true flag makes that
     * page's restored fragment be replaced by the one in fragments, indexed by position modulo the
     * array length.
     */
    boolean[] fragmentsUpdateFlag = new boolean[]{false, false};
    /**
     * Titles in the same order as fragments, because getPageTitle indexes this array directly by
     * pager position.
     */
    String[] tabTitles = null;
    private Forum forum;
    /**
     * Forum id given to every tab fragment; it stays 0 when the fragment has no arguments.
     */
    private long areaId;
    /**
     * Last header state seen by the offset listener; it starts null, so the first offset callback
     * always applies a state.
     */
    private CollapsingToolbarLayoutState state;
    ViewPager viewPager;
    AppBarLayout app_bar;
    CollapsingToolbarLayout collapsing_toolbar_layout;
    ButtonBarLayout button_bar_layout;
    SlidingTabLayout tabLayout;
    RelativeLayout btn_guanzu;
    RelativeLayout btn_downloadgame;

    ImageView top_gb_banner;
    ImageView area_game_icon;
    TextView relatedLinkName1;
    TextView relatedLinkName2;
    LinearLayout relatedLinkName1Layout;
    LinearLayout relatedLinkName2Layout;
    TextView forumName;
    TextView area_guanzhus;
    TextView area_topics;
    TextView area_guanzhu;
    TextView toolbar_title;
    RelativeLayout widgetCHeader;
    RelativeLayout myTabLayout;
    ImageView area_refresh;
    ImageView area_refresh_center;
    ImageView area_post_topic;

    RelativeLayout top_gb;
    RelativeLayout areaLayout;
    Animation refreshAnim;
    Toolbar mToolbar;

    GquanAreaAllFragment allFragment;
    GquanAreaAllFragment bestFragment;
    GquanAreaAllFragment giftFragment;
    /**
     * Holds the most recent instance created by either factory method; constructing the fragment
     * directly does not set it.
     */
    public static GquanForumFragment gquanForumFragment;
    /**
     * Kind of list each tab fragment shows; only ALL and BEST get pages in initViewPager.
     */
    public enum tabType {
        ALL,
        BEST,
        GIFT
    }

    public GquanForumFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GquanForumFragment.
     */
    public static GquanForumFragment newInstance() {
        // No arguments are set, so onCreate leaves forum null and onCreateView skips the header,
        // toolbar and pager setup.
        gquanForumFragment = new GquanForumFragment();
        return gquanForumFragment;
    }

    public static GquanForumFragment newInstance(Forum forum) {
        gquanForumFragment = new GquanForumFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle, which the framework keeps when it recreates the
        // fragment, so onCreate can always read the forum from here.
        args.putSerializable(ARG_PARAM, forum);
        gquanForumFragment.setArguments(args);
        return gquanForumFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            forum = (Forum) getArguments().getSerializable(ARG_PARAM);
            // areaId caches the id that initViewPager passes to each tab fragment.
            areaId = forum.getForumId();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is looked up by name; it only appears because
        // initCoordinatorLayoutInfo calls setHasOptionsMenu(true).
        inflater.inflate(ResUtil.getMenu("gquan_toolbar_menu"), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(ResUtil.getLayout("fragment_gquan_area_forum"), container, false);
        // Every view id is resolved at runtime from its name through ResUtil rather than from
        // generated constants.
        toolbar_title = (TextView) view.findViewById(ResUtil.getId("toolbar_title"));
        collapsing_toolbar_layout = (CollapsingToolbarLayout) view.findViewById(ResUtil.getId("collapsing_toolbar_layout"));
        button_bar_layout = (ButtonBarLayout) view.findViewById(ResUtil.getId("button_bar_layout"));
        app_bar = (AppBarLayout) view.findViewById(ResUtil.getId("app_bar"));
        mToolbar = (Toolbar) view.findViewById(ResUtil.getId("toolbar"));
        tabLayout = (SlidingTabLayout) view.findViewById(ResUtil.getId("gquqnTabs"));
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
        widgetCHeader = (RelativeLayout) view.findViewById(ResUtil.getId("widget_c_header"));
        myTabLayout = (RelativeLayout) view.findViewById(ResUtil.getId("my_tab_layout"));
        areaLayout = (RelativeLayout) view.findViewById(ResUtil.getId("areaLayout"));
        area_refresh_center = (ImageView)view.findViewById(ResUtil.getId("area_refresh_center"));

        // These three views share onClickListener; the download button and the related links get
        // their own listeners in initTop.
        btn_guanzu.setOnClickListener(onClickListener);
        area_refresh.setOnClickListener(onClickListener);
        area_post_topic.setOnClickListener(onClickListener);

        // Runs before the arguments check, so without arguments the last publish forum becomes
        // null.
        CacheData.lastPublishForum = forum;  //更改lastpublish的forum为当前forum
        // The three init calls all read forum, and initViewPager also needs areaId from onCreate,
        // so they run only when arguments were supplied.
        if (getArguments() != null) {
            initTop();
            initCoordinatorLayoutInfo();
            initViewPager();
        }
        ((GquanActivity) getActivity()).setCallActivityResult(new Func2<Integer, Intent, Void>() {
            @Override
            public Void call(Integer requestCode, Intent intent) {
                //子页面返回数据
                if (requestCode == 1 && intent == null) {
                    // Request code 1 is the one used when starting PublishActivity in
                    // onCustomClick; a reload happens only when no data intent comes back.
                    reloadData();
                }
                return null;
            }
        });
        // Loaded once and replayed on area_refresh_center at each refresh click; the linear
        // interpolator keeps the spin at constant speed.
        refreshAnim = AnimationUtils.loadAnimation(view.getContext(), ResUtil.getAnim("refresh_0"));
        LinearInterpolator lin = new LinearInterpolator();
        refreshAnim.setInterpolator(lin);
        return view;
    }

    /**
     * Installs the toolbar as the support action bar, sends the up arrow to onBackPressed and
     * swaps the arrow icon as the header collapses.
     */
    private void initCoordinatorLayoutInfo() {
        toolbar_title.setText(forum.getName());
        mToolbar.setNavigationIcon(Utils.getResource().getDrawable(ResUtil.getDrawable("icon_arrow_left")));
        mToolbar.setTitle("");
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Offset 0 means fully expanded, a magnitude at or above the total scroll range means
        // collapsed, and anything else is intermediate. With a range of 300, offsets 0, -300 and
        // -120 map to these three states. The state field ensures each transition's view changes
        // run once.
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;//修改状态标记为展开
                        mToolbar.setNavigationIcon(Utils.getResource().getDrawable(ResUtil.getDrawable("icon_arrow_left")));//设置返回图标
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        mToolbar.setNavigationIcon(Utils.getResource().getDrawable(ResUtil.getDrawable("icon_arrow_left2")));
                        collapsing_toolbar_layout.setTitle("");//清空title
                        button_bar_layout.setVisibility(View.VISIBLE);//显示按钮栏
                        state = CollapsingToolbarLayoutState.COLLAPSED;//修改状态标记为折叠
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        // The button bar is hidden only when leaving the collapsed state for the
                        // intermediate one; the expanded branch leaves its visibility unchanged.
                        if (state == CollapsingToolbarLayoutState.COLLAPSED) {
                            button_bar_layout.setVisibility(View.GONE);//由折叠变为中间状态时隐藏按钮栏
                            mToolbar.setNavigationIcon(Utils.getResource().getDrawable(ResUtil.getDrawable("icon_arrow_left")));
                        }
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;//修改状态标记为中间
                    }
                }
            }
        });
    }

    /**
     * Fills the header from forum. Each related link is shown only when its name is non-null and
     * non-empty; otherwise its layout is removed with GONE.
     */
    private void initTop() {
        if (forum.getRelatedLinkName() != null && !forum.getRelatedLinkName().equals("")) {
            relatedLinkName1.setText(forum.getRelatedLinkName());
            relatedLinkName1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at click time from the forum field, which a follow or
                    // unfollow in followed() may have replaced.
                    String url = forum.getRelatedLinkUrl();
                    Intent intent = new Intent();
                    // A VIEW intent with the link's URI lets the system pick a handler, such as a
                    // browser.
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);

                }
            });
        } else {
            relatedLinkName1Layout.setVisibility(View.GONE);
        }
        if (forum.getRelatedLinkName2() != null && !forum.getRelatedLinkName2().equals("")) {
            relatedLinkName2.setText(forum.getRelatedLinkName2());
            relatedLinkName2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = forum.getRelatedLinkUrl2();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        } else {
            relatedLinkName2Layout.setVisibility(View.GONE);
        }
        // Both the banner and icon images must be present on the forum, since their URLs are read
        // without checks.
        Images.loadImage(getContext(), forum.getBannerImage().getUrl(), top_gb_banner);
        Images.loadImage(getContext(), forum.getIconImage().getUrl(), area_game_icon);
        forumName.setText(forum.getName());

        // Picks the follow button's look from the flag; a successful follow or unfollow in
        // followed() switches it later.
        if (forum.getIsFollowed()) {
            setIsFellowStyle();
        } else {
            setIsNotFellowStyle();
        }
        area_guanzhus.setText("关注" + forum.getFollowerCount());
        // The second plus is unary on the count, so a forum with 42 topics shows 帖子42.
        area_topics.setText("帖子"+ +forum.getTopicCount());
        btn_downloadgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到下载页面
                String down_gulu_url = "http://download.example/app";
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(down_gulu_url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * Followed look: the 已关注 label, the tab5_2 background and a colour resolved through
     * GquanLibrary's resources.
     */
    private void setIsFellowStyle() {
        area_guanzhu.setText("已关注");
        btn_guanzu.setBackgroundResource(ResUtil.getDrawable("tab5_2"));
        area_guanzhu.setTextColor(GquanLibrary.getInstance().getResources().getColor(ResUtil.getColor("gulu_colorLine2")));
    }

    private void setIsNotFellowStyle() {
        area_guanzhu.setText("关注");
        btn_guanzu.setBackgroundResource(ResUtil.getDrawable("tab5"));
        area_guanzhu.setTextColor(GquanLibrary.getInstance().getResources().getColor(ResUtil.getColor("gulu_colorWrite")));
    }

    /**
     * Builds two pages whose titles and fragments share index order (0 all, 1 best), as
     * getPageTitle and reloadData both rely on.
     */
    private void initViewPager() {
        //初始化component
        tabTitles = new String[]{Utils.getResource().getString(ResUtil.getString("title_gquan_tab_all")), Utils.getResource().getString(ResUtil.getString("title_gquan_tab_best"))};

        allFragment = GquanAreaAllFragment.newInstance(areaId, tabType.ALL);
        bestFragment = GquanAreaAllFragment.newInstance(areaId, tabType.BEST);
        fragments = new Fragment[]{allFragment, bestFragment};

        // Uses the child fragment manager so the tab fragments are owned by this fragment.
        adapter = new MyFragmentPagerAdapter(this.getChildFragmentManager());
        viewPager.setAdapter(adapter);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Forces the pager's height to the screen height reported by Utils.
        layoutParams.height = Utils.getScreenHeight(getContext());

        viewPager.setLayoutParams(layoutParams);
        // Must follow setAdapter, because the tab layout reads its pages and titles from the
        // pager's adapter.
        tabLayout.setViewPager(viewPager);//初始化动态tab
    }

    /**
     * Unregisters the activity-result callback before the view goes away; reloadData guards on
     * fragments, not on these cleared references.
     */
    @Override
    public void onDestroyView() {
        ((GquanActivity) getActivity()).setCallActivityResult(null);
        super.onDestroyView();
        adapter = null;
        viewPager = null;
        tabLayout = null;
    }

    private enum CollapsingToolbarLayoutState {
        EXPANDED,//展开状态
        COLLAPSED,//折叠状态
        INTERNEDIATE//中间状态
    }
    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            onCustomClick(v);
        }
    };

    /**
     * Dispatches on the clicked view's id, resolving each id by name. Any id that none of the
     * branches matches falls to the final branch, which shows the login-error message.
     */
    public void onCustomClick(View view) {
        if (view.getId() == ResUtil.getId("btnBack")) { //返回
            getActivity().finish();
        } else if(view.getId() == ResUtil.getId("btn_guanzu")){
            //点击关注
            if (isAndLogin() && forum != null) {
                followed();
            }
        } else if (view.getId() == ResUtil.getId("area_refresh")){
            //点击刷新按钮
            area_refresh_center.startAnimation(refreshAnim);
            // Starts the spin first, then refreshes only the visible tab.
            reloadData();
        } else if (view.getId() == ResUtil.getId("area_post_topic")){
            //点击发贴按钮
            if (isAndLogin()) {
                // Utils.isPublishPoll decides between the publish popup and opening the publish
                // screen directly.
                if (Utils.isPublishPoll()) {
                    //展开发帖
                    TopticPopupWindow popupWindow = new TopticPopupWindow(getActivity(), null);
                    popupWindow.setFragmentTransaction(getFramentTransaction());
                    popupWindow.setActivity(getActivity());
                    popupWindow.show(getActivity());
                } else {
                    //有权限 跳转发贴页
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PublishActivity.class);
                    // Started from the activity with request code 1, so the result reaches the
                    // callback registered in onCreateView.
                    getActivity().startActivityForResult(intent, 1);
                }
            }

        }  else {
            showMessage(ResUtil.getString("error_login_op"));
        }
    }

    /**
     * reload current data
     */
    private void reloadData() {
        // getCurrentTab indexes fragments directly, so the tab order must match the array order
        // built in initViewPager: 0 is all, 1 is best. Without a forum there are no tabs to reload.
        if (fragments == null) return;
        GquanAreaAllFragment f = (GquanAreaAllFragment) fragments[tabLayout.getCurrentTab()];
        // Only the visible tab refreshes; the other tab keeps its list until it is refreshed
        // itself.
        f.refreshData(false);
    }

    /**
     * An unfollow first asks for confirmation in a dialog, while a follow runs at once. On success
     * the service's returned Forum replaces the field and drives the style and follower count. On
     * failure a generic error toast is shown.
     */
    private void followed() {
        final UserOperationImpl followedForumService = new UserOperationImpl();
        if (forum.getIsFollowed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(ResUtil.getString("gulu_gquan_followed_forum_delete"));
            builder.setPositiveButton(ResUtil.getString("text_btn_ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The forum id is read when OK is pressed, so it reflects any forum replaced
                    // since the dialog opened.
                    followedForumService.DeleteGquanFollowed(forum.getForumId(), new Func1<Forum, Void>() {
                        @Override
                        public Void call(Forum forum) {
                            //删除成功
                            setIsNotFellowStyle();
                            // The callback parameter shadows the field, hence the qualified
                            // assignment; storing it makes the next click see the new follow flag.
                            GquanForumFragment.this.forum = forum;
                            area_guanzhus.setText("关注"+ forum.getFollowerCount());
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
                public void onClick(DialogInterface dialog, int which) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Following sends the whole forum object, whereas unfollowing sends only its id.
            followedForumService.AddGquanFollowed(forum, new Func1<Forum, Void>() {
                @Override
                public Void call(Forum forum) {
                    //添加成功
                    setIsFellowStyle();
                    GquanForumFragment.this.forum = forum;
                    area_guanzhus.setText("关注"+ GquanForumFragment.this.forum.getFollowerCount());

                    return null;
                }
            }, new Func0(){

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
     * Serves pages from the fragments array, and instantiateItem can swap a restored page for the
     * array's instance when its update flag is set.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        FragmentManager fm;

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public int getCount() {
            // Two pages, matching tabTitles.
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the index inside the array; with two fragments, position 3 maps to
            // 1. The pager calls this only when its manager has no fragment under the page's tag.
            Fragment fragment = fragments[position % fragments.length];
            Log.i(TAG, "getItem:position=" + position + ",fragment:" + fragment.getClass().getName() + ",fragment.tag=" + fragment.getTag());
            return (fragments[position % fragments.length]);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager treat every page as changed, so
            // notifyDataSetChanged re-instantiates all of them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment already in the manager under this page's tag, and
            // otherwise calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String fragmentTag = fragment.getTag();
            // When the flag is set, the reused fragment is replaced by the array's instance under
            // the same tag and container. Clearing the flag afterwards makes the swap happen once.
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
            // Indexed without modulo, so tabTitles must have an entry for every page position.
            return tabTitles[position];
        }
    }

}
