/*
 * Shows a bottom popup of action cells for one forum topic and carries out the chosen action.
 * generateCustomView reads the Bundle given to the constructor into fields: the ids, the author,
 * sort and filter state, the pinned and featured flags, and the cells to hide. setButtons then
 * picks the cells from the login state and the user's role, and the inner ButtonAdapter draws each
 * cell from those same fields and routes its clicks. Copying the link, the author filter and the
 * sort order flip local state and call caller-supplied callbacks. Pinning, featuring and reporting
 * send requests through Network on the io scheduler and answer on the main thread. Only one
 * request is tracked in subscription, and closing the popup cancels it.
 */
package cn.peltevan.gulu.gquan.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.ReportPostInfo;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.network.ErrorHandler;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import com.github.yzeaho.popupwindow.BottomPushPopupWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TopticOperatePopupWindow extends BottomPushPopupWindow<Bundle> {

    /**
     * Pattern for the copied topic link; copyLink fills the first slot with the forum id and the
     * second with the topic id.
     */
    private static final String webUriFormat = "http://web.forum.example/group/%s/topic/%s";
    GridView popupGrid;
    LinearLayout popupClose;

    protected Subscription subscription;
    /**
     * titleId and contentId are scratch fields: the click listener writes a dialog title and
     * message here just before passing them to createDialog.
     */
    int titleId;
    int contentId;
    int btnSureId = ResUtil.getString("dialog_button_sure");
    int btnCancelId = ResUtil.getString("dialog_button_cancel");
    private boolean orderDesc;
    private boolean showAllComments;
    private ButtonAdapter buttonAdapter;
    private long forumId;
    private long topicId;
    private String authorId;
    private ButtonAdapter reportAdapter;
    /**
     * Cells to remove after setButtons has chosen them, read from the "hideButtons" entry; null
     * when the Bundle has no such entry.
     */
    private List<buttonName> hideButtons;
    private boolean isRecommend;
    private boolean isStuck;

    private FragmentTransaction fragmentTransaction;

    public void setFragmentTransaction(FragmentTransaction ft) {
        fragmentTransaction = ft;
    }

    /**
     * Gets "" when every comment should be shown again, or the author id when only the author's
     * comments should be shown.
     */
    private Func1<String, Void> onlySeeCallback;
    private Func0 deleteCallback;
    private Func0 orderCallback;

    public void setOrderCallback(Func0 orderCallListener) {
        this.orderCallback = orderCallListener;
    }

    public void setOnlySeeCallback(Func1<String, Void> onlySeeListener) {
        this.onlySeeCallback = onlySeeListener;
    }

    public void setDeleteCallback(Func0 deleteListener) {
        this.deleteCallback = deleteListener;
    }

    /**
     * Receives the topic the server sends back after a pin or feature change, so the caller can
     * redraw it.
     */
    private Func1<ApiResultModel<Topic>, Void> refreshCallback;
    private Bundle bundle;

    public void setRefreshCallback(Func1<ApiResultModel<Topic>, Void> refreshListener) {
        this.refreshCallback = refreshListener;
    }

    public TopticOperatePopupWindow(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    protected View generateCustomView(Bundle data) {
        View view = View.inflate(context, ResUtil.getLayout("popup_topic_operate"), null);

        // Each missing key falls back to a default: -1 for the ids, which copyLink treats as
        // absent, "" for the author, and true for the sort order, show-all, featured and pinned
        // flags. With a null Bundle none of these run, so the fields keep Java's defaults (false,
        // 0, null).
        bundle = data;
        if (data != null) {
            if (data.containsKey("order")) {
                // Only the exact string "desc" means newest first; for example "asc" sets
                // orderDesc to false.
                orderDesc = data.getString("order").equals("desc");
            } else {
                orderDesc = true;
            }
            if (data.containsKey("forumId")) {
                forumId = data.getLong("forumId");
            } else {
                forumId = -1;
            }
            if (data.containsKey("topicId")) {
                topicId = data.getLong("topicId");
            } else {
                topicId = -1;
            }
            if (data.containsKey("authorId")) {
                authorId = data.getString("authorId");
            } else {
                authorId = "";
            }
            if (data.containsKey("showAll")) {
                showAllComments = data.getBoolean("showAll");
            } else {
                showAllComments = true;
            }
            if (data.containsKey("recommend")) {
                isRecommend = data.getBoolean("recommend");
            } else {
                isRecommend = true;
            }
            if (data.containsKey("stuck")) {
                isStuck = data.getBoolean("stuck");
            } else {
                isStuck = true;
            }
            hideButtons = (List<buttonName>) data.getSerializable("hideButtons");
            Log.d("---", "generateCustomView: orderDesc=" + orderDesc);
        }

        // Four columns, so the eight cells of a staff user fill two rows and the four report cells
        // fill one.
        popupGrid = (GridView) view.findViewById(ResUtil.getId("popupGrid"));
        popupGrid.setNumColumns(4);

        popupClose = (LinearLayout) view.findViewById(ResUtil.getId("popupClose"));

        buttonAdapter = new ButtonAdapter(context, ResUtil.getLayout("popup_topic_operate_item"));
        popupGrid.setAdapter(buttonAdapter);
        // setButtons must run after the adapter is attached, because it fills that adapter
        // directly.
        setButtons();

        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Switches the same grid to a second list of four report reasons. The adapter is built once on
     * first use and reused afterwards, so opening it again does not add the reasons twice.
     */
    private void setReportButtons() {
        // GridView 动画
        Animation animeTranslate = AnimationUtils.loadAnimation(context, ResUtil.getAnim("in_to_top"));
        // The layout animation is set before the adapter is swapped, so the new cells animate in
        // when the grid lays them out.
        popupGrid.setLayoutAnimation(new LayoutAnimationController(animeTranslate));
        if (reportAdapter == null) {
            reportAdapter = new ButtonAdapter(context, ResUtil.getLayout("popup_topic_operate_item"));
            List<buttonName> btns = new ArrayList<>();
            btns.add(buttonName.reportAD);
            btns.add(buttonName.reportAvatar);
            btns.add(buttonName.reportPornographic);
            btns.add(buttonName.reportReactionary);
            reportAdapter.setData(btns);
        }
        popupGrid.setAdapter(reportAdapter);
    }

    /**
     * Builds the cell list in order: copy, see, order and report for everyone; then top, essence
     * and delete for superuser or staff; roles not named in the switch add nothing. The topic's
     * author also gets delete, added only if the role check did not add it already. For example, a
     * staff user who wrote the topic gets seven cells with one delete.
     */
    private void setButtons() {
        List<buttonName> buttons = new ArrayList<>();
        buttons.add(buttonName.copy);
        buttons.add(buttonName.see);
        buttons.add(buttonName.order);
        buttons.add(buttonName.report);
        if (Utils.isLogin()) {
            switch (Utils.getUserFull().getUser().getRole()) {
                case superuser:
                case staff:
                    buttons.add(buttonName.top);
                    buttons.add(buttonName.essence);
                    buttons.add(buttonName.delete);
            }
            if (Utils.getUserFull().getUser().getUserId().equals(authorId)) {
                if (!buttons.contains(buttonName.delete)) buttons.add(buttonName.delete);
            }
        }
        // Hidden cells are removed last, so a caller can drop even cells that the role rules
        // added.
        if (hideButtons != null && hideButtons.size() > 0){
            for (buttonName btn: hideButtons) {
                if (buttons.contains(btn)) buttons.remove(btn);
            }
        }
        buttonAdapter.setData(buttons);
    }

    /**
     * Both dialog buttons close the popup. The confirm button closes it first and only then runs
     * funcYes. dismiss also cancels the tracked request, so this order keeps the request started
     * by funcYes from being cancelled at once.
     */
    private void createDialog(int titleId, int messageId, int btnSureId, int btnCancelId, final Runnable funcYes) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle(titleId);
        dlg.setMessage(messageId);
        dlg.setPositiveButton(btnSureId, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("TOP", "pop operate ok");
                dismiss();
                if (funcYes != null) funcYes.run();
            }
        });
        dlg.setNegativeButton(btnCancelId, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        dlg.create().show();
    }

    private void copyLink(long forumId, long topicId) {
        // -1 is the default generateCustomView stores when the Bundle lacks an id. With both ids
        // present, for example forumId 12 and topicId 345, the pattern gets 12 and 345, and the
        // result is put on the clipboard as plain text labelled "topicLink".
        if (forumId != -1 && topicId != -1) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String uri = String.format(webUriFormat, forumId, topicId);
            Log.i("TOP", "copyLink: " + uri);
            ClipData cd = ClipData.newPlainText("topicLink", String.format(webUriFormat, forumId, topicId));
            cm.setPrimaryClip(cd);
            Toast.makeText(context, ResUtil.getString("text_topic_copied"), Toast.LENGTH_SHORT).show();
        } else {
            Log.i("TOP", "copyLink: error. not exist forumId or topicId.");
        }
    }

    /**
     * Cancels the tracked request if it is still running; does nothing when none was started or it
     * has already finished.
     */
    protected void unSubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * The argument is the current featured state: true sends deleteRecommended, false sends
     * setRecommended. Any earlier tracked request is cancelled first, because the field holds only
     * one.
     */
    private void topicRecommended(boolean isRecommended) {
        Observer<ApiResultModel<Topic>> observer = new Observer<ApiResultModel<Topic>>() {
            @Override
            public void onCompleted() {
                unSubscribe();
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                unSubscribe();
                dismiss();
                ToastUtils.show(context, ErrorHandler.getErrorMessage(e));
                Log.e("TOP", e.getMessage());
            }

            @Override
            public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                // The new flag comes from the server's reply, not from flipping the local value,
                // so the essence cell's label matches what the server stored once the adapter
                // redraws.
                isRecommend = topicApiResultModel.getData().getRecommend() == Topic.RecommendEnum.yes;
                buttonAdapter.notifyDataSetChanged();
                if (refreshCallback != null) refreshCallback.call(topicApiResultModel);
            }
        };
        unSubscribe();
        if (isRecommended) {
            subscription = Network.getInstance().getGQuanApi()
                    .deleteRecommended(forumId, topicId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            subscription = Network.getInstance().getGQuanApi()
                    .setRecommended(forumId, topicId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    /**
     * Reads the current isStuck field instead of taking an argument: when pinned it sends
     * deleteTopicStuck, otherwise setTopicStuck. Unlike topicRecommended, its handlers do not
     * close the popup; the dialog's confirm button has already done so.
     */
    private void topicStuck() {
        Observer<ApiResultModel<Topic>> observer = new Observer<ApiResultModel<Topic>>() {
            @Override
            public void onCompleted() {
                unSubscribe();
            }

            @Override
            public void onError(Throwable e) {
                unSubscribe();
                Log.e("TOP", e.getMessage());
                ToastUtils.show(context, ErrorHandler.getErrorMessage(e));
            }

            @Override
            public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                // As with featuring, the pinned flag is taken from the returned topic, and the top
                // cell is redrawn so its title and icon show the opposite action next time.
                isStuck = topicApiResultModel.getData().getStuck() == Topic.StuckEnum.yes;
                buttonAdapter.notifyDataSetChanged();
                if (refreshCallback != null) refreshCallback.call(topicApiResultModel);
            }
        };
        unSubscribe();
        if (isStuck) {
            subscription = Network.getInstance().getGQuanApi().deleteTopicStuck(forumId, topicId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else {
            subscription = Network.getInstance().getGQuanApi().setTopicStuck(forumId, topicId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    /**
     * Sends one report for the given object with the chosen reason and type. The popup stays open
     * while the request runs and closes when the request finishes or fails. The thank-you toast
     * appears only when the server's data is true.
     */
    private void reportsPost(String objectId, ReportPostInfo.flagEnum flag, ReportPostInfo.ObjectTypeEnum objectType) {
        Observer<ApiResultModel<Boolean>> observer = new Observer<ApiResultModel<Boolean>>() {
            @Override
            public void onCompleted() {
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Log.e("report", e.getMessage());
                ToastUtils.show(context, ErrorHandler.getErrorMessage(e));
                dismiss();
            }

            @Override
            public void onNext(ApiResultModel<Boolean> booleanApiResultModel) {
                if (booleanApiResultModel.getData()) {
                    Toast.makeText(context, ResUtil.getString("text_topic_reported"), Toast.LENGTH_SHORT).show();
                }
            }
        };
        ReportPostInfo reportInfo = new ReportPostInfo();
        reportInfo.setObjectId(objectId);
        reportInfo.setFlag(flag);
        reportInfo.setObjectType(objectType);

        unSubscribe();
        subscription = Network.getInstance().getGQuanApi().reports(reportInfo)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Closing the popup always cancels the tracked request as well, so a late reply does not
     * update a popup that is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        unSubscribe();
    }

    /**
     * Names each possible cell. The adapter stores the value in the cell view's tag, and the click
     * listener switches on it.
     */
    public enum buttonName {
        share, copy, see, order, top, essence, report, delete, reportAD, reportAvatar, reportPornographic, reportReactionary
    }

    /**
     * Draws each cell from the outer popup's state fields and sends every click to one shared
     * listener; it reads and writes those outer fields directly.
     */
    public class ButtonAdapter extends ArrayAdapter<buttonName> {
        private LayoutInflater inflater;

        private int mResource;

        public ButtonAdapter(Context context, int resource) {
            super(context, resource);
            mResource = resource;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Appends to whatever the adapter already holds and does not clear it first, so each
         * adapter is filled only once in this class.
         */
        public void setData(List<buttonName> buttons) {
            addAll(buttons);
            notifyDataSetChanged();
        }

        /**
         * Redraws the cells so labels that depend on the outer state, such as see and order, show
         * their new text.
         */
        public void refreshData() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            buttonName button = getItem(position);
            if (convertView == null) {
                // Recycled views are reused as they are; the text, icon, tag and listener are all
                // set again below, so no state carries over from the cell's earlier item.
                convertView = inflater.inflate(mResource, null);
            }
            TextView popupBtn = (TextView) convertView.findViewById(ResUtil.getId("popupBtn"));
            // The copy icon and text are the starting values, and each case below replaces them.
            String iconId = "icon2_copy";
            String titleId = "text_topic_copy";

            convertView.setTag(button);
            switch (button) {
                case copy:
                    iconId = "icon2_copy";
                    titleId = "text_topic_copy";
                    break;
                case share:
                    iconId = "icon2_grshare";
                    titleId = "text_topic_share";
                    break;
                case see:
                    iconId = "icon2_see";
                    // The label offers the opposite of the current mode: while all comments are
                    // shown, it offers showing only the author.
                    if (showAllComments) {
                        titleId = "text_topic_only_author";
                    } else {
                        titleId = "text_topic_show_all_comments";
                    }
                    break;
                case order:
                    Log.d("test---", "getView: orderDesc =" + orderDesc);
                    // Newest-first order shows the upward icon with the plain order text; the
                    // other order shows the downward icon with the reverse text.
                    if (orderDesc) {
                        iconId = "icon2_upward";
                        titleId = "text_topic_order";
                    } else {
                        iconId = "icon2_downward";
                        titleId = "text_topic_reverse_order";
                    }
                    Log.d("test---", "getView: orderDesc imgId=" + iconId);
                    break;
                case top:
                    // A pinned topic offers unpinning with the cancel icon; an unpinned one offers
                    // pinning.
                    if(isStuck) {
                        titleId = "text_topic_not_top";
                    } else {
                        titleId = "text_topic_top";
                    }
                    if (isStuck) {
                        iconId = "icon2_cancel";
                    } else {
                        iconId = "icon2_grset";
                    }
                    break;
                case essence:
                    // A featured topic offers removing the feature; an unfeatured one offers
                    // featuring it.
                    if (isRecommend) {
                        titleId = "text_topic_cancel_essence";
                    } else {
                        titleId = "text_topic_set_essence";
                    }

                    if (isRecommend) {
                        iconId = "icon2_notop";
                    } else {
                        iconId = "icon2_top";
                    }
                    break;
                case report:
                    titleId = "text_topic_report";
                    iconId = "icon2_report";
                    break;
                case delete:
                    titleId = "text_topic_delete";
                    iconId = "icon2_delete";
                    break;
                case reportAD:
                    titleId = "text_topic_report_ad";
                    iconId = "icon2_jubao2";
                    break;
                case reportAvatar:
                    titleId = "text_topic_report_avatar";
                    iconId = "icon2_jubao4";
                    break;
                case reportPornographic:
                    titleId = "text_topic_report_pornographic";
                    iconId = "icon2_jubao1";
                    break;
                case reportReactionary:
                    titleId = "text_topic_report_reactionary";
                    iconId = "icon2_jubao3";
                    break;
            }
            popupBtn.setText(ResUtil.getString(titleId));
            Images.drawableImageToView(popupBtn, ResUtil.getDrawable(iconId), Images.DrawableDirection.Top);
            // One listener instance serves every cell; it tells them apart by the tag set above.
            convertView.setOnClickListener(clickListener);
            return convertView;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonName button = (buttonName) view.getTag();
                switch (button) {
                    case share:
                        dismiss();
                        break;
                    case copy:
                        copyLink(forumId, topicId);
                        dismiss();
                        break;
                    case see:
                        // Flips the filter, redraws so the label swaps, and tells the caller which
                        // author id to filter by, with "" meaning no filter.
                        showAllComments = showAllComments != true;
                        refreshData();
                        if (onlySeeCallback != null) {
                            Log.i("TOP", "authorId: " + authorId);
                            if (showAllComments) {
                                onlySeeCallback.call("");
                            } else {
                                onlySeeCallback.call(authorId);
                            }
                        }
                        dismiss();
                        break;
                    case order:
                        // Flips the sort flag before calling orderCallback, which takes no
                        // arguments.
                        orderDesc = orderDesc != true;
                        refreshData();
                        if (orderCallback != null) orderCallback.call();
                        dismiss();
                        break;
                    case top:
                        // Pinning goes through a confirmation dialog, and its message depends on
                        // whether the topic is pinned now. The request starts only if the user
                        // confirms.
                        titleId = ResUtil.getString("dialog_title_stuck_topic");
                        contentId = isStuck ? ResUtil.getString("dialog_content_cancel_stuck_topic"):  ResUtil.getString("dialog_content_stuck_topic");
                        createDialog(titleId, contentId, btnSureId, btnCancelId, new Runnable() {
                            @Override
                            public void run() {
                                topicStuck();
                            }
                        });
                        break;
                    case essence:
                        titleId = ResUtil.getString("dialog_title_recommended_topic");
                        // The current isRecommend value is read when the user confirms and passed
                        // on, so topicRecommended removes the feature when the topic is featured
                        // and adds it otherwise.
                        contentId = isRecommend ? ResUtil.getString("dialog_content_cancel_recommended_topic"):  ResUtil.getString("dialog_content_recommended_topic");
                        createDialog(titleId, contentId, btnSureId, btnCancelId, new Runnable() {
                            @Override
                            public void run() {
                                topicRecommended(isRecommend);
                            }
                        });
                        break;
                    case report:
                        // Replaces the main cells with the report reasons in the same grid and
                        // leaves the popup open.
                        setReportButtons();
                        break;
                    case delete:
                        // Without a login, or without a delete callback, the click does nothing
                        // and the popup stays open; the callback itself does the deletion.
                        if (!Utils.isLogin()) return;
                        if (deleteCallback != null) {
                            titleId = ResUtil.getString("dialog_title_delete_topic");
                            contentId = ResUtil.getString("dialog_content_delete_topic");
                            createDialog(titleId, contentId, btnSureId, btnCancelId, new Runnable() {
                                @Override
                                public void run() {
                                    deleteCallback.call();
                                }
                            });
                        }
                        break;
                    case reportAD:
                        // Each report reason sends the topic id as a string with object type
                        // topic; only the reason differs between the four cases.
                        reportsPost(String.valueOf(topicId), ReportPostInfo.flagEnum.ad, ReportPostInfo.ObjectTypeEnum.topic);
                        break;
                    case reportAvatar:
                        reportsPost(String.valueOf(topicId), ReportPostInfo.flagEnum.avatar, ReportPostInfo.ObjectTypeEnum.topic);
                        break;
                    case reportPornographic:
                        reportsPost(String.valueOf(topicId), ReportPostInfo.flagEnum.pornographic, ReportPostInfo.ObjectTypeEnum.topic);
                        break;
                    case reportReactionary:
                        reportsPost(String.valueOf(topicId), ReportPostInfo.flagEnum.reactionary, ReportPostInfo.ObjectTypeEnum.topic);
                        break;
                }
            }
        };
    }
}
