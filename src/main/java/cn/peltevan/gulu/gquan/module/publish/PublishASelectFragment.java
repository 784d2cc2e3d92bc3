/*
 * Shows the accounts the user follows and lets them pick several, then hands the picks back to the
 * calling activity. onCreateView wires two lists: a vertical list of followings, and a horizontal
 * avatar list of picks that grows or shrinks as items in the first list are toggled. It then
 * raises the loading dialog and starts the followings request. The response observer fills the
 * followings list and switches the empty-state image. The confirm button returns the avatar
 * adapter's data under the "user" extra with RESULT_OK and finishes.
 */
package cn.peltevan.gulu.gquan.module.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.BaseFragment;
import cn.peltevan.gulu.gquan.adapter.publish.PublishASelectAdapter;
import cn.peltevan.gulu.gquan.adapter.publish.PublishASelectAvatarAdapter;
import cn.peltevan.gulu.gquan.model.ApiResultListModel;
import cn.peltevan.gulu.gquan.model.User;
import cn.peltevan.gulu.gquan.module.widget.CHeaderWidget;
import cn.peltevan.gulu.gquan.module.widget.Loading;
import cn.peltevan.gulu.gquan.network.Network;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.io.Serializable;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 从关注列表中选择用户
 */

public class PublishASelectFragment extends BaseFragment {
	private final String TAG = "PublishASelect";

	public static PublishASelectFragment newInstance() {

		return new PublishASelectFragment();
	}

	ImageView aSelectKong;
	RecyclerView listUsers;//用户列表
	RecyclerView listA;//已选择的用户列表
	TextView btnSelected;//选择按钮

	private PublishASelectAdapter publishASelectAdapter;//选择用户adapter
	/**
	 * Built when the field is initialized, so the toggle callback and the confirm button both use
	 * this one list of picks.
	 */
	private PublishASelectAvatarAdapter publishASelectAvatarAdapter = new PublishASelectAvatarAdapter();//已选择用户adapter

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResUtil.getLayout("fragment_publish_a_select"), container, false);

		CHeaderWidget cHeaderWidget = new CHeaderWidget(view, getFragmentManager(), ResUtil.getString("publish_text_select_user"), null);

		cHeaderWidget.setBackCallback(new Func0() {
			@Override
			public Object call() {
				getActivity().finish();
				return null;
			}
		});

		loadingDialog = Loading.createLoadingDialog(getActivity());

		aSelectKong = (ImageView) view.findViewById(ResUtil.getId("aSelectKong"));

		listUsers = (RecyclerView) view.findViewById(ResUtil.getId("listUsers"));

		listA = (RecyclerView) view.findViewById(ResUtil.getId("listA"));

		btnSelected = (TextView) view.findViewById(ResUtil.getId("btnSelected"));

		btnSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The cast only compiles the call; at runtime the object returned by getData must
				// implement Serializable, or a ClassCastException is thrown here.
				intent.putExtra("user", (Serializable) publishASelectAvatarAdapter.getData());
				getActivity().setResult(getActivity().RESULT_OK, intent);
				getActivity().finish();
			}
		});

		//事件
		publishASelectAdapter = new PublishASelectAdapter();
		// The followings adapter reports each toggle with the user and its new state. true appends
		// the user to the picks and false removes it, so the picks follow the order in which users
		// were selected.
		publishASelectAdapter.setOnClick(new Func2<User, Boolean, Void>() {
			@Override
			public Void call(User user, Boolean selected) {
				if(selected){
					publishASelectAvatarAdapter.addData(user);
				}else{
					publishASelectAvatarAdapter.removeData(user);
				}
				return null;
			}
		});


		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		listA.setLayoutManager(linearLayoutManager);
		listA.setAdapter(publishASelectAvatarAdapter);

		listUsers.setLayoutManager(new LinearLayoutManager(getActivity()));
		listUsers.setAdapter(publishASelectAdapter);

		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = this.getFrameHeight();

		// The adapter is assigned above, before the request starts, because the observer's onNext
		// writes into it.
		loadingDialog.show();
		loadFollowings();

		return view;
	}


	/**
	 * Created with the fragment but called only after loadFollowings subscribes. On both success
	 * and failure it ends by rechecking the empty-state image.
	 */
	Observer objFollowingServer = new Observer<ApiResultListModel<User>>() {
		@Override
		public void onCompleted() {
			loadingDialog.hide();
		}

		@Override
		public void onError(Throwable e) {
			loadingDialog.hide();
			Log.e(TAG, e.toString(), e);
			Toast.makeText(getActivity(), ResUtil.getString("loading_failed"), Toast.LENGTH_SHORT).show();
			isShowGNiang();
		}

		@Override
		public void onNext(ApiResultListModel<User> userApiResultListModel) {
			if(userApiResultListModel.getCode() == 200){
				// An empty page skips setData, so the adapter keeps its earlier rows (none on
				// first load) and isShowGNiang then shows the empty image.
				if(userApiResultListModel.getData().getItems().size() > 0){
					publishASelectAdapter.setData(userApiResultListModel.getData().getItems());
				}
				isShowGNiang();
			}
		}
	};

	private void loadFollowings() {
		publishASelectAdapter.setIsLast(true);
		this.unsubscribe();
		// Only one followings request is made, with no paging. cache() lets any later subscriber
		// to this observable get the same response without a second network call.
		subscription = Network.getInstance().getUserApi().getFollowings().cache().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(objFollowingServer);
	}

	/**
	 * With at least one row, the empty image aSelectKong is hidden and the adapter's loading row
	 * is turned off; with none, the image is shown.
	 */
	private void isShowGNiang() {
		if(publishASelectAdapter.getItemCount() > 0){
			aSelectKong.setVisibility(View.GONE);
			publishASelectAdapter.SetLoadingLayout(false);
		}else{
			aSelectKong.setVisibility(View.VISIBLE);
		}
	}
}
