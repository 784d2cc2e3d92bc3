/*
 * Topic compose screen: it reuses the base compose layout under its own title, picks a target
 * forum, checks the forum and title before upload, and posts the topic through the network API.
 * The forum comes from a static cache shared with later instances or, when the cache is empty,
 * from the first recommended forum. A successful post clears the form, sets result 1 and closes
 * the activity.
 */
package cn.peltevan.gulu.gquan.module.publish;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.ApiResultModel;
import cn.peltevan.gulu.gquan.model.Forum;
import cn.peltevan.gulu.gquan.model.PostForumInfo;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.network.ErrorHandler;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PublishFragment extends PublishBaseFragment {

    private final String TAG = "PublishFragment";


    public static PublishFragment newInstance() {
        return new PublishFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        cHeaderWidget.setTitle(ResUtil.getString("publish_topic"));
        findGquan();
        // The picker row is hidden when configuration turns forum selection off; findGquan still
        // fills mForum.
        if (!GquanLibrary.getConfig().isForum_select()){
            panelSelectGquan.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Uses the cached forum when present, so the request only runs while none has been stored.
     * onError and onCompleted do nothing, so after a failure mForum stays null and checkForm
     * blocks sending with the select message.
     */
    private void findGquan() {
        if (CacheData.lastPublishForum != null) {
            mForum = CacheData.lastPublishForum;
            bindGquanView();
            return;
        }
        // Drops any earlier subscription before storing the new one in the shared field.
        unsubscribe();
        subscription = Network.getInstance().getGQuanApi().getRecommendForums(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultListModel<Forum>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiResultListModel<Forum> forumApiResultListModel) {
                        if (forumApiResultListModel.getCode() == 200) {
                            // Only a 200 code with a nonempty list sets mForum; the first item is
                            // taken and cached for later screens.
                            if (forumApiResultListModel.getData().getItems().size() > 0) {
                                mForum = forumApiResultListModel.getData().getItems().get(0);
                                CacheData.lastPublishForum = mForum;
                                bindGquanView();
                            }
                        }

                    }
                });
    }


    /**
     * Checks run in order and only the first failure shows a toast: forum, empty title, short
     * title, then the base photo sizes.
     */
    @Override
    protected boolean checkForm() {
        boolean result=false;
        String title = getTitle();
        if (mForum == null) {
            Toast.makeText(getActivity(),ResUtil.getString("publish_text_select_null"), Toast.LENGTH_SHORT).show();
        }else if (title.isEmpty()){
            Toast.makeText(getActivity(),ResUtil.getString("publish_text_null"), Toast.LENGTH_SHORT).show();
        }else if (title.getBytes().length<4){
            Toast.makeText(getActivity(),ResUtil.getString("publish_text_title_limit"), Toast.LENGTH_SHORT).show();
        }else {
            result = super.checkForm();
        }
       return result;
    }

    @Override
    protected void send(PostForumInfo basePostFeedInfo) {
        unsubscribe();
        // Posts to the chosen forum's id. The loading dialog shown by sendTask is hidden on
        // completion or error; a non-200 reply only hides it, shows no message and leaves the form
        // as it is.
        subscription = Network.getInstance().getGQuanApi().postTopicGeneral(mForum.getForumId(), basePostFeedInfo).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResultModel<Topic>>() {
                    @Override
                    public void onCompleted() {
                        loadingDialog.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        showMessage(ErrorHandler.getErrorMessage(e));
                        Log.e(TAG, "onError: "+e.getMessage() ,e);
                        loadingDialog.hide();
                    }

                    @Override
                    public void onNext(ApiResultModel<Topic> topicApiResultModel) {
                        if (topicApiResultModel.getCode() == 200) {
                            Toast.makeText(getActivity(), ResUtil.getString("publish_text_success"), Toast.LENGTH_SHORT).show();
                            cleanTextValue();
                            getActivity().setResult(1);
                            getActivity().finish();
                        }
                    }
                });
    }
}
