/*
 * Shows the user's coin balance and a server-supplied list of charge amounts, and hands the chosen
 * amount to the root activity's charge-channel screen. Creation resets the shared static selection
 * state. onCreateView then finds the views, requests the amount list and wires the listeners, and
 * each resume re-reads the balance. The list reply fills the items map and builds one clickable
 * row per amount whose view id is that amount's id, so onClick can look the amount up by id. A
 * balance refresh plays a frame animation that a two-tick Handler countdown stops after a
 * successful reply.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTPChargeFragment extends BaseFragment implements View.OnClickListener {

    private MTPLog log = MTPLog.getInstance();
    private MTPUsercenterRootAty root;
    private Dialog loadingDialog;
    private TextView tvBalance;
    private LinearLayout amountListLayout;
    /**
     * Static, so every instance of this fragment shares it; it is written only from a code-0
     * balance reply and passed along on both charge paths.
     */
    private static int balance;
    private AnimationDrawable animationDrawable;
    //default charge id
    private static int id;
    //default charge amount
    private static double amount;
    /**
     * Maps each amount id from the list reply to its amount; row views carry the same id, which is
     * how onClick turns a tapped row into an amount. Static, and replaced with an empty map in
     * each onCreate.
     */
    private static HashMap<Integer, Double> items;

    /**
     * Upper bound for the custom amount field; larger typed values are rewritten to this.
     */
    private static final int maxNum = 10000;
    private EditText etCustomAmount;
    private Button butCustomConfirm;
    private LinearLayout refreshLayout;
    private ImageView ivRefresh;

    private View.OnClickListener onBackEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.goBack();
        }
    };

    private View.OnClickListener onCloseEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            root.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.d("onCreate");
        // The host must be an MTPUsercenterRootAty; any other host activity makes this cast throw.
        root = (MTPUsercenterRootAty) this.getActivity();
        loadingDialog = root.getHugDialogObj();
        // Reset here because these static fields outlive any one instance; the list reply then
        // overwrites id and amount per item, leaving the last item's values.
        id = -1;
        amount = 0;
        items = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");

        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_charge"), container, false);
        // initView must run first: initData and initEvent use the views it stores in fields.
        initView(view);
        initData();
        initEvent();

        return view;
    }

    private void initView(View view) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);

        ((RelativeLayout)view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName)))
                .addView(root.setBoxTitle("mtp_content_title_user_center_money_charge", view.getContext()));

        tvBalance = (TextView) view.findViewById(ResUtil.getId("tv_user_charge_balance"));
        amountListLayout = (LinearLayout) view.findViewById(ResUtil.getId("ll_amount_list"));
        etCustomAmount = (EditText) view.findViewById(ResUtil.getId("et_custom_amount"));
        butCustomConfirm = (Button) view.findViewById(ResUtil.getId("but_sure"));
        refreshLayout = (LinearLayout) view.findViewById(ResUtil.getId("lin_refresh"));
        ivRefresh = (ImageView) view.findViewById(ResUtil.getId("iv_refresh"));

        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);

        ivRefresh.setBackgroundResource(ResUtil.getDrawable("refresh_balance"));
        // The cast requires the refresh_balance drawable to be an animation list; this is the
        // animation started on refresh and stopped by countDownRunnable.
        animationDrawable = (AnimationDrawable) ivRefresh.getBackground();
    }

    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

    @Override
    protected void initData() {
        getChargeAmountList();
    }

    @Override
    protected void initEvent() {

        etCustomAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                log.i("text changed. charSequence->" + charSequence);

                // Typing 12000 gives 12000 > 10000, so the text becomes 10000; that setText fires
                // the watcher again, and 10000 is not greater than maxNum, so it stops there.
                // Empty text skips parsing.
                if (!TextUtils.isEmpty(charSequence) && Integer.parseInt(charSequence.toString()) > maxNum) {
                    etCustomAmount.setText("" + maxNum);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                log.i("after text changed");

                // The confirm button is visible only while the field has text, so its click
                // handler never sees an empty string.
                if (editable.length() > 0) {
                    butCustomConfirm.setVisibility(View.VISIBLE);
                } else {
                    butCustomConfirm.setVisibility(View.INVISIBLE);
                }
            }
        });

        butCustomConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A custom amount goes with id -1, while list rows pass their server id and mapped
                // amount.
                root.jumpChargeChannelFragement(true, 0, -1, Integer.valueOf(etCustomAmount.getText().toString().trim()), balance, null);
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting queues the start on the image view's message queue instead of starting
                // it inside the click handler.
                ivRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                });
                getBalance();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only rows from createNewItem use this listener; their view id is the server id, so
        // items.get returns that row's amount.
        root.jumpChargeChannelFragement(true, 0, view.getId(), items.get(view.getId()), balance, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is re-read on every resume, so it reflects changes made on screens reached
        // from here.
        getBalance();
    }

    /**
     * Countdown counter for the refresh animation; it starts at 1 and is restored to 1 when the
     * countdown ends, so the next refresh reuses it.
     */
    private int recLen = 1;
    private Handler handler = new Handler();
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            // Trace from 1: the first tick makes 0 and reposts after one second; the second makes
            // -1, which resets the counter and stops the animation on frame 0, about two seconds
            // after the reply.
            if (recLen < 0) {
                recLen = 1;
                ivRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                        ivRefresh.setEnabled(true);
                    }
                });
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void getBalance() {
        final String balanceUrl = HttpContants.getBillingUrl(HttpContants.USER_BALANCE);
        log.d("onClick::get_balance->url: " + balanceUrl);
        // Re-enabled only by countDownRunnable, which is scheduled only on a code-0 reply.
        ivRefresh.setEnabled(false);
        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
        } catch (JSONException e) {
            log.d(e);
        }
        // The lk value is signed into the request URL; this call uses SignMaker mode 2 while the
        // amount list uses mode 1.
        final String url = SignMaker.getSignUrl(data, balanceUrl, 2);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);

                if (httpCode == 200) {

                    JSONObject json = new JSONObject(response);

                    // A non-zero code leaves the balance, the label and the animation as they
                    // were.
                    if (json.getInt("code") == 0) {
                        // runOnUiThread puts the countdown and the label update on the UI thread,
                        // whatever thread delivers this callback.
                        root.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(countDownRunnable, 1000);
                            }
                        });

                        // Assigned before the label runnable runs; that runnable reads the static
                        // field when it executes.
                        balance = json.getJSONObject("data").getInt("balance");
                        root.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvBalance.setText(getString(ResUtil.getString("mtp_user_center_list_desc_balance"))
                                        + balance + getString(ResUtil.getString("mtp_defines_charge_game_coin_unit")));
                            }
                        });
                    }
                } else {
                    log.d("network::connect failure.");
                }
            }
        });
    }

    private void getChargeAmountList() {
        final String amountListUrl = HttpContants.getBillingUrl(HttpContants.CHARGE_AMOUNT_LIST);
        log.d("onClick::" +
                "get_charge_amount_list->url: " + amountListUrl);

        // The dialog stays up until a reply arrives; a request that never answers leaves it
        // showing.
        loadingDialog.show();
        JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
            data.put("appid", root.getAppId());
        } catch (JSONException e) {
            log.d(e);
        }

        final String url = SignMaker.getSignUrl(data, amountListUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);


                if (httpCode == 200) {

                    loadingDialog.hide();
                    JSONObject json = new JSONObject(response);

                    if (json.getInt("code") == 0) {
                        JSONArray amounts = json.getJSONObject("data").getJSONArray("amounts");
                        // Each item adds a row and an items entry under the same id, so clicks
                        // resolve to the right amount. With three amounts the layout gets row,
                        // line, row, line, row.
                        for (int i = 0; i < amounts.length(); i++) {
                            JSONObject item = amounts.getJSONObject(i);
                            id = item.optInt("id");
                            amount = item.optDouble("amount");
                            items.put(id, amount);
                            amountListLayout.addView(createNewItem(id, item.getString("name"), amount));
                            // Skips the separator after the last row, so lines only sit between
                            // items.
                            if (i + 1 == amounts.length()) continue;
                            amountListLayout.addView(addLine());
                        }
                    }
                } else {
                    log.d("network::connect failure.");
                    // A non-200 reply shows the network failure dialog; a 200 reply with a
                    // non-zero code adds no rows and shows nothing.
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                // Hides the dialog on every reply path that reaches here without a JSON exception.
                loadingDialog.hide();
            }
        });

    }

    /**
     * Builds one row: title on the left, price filling the middle with right gravity, then an
     * arrow icon. The row's id is the amount id and its click goes to this fragment's onClick.
     */
    private LinearLayout createNewItem(int id, String title, double price) {

        LinearLayout newItemLayout = new LinearLayout(root.getContext());
        newItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        newItemLayout.setClickable(true);
        newItemLayout.setGravity(Gravity.CENTER_VERTICAL);
        newItemLayout.setPadding((int) getResources().getDimension(ResUtil.getDimen("mtp_container_padding_rl_0")), 0, (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_pr")), 0);
        ViewGroup.LayoutParams lpContainer = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_height")));
        newItemLayout.setId(id);
        newItemLayout.setOnClickListener(this);
        newItemLayout.setLayoutParams(lpContainer);

        //设置列表项标题
        TextView tvTitle = new TextView(root.getContext());
        ViewGroup.LayoutParams lpTitle = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle.setLayoutParams(lpTitle);
        tvTitle.setTextColor(getResources().getColor(ResUtil.getColor("mtp_uc_list_title")));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.px2dip(root.getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_max_up"))));
        tvTitle.setText(title);
        newItemLayout.addView(tvTitle);

        //设置列表项内容
        TextView tvPrice = new TextView(root.getContext());
        ViewGroup.LayoutParams lpPrice = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tvPrice.setLayoutParams(lpPrice);
        tvPrice.setGravity(Gravity.RIGHT);
        tvPrice.setPadding(0, 0, (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_ml")), 0);
        tvPrice.setTextColor(getResources().getColor(ResUtil.getColor("text_tint")));
        tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.px2dip(root.getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_normal"))));
        // The cast applies to price before the division: 105.7 becomes 105, then 105 / 10.0 gives
        // 10.5, followed by the unit string.
        tvPrice.setText((int) price / 10.0 + getString(ResUtil.getString("mtp_defines_charge_unit")));
        newItemLayout.addView(tvPrice);

        //设置列表项右箭头
        ImageView ivIcon = new ImageView(root.getContext());
        ivIcon.setImageResource(ResUtil.getDrawable("right"));
        ViewGroup.LayoutParams lpIcon = new ViewGroup.LayoutParams((int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_width")), (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_height")));
        ivIcon.setLayoutParams(lpIcon);
        newItemLayout.addView(ivIcon);

        return newItemLayout;
    }

    private View addLine() {

        View viewLine = new View(root.getContext());
        // A two-pixel line in the frame border color, placed between rows.
        ViewGroup.LayoutParams lpLine = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        viewLine.setBackgroundColor(getResources().getColor(ResUtil.getColor("frame_border")));
        viewLine.setLayoutParams(lpLine);
        return viewLine;
    }


}
