/*
 * Base fragment for this module's screens. In onCreate it sets up name-based resource lookup, then
 * offers helpers for toasts, the soft keyboard, the login check and measuring the window's visible
 * frame. Subclasses may store one Rx subscription and one loading dialog in the protected fields.
 * onDestroyView cancels that subscription and dismisses that dialog, so neither outlives the
 * fragment's views.
 */
package cn.peltevan.gulu.gquan;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import rx.Subscription;

public class BaseFragment extends Fragment {
    protected Dialog loadingDialog;
    protected Subscription subscription;

    /**
     * Returns an uncommitted transaction whose enter and exit animations come from anim resources
     * looked up by name. The caller still adds or replaces a fragment and commits. The fragment
     * must be attached, because getActivity() is dereferenced without a check.
     */
    public FragmentTransaction getFramentTransaction() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(ResUtil.getAnim("in_from_right"), ResUtil.getAnim("stay"));
        return transaction;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass code that follows super.onCreate, so the ResUtil name lookups
        // those subclasses make already have a context.
        ResUtil.init(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a request a subclass started, so its callbacks do not reach views that are
        // already gone.
        unsubscribe();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showMessage(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no request was ever stored or it already ended. The field keeps its old
     * value after cancelling.
     */
    protected void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    protected boolean isAndLogin() {
        return Utils.isLogin();
    }

    /**
     * When show is true, this toggles the soft input. When false, it hides the keyboard from this
     * fragment's window. Any exception, such as a missing view before onCreateView, is only
     * logged.
     */
    protected void hintKb(boolean show) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
            }
        } catch (Exception ex) {
            Log.e("hintKb", "打开或关闭键盘: ", ex);
        }
    }


    /**
     * Height of the part of the window not covered by system decorations or the keyboard. For
     * example, a frame with top 60 and bottom 1180 gives 1120. Returns 0 when the fragment is
     * detached.
     */
    public int getVisibleDisplayFrameHeight() {
        Rect r = new Rect();
        int result = 0;
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            result = r.height();
        }
        return result;
    }


    public int getVisibleDisplayFrameWidth() {
        return Utils.getVisibleDisplayFrameWidth(getActivity());
    }


    /**
     * Screen height minus the top of the visible frame. For example, a screen height of 1920 with
     * r.top at 60 gives 1860. Unlike getVisibleDisplayFrameHeight, the keyboard does not shrink
     * it. Returns 0 when detached.
     */
    public int getFrameHeight() {
        Rect r = new Rect();
        int result = 0;
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            result = Utils.getScreenHeight(getContext()) - r.top;
        }
        return result;
    }


}
