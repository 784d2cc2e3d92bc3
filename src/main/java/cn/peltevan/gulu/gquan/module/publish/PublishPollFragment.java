/*
 * Builds and sends a poll post: the screen collects a title, an optional description, a list of
 * options, the maximum number of choices and an expiry date, then checks them and posts them to
 * the forum API. Option texts live in the static optionList, which PollOptionAdapter edits, and in
 * image mode the static photos list holds one image path per option. On send, publishPollTask
 * fills a PostForumInfo on a background thread, uploading every photo first and blocking until
 * each upload callback has queued its Media. publishPollInfo then posts it under mForum and closes
 * the activity on code 200. The expiry date lives in PublishActivity's pYear, pMonth and pDay,
 * which initLimitDate sets to today.
 */
package cn.peltevan.gulu.gquan.module.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.WebViewActivity;
import cn.peltevan.gulu.gquan.adapter.PollOptionAdapter;
import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.model.PollOption;
import cn.peltevan.gulu.gquan.model.PostForumInfo;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.module.widget.CHeaderWidget;
import cn.peltevan.gulu.gquan.module.widget.Loading;
import cn.peltevan.gulu.gquan.network.ErrorHandler;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.network.impl.MeadiaImpl;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ListViewUtils;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PublishPollFragment extends BaseFragment {
    ImageView ivGquanTitle;
    TextView tvGquanTitle;
    LinearLayout lySelectGquan;
    EditText etPollTitle;
    EditText etPollContent;
    TextView tvPhotoPoll;
    TextView tvTextPoll;
    LinearLayout lyPollKind;
    ListView lvPushPoll;
    LinearLayout lyAddPollItem;
    TextView tvPollNumber;
    RelativeLayout lySetPollNumber;
    TextView tvPollDateLimit;
    RelativeLayout lySetPollDateLimit;
    TextView tvLookPollRule;
    LinearLayout ly_selectGquan_line;
    private final String TAG = "PublishPollFragment";
    ImageButton btnBack;
    TextView textMore;
    TextView textTopTitle;
    /**
     * Poll mode: 1 is an image poll, 2 a text poll. The type tabs change it together with
     * pollTypeEnum and the adapter. It decides the option length limit and whether photos are
     * checked and uploaded.
     */
    private int pollType = 1;
    PollOptionAdapter adapter;
    private PostForumInfo.PollType pollTypeEnum = PostForumInfo.PollType.image;
    /**
     * Upload callbacks put each finished Media here, and the background task takes one per photo
     * to wait until all uploads are done.
     */
    private LinkedBlockingQueue<Media> queueMedia = new LinkedBlockingQueue<>();
    /**
     * Most choices a voter may pick. It starts at 1, the context menu sets it to item id + 1, and
     * it is sent as a string.
     */
    private int maxOption = 1;
    /**
     * Static, so it is shared with the adapter and outlives any one fragment instance. initInfo
     * clears and refills it each time the view is created.
     */
    public static List<PollOption> optionList = new ArrayList<>();
    /**
     * Image paths indexed like optionList; an empty string marks an option that has no picture
     * yet.
     */
    public static List<String> photos = new ArrayList<>();
    private Forum mForum;
    /**
     * When positive, findGquan loads this forum by id. Otherwise it falls back to the cached last
     * forum or the first recommended one.
     */
    private long forumId;
    /**
     * Close handler for the header back button and the activity's back key. It finishes at once
     * when title and content are both blank after trimming. Otherwise it asks first: the negative
     * button, labelled OK, finishes, and the positive button, labelled cancel, only closes the
     * dialog.
     */
    private Func0 callback = new Func0() {
        @Override
        public Object call() {
            if (TextUtils.isEmpty(etPollTitle.getText().toString().trim()) && TextUtils.isEmpty(etPollContent.getText().toString().trim())) {
                getActivity().finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(ResUtil.getString("publish_text_close_title"));
                builder.setNegativeButton(ResUtil.getString("btn_ok"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
                builder.setPositiveButton(ResUtil.getString("btn_cancel"), null);
                builder.create().show();
            }
            return null;
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PublishPollFragment() {
    }

    public static PublishPollFragment newInstance() {
        return new PublishPollFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view id is looked up by resource name through ResUtil, and onCustomClick matches
        // clicks against the same names.
        View view = inflater.inflate(ResUtil.getLayout("fragment_publish_poll"), container, false);
        ivGquanTitle = (ImageView) view.findViewById(ResUtil.getId("iv_GquanTitle"));
        tvGquanTitle = (TextView) view.findViewById(ResUtil.getId("tv_GquanTitle"));
        lySelectGquan = (LinearLayout) view.findViewById(ResUtil.getId("ly_selectGquan"));
        ly_selectGquan_line = (LinearLayout) view.findViewById(ResUtil.getId("ly_selectGquan_line"));
        etPollTitle = (EditText) view.findViewById(ResUtil.getId("et_pollTitle"));
        etPollContent = (EditText) view.findViewById(ResUtil.getId("et_pollContent"));
        tvPhotoPoll = (TextView) view.findViewById(ResUtil.getId("tv_photo_poll"));
        tvTextPoll = (TextView) view.findViewById(ResUtil.getId("tv_text_poll"));
        lyPollKind = (LinearLayout) view.findViewById(ResUtil.getId("ly_poll_kind"));
        lvPushPoll = (ListView) view.findViewById(ResUtil.getId("lv_push_poll"));
        lyAddPollItem = (LinearLayout) view.findViewById(ResUtil.getId("ly_add_poll_item"));
        tvPollNumber = (TextView) view.findViewById(ResUtil.getId("tv_poll_number"));
        lySetPollNumber = (RelativeLayout) view.findViewById(ResUtil.getId("ly_set_poll_number"));
        tvPollDateLimit = (TextView) view.findViewById(ResUtil.getId("tv_poll_date_limit"));
        lySetPollDateLimit = (RelativeLayout) view.findViewById(ResUtil.getId("ly_set_poll_date_limit"));
        tvLookPollRule = (TextView) view.findViewById(ResUtil.getId("tv_look_poll_rule"));
        btnBack = (ImageButton) view.findViewById(ResUtil.getId("btnBack"));
        textMore = (TextView) view.findViewById(ResUtil.getId("textMore"));
        textTopTitle = (TextView) view.findViewById(ResUtil.getId("textTopTitle"));

        lySelectGquan.setOnClickListener(onClickListener);
        tvPhotoPoll.setOnClickListener(onClickListener);
        tvTextPoll.setOnClickListener(onClickListener);
        tvPollNumber.setOnClickListener(onClickListener);
        lySetPollNumber.setOnClickListener(onClickListener);
        tvPollNumber.setOnClickListener(onClickListener);
        lySetPollDateLimit.setOnClickListener(onClickListener);
        tvLookPollRule.setOnClickListener(onClickListener);
        lyAddPollItem.setOnClickListener(onClickListener);

        // loadingDialog comes from BaseFragment. It must exist before any send, because
        // publishPollTask shows it in onPreExecute.
        loadingDialog = Loading.createLoadingDialog(getActivity());

        // Only the picker row and its divider are hidden; findGquan still picks a forum, so a poll
        // can be sent without a manual choice.
        if (!GquanLibrary.getConfig().isForum_select()) {
            lySelectGquan.setVisibility(View.GONE);
            ly_selectGquan_line.setVisibility(View.GONE);
        }

        // Send action handed to the header widget. It builds nothing unless validateInfo passes.
        Func0 publicPoll = new Func0() {
            @Override
            public Object call() {
                if (validateInfo()) {
                    Log.d("--->publicPoll", "publicPoll");
                    Log.d("--->year", "" + PublishActivity.getInstance().pYear);
                    Log.d("--->month", "" + PublishActivity.getInstance().pMonth);
                    Log.d("--->day", "" + PublishActivity.getInstance().pDay);
                    // Calendar months are zero-based, so a March date stored as 2 is passed as 3
                    // to transformDate8601.
                    String pollExpireAt = TimeUtil.transformDate8601(PublishActivity.getInstance().pYear,
                            PublishActivity.getInstance().pMonth + 1, PublishActivity.getInstance().pDay);
                    String pollMaxChoices = "" + maxOption;
                    String textContent = etPollContent.getText().toString();
                    String title = etPollTitle.getText().toString();
                    publishPollTask(pollExpireAt, pollMaxChoices, textContent, title);
                }
                return null;
            }
        };

        // One entry per current option, with item id i standing for i+1 choices. With three
        // options the ids are 0, 1 and 2, labelled 1, 2 and 3. The menu is rebuilt on each
        // opening, so it follows options added later.
        lySetPollNumber.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("可选项数");
                for (int i = 0; i < optionList.size(); i++) {
                    menu.add(0, i, 0, (i + 1) + "项");
                }
            }
        });

        CHeaderWidget cHeaderWidget = new CHeaderWidget(view, getFragmentManager(), ResUtil.getString("publish_poll"), publicPoll);
        cHeaderWidget.setBtnBack(ResUtil.getDrawable("icon_close1"));
        cHeaderWidget.setTextMoreText(ResUtil.getString("publish_poll_send"));
        cHeaderWidget.setBackCallback(callback);
        ((PublishActivity) getActivity()).setCallActivityBack(callback);

        // initInfo must fill optionList before the adapter is built on it. The list height is
        // recomputed from its children after the adapter is set, and again whenever an option is
        // added.
        initInfo();
        initLimitDate();
        adapter = new PollOptionAdapter(getActivity(), optionList, lvPushPoll);
        lvPushPoll.setAdapter(adapter);
        ListViewUtils.setListViewHeightBasedOnChildren(lvPushPoll);

        findGquan();

        // Forces the soft keyboard up as the form opens.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        return view;
    }

    /**
     * Picks the target forum in one of three ways: fetch by id when forumId is positive, else
     * reuse CacheData.lastPublishForum, else take the first recommended forum. Each network path
     * cancels the previous subscription first, and bindGquanView runs only once a forum is known.
     */
    private void findGquan() {
        if (forumId > 0) {
            unsubscribe();
            subscription = Network.getInstance().getGQuanApi().getForum(forumId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResultModel<Forum>>() {
                        @Override
                        public void onCompleted() {

                        }

                        // A failed lookup by id is silent and leaves mForum null, so validateInfo
                        // later refuses to send.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(ApiResultModel<Forum> forumApiResultModel) {
                            if (forumApiResultModel.getCode() == 200) {
                                mForum = forumApiResultModel.getData();
                                bindGquanView();
                            }
                        }
                    });
        } else {
            // The cached forum is used without any network call.
            if (CacheData.lastPublishForum != null) {
                mForum = CacheData.lastPublishForum;
                bindGquanView();
            } else {
                unsubscribe();
                // Requests page 1 of recommended forums. An empty item list or a non-200 code
                // leaves mForum unset.
                subscription = Network.getInstance().getGQuanApi().getRecommendForums(1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ApiResultListModel<Forum>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                showMessage(ErrorHandler.getErrorMessage(e));
                                Log.e(TAG, "onError: " + e.getMessage(), e);
                            }

                            @Override
                            public void onNext(ApiResultListModel<Forum> forumApiResultListModel) {
                                if (forumApiResultListModel.getCode() == 200) {
                                    if (forumApiResultListModel.getData().getItems().size() > 0) {
                                        mForum = forumApiResultListModel.getData().getItems().get(0);
                                        bindGquanView();
                                    }
                                }
                            }
                        });
            }
        }

    }

    /**
     * Shows the chosen forum's icon and name in the picker row. It does nothing while mForum is
     * null.
     */
    private void bindGquanView() {
        if (mForum != null) {
            Images.loadImage(getContext(), mForum.getIconImage().getUrl(), ivGquanTitle);
            tvGquanTitle.setText(mForum.getName());
        }

    }

    /**
     * Matches the chosen item id to an option index. Picking id 2 sets maxOption to 3 and shows
     * that item's label.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        for (int i = 0; i < optionList.size(); i++) {
            if (item.getItemId() == i) {
                maxOption = i + 1;
                tvPollNumber.setText(item.getTitle());
            }
        }
        return super.onContextItemSelected(item);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCustomClick(v);
        }
    };

    /**
     * Dispatches every click listener registered in onCreateView by comparing the view id with ids
     * resolved by name.
     */
    public void onCustomClick(View view) {
        if (view.getId() == ResUtil.getId("ly_selectGquan")) {
            // selecting the forum is not handled here
        } else if (view.getId() == ResUtil.getId("tv_photo_poll")) {
            // The selected tab gets the highlighted drawable and no text, and the other tab gets
            // the gray background and its label. pollType, pollTypeEnum and the adapter are
            // switched together so the options show and check the new mode.
            tvPhotoPoll.setBackgroundResource(ResUtil.getDrawable("button4"));
            tvPhotoPoll.setText("");
            tvTextPoll.setBackgroundResource(ResUtil.getDrawable("bg_corner_gray"));
            tvTextPoll.setText(ResUtil.getString("publish_text_poll"));
            pollType = 1;
            adapter.setPollType(pollType);
            pollTypeEnum = PostForumInfo.PollType.image;
            adapter.notifyDataSetChanged();
        } else if (view.getId() == ResUtil.getId("tv_text_poll")) {
            tvPhotoPoll.setBackgroundResource(ResUtil.getDrawable("bg_corner_gray"));
            tvPhotoPoll.setText(ResUtil.getString("publish_photo_poll"));
            tvTextPoll.setBackgroundResource(ResUtil.getDrawable("button5"));
            tvTextPoll.setText("");
            pollType = 2;
            pollTypeEnum = PostForumInfo.PollType.text;
            adapter.setPollType(pollType);
            adapter.notifyDataSetChanged();
        } else if (view.getId() == ResUtil.getId("ly_set_poll_number") || view.getId() == ResUtil.getId("tv_poll_number")) {
            // Opens the menu built by the listener registered in onCreateView.
            lySetPollNumber.showContextMenu();
        } else if (view.getId() == ResUtil.getId("ly_set_poll_date_limit")) {
            // PublishActivity handles picking the date; validateInfo and the send action later
            // read its pYear, pMonth and pDay.
            PublishActivity.getInstance().showDateDialog(tvPollDateLimit);
        } else if (view.getId() == ResUtil.getId("tv_look_poll_rule")) {
            // Opens WebViewActivity with no extras to show the poll rules.
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            getActivity().startActivity(intent);
        } else if (view.getId() == ResUtil.getId("ly_add_poll_item")) {
            PollOption pollOption = new PollOption();
            optionList.add(pollOption);
            // Every new option gets an empty placeholder path, in a text poll too, so photos stays
            // parallel to optionList when the poll is made an image poll. validateInfo treats an
            // empty path as a missing photo.
            photos.add("");
            // After a new option is added, the adapter refreshes and the list is resized so the
            // new row is visible.
            adapter.notifyDataSetChanged();
            ListViewUtils.setListViewHeightBasedOnChildren(lvPushPoll);
        }
    }

    /**
     * 初始化征集项
     */
    private void initInfo() {
        // Resets the form to two blank options. photos is cleared and refilled only in image mode;
        // a new fragment starts with pollType 1, so both lists are reset then.
        optionList.clear();
        if (pollType == 1) {
            photos.clear();
        }
        for (int i = 0; i < 2; i++) {
            PollOption pollOption = new PollOption();
            optionList.add(pollOption);
            if (pollType == 1) {
                photos.add("");
            }
        }
    }

    /**
     * 初始化征集时间限制
     */
    private void initLimitDate() {
        // Defaults the expiry to today. validateInfo rejects today's date, so the user has to
        // choose another.
        Calendar c = Calendar.getInstance();
        PublishActivity.pYear = c.get(Calendar.YEAR);
        PublishActivity.pMonth = c.get(Calendar.MONTH);
        PublishActivity.pDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 验证征集内容是否正确
     */
    private boolean validateInfo() {
        // Length is measured without trimming, so a title of two spaces passes both checks. A poll
        // needs the forum that findGquan looks up.
        if (mForum == null) {
            // The checks run in a fixed order, and the first one that fails shows its toast and
            // returns false: forum, title present, title at least two characters, date label set,
            // date not today, then the options.
            ToastUtils.show(getActivity(), ResUtil.getString("publish_text_select_null"), Toast.LENGTH_SHORT);
        } else if (etPollTitle.getText().toString().length() == 0) {
            ToastUtils.show(getActivity(), ResUtil.getString("tip_publish_title_null"), Toast.LENGTH_SHORT);
        } else if (etPollTitle.getText().toString().length() < 2) {
            ToastUtils.show(getActivity(), ResUtil.getString("tip_publish_title_low"), Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(tvPollDateLimit.getText().toString())) {
            ToastUtils.show(getActivity(), ResUtil.getString("tip_set_poll_date_limit"), Toast.LENGTH_SHORT);
        } else if (PublishActivity.pYear == Calendar.getInstance().get(Calendar.YEAR)
                && PublishActivity.pMonth == Calendar.getInstance().get(Calendar.MONTH)
                && PublishActivity.pDay == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            ToastUtils.show(getActivity(), ResUtil.getString("tip_set_poll_date_limit"), Toast.LENGTH_SHORT);
        } else {
            // Image polls allow option texts of 1 to 10 characters and check the photo slots. Text
            // polls allow 1 to 15 characters and ignore photos.
            if (pollType == 1) {
                for (int i = 0; i < optionList.size(); i++) {
                    if (TextUtils.isEmpty(optionList.get(i).getText())) {
                        ToastUtils.show(getActivity(), ResUtil.getString("tip_publish_content_null"), Toast.LENGTH_SHORT);
                        return false;
                    } else if (optionList.get(i).getText().length() > 10) {
                        ToastUtils.show(getActivity(), ResUtil.getString("option_text_limit_10"), Toast.LENGTH_SHORT);
                        return false;
                    } else {
                        for (int j = 0; j < photos.size(); j++) {
                            if (TextUtils.isEmpty(photos.get(j))) {
                                ToastUtils.show(getActivity(), ResUtil.getString("tip_publish_photo_null"), Toast.LENGTH_SHORT);
                                return false;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < optionList.size(); i++) {
                    if (TextUtils.isEmpty(optionList.get(i).getText())) {
                        ToastUtils.show(getActivity(), ResUtil.getString("tip_publish_content_null"), Toast.LENGTH_SHORT);
                        return false;
                    } else if (optionList.get(i).getText().length() > 15) {
                        ToastUtils.show(getActivity(), ResUtil.getString("option_text_limit_15"), Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            }
            // Reached only when every option check passed; all earlier failures fall through to
            // the false below.
            return true;
        }
        return false;
    }

    /**
     * The four values travel as AsyncTask varargs in a fixed order: 0 expiry, 1 max choices, 2
     * description, 3 title.
     */
    private void publishPollTask(String pollExpireAt, String pollMaxChoices, String textContent, String title) {

        AsyncTask<String, Integer, PostForumInfo> asyncTask = new AsyncTask<String, Integer, PostForumInfo>() {
            @Override
            protected PostForumInfo doInBackground(String... strings) {
                PostForumInfo postForumInfo = new PostForumInfo();
                postForumInfo.setPollExpireAt(strings[0]);
                postForumInfo.setPollMaxChoices(strings[1]);
                postForumInfo.setPollType(pollTypeEnum);
                // An empty description is left unset, while the title is always sent.
                if (!TextUtils.isEmpty(strings[2])) {
                    postForumInfo.setTextContent(strings[2]);
                }
                postForumInfo.setTitle(strings[3]);

                if (pollType == 1) {
                    for (int n = 0; n < photos.size(); n++) {
                        // Uses photos and optionList as parallel lists. In image mode initInfo
                        // and the add-option click append one photo slot per option, which
                        // keeps index n pointing to the same option in both.
                        final PollOption option = optionList.get(n);
                        // Each photo gets its own uploader, and the callback captures the matching
                        // option so the image id lands on the right entry.
                        MeadiaImpl ml = new MeadiaImpl();
                        ml.uploadPhoto(photos.get(n), new Func1<Media, Void>() {
                            @Override
                            public Void call(Media media) {
                                // Uploads finish in any order, so each callback gives the picture
                                // to its own option, then enqueues the result for the take() below.
                                option.setImageId(media.getMediaId());
                                queueMedia.add(media);
                                return null;
                            }
                        });
                    }
                    Log.d("----", "doInBackground: photoids " + photos.size());
                    // One take() runs per photo, and each blocks this background thread until an
                    // upload callback has queued a Media. The loop therefore waits for as many
                    // results as there are photos.
                    for (int i = 0; i < photos.size(); i++) {
                        try {
                            Media media = queueMedia.take();
                            Log.d("----", "for: media =" + media.getMediaId());
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            loadingDialog.hide();
                            ToastUtils.show(getActivity(), ResUtil.getString("upload_publish_photo_fail"), Toast.LENGTH_SHORT);
                        }
                    }
                    // The options are attached only after the waiting loop, by which time each
                    // upload callback has set its image id.
                    postForumInfo.setPollOptions(optionList);
                } else {
                    postForumInfo.setPollOptions(optionList);
                }

                return postForumInfo;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }

            @Override
            protected void onPreExecute() {
                // The dialog stays up through uploads and posting; publishPollInfo's callbacks
                // hide it.
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(PostForumInfo post) {
                // onPostExecute runs on the main thread, so the network call and its callbacks
                // start from there.
                publishPollInfo(post);
            }

            @Override
            protected void onCancelled() {
            }
        };
        asyncTask.execute(pollExpireAt, pollMaxChoices, textContent, title);

    }

    private void publishPollInfo(PostForumInfo postForumInfo) {
        // Cancels whatever call the shared subscription still holds, such as a pending forum
        // lookup, before posting.
        unsubscribe();
        // Requires mForum to be set by findGquan, which validateInfo checks.
        subscription = Network.getInstance().getGQuanApi().postTopicPoll(mForum.getForumId(), postForumInfo)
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
                        Toast.makeText(getActivity(), ResUtil.getString("upload_fial"), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "onError: " + e.getMessage(), e);
                    }

                    @Override
                    public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                        // Only code 200 finishes the activity. Any other code just ends with
                        // onCompleted, which hides the dialog and keeps the form open.
                        if (topicApiResultModel.getCode() == 200) {
                            loadingDialog.hide();
                            Toast.makeText(getActivity(), ResUtil.getString("publish_text_success"), Toast.LENGTH_SHORT).show();
                            // Result code 1 is set before finishing, so the launching screen
                            // receives it.
                            getActivity().setResult(1);
                            getActivity().finish();
                        }
                    }
                });

    }

    @Override
    public void onDestroyView() {
        // hintKb from BaseFragment runs before the view is torn down.
        hintKb(false);
        super.onDestroyView();
    }
}
