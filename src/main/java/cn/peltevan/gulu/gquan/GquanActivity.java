/*
 * Full-screen, title-less host for the forum screen, which places a GquanForumFragment into the
 * "content" container. The forum comes either as a serialized "forum" extra or, failing that, is
 * fetched by "forumId" while a loading dialog shows. With neither, the activity finishes at once.
 * Fragments can register callbacks here that receive the back key and activity results in place of
 * the default handling. The forum request is cancelled in finish and onDestroy.
 */
package cn.peltevan.gulu.gquan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.module.gquan.GquanForumFragment;
import cn.peltevan.gulu.gquan.module.widget.Loading;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class GquanActivity extends AppCompatActivity {


    private final String TAG = "Gquan Activity";
    public static final int DATE_DIALOG_ID = 1;
    /**
     * Holds the forum request only. It is cancelled before a new fetch and in finish and
     * onDestroy.
     */
    private Subscription subscription = null;
    private Forum forum;
    /**
     * Read from the intent only when no forum object was passed. 0 means no id.
     */
    private long forumId;


    private static GquanActivity instance;
    /**
     * Receives the request code and result data. The result code is not passed on.
     */
    private Func2<Integer, Intent, Void> callActivityResult;
    /**
     * When non-null, this callback takes over the back key from the default handling.
     */
    private Func0 callActivityBack;

    public Dialog loadingDialog;

    /**
     * Only one callback is kept. A later call replaces it, and passing null restores the default
     * path.
     */
    public void setCallActivityResult(Func2<Integer, Intent, Void> callActivityResult) {
        this.callActivityResult = callActivityResult;
    }

    public void setCallActivityBack(Func0 callBack) {
        this.callActivityBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initializes the lookup that the getLayout, getId and getString calls below depend on.
        ResUtil.init(this);
        setContentView(ResUtil.getLayout("activity_gquan_main"));

        loadingDialog = Loading.createLoadingDialog(this);
        // A passed forum object takes precedence over any forumId extra.
        forum = (Forum) getIntent().getSerializableExtra("forum");
        if (forum == null) {
            forumId = getIntent().getLongExtra("forumId", 0);
            // getLongExtra returns the default 0 when the extra is absent, so a missing id ends
            // the activity here.
            if (forumId == 0) {
                finish();
            } else if (getSupportFragmentManager().findFragmentById(ResUtil.getId("content")) == null) {
                // A recreated activity keeps the forum fragment it had, and loads none again.
                loadingDialog.show();
                loadForum();
            }
        } else if (getSupportFragmentManager().findFragmentById(ResUtil.getId("content")) == null) {
            Log.d(TAG, "onCreate: forum=" + forum.getForumId());
            getSupportFragmentManager().beginTransaction()
                    .add(ResUtil.getId("content"), GquanForumFragment.newInstance(forum))
                    .commit();
        }
    }

    /**
     * Cancels any earlier fetch, then requests the forum on the IO scheduler and delivers the
     * result on the main thread. onNext adds the forum fragment, and onCompleted hides the dialog
     * afterwards. On error the dialog is hidden and a toast shown, which leaves the container
     * empty.
     */
    private void loadForum() {
        unsubscribe();
        subscription = Network.getInstance().getGQuanApi()
                .getForum(forumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultModel<Forum>>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.hide();
                        Toast.makeText(getApplicationContext()
                                , ResUtil.getString("loading_failed")
                                , Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ApiResultModel<Forum> forumApiResultModel) {
                        forum = forumApiResultModel.getData();
                        getSupportFragmentManager().beginTransaction()
                                .add(ResUtil.getId("content"), GquanForumFragment.newInstance(forum))
                                .commit();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is intercepted. Auto-repeated events and other keys fall through to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0) && callActivityBack != null) {
            callActivityBack.call();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private TextView tv_date_show;

    /**
     * Stores the target view in a field, then opens the managed dialog registered under
     * DATE_DIALOG_ID.
     */
    public void showDateDialog(TextView tv_date_show) {
        this.tv_date_show = tv_date_show;
        showDialog(DATE_DIALOG_ID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a still-running forum fetch whose onNext would otherwise commit a fragment to a
        // destroyed activity.
        unsubscribe();
        setContentView(ResUtil.getLayout("activity_empty_view"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("main", "onActivityResult: success!");
        if (callActivityResult != null) {
            callActivityResult.call(requestCode, data);
        }
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void finish() {
        // Dismisses the dialog before super.finish so it does not leak its window. This also
        // covers the early finish in onCreate, where the dialog was created but not shown.
        unsubscribe();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.finish();
    }
}
