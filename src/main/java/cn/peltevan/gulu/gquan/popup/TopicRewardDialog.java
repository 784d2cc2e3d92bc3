/*
 * Shows a modal dialog for choosing a reward of 1 to 5 and sending it for one topic. builder
 * inflates the layout, binds every button to one shared click listener and creates the Dialog.
 * show then stores the target ids and callback, opens the dialog and paints the buttons. Each tap
 * updates the chosen amount and repaints all five amount buttons. OK sends the reward on the IO
 * scheduler: on success the callback gets the updated Topic and the dialog hides, and on error a
 * toast shows the message and the dialog stays open.
 */
package cn.peltevan.gulu.gquan.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.network.ErrorHandler;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TopicRewardDialog {
    /**
     * Holds the handle of the reward request, so unSubscription can cancel it.
     */
    Subscription subscription;

    private View view;
    private long forumId;
    private long topicId;
    Func1<Topic, Void> callback;

    Dialog rewardDialog;
    ImageButton btnRewardClose;
    TextView btnReward1;
    TextView btnReward2;
    TextView btnReward3;
    TextView btnReward4;
    TextView btnReward5;
    TextView btnRewardOK;

    /**
     * The amount currently chosen, 1 to 5. show does not reset it, so the last choice carries over
     * to the next time the dialog is shown.
     */
    int amount = 2;

    /**
     * Index 0 is the unselected style and index 1 the selected one. setButtonStyle picks between
     * them with selected ? 1 : 0.
     */
    int[] backgrounds = {ResUtil.getDrawable("btn_write_stroke"), ResUtil.getDrawable("btn_green_stroke")};
    int[] textColors = {ResUtil.getColor("gulu_colorNormal2"), ResUtil.getColor("gulu_colorWrite")};

    /**
     * builder must run before show, because show uses the Dialog and buttons that are set up here.
     */
    public static TopicRewardDialog builder(Context context) {

        TopicRewardDialog builder = new TopicRewardDialog();
        builder.setView(LayoutInflater.from(context)
                .inflate(ResUtil.getLayout("popup_topic_reward"), null));

        builder.rewardDialog = new Dialog(context, ResUtil.getStyle("gulu_gquan_reward_dialog"));

        return builder;
    }

    /**
     * The dialog is not cancelable, so it closes only through the close button or after a
     * successful reward.
     */
    public TopicRewardDialog show(long forumId, long topicId, Func1<Topic, Void> callback) {
        this.forumId = forumId;
        this.topicId = topicId;
        this.callback = callback;

        rewardDialog.setCancelable(false);
        rewardDialog.setContentView(view);
        rewardDialog.show();

        // Re-enables OK, which may still be disabled from a request made while the dialog was last
        // shown.
        btnRewardOK.setEnabled(true);
        setButtons();

        return this;
    }

    private void setButtons() {
        setButtonStyle(btnReward1, amount == 1);
        setButtonStyle(btnReward2, amount == 2);
        setButtonStyle(btnReward3, amount == 3);
        setButtonStyle(btnReward4, amount == 4);
        setButtonStyle(btnReward5, amount == 5);
    }

    private void setButtonStyle(TextView btn, boolean selected) {
        // Below API 16 the buttons keep their layout styles, because setBackground needs API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackground(Utils.getResource().getDrawable(backgrounds[selected ? 1 : 0]));
            btn.setTextColor(Utils.getResource().getColor(textColors[selected ? 1 : 0]));
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCostomClick(v);
        }
    };

    /**
     * Every click ends by repainting. For example, tapping btnReward4 sets amount to 4, paints
     * button 4 as selected and paints buttons 1 to 3 and 5 as unselected.
     */
    public void onCostomClick(View v) {
        if (v.getId() == ResUtil.getId("btnRewardClose")) {
            // Hides the dialog without cancelling a reward request that may already be running.
            rewardDialog.hide();
        } else if (v.getId() == ResUtil.getId("btnReward1")) {
            amount = 1;
        } else if (v.getId() == ResUtil.getId("btnReward2")) {
            amount = 2;
        } else if (v.getId() == ResUtil.getId("btnReward3")) {
            amount = 3;
        } else if (v.getId() == ResUtil.getId("btnReward4")) {
            amount = 4;
        } else if (v.getId() == ResUtil.getId("btnReward5")) {
            amount = 5;
        } else if (v.getId() == ResUtil.getId("btnRewardOK")) {
            // Disabling OK until the request ends keeps a double tap from sending two rewards.
            btnRewardOK.setEnabled(false);
            putReward();
        }
        setButtons();
    }

    private void putReward() {
        subscription = Network.getInstance().getGQuanApi().userPutRewarded(forumId, topicId, amount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultModel<Topic>>() {
                    @Override
                    public void onCompleted() {
                        // Runs only after onNext has passed without throwing. It re-enables OK so
                        // the dialog is ready the next time it is shown.
                        rewardDialog.hide();
                        btnRewardOK.setEnabled(true);
                        unSubscription();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shows the error text in a toast, then re-enables OK so the user can
                        // retry from the still open dialog.
                        ToastUtils.show(GquanLibrary.getInstance(), ErrorHandler.getErrorMessage(e));
                        unSubscription();
                        btnRewardOK.setEnabled(true);
                    }

                    @Override
                    public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                        // Only code 200 reaches the callback. Another code is thrown, so RxJava
                        // hands it to onError: its text is shown and the dialog stays open.
                        if (topicApiResultModel.getCode() != 200) {
                            throw new IllegalStateException(Utils.getErrorMessage(topicApiResultModel.getCode()));
                        }
                        if (topicApiResultModel.getCode() == 200 && callback != null) {
                            callback.call(topicApiResultModel.getData());
                        }
                    }
                });
    }

    /**
     * Cancels the reward request if it is still active. That request's own onCompleted and onError
     * also call this.
     */
    public void unSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Looks up all seven controls by resource name at run time and sends every click to the one
     * shared listener.
     */
    public void setView(View view) {
        this.view = view;

        btnRewardClose = (ImageButton) view.findViewById(ResUtil.getId("btnRewardClose"));
        btnReward1 = (TextView) view.findViewById(ResUtil.getId("btnReward1"));
        btnReward2 = (TextView) view.findViewById(ResUtil.getId("btnReward2"));
        btnReward3 = (TextView) view.findViewById(ResUtil.getId("btnReward3"));
        btnReward4 = (TextView) view.findViewById(ResUtil.getId("btnReward4"));
        btnReward5 = (TextView) view.findViewById(ResUtil.getId("btnReward5"));
        btnRewardOK = (TextView) view.findViewById(ResUtil.getId("btnRewardOK"));

        btnRewardClose.setOnClickListener(onClickListener);
        btnReward1.setOnClickListener(onClickListener);
        btnReward2.setOnClickListener(onClickListener);
        btnReward3.setOnClickListener(onClickListener);
        btnReward4.setOnClickListener(onClickListener);
        btnReward5.setOnClickListener(onClickListener);
        btnRewardOK.setOnClickListener(onClickListener);
    }
}
