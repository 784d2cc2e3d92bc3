/*
 * Shows one topic with its poll and lets the user praise, reward, follow, comment and vote on it.
 * onCreate reads the topic and forum ids from the arguments. onCreateView binds the views, builds
 * a header whose more button opens an operations popup, and calls loadToptic; for a poll topic,
 * loadToptic hands the AddPollWidget the same selectedPosition and voteNums arrays that the vote
 * click later reads. All clicks go through onCustomClick, and a sent vote opens
 * TopicDetailActivity with the updated topic before this screen finishes. Loading, praising,
 * following and voting each call unsubscribe() before storing their request in the inherited
 * subscription field, and btnCheckedMap blocks repeat taps on follow and praise while a request is
 * running.
 */
package cn.peltevan.gulu.gquan.module.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.Enum.Order;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.PostVotePollInfo;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.model.options;
import cn.peltevan.gulu.gquan.module.publish.PublishActivity;
import cn.peltevan.gulu.gquan.module.widget.AddPollWidget;
import cn.peltevan.gulu.gquan.module.widget.CHeaderWidget;
import cn.peltevan.gulu.gquan.module.widget.CommentWidget;
import cn.peltevan.gulu.gquan.module.widget.Loading;
import cn.peltevan.gulu.gquan.module.widget.UserHeader;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.network.impl.UserOperationImpl;
import cn.peltevan.gulu.gquan.popup.TopicRewardDialog;
import cn.peltevan.gulu.gquan.popup.TopticOperatePopupWindow;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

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

public class AddVoteDetailFragment extends BaseFragment {

    /**
     * Set by each newInstance call to the instance it returns; the shown code never reads it.
     */
    private static AddVoteDetailFragment addVoteDetailFragment;

    /**
     * 话题id
     */
    private static final String ARG_PARAM_TID = "topicId";
    /**
     * 版块id
     */
    private static final String ARG_PARAM_FID = "forumId";
    /**
     * Log tag used when network errors are logged.
     */
    private static final String TAG = "Topic Detail";

    /**
     * 话题
     */
    protected Topic topic;
    /**
     * 话题id
     */
    private long topicId;
    /**
     * 版块id
     */
    private long forumId;
    /**
     * 评论布局对象
     */
    CommentWidget commentWidget;

    TextView textTopicTitle, textContent, textPraise,postDate;
    RecyclerView recImageList;
    LinearLayout panelPlayer, panelPoll, layoutReward, layoutComment, layoutPraise;
    private AddPollWidget addPollWidget;
    UserHeader userHeader;
    RelativeLayout rlFragmentTopicDetailVote;
    ImageView ivFragmentTopicDetailVote;

    /**
     * Comment order passed to the operations popup. It starts ascending, is written to CacheData
     * in onCreateView, and is flipped by the popup's order callback.
     */
    private Order orderEnum = Order.asc;

    /**
     * Set by the popup's only-see callback; the shown code writes this flag but never reads it.
     */
    private boolean showAllComments = true;

    /**
     * Back handler given to the header widget: it finishes the host activity.
     */
    private Func0 callback = new Func0() {
        @Override
        public Object call() {
            getActivity().finish();
            return null;
        }
    };

    //按钮点击状态Map
    Map<Integer, Boolean> btnCheckedMap = new HashMap<>();

    /**
     * One listener shared by the five clickable views that initView registers; onCustomClick tells
     * them apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCustomClick(v);
        }
    };

    /**
     * Finds each view by its resource name through ResUtil.getId, including btnFollow, which is
     * declared further down. These resource ids are the same ones onCustomClick compares against,
     * so a name used here and the name tested there must match.
     */
    private void initView(View view) {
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
        btnFollow.setOnClickListener(onClickListener);
        ivFragmentTopicDetailVote.setOnClickListener(onClickListener);
        layoutReward.setOnClickListener(onClickListener);
        layoutComment.setOnClickListener(onClickListener);
        layoutPraise.setOnClickListener(onClickListener);
    }

    public AddVoteDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both ids into the arguments Bundle so that onCreate can read them back, including when
     * the system recreates the fragment from its saved arguments.
     */
    public static AddVoteDetailFragment newInstance(long topicId, long forumId) {
        addVoteDetailFragment = new AddVoteDetailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_TID, topicId);
        args.putLong(ARG_PARAM_FID, forumId);
        addVoteDetailFragment.setArguments(args);
        return addVoteDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids stay 0, and loadToptic then asks for topic 0 in forum 0.
        if (getArguments() != null) {
            topicId = getArguments().getLong(ARG_PARAM_TID);
            forumId = getArguments().getLong(ARG_PARAM_FID);
        }
    }

    /**
     * Hidden after a follow request succeeds.
     */
    ImageButton btnFollow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(ResUtil.getLayout("fragment_topic_detail"), container, false);
        // initView must run first, because the text resets below and loadToptic use the views it
        // assigns.
        initView(view);
        textTopicTitle.setText("");
        textContent.setText("");
        // Created before loadToptic, which shows it right away.
        loadingDialog = Loading.createLoadingDialog(getActivity());
        // Created once per view; each vote click clears and refills this list.
        voteOptions = new ArrayList<>();
        // Each tap on the header's more button builds a new popup carrying the topic id and the
        // current order. The callbacks set below change this fragment's state and rebind the
        // comment widget.
        final CHeaderWidget cHeaderWidget = new CHeaderWidget(view, getFragmentManager(), ResUtil.getString("text_Topic_Detail"), new Func0() {
            @Override
            public Object call() {
                Bundle param = new Bundle();
                param.putLong("topicId", topicId);
                param.putString("order", orderEnum.toString());

                final TopticOperatePopupWindow pw = new TopticOperatePopupWindow(getActivity(), param);
                pw.setFragmentTransaction(getFramentTransaction());
                pw.show(getActivity());

                pw.setOrderCallback(new Func0() {
                    @Override
                    public Object call() {
                        // Toggles between the two orders and stores the new one in CacheData
                        // before the comment list is rebound.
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
                        // TextUtils.isEmpty is true for both null and "", so either of those means
                        // all comments; any other author string sets the flag to false.
                        if(TextUtils.isEmpty(s)){
                            showAllComments = true;
                        }else {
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
                        // Deletes with the loaded topic's own forum and topic ids. On success the
                        // activity result is set to 1 and the screen closes; on failure the popup
                        // is still dismissed and the returned message is shown.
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
                        // Replaces the topic with the refreshed data and redraws the title,
                        // content, praise state and comments.
                        topic = topicApiResultModel.getData();
                        resetTopic();
                        return null;
                    }
                });
                return null;
            }
        });
        cHeaderWidget.setTextMoreDrawable(ResUtil.getDrawable("icon_more"));
        cHeaderWidget.setBackCallback(callback);
        // The initial order is stored before the comment widget is created.
        CacheData.setCommentOrder(orderEnum);

        // The request runs on the io scheduler and its result is posted to the main thread.
        // Because this method itself runs on the main thread, onNext cannot run before
        // onCreateView returns, so commentWidget, assigned on the next line, is already set when
        // resetTopic uses it.
        loadToptic(view);
        commentWidget = new CommentWidget(view, getChildFragmentManager());
        ((AddVoteDetailActivity) getActivity()).setCallActivityResult(new Func2<Integer, Intent, Void>() {
            @Override
            public Void call(Integer requestCode, Intent intent) {
                // Request code 1 reloads the topic. Any other code closes the screen.
                if (requestCode == 1) {
                    loadToptic(view);
                } else {
                    getActivity().finish();
                }
                return null;
            }
        });
        return view;
    }

    /**
     * Redraws the title and content from topic and adds the best icon to the title of a
     * recommended topic. It then sets the praise look from the server flag and rebinds the comment
     * widget to the current topic.
     */
    private void resetTopic() {
        textTopicTitle.setText(topic.getTitle());
        textContent.setText(topic.getTextContent());
        if (topic.getRecommend() == Topic.RecommendEnum.yes) {
            Images.drawableImageToView(textTopicTitle, ResUtil.getDrawable("icon_best"), Images.DrawableDirection.Left);
        }

        CheckThumbupped(topic.getThumbupped() == Topic.ThumbuppedEnum.yes);

        commentWidget.resetTopic(topic).bind();

    }

    /**
     * Cancels any running request, shows the loading dialog and fetches the topic on an io thread.
     * The result is handled on the main thread.
     */
    private void loadToptic(final View view) {
        unsubscribe();
        loadingDialog.show();
        subscription = Network.getInstance().getGQuanApi().getTopic(forumId, topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultModel<Topic>>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is hidden on both completion and error, so a failed load does
                        // not leave it showing.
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
                        // Each load builds a new UserHeader from the author and creation time.
                        userHeader = new UserHeader(view, topic.getAuthor(), topic.getCreatedAt());
                        String DeviceModel = "";
                        // The device suffix is added only for a non-empty model: a model "X" gives
                        // the text_from string followed by "X", placed after the smart date and
                        // one space.
                        if (topic.getDeviceModel() != null && !topic.getDeviceModel().isEmpty())
                            DeviceModel = getResources().getString(ResUtil.getString("text_from")) + topic.getDeviceModel();
                        postDate.setText(TimeUtil.getSmartDate(topic.getCreatedAt().getTime()) + " " + DeviceModel);
                        resetTopic();
                        // A topic counts as a poll only when pollId is non-null and greater than
                        // zero; for any other topic the vote button and the poll panel are left as
                        // they are.
                        if (topic.getPollId() != null && topic.getPollId() > 0) {
                            // 投票帖：显示投票按钮，隐藏并禁用打赏
                            rlFragmentTopicDetailVote.setVisibility(View.VISIBLE);
                            layoutReward.setVisibility(View.INVISIBLE);
                            layoutReward.setEnabled(false);
                            // Both arrays are sized to the option count and start with all zeros.
                            // With three options each has length three, and index i belongs to
                            // option i. The widget gets these same array objects, and the vote
                            // click reads them when the vote is sent.
                            selectedPosition = new int[topic.getPoll().getOptions().size()];
                            voteNums = new int[topic.getPoll().getOptions().size()];
                            addPollWidget = AddPollWidget.builder(getContext())
                                    .bind(topic.getPoll(), selectedPosition, voteNums);

                            // A reload replaces the poll widget of the earlier load.
                            panelPoll.removeAllViews();
                            panelPoll.addView(addPollWidget.getView());
                        }
                    }
                });
    }

    /**
     * Switches the praise icon and label between the praised and not-praised looks.
     */
    private void CheckThumbupped(boolean yes) {
        if (yes) {
            Images.drawableImageToView(textPraise, ResUtil.getDrawable("icon_good_click"), Images.DrawableDirection.Left);
            textPraise.setText(ResUtil.getString("text_praise_over"));
        } else {
            Images.drawableImageToView(textPraise, ResUtil.getDrawable("icon4_good"), Images.DrawableDirection.Left);
            textPraise.setText(ResUtil.getString("text_praise"));
        }
    }

    /**
     * Toggles the user's praise on the topic. If the topic is not yet praised, the put request is
     * sent at once. If it is already praised, a confirmation dialog comes first, and the delete
     * request is sent only on OK. Both requests share the observer below, whose onNext redraws
     * from the server's topic. Every path that ends the request releases the layoutPraise lock
     * that onCustomClick set.
     */
    public void TopicThumbupped() {
        final Observer<ApiResultModel<Topic>> callback = new Observer<ApiResultModel<Topic>>() {
            @Override
            public void onCompleted() {
                CleanChecked(ResUtil.getId("layoutPraise"));
            }
            @Override
            public void onError(Throwable e) {
                // topic has not been replaced on error, so this undoes the look that was set
                // before the reply.
                CheckThumbupped(topic.getThumbupped() == Topic.ThumbuppedEnum.yes);
                CleanChecked(ResUtil.getId("layoutPraise"));
                showMessage(ResUtil.getString("error_message"));
                Log.e(TAG, e.toString(), e);
            }
            @Override
            public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                topic = topicApiResultModel.getData();
                CheckThumbupped(topic.getThumbupped() == Topic.ThumbuppedEnum.yes);
                commentWidget.resetTopic(topic).bind();
            }
        };
        // Runs before either branch. On the confirm path, the OK handler stores the delete request
        // later.
        unsubscribe();
        if (topic.getThumbupped() == Topic.ThumbuppedEnum.no) {
            subscription = Network.getInstance().getGQuanApi().userPutThumbupped(forumId, topicId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
            // The praised look is shown before the server replies; onNext or onError then sets it
            // from the result.
            CheckThumbupped(true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setMessage(ResUtil.getString("text_praise_canelorok"));
            builder.setPositiveButton(ResUtil.getString("text_btn_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    subscription = Network.getInstance().getGQuanApi().userDeleteThumbupped(forumId, topicId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(callback);
                    CheckThumbupped(false);
                }
            });
            // The cancel button sends no request, so it releases the lock itself; otherwise
            // AddChecked would ignore every later praise tap.
            builder.setNegativeButton(ResUtil.getString("text_btn_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    CleanChecked(ResUtil.getId("layoutPraise"));
                }
            });
            // Cancelling the question sends nothing, so the praise button is freed at once.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    CleanChecked(ResUtil.getId("layoutPraise"));
                }
            });
            builder.create().show();
        }
    }

    /**
     * Returns true and marks the id busy when the id is missing or false, and returns false while
     * it is busy. First praise tap: the id is missing, so it returns true and stores true. A
     * second tap before the reply returns false and is ignored. After CleanChecked stores false,
     * the next tap returns true again.
     */
    private boolean AddChecked(int id) {
        boolean re = false;
        if (!btnCheckedMap.containsKey(id) || btnCheckedMap.get(id) == false) {
            re = true;
            btnCheckedMap.put(id, true);
        }
        return re;
    }

    /**
     * Stores false instead of removing the key; AddChecked treats a missing key and false the same
     * way.
     */
    private void CleanChecked(int id) {
        btnCheckedMap.put(id, false);
    }

    /**
     * Every click is ignored until a topic has loaded. Each branch then handles one of the five
     * views registered in initView.
     */
    public void onCustomClick(View v) {
        if (topic == null) return;
        if (v.getId() == ResUtil.getId("btnFollow")) {
            isAndLogin();
            if (AddChecked(ResUtil.getId("btnFollow"))) {
                unsubscribe();
                // Follows the topic's author; when the reply arrives the follow button is hidden
                // and a notice is shown.
                subscription = Network.getInstance().getUserApi().followUser(topic.getAuthorId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ApiResultModel<User>>() {
                            @Override
                            public void onCompleted() {
                                CleanChecked(ResUtil.getId("btnFollow"));
                            }

                            @Override
                            public void onError(Throwable e) {
                                CleanChecked(ResUtil.getId("btnFollow"));
                                showMessage(ResUtil.getString("error_message"));
                                Log.e(TAG, "onError: " + e.getMessage(), e);
                            }

                            @Override
                            public void onNext(ApiResultModel<User> topicApiResultModel) {
                                btnFollow.setVisibility(View.GONE);
                                showMessage(ResUtil.getString("gquan_follow_over"));
                            }
                        });
            }
        } else if (v.getId() == ResUtil.getId("layoutComment")) {
            // Opens the comment publish screen through the host activity with request code 1. The
            // result callback set in onCreateView reloads the topic for that code.
            Intent intent = new Intent();
            intent.setClass(getActivity(), PublishActivity.class);
            intent.putExtra("publishType", "comment");
            intent.putExtra("forumId", topic.getForumId());
            intent.putExtra("topicId", topic.getTopicId());
            getActivity().startActivityForResult(intent, 1);
        } else if (v.getId() == ResUtil.getId("layoutReward")) {
            isAndLogin();
            // Rewarding is refused when the topic's author id equals the current user's id.
            if (topic.getAuthorId().equals(Utils.getUserFull().getUser().getUserId())) {
                showMessage(ResUtil.getString("reward_to_self_error"));
                return;
            }
            // On success the rewarded topic replaces the current one and only the comment widget
            // is rebound; the title and content are not redrawn.
            TopicRewardDialog.builder(getContext()).show(topic.getForumId(), topic.getTopicId(), new Func1<Topic, Void>() {
                @Override
                public Void call(Topic rewardedTopic) {
                    topic = rewardedTopic;
                    commentWidget.resetTopic(topic).bind();
                    showMessage(ResUtil.getString("gulu_gquan_reward_success"));
                    return null;
                }
            });
        } else if (v.getId() == ResUtil.getId("layoutPraise")) {
            isAndLogin();
            // TopicThumbupped is called only when no praise request is already in progress.
            if (AddChecked(ResUtil.getId("layoutPraise"))) {
                TopicThumbupped();
            }
        } else if (v.getId() == ResUtil.getId("iv_fragment_topic_detail_vote")) {
            isAndLogin();
            // isVoteOpen returns true while the poll is still open. When the poll has ended it
            // shows a toast and returns false, so no vote is sent.
            if (isVoteOpen(topic.getPoll().getExpireAt())) {
                // 判断是否选择了 至少一项
                int selectOne = 0;
                // Every option whose slot holds 1 is added to voteOptions, with its option id and
                // its count from voteNums. The list is emptied first, so a vote tried again after
                // a failure sends each option once.
                voteOptions.clear();
                // For options A, B and C with selectedPosition {1,0,1} and voteNums {2,0,5},
                // voteOptions becomes [(id of A, 2), (id of C, 5)] and selectOne becomes 2.
                for (int i = 0; i < selectedPosition.length; i++) {
                    int optionsSelect = selectedPosition[i];
                    if (optionsSelect == 1) {
                        options option = new options();
                        option.setId(topic.getPoll().getOptions().get(i).getPollOptionId());
                        option.setVotes(voteNums[i]);
                        voteOptions.add(option);
                        selectOne++;
                    }
                }
                // With nothing selected a tip is shown and no request is sent.
                if (!(selectOne > 0)) {
                    ToastUtils.show(getActivity(), getString(ResUtil.getString("tip_unselect_option")), Toast.LENGTH_SHORT);
                } else {
                    PostVotePollInfo postVotePollInfo = new PostVotePollInfo();
                    postVotePollInfo.setOptions(voteOptions);
                    postVoteOption(postVotePollInfo);
                }

            }

        }
    }

    /**
     * Vote data. selectedPosition and voteNums stay null until a poll topic has loaded.
     */
    private List<options> voteOptions;
    private int[] selectedPosition;
    private int[] voteNums;
    /**
     * 调用网络接口，发起投票请求
     */
    private void postVoteOption(PostVotePollInfo postVotePollInfo) {
        loadingDialog.show();
        unsubscribe();
        subscription = Network.getInstance().getGQuanApi().postVoteTopicPoll(forumId, topicId, postVotePollInfo)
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
                        Log.e(TAG, "onError: " + e.getMessage(), e);
                    }

                    @Override
                    public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                        // A reply with any other code shows nothing; onCompleted still hides the
                        // dialog.
                        if (topicApiResultModel.getCode() == 200) {
                            loadingDialog.hide();
                            ToastUtils.show(getActivity(), getString(ResUtil.getString("vote_success")), Toast.LENGTH_SHORT);
                            topic = topicApiResultModel.getData();
                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("topic", topic);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * 判断投票是否仍可进行，已结束时提示并返回false
     */
    public boolean isVoteOpen(Date lDate) {

        Calendar c = Calendar.getInstance();

        int curYY = c.get(Calendar.YEAR);
        int curMM = c.get(Calendar.MONTH);//Jan = 0, not 1
        int curDD = c.get(Calendar.DATE);
        int curhh = c.get(Calendar.HOUR_OF_DAY);
        int curmm = c.get(Calendar.MINUTE);
        int curss = c.get(Calendar.SECOND);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Single-digit fields, such as month 3 written as "3" rather than "03", still parse,
        // because SimpleDateFormat accepts fewer digits than the pattern letters when it reads
        // numbers.
        String curDateString = curYY + "-" + (curMM + 1) + "-" + curDD + " " + curhh + ":" + curmm + ":" + curss;
        Date curDate = null;
        try {
            curDate = sdf.parse(curDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The expiry is formatted only for the debug log.
        String lDateString = sdf.format(lDate);
        Log.d("--->lDateString", lDateString);
        // after() is false when the two times are equal, so an expiry equal to the current second
        // still counts as open.
        if (curDate.after(lDate)) {
            ToastUtils.show(getActivity(), getString(ResUtil.getString("vote_finish")), Toast.LENGTH_SHORT);
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
