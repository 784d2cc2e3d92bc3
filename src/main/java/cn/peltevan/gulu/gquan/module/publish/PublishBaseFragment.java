/*
 * Builds the shared compose screen for a post: a title and body editor, a row of buttons that swap
 * a face, photo, video or voice panel into the bottom area, and a back hook that asks before
 * discarding typed text. Users picked in a separate selection activity are inserted into the body
 * as "@nickname" and remembered in aUserMap, then rewritten to "@userId" when sending. Pressing
 * send runs checkForm. If it passes, sendTask uploads photos and voice on a background thread and
 * waits for each result on blocking queues. It then hands the filled PostForumInfo to send, which
 * subclasses override to post it.
 */
package cn.peltevan.gulu.gquan.module.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.model.PostForumInfo;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.module.widget.CHeaderWidget;
import cn.peltevan.gulu.gquan.module.widget.Loading;
import cn.peltevan.gulu.gquan.module.widget.PublishFaceWidget;
import cn.peltevan.gulu.gquan.module.widget.PublishPhotosWidget;
import cn.peltevan.gulu.gquan.module.widget.PublishVideoWidget;
import cn.peltevan.gulu.gquan.module.widget.PublishVoiceWidget;
import cn.peltevan.gulu.gquan.network.impl.MeadiaImpl;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Subclasses set mForum, call bindGquanView, add checks in checkForm and override send; the base
 * send only logs.
 */
public class PublishBaseFragment extends BaseFragment {
    protected CHeaderWidget cHeaderWidget;
    EditText inputTopicTitle;
    EditText inputTopicContent;
    ImageView btnFace, btnAt;
    protected ImageView btnPicture, btnVideo, btnVoice;
    TextView btnSend;
    PublishFaceWidget publishFaceWidget;
    PublishPhotosWidget publishPhotosWidget;
    PublishVideoWidget publishVideoWidget;
    PublishVoiceWidget publishVoiceWidget;
    LinearLayout viewBottom;
    protected LinearLayout panelTilte, panelSelectGquan;
    /**
     * Last height applied to the root view by the layout listener; it starts at 0, so the first
     * nonzero visible-frame height is always applied.
     */
    private int fragmentHeight;
    LinearLayout layoutSelectGquan;
    ImageView imageGquanTitle;
    TextView textGquanTitle;
    protected Forum mForum;
    private final String TAG = "Publish Base";
    private Map<String, String> aUserMap = new HashMap<>();
    /**
     * Filled by photo upload callbacks and drained by sendTask's background thread; take() on this
     * queue waits until a callback has added a result.
     */
    private LinkedBlockingQueue<Media> queuePhotoMedia = new LinkedBlockingQueue<>();


    /**
     * Holds the single voice upload result for the take() in sendTask.
     */
    private LinkedBlockingQueue<Media> queueVoiceMedia = new LinkedBlockingQueue<>();

    /**
     * Resets both editors and forgets picked users, so a later send does not rewrite mentions that
     * are no longer in the text.
     */
    public void cleanTextValue() {
        aUserMap.clear();
        inputTopicTitle.setText("");
        inputTopicContent.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(ResUtil.getLayout("fragment_publish"), container, false);
        panelSelectGquan = (LinearLayout) view.findViewById(ResUtil.getId("panelSelectGquan"));
        panelTilte = (LinearLayout) view.findViewById(ResUtil.getId("panelTilte"));
        layoutSelectGquan = (LinearLayout) view.findViewById(ResUtil.getId("layoutSelectGquan"));
        imageGquanTitle = (ImageView) view.findViewById(ResUtil.getId("imageGquanTitle"));
        textGquanTitle = (TextView) view.findViewById(ResUtil.getId("textGquanTitle"));
        inputTopicTitle = (EditText) view.findViewById(ResUtil.getId("inputTopicTitle"));
        inputTopicContent = (EditText) view.findViewById(ResUtil.getId("inputTopicContent"));
        btnFace = (ImageView) view.findViewById(ResUtil.getId("btnFace"));
        btnAt = (ImageView) view.findViewById(ResUtil.getId("btnAt"));
        btnPicture = (ImageView) view.findViewById(ResUtil.getId("btnPicture"));
        btnVideo = (ImageView) view.findViewById(ResUtil.getId("btnVideo"));
        btnVoice = (ImageView) view.findViewById(ResUtil.getId("btnVoice"));
        btnSend = (TextView) view.findViewById(ResUtil.getId("btnSend"));
        viewBottom = (LinearLayout) view.findViewById(ResUtil.getId("viewBottom"));

        btnFace.setOnClickListener(onClickListener);
        btnAt.setOnClickListener(onClickListener);
        btnPicture.setOnClickListener(onClickListener);
        btnVideo.setOnClickListener(onClickListener);
        btnVoice.setOnClickListener(onClickListener);
        btnSend.setOnClickListener(onClickListener);
        layoutSelectGquan.setOnClickListener(onClickListener);
        // Both panels start visible; PublishFragment hides the forum row after calling this method
        // when configuration says so.
        panelSelectGquan.setVisibility(View.VISIBLE);
        panelTilte.setVisibility(View.VISIBLE);

        loadingDialog = Loading.createLoadingDialog(getActivity());

        // On every layout change, the root view's height is set to the visible display frame
        // height. Comparing with fragmentHeight first stops requestLayout from running again on
        // the layout pass it caused itself. A height of 0 is never applied.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lastHeight = getVisibleDisplayFrameHeight();
                if (lastHeight != fragmentHeight && lastHeight != 0 && getView() != null) {
                    if (getView() != null && getView().getLayoutParams() != null) {
                        fragmentHeight = lastHeight;
                        getView().getLayoutParams().height = lastHeight;
                        getView().requestLayout();
                    }

                }
            }
        });

        // Focusing or tapping either editor closes the bottom panel and resets the button images.
        inputTopicTitle.setOnFocusChangeListener(onFocusChangeListener);
        inputTopicContent.setOnFocusChangeListener(onFocusChangeListener);
        inputTopicContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViewBottom();
            }
        });
        inputTopicTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideViewBottom();
            }
        });

        // The same callback handles the header back button and the activity's back, so both go
        // through the discard check.
        cHeaderWidget = new CHeaderWidget(view, getFragmentManager(), ResUtil.getString("text_publish_topic_comment"), null);
        cHeaderWidget.setBackCallback(callback);
        ((PublishActivity) getActivity()).setCallActivityBack(callback);
        ((PublishActivity) getActivity()).setCallActivitySelectAResult(new Func2<Integer, Intent, Void>() {
            @Override
            public Void call(Integer requestCode, Intent intent) {
                try {
                    if (1 == requestCode) {

                        List<User> users = (List<User>) intent.getSerializableExtra("user");
                        if (users != null) {
                            String userInfoText = "";
                            for (User user : users) {
                                aUserMap.put("@" + user.getNickname(), "@" + user.getUserId());
                                userInfoText += "@" + user.getNickname() + " ";
                            }
                            setInputTopicContentText(userInfoText);
                        }
                        // Resets the button images after returning, since tapping the at button
                        // had marked it selected.
                        setBtnSelected(0);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "call: " + e.getMessage(), e);
                }
                return null;
            }
        });

        return view;
    }


    /**
     * Empties the bottom area only; the widget objects stay in their fields and are reused when
     * their panel is opened again.
     */
    private void hideViewBottom() {
        setBtnSelected(0);
        viewBottom.removeAllViews();
    }

    /**
     * Sets all five buttons to their index-1 image, then gives only the button whose view id
     * equals btn its index-0 image. Callers pass 0 for the reset case.
     */
    private void setBtnSelected(int btn) {
        btnFace.setImageResource(btnFaceImages[1]);
        btnAt.setImageResource(btnAtImages[1]);
        btnPicture.setImageResource(btnPictureImages[1]);
        btnVideo.setImageResource(btnVideoImages[1]);
        btnVoice.setImageResource(btnVoiceImages[1]);

        if (btn == ResUtil.getId("btnFace")) {
            btnFace.setImageResource(btnFaceImages[0]);
        } else if (btn == ResUtil.getId("btnAt")) {
            btnAt.setImageResource(btnAtImages[0]);
        } else if (btn == ResUtil.getId("btnPicture")) {
            btnPicture.setImageResource(btnPictureImages[0]);
        } else if (btn == ResUtil.getId("btnVideo")) {
            btnVideo.setImageResource(btnVideoImages[0]);
        } else if (btn == ResUtil.getId("btnVoice")) {
            btnVoice.setImageResource(btnVoiceImages[0]);
        }

    }

    /**
     * Shows mForum's icon and name in the picker row and does nothing while no forum is known. It
     * touches views, so it must run on the main thread after mForum is set.
     */
    protected void bindGquanView() {
        if (mForum != null) {
            Images.loadImage(getContext(), mForum.getIconImage().getUrl(), imageGquanTitle);
            textGquanTitle.setText(mForum.getName());
        }
    }

    /**
     * Each pair holds two drawables per button: index 0 for the button last tapped, index 1 for
     * all the others.
     */
    private final int[] btnFaceImages = new int[]{ResUtil.getDrawable("icon5_exp"), ResUtil.getDrawable("icon5_exp2")};
    private final int[] btnAtImages = new int[]{ResUtil.getDrawable("icon5_a"), ResUtil.getDrawable("icon5_a2")};
    private final int[] btnPictureImages = new int[]{ResUtil.getDrawable("icon5_photo"), ResUtil.getDrawable("icon5_photo2")};
    private final int[] btnVideoImages = new int[]{ResUtil.getDrawable("icon5_video"), ResUtil.getDrawable("icon5_video2")};
    private final int[] btnVoiceImages = new int[]{ResUtil.getDrawable("icon5_sound"), ResUtil.getDrawable("icon5_sound2")};

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCustomClick(view);
        }
    };

    /**
     * Marks the tapped button first, then acts on it. Each of the four panel buttons creates its
     * widget on the first tap and reuses it later, so checkForm and sendTask only see widgets that
     * were opened at least once. removeAllViews before toParentView keeps just one panel in
     * viewBottom.
     */
    public void onCustomClick(View view) {
        setBtnSelected(view.getId());
        if (view.getId() == ResUtil.getId("btnFace")) {
            hintKb(false);
            if (publishFaceWidget == null) {
                publishFaceWidget = PublishFaceWidget.builder(getContext()).bind().callback(new Func1<String, Void>() {
                    @Override
                    public Void call(String s) {
                        setInputTopicContentText(s);
                        return null;
                    }
                });
            }
            viewBottom.removeAllViews();
            publishFaceWidget.toParentView(viewBottom);

        } else if (view.getId() == ResUtil.getId("btnAt")) {
            // The result comes back through the Func2 registered in onCreateView under request
            // code 1; it is started from the activity so that the activity receives the result.
            Intent intent = new Intent();
            intent.setClass(getActivity(), PublishASelectActiviy.class);
            getActivity().startActivityForResult(intent, 1);
        } else if (view.getId() == ResUtil.getId("btnPicture")) {
            hintKb(false);
            if (publishPhotosWidget == null) {
                publishPhotosWidget = PublishPhotosWidget.builder(getContext()).bind(getActivity());
            }
            viewBottom.removeAllViews();
            publishPhotosWidget.toParentView(viewBottom);
        } else if (view.getId() == ResUtil.getId("btnVideo")) {
            hintKb(false);
            if (publishVideoWidget == null) {
                publishVideoWidget = PublishVideoWidget.builder(getContext());
            }
            viewBottom.removeAllViews();
            publishVideoWidget.toParentView(viewBottom);
        } else if (view.getId() == ResUtil.getId("btnVoice")) {
            hintKb(false);
            if (publishVoiceWidget == null) {
                publishVoiceWidget = PublishVoiceWidget.builder(getContext()).init();
            }
            viewBottom.removeAllViews();
            publishVoiceWidget.toParentView(viewBottom);
        } else if (view.getId() == ResUtil.getId("btnSend")) {
            // The upload starts only when the subclass checks and the base photo-size check both
            // pass.
            if (checkForm()) {
                sendTask();
            }

        } else if (view.getId() == ResUtil.getId("layoutSelectGquan")) {
        }
    }

    /**
     * Rejects the form if any picked photo reports a size of 0 or more than 4,000,000 bytes,
     * showing one message and stopping at the first such photo. Example: files of 3,999,999 and
     * 4,000,001 bytes fail on the second one. If the photo panel was never opened, there is
     * nothing to check.
     */
    protected boolean checkForm() {
        if (publishPhotosWidget != null) {
            List<String> photos = publishPhotosWidget.getResult();
            for (String path : photos) {
                File f = new File(path);
                long size = Utils.getFileSize(f);
                if (size > 4000000L || size == 0) {
                    showMessage(ResUtil.getString("tip_photo_file_size_limit"));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Inserts at the cursor rather than appending; used both for faces and for picked users.
     */
    private void setInputTopicContentText(String s) {
        int index = inputTopicContent.getSelectionStart(); // 获取光标所在位置
        Editable edit = inputTopicContent.getText(); // 获取EditText的文字
        edit.insert(index, s); // 光标所在位置插入文字
    }

    /**
     * Trimmed, so whitespace-only input counts as empty in the back check and in subclass
     * validation.
     */
    protected String getTitle() {
        return inputTopicTitle.getText().toString().trim();
    }

    protected String getContent() {
        return inputTopicContent.getText().toString().trim();
    }

    /**
     * Back handling: with no title and no content, the activity closes at once, otherwise a dialog
     * asks first. The negative button carries the ok label and finishes. The positive button
     * carries the cancel label and only dismisses the dialog.
     */
    private Func0 callback = new Func0() {

        @Override
        public Void call() {
            if (TextUtils.isEmpty(getTitle()) && TextUtils.isEmpty(getContent())) {
                getActivity().finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(ResUtil.getString("publish_text_close_title"));
                builder.setNegativeButton(ResUtil.getString("btn_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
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
     * The video URL is read on the calling thread and passed as the task's single parameter; an
     * empty string means no video and leaves the post's video URL unset.
     */
    private void sendTask() {
        String videoUrl = "";
        if (publishVideoWidget != null) {
            videoUrl = publishVideoWidget.getVideo();
        }
        AsyncTask<String, Integer, PostForumInfo> asyncTask = new AsyncTask<String, Integer, PostForumInfo>() {

            // Runs off the main thread and builds the whole post, blocking until every upload
            // callback has reported. Voice is awaited before photos, but every photo upload is
            // started before that wait, so they run in the meantime.
            @Override
            protected PostForumInfo doInBackground(String... param) {
                PostForumInfo postFeedInfo = new PostForumInfo();
                postFeedInfo.setTitle(getTitle());
                // Mentions are rewritten here; for example "hi @Ann" becomes "hi @42" with the
                // mapping from the picker.
                postFeedInfo.setTextContent(replaceToAUserId(getContent()));
                if (!param[0].isEmpty()) {
                    postFeedInfo.setVideoUrl(param[0]);
                }
                List<String> photos = new ArrayList<>();
                if (publishPhotosWidget != null) {
                    photos = publishPhotosWidget.getResult();
                }
                // Each photo starts its own upload. Uploads finish in any order, so each callback
                // puts its id at its photo's place before queueing the result for the take() below.
                final String[] photoids = new String[photos.size()];
                for (int n = 0; n < photos.size(); n++) {
                    final int index = n;
                    MeadiaImpl ml = new MeadiaImpl();
                    ml.uploadPhoto(photos.get(n), new Func1<Media, Void>() {
                        @Override
                        public Void call(Media media) {
                            photoids[index] = media.getMediaId();
                            queuePhotoMedia.add(media);
                            return null;
                        }
                    });
                }

                if (publishVoiceWidget != null && publishVoiceWidget.getVoicePath() != null) {
                    MeadiaImpl ml = new MeadiaImpl();
                    ml.uploadAudio(publishVoiceWidget.getVoicePath(), new Func1<Media, Void>() {
                        @Override
                        public Void call(Media media) {
                            queueVoiceMedia.add(media);
                            return null;
                        }
                    });
                    try {
                        // Blocks until the upload callback delivers the media
                        Media mediaVoice = queueVoiceMedia.take();
                        postFeedInfo.setAudioId(mediaVoice.getMediaId());
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Voice doInBackground: " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                }

                // One take() per photo, to wait for every upload. If a take() is interrupted, a
                // slot in photoids may stay null.
                for (int i = 0; i < photos.size(); i++) {
                    // Only the number of take() calls matters here, since the ids were already
                    // stored in photoids by index.
                    Media media = null;
                    try {
                        media = queuePhotoMedia.take();
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Photos doInBackground: " + e.getMessage(), e);
                    }
                }
                // The order of photoids matches the order of the photo list, not the order in
                // which uploads finished.
                postFeedInfo.setImageIds(photoids);
                return postFeedInfo;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {

            }

            @Override
            protected void onPreExecute() {
                // The dialog stays up through send; the subclass hides it when the post request
                // ends.
                loadingDialog.show();
            }

            @Override
            protected void onPostExecute(PostForumInfo basePostFeedInfo) {
                // Runs back on the main thread, so send may touch views.
                send(basePostFeedInfo);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        asyncTask.execute(videoUrl);
    }

    /**
     * Hook for subclasses to post the finished PostForumInfo; this base version only writes a log
     * line.
     */
    protected void send(PostForumInfo basePostFeedInfo) {
        Log.d(TAG, "Send 方法未实现！");
    }

    private String replaceToAUserId(String conent) {
        for (String k : aUserMap.keySet()) {
            conent = conent.replace(k, aUserMap.get(k));
        }
        return conent;
    }

    /**
     * Gaining focus closes the bottom panel; losing focus changes nothing.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                hideViewBottom();
            }
        }
    };

    @Override
    public void onDestroyView() {
        hintKb(false);
        super.onDestroyView();
    }
}
