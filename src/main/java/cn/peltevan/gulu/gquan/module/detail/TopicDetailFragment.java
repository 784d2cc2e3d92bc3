/*
 * Shows one forum topic and lets the user follow its author, comment, reward, praise and vote on
 * it. The topic passed in the arguments is drawn at once in onCreateView, and a fresh copy
 * requested in onCreate draws it again when it arrives. Server replies and dialog callbacks
 * replace the shared topic field and then redraw the screen, fully through reloadTopic or partly
 * through CheckThumbupped, the reward label and the comment widget. Most requests go through the
 * one subscription field, and each call unsubscribes it first, so a new request cancels the one
 * already in flight. A per-view busy map stops repeated taps on follow and praise while a request
 * is pending.
 */
package cn.peltevan.gulu.gquan.module.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.Enum.Order;
import cn.peltevan.gulu.gquan.adapter.TopicFeedImagesAdapter;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.model.PostVotePollInfo;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.model.options;
import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.module.widget.AudioPlayerWidget;
import cn.peltevan.gulu.gquan.module.widget.CHeaderWidget;
import cn.peltevan.gulu.gquan.module.widget.CommentWidget;
import cn.peltevan.gulu.gquan.module.widget.Loading;
import cn.peltevan.gulu.gquan.module.widget.PollWidget;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.module.widget.VideoPlayerWidget;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.network.impl.UserOperationImpl;
import cn.peltevan.gulu.gquan.popup.TopicRewardDialog;
import cn.peltevan.gulu.gquan.popup.TopticOperatePopupWindow;
import cn.peltevan.gulu.gquan.util.AtUtil;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.ImageShowUtil;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;
import cn.peltevan.gulu.gquan.util.VerticalImageSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class TopicDetailFragment extends BaseFragment {

    /**
     * Copied from the topic on every render and handed to the operation popup under "authorId".
     */
    private String authorId;
    /**
     * URL of the single large image now loaded into ImageOnly; a render with the same URL skips
     * the reload and the listener setup.
     */
    private String bigImage;

    private static final String TAG = "Topic Detail";
    private static final String ARG_PARAM = "topic";

    RecyclerView recImageList;
    TextView textContent;
    TextView textPraise;

    LinearLayout panelPlayer;
    LinearLayout panelPoll;
    LinearLayout layoutReward;
    LinearLayout layoutComment;
    LinearLayout layoutPraise;
    ImageButton btnFollow;
    TextView textReward;
    TextView textTopicTitle;
    TextView postDate;
    ImageView ImageOnly;
    ProgressBar ImageOnlyLoading;
    ImageView ivFragmentTopicDetailVote;
    RelativeLayout rlFragmentTopicDetailVote;
    CommentWidget commentWidget;
    private UserHeader userHeader;

    private VideoPlayerWidget videoPlayerWidget;
    private AudioPlayerWidget audioPlayerWidget;
    private PollWidget pollWidget;

    /**
     * Both ids come from the passed topic and are used by every request here; without arguments
     * they stay 0 and topic stays null.
     */
    private long topicId;
    private long forumId;
    private Order orderEnum = Order.asc;
    /**
     * Set to false by the popup's only-see callback when it receives a non-empty author id, and
     * back to true on an empty or null one.
     */
    private boolean showAllComments = true;
    private TopicFeedImagesAdapter topicFeedImagesAdapter;

    private int selectedPosition[];//记录选项是否被选中。数组表示投票中的选项，1表示被选中
    /**
     * Parallel to selectedPosition, one vote count per poll option; filled by PollWidget and read
     * when the vote is sent.
     */
    private int voteNums[];
    /**
     * Rebuilt at each vote tap from the selected options and sent as the poll request body.
     */
    private List<options> voteOptions;

    /**
     * Replaced by each server reply and by the popup and reward callbacks; every render reads it.
     */
    protected Topic topic;

    /**
     * Holds the instance made by the latest newInstance call.
     */
    private static TopicDetailFragment topicDetailFragment;

    /**
     * The topic travels as a Serializable under "topic" and is read back in onCreate.
     */
    public static TopicDetailFragment newInstance(Topic topic) {
        topicDetailFragment = new TopicDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, topic);
        topicDetailFragment.setArguments(args);
        return topicDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            topic = (Topic) getArguments().getSerializable(ARG_PARAM);
            topicId = topic.getTopicId();
            forumId = topic.getForumId();
        }
        // The dialog must exist before loadToptic, which shows it straight away.
        loadingDialog = Loading.createLoadingDialog(getActivity());
        // onCreate runs before onCreateView, so the passed topic is drawn first and this reply
        // redraws it.
        loadToptic();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and every view id are looked up by name through ResUtil.
        View view = inflater.inflate(ResUtil.getLayout("fragment_topic_detail") , container, false);

        postDate = (TextView) view.findViewById(ResUtil.getId("post_date"));
        btnFollow = (ImageButton) view.findViewById(ResUtil.getId("btnFollow"));
        textTopicTitle = (TextView) view.findViewById(ResUtil.getId("textTopicTitle"));
        textContent = (TextView) view.findViewById(ResUtil.getId("textContent"));
        recImageList = (RecyclerView) view.findViewById(ResUtil.getId("recImageList"));
        textPraise = (TextView) view.findViewById(ResUtil.getId("textPraise"));
        panelPlayer = (LinearLayout) view.findViewById(ResUtil.getId("panelPlayer"));
        panelPoll = (LinearLayout) view.findViewById(ResUtil.getId("panelPoll"));
        ivFragmentTopicDetailVote = (ImageView) view.findViewById(ResUtil.getId("iv_fragment_topic_detail_vote"));
        rlFragmentTopicDetailVote = (RelativeLayout) view.findViewById(ResUtil.getId("rl_fragment_topic_detail_vote"));
        layoutReward = (LinearLayout) view.findViewById(ResUtil.getId("layoutReward"));
        layoutComment = (LinearLayout) view.findViewById(ResUtil.getId("layoutComment"));
        layoutPraise = (LinearLayout) view.findViewById(ResUtil.getId("layoutPraise"));
        ImageOnly = (ImageView) view.findViewById(ResUtil.getId("ImageOnly"));
        ImageOnlyLoading= (ProgressBar) view.findViewById(ResUtil.getId("ImageOnlyLoading"));
        textReward = (TextView) view.findViewById(ResUtil.getId("textReward"));


        btnFollow.setOnClickListener(onClickListener);
        ivFragmentTopicDetailVote.setOnClickListener(onClickListener);
        layoutReward.setOnClickListener(onClickListener);
        layoutComment.setOnClickListener(onClickListener);
        layoutPraise.setOnClickListener(onClickListener);
        btnFollow.setOnClickListener(onClickListener);

        voteOptions = new ArrayList<>();

        // Each call of this Func0 builds a new operation popup from the fragment's current state
        // and wires its callbacks back into this fragment.
        CHeaderWidget cHeaderWidget = new CHeaderWidget(view, getFragmentManager(), ResUtil.getString("text_Topic_Detail"), new Func0() {
            @Override
            public Object call() {
                // Carries the current order, only-see state, author and recommend/stuck flags so
                // the popup can show them.
                Bundle args = new Bundle();
                args.putLong("topicId", topicId);
                args.putLong("forumId", forumId);
                args.putString("authorId", authorId);
                args.putString("order", orderEnum.toString());
                args.putBoolean("showAll", showAllComments);
                args.putBoolean("recommend", topic.getRecommend() == Topic.RecommendEnum.yes);
                args.putBoolean("stuck", topic.getStuck() == Topic.StuckEnum.yes);

                final TopticOperatePopupWindow pw = new TopticOperatePopupWindow(getActivity(), args);
                pw.setFragmentTransaction(getFramentTransaction());
                pw.show(getActivity());

                pw.setOrderCallback(new Func0() {
                    @Override
                    public Object call() {
                        // Flips between asc and desc, stores the new order in CacheData, then
                        // rebinds the comment list.
                        if (orderEnum == Order.asc) {
                            orderEnum = Order.desc;
                        } else {
                            orderEnum = Order.asc;
                        }
                        CacheData.setCommentOrder(orderEnum);
                        commentWidget.bind();
                        return null;
                    }
                });

                pw.setOnlySeeCallback(new Func1<String, Void>() {
                    @Override
                    public Void call(String s) {
                        // TextUtils.isEmpty treats null like an empty string, so both mean show
                        // all comments.
                        if (TextUtils.isEmpty(s)) {
                            showAllComments = true;
                        } else {
                            showAllComments = false;
                        }
                        CacheData.setAuthor(s);
                        commentWidget.bind();
                        return null;
                    }
                });
                pw.setDeleteCallback(new Func0() {
                    @Override
                    public Object call() {

                        UserOperationImpl userOperation = new UserOperationImpl();
                        // If the delete succeeds the host gets result code 1 and closes; otherwise
                        // the server message s is shown and the screen stays.
                        userOperation.deleteTopic(topic.getForumId(), topic.getTopicId(), new Func2<Boolean, String, Void>() {
                            @Override
                            public Void call(Boolean deleted, String s) {
                                pw.dismiss();
                                if (deleted) {
                                    getActivity().setResult(1);
                                    getActivity().finish();
                                } else {
                                    showMessage(s);
                                }
                                return null;
                            }
                        });
                        return null;
                    }
                });
                pw.setRefreshCallback(new Func1<ApiResultModel<Topic>, Void>() {
                    @Override
                    public Void call(ApiResultModel<Topic> topicApiResultModel) {
                        // The popup supplies the new topic, so only a redraw is needed here.
                        topic = topicApiResultModel.getData();
                        reloadTopic();
                        return null;
                    }
                });
                return null;
            }
        });

        cHeaderWidget.setTextMoreDrawable(ResUtil.getDrawable("icon_more"));

        // Back sets result 2 with extra "topic_back" set to 2 and closes the host.
        cHeaderWidget.setBackCallback(callback);

        userHeader = new UserHeader(view);
        commentWidget = new CommentWidget(view, getChildFragmentManager());
        // A new view starts with orderEnum's current value, asc on first creation, stored for the
        // comment list.
        CacheData.setCommentOrder(orderEnum);
        reloadTopic();

        ((TopicDetailActivity) getActivity()).setCallActivityResult(new Func2<Integer, Intent, Void>() {
            @Override
            public Void call(Integer requestCode, Intent intent) {
                if (requestCode == 1) {
                    loadToptic();
                }
                return null;
            }
        });

        return view;
    }


    /**
     * Cancels any request in flight, shows the loading dialog and fetches the topic; onCompleted
     * or onError hides the dialog.
     */
    private void loadToptic() {
        unsubscribe();
        loadingDialog.show();
        subscription = Network.getInstance().getGQuanApi().getTopic(forumId, topicId)
                .cache()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultModel<Topic>>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.hide();
                        Log.e(TAG, e.toString(), e);
                        Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                        topic = topicApiResultModel.getData();
                        try {
                            // Errors while drawing are logged here instead of reaching the
                            // Observer's error path.
                            reloadTopic();
                        } catch (Exception ex) {
                            Log.e(TAG, "onNext: " + ex.getMessage(), ex);
                        }
                    }
                });
    }

    /**
     * Draws the whole screen from the topic field and can run many times. The poll and player
     * panels are emptied first so repeated calls don't stack views. It needs a non-null topic and
     * bound views.
     */
    private void reloadTopic() {
        authorId = topic.getAuthorId();

        userHeader.bindData(topic.getAuthor(), topic.getUpdatedAt());

        // The "from" suffix is added only when the device model is non-null and non-empty.
        String strFrom = "";
        if (topic.getDeviceModel() != null && !topic.getDeviceModel().isEmpty()) {
            strFrom = getResources().getString(ResUtil.getString("text_from")) + topic.getDeviceModel();
        }
        postDate.setText(TimeUtil.getSmartDate(topic.getCreatedAt().getTime()) + " " + strFrom);

        // The title is rebuilt from empty on every call: an optional best icon, an optional green
        // poll flag, then the title text. A recommended poll topic reads icon, space, flag, space,
        // title.
        textTopicTitle.setText("");
        if (topic.getRecommend() == Topic.RecommendEnum.yes) {
            VerticalImageSpan imgSpan = new VerticalImageSpan(getContext(), ResUtil.getDrawable("icon_best"));
            // "icon" has 4 characters, so the span from 0 to 4 covers the whole placeholder and
            // only the image shows.
            SpannableString spanString = new SpannableString("icon");
            spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textTopicTitle.append(spanString);
            textTopicTitle.append(" ");
        }

        if(topic.getPollId()!= null && topic.getPollId() > 0){
            String strPollFlag =  Utils.getResource().getString(ResUtil.getString("vote_poll_flag"));
            ForegroundColorSpan pollColor = new ForegroundColorSpan(Utils.getResource().getColor(ResUtil.getColor("gulu_green")));
            SpannableStringBuilder pollBuilder = new SpannableStringBuilder(strPollFlag);
            pollBuilder.setSpan(pollColor, 0 , strPollFlag.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textTopicTitle.append(pollBuilder);
            textTopicTitle.append(" ");
        }

        textTopicTitle.append(topic.getTitle());
        textContent.setText(AtUtil.toAtString(topic.getTextContent()));

        Log.d(TAG, "reloadTopic: getFollowed=" + topic.getAuthor().getFollowed());
        // Hidden for the user's own topic or an already followed author; shown otherwise.
        if (topic.getAuthorId().equals(Utils.getUserFull().getUser().getUserId()) || topic.getAuthor().getFollowed() == User.FollowedEnum.yes) {
            btnFollow.setVisibility(View.GONE);
        } else {
            btnFollow.setVisibility(View.VISIBLE);
        }

        if (topic.getRewarded() == Topic.RewardedEnum.yes) {
            textReward.setText(ResUtil.getString("text_reward_over"));
        } else {
            textReward.setText(ResUtil.getString("text_reward"));
        }

        CheckThumbupped(topic.getThumbupped() == Topic.ThumbuppedEnum.yes);

        panelPoll.removeAllViews();
        if(topic.getPollId()!= null && topic.getPollId() > 0) {
            rlFragmentTopicDetailVote.setVisibility(View.VISIBLE);

            // A voted count above 0 picks the button image that leads to the vote details instead
            // of sending a vote.
            if(topic.getPoll().getVoted() > 0){
                //已经投票
                ivFragmentTopicDetailVote.setImageResource(ResUtil.getDrawable("icon6_button2"));
            }else {
                //未投票
                ivFragmentTopicDetailVote.setImageResource(ResUtil.getDrawable("icon6_button1"));
            }

            // For poll topics the reward button keeps its space but is hidden and cannot be
            // clicked.
            layoutReward.setVisibility(View.INVISIBLE);
            layoutReward.setEnabled(false);

            // New zero-filled arrays on each render drop earlier selections. Index i matches
            // option i of the poll, and the vote click reads both arrays by that index.
            selectedPosition = new int[topic.getPoll().getOptions().size()];
            voteNums = new int[topic.getPoll().getOptions().size()];
            pollWidget = PollWidget.builder(getContext()).bind(topic.getPoll(),selectedPosition,voteNums);
            panelPoll.addView(pollWidget.getView());
        }
        panelPlayer.removeAllViews();
        // A video shows only with a non-null, non-empty video id.
        if (topic.getVideo() != null && topic.getVideo().getVideoId() != null && !topic.getVideo().getVideoId().isEmpty()) {
            String thumbnailUrl = topic.getVideo().getThumbnailImage() == null ? null : topic.getVideo().getThumbnailImage().getUrl();
            // The widget is built and bound only once; later renders add the same view again.
            if (videoPlayerWidget == null) {
                videoPlayerWidget = VideoPlayerWidget.builder(getActivity(),getContext()).bindImage(thumbnailUrl, topic.getVideo().getVideoId());
            }
            panelPlayer.addView(videoPlayerWidget.getView());
        }

        Media mediaAudio = topic.getAudio();
       if (mediaAudio != null && mediaAudio.getUrl() != null && !mediaAudio.getUrl().isEmpty()) {
            // The value at index 1 of the audio size list is passed to the player as its length.
            double audioLength = mediaAudio.getSize().get(1);
            if (audioPlayerWidget == null) {
                audioPlayerWidget = AudioPlayerWidget.builder(getContext()).bind(mediaAudio.getUrl(), audioLength,getVisibleDisplayFrameWidth());
            }
            panelPlayer.addView(audioPlayerWidget.getView());
        }

        if (topic.getImages() != null && topic.getImages().size()>0) {

            if (topic.getImages().size()>1) {

                if (topicFeedImagesAdapter == null)
                    topicFeedImagesAdapter = new TopicFeedImagesAdapter();
                // One column per image, up to three: 2 images give 2 columns, 5 images give 3.
                recImageList.setLayoutManager(new StaggeredGridLayoutManager(topic.getImages().size() > 3 ? 3 : topic.getImages().size(), StaggeredGridLayoutManager.VERTICAL));
                recImageList.setAdapter(topicFeedImagesAdapter);
                topicFeedImagesAdapter.setData(topic.getImages());

                topicFeedImagesAdapter.setOnCallback(new Func2<List<Media>, String, Void>() {
                    @Override
                    public Void call(List<Media> medias, String s) {
                        // The adapter supplies the image list and a string position, which go
                        // straight to the viewer.
                        ImageShowUtil.showImages(getActivity(), medias, s);
                        return null;
                    }
                });



            } else {

                //有且只有一张图片时，用大图
                final Media media = topic.getImages().get(0);

                if (media != null && media.getUrl() != null && !media.getUrl().isEmpty()) {
                    ImageOnly.setVisibility(View.VISIBLE);

                    //如果没有改变，则不重新加载
                    if (!media.getUrl().equals(bigImage)) {

                        bigImage = media.getUrl();

                        // A GIF is downloaded first, and the progress bar shows until a non-null
                        // local path comes back and the file is loaded.
                        if (media.getMimeType().toLowerCase().equals("image/gif")) {//GIF先下载到本地再加载
                            ImageOnlyLoading.setVisibility(View.VISIBLE);

                            Images.DownloadImage(getContext(), media.getUrl(), new Func1<String, Void>() {
                                @Override
                                public Void call(String path) {
                                    if (path != null) {
                                        ImageOnlyLoading.setVisibility(View.GONE);
                                        Images.loadLocalImage(getContext(), path, ImageOnly);
                                    }

                                    return null;
                                }
                            });

                        } else {
                            Images.loadImage(getContext(), media.getUrl(), ImageOnly);
                        }


                        // The viewer opens a one-item list at position "0".
                        ImageOnly.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                List<Media> medias = new ArrayList<>();
                                medias.add(media);
                                ImageShowUtil.showImages(getActivity(), medias, "0");
                            }
                        });
                    }
                }
            }
        }


        // Every render ends by rebinding the comments to the current topic.
        commentWidget.resetTopic(topic).bind();
    }

    //是否已点赞
    private void CheckThumbupped(boolean Thumbupped) {

        if (Thumbupped) {
            Images.drawableImageToView(textPraise, ResUtil.getDrawable("icon_good_click"), Images.DrawableDirection.Left);
            textPraise.setText(ResUtil.getString("text_praise_over"));
        } else {
            Images.drawableImageToView(textPraise, ResUtil.getDrawable("icon4_good"), Images.DrawableDirection.Left);
            textPraise.setText(ResUtil.getString("text_praise"));
        }

    }

    //点击给帖子点、取消赞
    public void TopicThumbupped() {

        final Observer<ApiResultModel<Topic>> observer = new Observer<ApiResultModel<Topic>>() {
            @Override
            public void onCompleted() {
                CleanChecked(ResUtil.getId("layoutPraise"));
            }

            @Override
            public void onError(Throwable e) {
                CheckThumbupped(topic.getThumbupped() == Topic.ThumbuppedEnum.yes);
                CleanChecked(ResUtil.getId("layoutPraise"));
                showMessage(ResUtil.getString("error_message"));
                Log.e(TAG, e.toString(), e);
            }

            @Override
            public void onNext(ApiResultModel<Topic> apiResultModel) {
                topic = apiResultModel.getData();
                CheckThumbupped(topic.getThumbupped() == Topic.ThumbuppedEnum.yes);
                commentWidget.resetTopic(topic).bind();
            }
        };

        // Shares the subscription field, so starting this request cancels a topic load, follow or
        // vote still running.
        unsubscribe();

        // Only the "no" state sends a praise directly; any other state asks for confirmation
        // before removing it.
        if (topic.getThumbupped() == Topic.ThumbuppedEnum.no) {
            subscription = Network.getInstance()
                    .getGQuanApi()
                    .userPutThumbupped(forumId, topicId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
            CheckThumbupped(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(ResUtil.getString("text_praise_canelorok"));

            builder.setPositiveButton(ResUtil.getString("text_btn_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Sent only after the user confirms, so the subscription is set later, when
                    // the button is pressed.
                    subscription = Network.getInstance()
                            .getGQuanApi()
                            .userDeleteThumbupped(forumId, topicId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(observer);
                    CheckThumbupped(false);
                }
            });

            builder.setNegativeButton(ResUtil.getString("text_btn_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Nothing is sent, so the praise busy flag is cleared here.
                    CleanChecked(ResUtil.getId("layoutPraise"));
                }
            });
            // Cancelling the question sends nothing, so the praise lock is released at once.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    CleanChecked(ResUtil.getId("layoutPraise"));
                }
            });

            builder.create().show();


        }
    }

    //点击复用锁
    Map<Integer, Boolean> btnCheckedMap = new HashMap<Integer, Boolean>();

    /**
     * Returns true and marks the id busy when it is free, false when it is already busy. A first
     * tap gets true; a second tap before CleanChecked gets false and is ignored.
     */
    private boolean AddChecked(int vid) {
        boolean b = true;
        if (btnCheckedMap.containsKey(vid) && btnCheckedMap.get(vid)) {
            b = false;
        } else {
            btnCheckedMap.put(vid, true);
        }
        return b;
    }

    /**
     * Frees the id so the next tap on that button is handled.
     */
    private void CleanChecked(int vid) {
        btnCheckedMap.put(vid, false);
    }

    /**
     * Back from the header: result code 2 with "topic_back" set to 2, then the host closes.
     */
    private Func0 callback = new Func0() {
        @Override
        public Object call() {

            Intent intent = new Intent();
            intent.putExtra("topic_back", 2);
            getActivity().setResult(2, intent);

            getActivity().finish();
            return null;
        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCustomerClick(view);
        }
    };


    /**
     * Routes a click by comparing the view id with ids looked up by name. Clicks are ignored while
     * topic is null.
     */
    public void onCustomerClick(View view) {

        if (topic == null)
            return;


        if (view.getId() == ResUtil.getId("btnFollow")) {

            isAndLogin();
            // A follow request starts only when the follow button is not already busy.
            if (AddChecked(ResUtil.getId("btnFollow"))) {
                unsubscribe();
                subscription = Network.getInstance()
                        .getUserApi()
                        .followUser(topic.getAuthorId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ApiResultModel<User>>() {
                            @Override
                            public void onCompleted() {
                                CleanChecked(ResUtil.getId("btnFollow"));
                            }

                            @Override
                            public void onError(Throwable e) {
                                showMessage(ResUtil.getString("error_message"));
                                Log.e(TAG, "onError: " + e.getMessage(), e);
                                CleanChecked(ResUtil.getId("btnFollow"));
                            }

                            @Override
                            public void onNext(ApiResultModel<User> topicApiResultModel) {
                                // Only the button is hidden here; the topic field keeps its old
                                // followed value.
                                btnFollow.setVisibility(View.GONE);
                                showMessage(ResUtil.getString("gquan_follow_over"));
                            }
                        });
            }

        } else if (view.getId() == ResUtil.getId("layoutComment")) {
            // Intent extras are keyed, so the second put leaves publishType as "comment".
            Intent intent = new Intent();
            intent.setClass(getActivity(), PublishActivity.class);
            intent.putExtra("publishType", "replay");
            intent.putExtra("publishType", "comment");
            intent.putExtra("forumId", topic.getForumId());
            intent.putExtra("topicId", topic.getTopicId());

            // Request code 1 is what the activity-result callback set in onCreateView checks
            // before reloading the topic.
            getActivity().startActivityForResult(intent, 1);
        } else if (view.getId() == ResUtil.getId("layoutReward")) {

            isAndLogin();

            // Rewarding one's own topic or an already rewarded one only shows a message; otherwise
            // the reward dialog opens.
            if (topic.getAuthorId().equals(Utils.getUserFull().getUser().getUserId())) {
                showMessage(ResUtil.getString("reward_to_self_error"));
            } else if (topic.getRewarded() == Topic.RewardedEnum.yes) {
                showMessage(ResUtil.getString("gulu_gquan_reward_over"));
            } else {
                TopicRewardDialog.builder(getContext()).show(topic.getForumId(), topic.getTopicId(), new Func1<Topic, Void>() {
                    @Override
                    public Void call(Topic rewardedTopic) {
                        // The dialog returns the updated topic, which replaces the field; the
                        // label and comments are refreshed from it without a full redraw.
                        topic = rewardedTopic;
                        if (topic.getRewarded() == Topic.RewardedEnum.yes) {
                            textReward.setText(ResUtil.getString("text_reward_over"));
                        } else {
                            textReward.setText(ResUtil.getString("text_reward"));
                        }

                        commentWidget.resetTopic(topic).bind();
                        showMessage(ResUtil.getString("gulu_gquan_reward_success"));
                        return null;
                    }
                });
            }
        } else if (view.getId() == ResUtil.getId("layoutPraise")) {

            //点赞
            isAndLogin();
            // Praise runs only when its busy flag was free; TopicThumbupped clears the flag when
            // it finishes.
            if (AddChecked(ResUtil.getId("layoutPraise"))) {
                TopicThumbupped();
            }

        }else if(view.getId() == ResUtil.getId("iv_fragment_topic_detail_vote")) {
            isAndLogin();

            // Someone who has already voted is sent to the vote details screen, and this screen
            // closes.
            if (topic.getPoll().getVoted() > 0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddVoteDetailActivity.class);
                intent.putExtra("forumId", topic.getForumId());
                intent.putExtra("topicId", topic.getTopicId());
                getActivity().startActivity(intent);
                getActivity().finish();
            } else {
                // When the poll has expired, isVoteOpen shows its own toast and nothing is sent.
                if (isVoteOpen(topic.getPoll().getExpireAt())) {
                    int total = 0;
                    // Emptied first, so a vote tried again after a failure sends each option once.
                    voteOptions.clear();
                    //遍历得到投票中被选择的选项index
                    for(int i = 0 ; i < selectedPosition.length ; i ++){
                        // For example, selections {0,1,1} with counts {0,2,5} give two options
                        // with 2 and 5 votes, and total becomes 2.
                        if(selectedPosition[i] == 1){
                            options option = new options();
                            // The option id is taken from the poll option at the same index as the
                            // selection.
                            option.setId(topic.getPoll().getOptions().get(i).getPollOptionId());
                            option.setVotes(voteNums[i]);
                            voteOptions.add(option);
                            total++;
                        }
                    }
                    if (total > 0) {
                        PostVotePollInfo postVotePollInfo = new PostVotePollInfo();
                        //设置参数
                        postVotePollInfo.setOptions(voteOptions);
                        postVoteOption(postVotePollInfo);

                    } else {
                        //提示需要选择
                        ToastUtils.show(getActivity(), getString(ResUtil.getString("tip_unselect_option")), Toast.LENGTH_SHORT);
                    }

                }
            }
        }
    }

    /**
     * Shows the dialog, cancels any other request and sends the vote. A reply with code 200
     * reopens the topic screen and closes this one, so the new screen fetches the updated poll.
     * Any other code only hides the dialog, and an error shows a fixed failure toast.
     */
    private void postVoteOption(PostVotePollInfo postVotePollInfo){

        loadingDialog.show();
        unsubscribe();
        subscription = Network.getInstance().getGQuanApi().postVoteTopicPoll(forumId, topicId,postVotePollInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultModel<Topic>>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.hide();
                        ToastUtils.show(getActivity(), getString(ResUtil.getString("no_gmoney_vote_fail")), Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                        loadingDialog.hide();
                        if (topicApiResultModel.getCode() == 200) {
                            ToastUtils.show(getActivity(), getString(ResUtil.getString("vote_success")), Toast.LENGTH_SHORT);
                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                            // The intent carries the copy held before the vote; the new screen
                            // requests a fresh copy in onCreate.
                            intent.putExtra(ARG_PARAM, topic);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * This returns true while the poll is still open, meaning the current time
     * is not after lDate. Otherwise it shows the vote_finish toast and returns false. The current
     * time is built as a string and parsed back with sdf before the comparison.
     */
    public boolean isVoteOpen(Date lDate) {

        // Calendar.MONTH counts from 0, so 1 is added: March gives 2 and is written as 3.
        Calendar c = Calendar.getInstance();
        int curYY = c.get(Calendar.YEAR);
        int curMM = c.get(Calendar.MONTH);
        int curDD = c.get(Calendar.DAY_OF_MONTH);
        int curhh = c.get(Calendar.HOUR_OF_DAY);
        int curmm = c.get(Calendar.MINUTE);
        int curss = c.get(Calendar.SECOND);

        // Only whole seconds are parsed, so curDate has no milliseconds. An expiry in the current
        // second still counts as open, because after is a strict comparison.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String curDateString = curYY + "-" + (curMM +
                1) + "-" + curDD + " " + curhh + ":" + curmm + ":" + curss;
        Date curDate = null;
        try {
            curDate = sdf.parse(curDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The formatted expiry is only logged.
        String lDateString = sdf.format(lDate);
        Log.d("--->lDateString", lDateString);


        boolean flag = true;
        if (curDate.after(lDate)) {
            flag = false;
            ToastUtils.show(getActivity(), getString(ResUtil.getString("vote_finish")), Toast.LENGTH_SHORT);
        }
        return flag;
    }

    /**
     * Removes the activity-result callback before the view goes, so later results don't reach this
     * fragment, then releases any video or audio player that was created.
     */
    @Override
    public void onDestroyView() {
        ((TopicDetailActivity) getActivity()).setCallActivityResult(null);
        super.onDestroyView();
        if (videoPlayerWidget != null) {
            videoPlayerWidget.onDestroy();
        }
        if (audioPlayerWidget != null) {
            audioPlayerWidget.onDestroy();
        }
    }

}
