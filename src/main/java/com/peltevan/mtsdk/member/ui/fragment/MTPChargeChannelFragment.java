/*
 * Lets the current user pay either for game currency or for a product, listing the payment
 * channels the billing server returns and, for products, offering the user's coupon balance
 * against the price. onCreate resets the shared static order state and looks up the device IP on a
 * background thread. onCreateView then runs initView, initData and initEvent in that order.
 * Tapping a channel row calls pay(), which requests a trade number and hands it to the Alipay,
 * WeChat or UnionPay SDK picked by the cid in the reply. When the coupon covers the whole price,
 * the channel list is hidden and the pay button asks the server to settle the order internally
 * instead.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.common.ui.BaseFragment;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.alipay.AliPay;
import com.peltevan.utils.alipay.PayResult;
import com.peltevan.utils.alipay.PayResultCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so every channel row built by createNewItem can send its click
 * to onClick, which reads the row's view id as the channel cid.
 */
public class MTPChargeChannelFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled with values divided by 10 plus the unit string: list price, coupon balance, amount
     * due and product name.
     */
    private TextView tvTotal;
    private TextView tvCoupon;
    private TextView tvPay;
    private TextView tvProductName;

    private CheckBox cbCoupon;
    private LinearLayout channelListLayout;
    private LinearLayout channelsBlock;
    private LinearLayout couponBlock;
    private Button btnPay;

    private MTPUsercenterRootAty root;
    private Dialog loadingDialog;

    /**
     * Order state is static, so every instance shares it and it outlives any one of them; onCreate
     * resets id, coupon, amount, ip, extra, encodeExtra and payItem, while price and the product
     * fields below are only overwritten in the product branch of initData.
     */
    private static int id = 0;
    private static int price;
    private static int coupon = 0;
    /**
     * List price in the server's units; screens show amount / 10, so 100 displays as 10.0 followed
     * by unit.
     */
    private static double amount = 0;
    private static String ip = "";
    private static double finalAmount; //最终支付费用

    private static String para;
    private static String notifyUrl;
    /**
     * extra holds the signed order query built by payByCoupon; encodeExtra holds its URL-encoded
     * form and is filled only when construction is false.
     */
    private static String extra = "";
    private static String encodeExtra = "";

    private static String serverName;
    private static String productId;
    private static String productName;
    private static String tradeNo;
    /**
     * True only for the product branch of initData; it decides whether the pay button and channel
     * clicks rebuild extra from the product fields.
     */
    private static boolean payItem = false;

    private static String unit;

    private MTPLog log = MTPLog.getInstance();

    private static final String encode = "utf-8";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
        // The cast requires the host activity to be MTPUsercenterRootAty; the loading dialog, user
        // info, navigation and dialogs used below all come from it.
        root = (MTPUsercenterRootAty) getActivity();
        loadingDialog = root.getHugDialogObj();
        unit = getString(ResUtil.getString("mtp_defines_charge_unit"));
        id = 0;
        coupon = 0;
        amount = 0;
        ip = "";
        encodeExtra = "";
        extra = "";
        payItem = false;
        // The IP lookup runs off the main thread; any request sent before it finishes carries the
        // ip value reset just above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ip = Utils.getLocalIpAddress();
                log.i("ip::" + ip);
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.d("onCreateView");
        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_charge_channel"), container, false);
        // initView must run first, because initData and initEvent write to the views it looks up
        // and attach listeners to them.
        initView(view);
        this.initData();
        this.initEvent();

        return view;
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ((RelativeLayout) view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName))).addView(root.setBoxTitle("mtp_content_title_user_center_charge_center", view.getContext()));

        tvTotal = (TextView) view.findViewById(ResUtil.getId("tv_user_charge_total"));
        tvCoupon = (TextView) view.findViewById(ResUtil.getId("tv_coupon"));
        tvPay = (TextView) view.findViewById(ResUtil.getId("tv_pay_money"));
        tvProductName = (TextView) view.findViewById(ResUtil.getId("tv_product_name"));

        channelListLayout = (LinearLayout) view.findViewById(ResUtil.getId("ll_channel_list"));

        cbCoupon = (CheckBox) view.findViewById(ResUtil.getId("cb_coupon"));
        channelsBlock = (LinearLayout) view.findViewById(ResUtil.getId("ll_charge_channel_area"));
        couponBlock = (LinearLayout) view.findViewById(ResUtil.getId("ll_coupon_pay"));

        btnPay = (Button) view.findViewById(ResUtil.getId("but_pay"));
        // Back returns to the previous screen of the activity, while close finishes the whole
        // activity.
        view.findViewById(ResUtil.getId(componentBackName)).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId(componentCloseName)).setOnClickListener(onCloseEvt);
    }


    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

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

    private IWXAPI api;

    @Override
    protected void initData() {
        // The WeChat API is created and registered here, before any channel row exists, so
        // weixinCallback can rely on api being set.
        api = WXAPIFactory.createWXAPI(root.getContext(), null);
        api.registerApp(MtConfig.wxAppId);
        // Channel rows are requested before the arguments are read; the list fills in when that
        // reply arrives and does not depend on the fields set below.
        getChannelList();
        Bundle receiveArgs = getArguments();
        if (receiveArgs != null) {
            id = receiveArgs.getInt("id");
            amount = receiveArgs.getDouble("amount");
            coupon = receiveArgs.getInt("coupon");
            int source = receiveArgs.getInt("source");
            // Example: amount 100 shows total and due as 10.0 plus unit and the product name as
            // 100 followed by the two unit strings; finalAmount becomes 100 and payItem stays
            // false, so extra keeps the value reset in onCreate.
            if (source == 0) { //游戏币充值
                tvTotal.setText(amount / 10 + unit);
                couponBlock.setVisibility(View.GONE);
                finalAmount = amount;
                tvPay.setText(amount / 10 + unit);
                tvProductName.setText(((int) amount) + getString(ResUtil.getString("mtp_defines_charge_game_coin_unit")) + getString(ResUtil.getString("mtp_defines_charge_game_coupon_unit")));
            } else { //商品售卖
                payItem = true;
                couponBlock.setVisibility(View.VISIBLE);
                serverName = receiveArgs.getString("serverName");
                productId = receiveArgs.getString("productId");
                productName = receiveArgs.getString("productName");
                tradeNo = receiveArgs.getString("tradeNo");
                para = receiveArgs.getString("para");
                notifyUrl = receiveArgs.getString("notifyUrl");
                price = receiveArgs.getInt("price");
                // Setting amount from price lets fixForPayPrice and the checkbox work on the
                // product price.
                amount = price;
                tvTotal.setText(amount / 10 + unit);
                tvProductName.setText(productName);
                // A coupon argument of -1 triggers getBalance, which fills the coupon text and the
                // amount due when its reply arrives; any other value is applied at once.
                if (coupon == -1) {
                    this.getBalance();
                } else {
                    // Dividing by 10.0 keeps fractions, so a coupon of 35 shows as 3.5 plus unit.
                    tvCoupon.setText(coupon / 10.0 + unit);
                    tvPay.setText(fixForPayPrice(coupon));
                }
            }
        }
    }

    @Override
    protected void initEvent() {
        // Checking applies the coupon through fixForPayPrice; unchecking shows the channels again,
        // hides the pay button and restores the full amount as the sum due.
        cbCoupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    tvPay.setText(fixForPayPrice(coupon));
                } else {
                    switchPay(false);
                    finalAmount = amount;
                    tvPay.setText(amount / 10 + unit);
                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Product orders rebuild extra with construction true, which yields the bare
                // signed query appended below as this URL's parameters.
                if (payItem) {
                    extra = payByCoupon(serverName, productId, productName, price, tradeNo, notifyUrl, para, true);
                }
                String payUrl = HttpContants.getBillingUrl(HttpContants.CHARGE_INTERNAL);
                log.d("onClick::recharge->url: " + payUrl);
                loadingDialog.show();
                // Example: with extra "a=1&sign=x" the request becomes the internal charge URL
                // followed by "?a=1&sign=x".
                String url = payUrl + "?" + extra;
                log.i("network::send " + url);
                HttpUtil.get(url, new HttpResponseHandler() {
                    @Override
                    public void onResponse(String url, int httpCode, String response) throws JSONException {
                        log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                        // Reply code 0 reports success, any other code reports failure; a body
                        // that does not parse, or a non-200 status, only shows the network failure
                        // dialog and sends nothing to the SDK callback.
                        if (httpCode == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.getInt("code");
                                if (code == 0) {
                                    loadingDialog.hide();
                                    paySuccess();
                                } else {
                                    payFailure();
                                }
                            } catch (JSONException e) {
                                log.d(e);
                                root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                            }
                        } else {
                            log.d("network::connect failure.");
                            root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                        }
                        // Runs on every path, so the dialog is hidden even when paySuccess or an
                        // error dialog came first.
                        loadingDialog.hide();
                    }
                });
            }
        });
    }

    /**
     * Subtracts the coupon from amount, clamps at zero and switches between channel list and pay
     * button. Example: amount 100 and coupon 30 give 70, channels shown, text 7.0 plus unit;
     * coupon 150 gives 0, channels hidden and the pay button shown.
     */
    private String fixForPayPrice(int element) {
        double result = amount - element;
        if (result <= 0) {
            result = 0;
            switchPay(true);
        } else {
            switchPay(false);
        }
        finalAmount = result;
        String payFee = result / 10 + unit;
        return payFee;
    }


    @Override
    public void onClick(View view) {
        // The clicked row's view id was set to the channel cid in createNewItem, so it goes
        // straight to pay as cid.
        int cid = view.getId();
        pay(cid);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void pay(int cid) {
        String payUrl = HttpContants.getBillingUrl(HttpContants.CHARGE_RECHARGE);
        // The item name uses finalAmount truncated to an int, so 70.0 becomes "70" followed by the
        // two unit strings.
        String pname = ((int) finalAmount) + getString(ResUtil.getString("mtp_defines_charge_game_coin_unit")) + getString(ResUtil.getString("mtp_defines_charge_game_coupon_unit"));
        if (payItem) {
            // construction false adds the function_name prefix and also fills encodeExtra, which
            // the replace below needs.
            extra = payByCoupon(serverName, productId, productName, price, tradeNo, notifyUrl, para, false);
        }
        log.d("onClick::recharge->url: " + payUrl);
        loadingDialog.show();
        final JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("method", "get");
            data.put("rid", root.getUserInfo().getRid());
            data.put("cid", cid);
            data.put("tid", 1);
            data.put("pid", id);
            data.put("pname", pname);
            data.put("eid", 1);
            // The server receives finalAmount divided by 10 in both amount fields, e.g. 70 becomes
            // 7.0.
            data.put("amount", finalAmount / 10);
            data.put("ramount", finalAmount / 10);
            data.put("ip", ip);
            data.put("fromsite", root.getAppId());
            data.put("extend_p", extra);
            data.put("buyaccount", "1");
        } catch (JSONException e) {
            log.e(e);
        }
        // SignMaker builds the signed URL from data; the replace then swaps the raw extra text in
        // it for its URL-encoded form, so the & and = inside extend_p stay within one parameter
        // value.
        String url = SignMaker.getSignUrl(data, payUrl, 2);
        url = url.replace(extra, encodeExtra);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        // On code 0 the cid echoed in the reply, not the one sent, selects the
                        // SDK; cids other than 1, 3 and 4 do nothing.
                        if (code == 0) {
                            loadingDialog.hide();
                            JSONObject dataJson = json.getJSONObject("data");
                            int cid = dataJson.getInt("cid");
                            String payTradeNo = dataJson.getString("pay_trade_no");
                            switch (cid) {
                                case 1: //支付宝支付
                                    alipayCallback(payTradeNo);
                                    break;
                                case 3: //微信支付
                                    //直接调用微信
                                    weixinCallback(payTradeNo);
                                    break;
                                case 4: //银联支付
                                    upPayCallback(payTradeNo);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Failures with a parsed reply show the server's own msg text.
                            root.showMTDialog("", json.getString("msg"), "", null);
                        }
                    } catch (JSONException e) {
                        log.d(e);
                        root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                    }
                } else {
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                loadingDialog.hide();
            }
        });
    }

    /**
     * Builds a signed query string for the product order from the user, app, channel and order
     * fields; on a JSON or encoding error it returns the empty string it started with.
     */
    private String payByCoupon(String serverName, String productId, String productName, int price, String tradeNo, String notifyUrl, String para, boolean construction) {
        String url = "";
        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("rid", root.getUserInfo().getRid());
            data.put("appid", root.getAppId());
            data.put("channel_name", root.getChannelId());
            data.put("region", serverName);
            data.put("product_id", productId);
            data.put("product_name", productName);
            data.put("count", price);
            data.put("out_trade_no", tradeNo);
            data.put("notify_url", notifyUrl);
            data.put("para", para);
            data.put("ip", ip);
            // true returns the signed query as is for the internal charge URL; false prefixes the
            // internal charge notify function name and keeps a URL-encoded copy in encodeExtra for
            // pay().
            if (construction)
                url = SignMaker.getSign(data, 2);
            else {
                url = "function_name=internalchargenotify&" + SignMaker.getSign(data, 2);
                encodeExtra = URLEncoder.encode(url, encode);
            }
        } catch (JSONException e) {
            log.e(e);
        } catch (UnsupportedEncodingException e) {
            log.e(e);
        }
        log.i("payByCoupon::" + url);
        return url;
    }

    /**
     * Fetches the user's balance, stores it in the static coupon field and applies it to the
     * coupon text and amount due.
     */
    private void getBalance() {
        final String balanceUrl = HttpContants.getBillingUrl(HttpContants.USER_BALANCE);
        log.d("onClick::get_balance->url: " + balanceUrl);
        final JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, balanceUrl, 2);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    // Unlike the other handlers, parsing here is not wrapped in try/catch, so a
                    // JSONException leaves onResponse through its throws clause.
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        coupon = json.getJSONObject("data").getInt("balance");
                        // The view updates are posted to the UI thread via runOnUiThread; coupon
                        // itself is assigned before posting.
                        root.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvCoupon.setText(coupon / 10.0 + unit);
                                tvPay.setText(fixForPayPrice(coupon));
                            }
                        });
                    }
                } else {
                    // On a non-200 reply only a log line is written: coupon keeps the -1 from the
                    // arguments and the coupon and due texts stay unset.
                    log.d("network::connect failure.");
                }
            }
        });
    }

    /**
     * Requests the channel list and adds one row per enabled channel, with divider lines between
     * entries.
     */
    private void getChannelList() {
        final String channelUrl = HttpContants.getBillingUrl(HttpContants.CHARGE_CHANNEL_LIST);
        log.d("onClick::get_charge_channel_list->url: " + channelUrl);
        loadingDialog.show();
        final JSONObject data = new JSONObject();
        try {
            data.put("rid", root.getUserInfo().getRid());
        } catch (JSONException e) {
            log.d(e);
        }
        String url = SignMaker.getSignUrl(data, channelUrl, 1);
        log.i("network::send " + url);
        HttpUtil.get(url, new HttpResponseHandler() {
            @Override
            public void onResponse(String url, int httpCode, String response) throws JSONException {
                log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
                if (httpCode == 200) {
                    loadingDialog.hide();
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject dataJson = json.getJSONObject("data");
                        JSONArray channels = dataJson.getJSONArray("channels");

                        // A divider follows every entry but the last, whatever its status.
                        // Example: statuses 1, 0, 1 give row, line, line, row.
                        for (int i = 0; i < channels.length(); i++) {
                            JSONObject channel = channels.getJSONObject(i);
                            if (channel.optInt("status") == 1) {
                                channelListLayout.addView(createNewItem(channel.optInt("cid"), channel.getString("cname"), ""));
                            }
                            if (i + 1 != channels.length()) {
                                channelListLayout.addView(addLine());
                            }
                        }

                    }
                } else {
                    log.d("network::connect failure.");
                    root.showMTDialog("", getString(ResUtil.getString("tips_network_connection_failure")), "", null);
                }
                loadingDialog.hide();
            }
        });
    }

    /**
     * Builds one clickable channel row: icon, a title that takes the remaining width, an optional
     * subtitle and a right arrow.
     */
    private LinearLayout createNewItem(int id, String title, String subTitle) {
        LinearLayout newItemLayout = new LinearLayout(root.getContext());
        newItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        newItemLayout.setClickable(true);

        newItemLayout.setGravity(Gravity.CENTER_VERTICAL);
        newItemLayout.setPadding((int) getResources().getDimension(ResUtil.getDimen("mtp_container_padding_rl_0")), 0,
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_pr")), 0);

        ViewGroup.LayoutParams lpContainer = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_height")));
        // The view id carries the channel cid, which onClick reads back to start pay.
        newItemLayout.setId(id);
        newItemLayout.setOnClickListener(this);
        newItemLayout.setLayoutParams(lpContainer);

        // The icon drawable is found by name from the cid, e.g. cid 3 loads "c3".
        String iconName = "c" + id;
        ImageView ivIconChannel = new ImageView(root.getContext());
        ivIconChannel.setImageResource(ResUtil.getDrawable(iconName));
        ViewGroup.LayoutParams lpIconChannel = new ViewGroup.LayoutParams(
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_title_icon_size")),
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_title_icon_size")));
        ivIconChannel.setLayoutParams(lpIconChannel);
        newItemLayout.addView(ivIconChannel);

        TextView tvTitle = new TextView(root.getContext());
        // Zero width with weight 1 makes the title fill the space left, pushing any subtitle and
        // the arrow to the right edge.
        ViewGroup.LayoutParams lpTitle = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        tvTitle.setLayoutParams(lpTitle);
        tvTitle.setPadding((int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_title_pl")), 0, 0, 0);
        tvTitle.setTextColor(getResources().getColor(ResUtil.getColor("mtp_uc_list_title")));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                Utils.px2dip(root.getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_max_up"))));
        tvTitle.setText(title);
        newItemLayout.addView(tvTitle);

        // subTitle
        if (!TextUtils.isEmpty(subTitle)) {
            TextView tvSubTitle = new TextView(root.getContext());
            ViewGroup.LayoutParams lpPrice = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvSubTitle.setLayoutParams(lpPrice);
            tvSubTitle.setGravity(Gravity.RIGHT);
            tvSubTitle.setPadding(0, 0,
                    (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_ml")), 0);
            tvSubTitle.setTextColor(getResources().getColor(ResUtil.getColor("text_tint")));
            tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    Utils.px2dip(root.getContext(), getResources().getDimension(ResUtil.getDimen("mtp_text_normal"))));
            tvSubTitle.setText(subTitle);
            newItemLayout.addView(tvSubTitle);
        }

        ImageView ivIcon = new ImageView(root.getContext());
        ivIcon.setImageResource(ResUtil.getDrawable("right"));
        ViewGroup.LayoutParams lpIcon = new ViewGroup.LayoutParams(
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_width")),
                (int) getResources().getDimension(ResUtil.getDimen("mtp_user_center_list_item_right_arrow_height")));
        ivIcon.setLayoutParams(lpIcon);
        newItemLayout.addView(ivIcon);
        return newItemLayout;
    }


    /**
     * A full-width divider 2 pixels high in the frame border color.
     */
    private View addLine() {
        View viewLine = new View(root.getContext());
        ViewGroup.LayoutParams lpLine = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        viewLine.setBackgroundColor(getResources().getColor(ResUtil.getColor("frame_border")));
        viewLine.setLayoutParams(lpLine);
        return viewLine;
    }

    /**
     * Reports success through the global SDK callback, then moves to the notify screen with the
     * success text.
     */
    private void paySuccess() {
        MTSDK._callback.onBuy(MTSDKCallback.PAY_SUCCESS);
        root.jumpNotifyFragment("n6", 0, getString(ResUtil.getString("mtp_user_center_notify_pay_success")));
    }

    /**
     * Reports failure through the global SDK callback, then moves to the notify screen with the
     * failure text.
     */
    private void payFailure() {
        MTSDK._callback.onBuy(MTSDKCallback.PAY_FAILURE);
        root.jumpNotifyFragment("n7", 1, getString(ResUtil.getString("mtp_user_center_notify_pay_failure")));
    }

    /**
     * true means nothing is left to pay by channel: the channel list is hidden and the pay button
     * shown; false does the reverse.
     */
    private void switchPay(boolean isNoPay) {
        channelsBlock.setVisibility(isNoPay ? View.GONE : View.VISIBLE);
        btnPay.setVisibility(isNoPay ? View.VISIBLE : View.GONE);
    }

    private void alipayCallback(String payTradeNo) {
        // payTradeNo arrives Base64 encoded and is decoded as UTF-8 into the order string passed
        // to AliPay; on an encoding error payInfo stays null.
        byte[] decodeStr = Base64.decode(payTradeNo, Base64.DEFAULT);
        String payInfo = null;
        try {
            payInfo = new String(decodeStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            log.e(e);
        }
        log.d("payInfo" + payInfo);
        new AliPay(getActivity(), payInfo, new PayResultCallBack() {
            @Override
            public void onPayResult(PayResult payResult, int resultStatus) {
                String status = payResult.getResultStatus();
                // "9000" shows the success toast and reports success; "8000" shows the confirming
                // toast and reports failure; any other status shows the cancel toast and reports
                // nothing.
                if (TextUtils.equals(status, "9000")) {
                    showShortToast(root.getContext(), getString(ResUtil.getString("tips_alipay_pay_success")));
                    paySuccess();
                } else if (TextUtils.equals(status, "8000")) {
                    showShortToast(root.getContext(), getString(ResUtil.getString("tips_alipay_pay_confirming")));
                    payFailure();
                } else {
                    showShortToast(root.getContext(), getString(ResUtil.getString("tips_alipay_pay_cancel")));
                }
            }
        });
    }

    private void weixinCallback(String payTradeNo) {
        // Both the app id and the app key must be non-empty before a request is built; either gap
        // only shows a toast.
        if (TextUtils.isEmpty(MtConfig.wxAppId)) {
            showShortToast(root.getContext(), getString(ResUtil.getString("tips_weixin_pay_not_set_appid")));
        } else if (root.getWxAppkey() == null || root.getWxAppkey().equals("")) {
            showShortToast(root.getContext(), getString(ResUtil.getString("tips_weixin_pay_not_set_appkey")));
        } else {
            // The nonce is the MD5 of a random int from 0 to 9999.
            String nonceStr = Utils.MD5(String.valueOf(new Random().nextInt(10000)));
            PayReq request = new PayReq();
            request.appId = MtConfig.wxAppId;
            request.partnerId = root.getWxPartnerID();
            // The server's trade number is used as the WeChat prepay id.
            request.prepayId = payTradeNo;
            request.packageValue = "Sign=WXPay";
            request.nonceStr = nonceStr;
            // Timestamp in whole seconds since the epoch.
            request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // genAppSign joins parameters in list order, so this order of adds, alphabetical by
            // key, is exactly the order signed.
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", request.appId));
            signParams.add(new BasicNameValuePair("noncestr", request.nonceStr));
            signParams.add(new BasicNameValuePair("package", request.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", request.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", request.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", request.timeStamp));
            request.sign = genAppSign(signParams);
            // sendReq returning false shows the not-installed toast; a true result only means the
            // request was handed off.
            if (!api.sendReq(request)) {
                showShortToast(root.getContext(), getString(ResUtil.getString("tips_weixin_pay_not_install")));
            }
        }
    }

    /**
     * Joins each pair as name=value& and appends key= and the app key, then returns the uppercased
     * MD5. Example: a=1 and b=2 hash "a=1&b=2&key=" followed by the key.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        // logged without the app key
        String signSource = sb.toString();
        sb.append("key=");
        sb.append(root.getWxAppkey());

        String appSign = Utils.MD5(sb.toString()).toUpperCase();
        // Only the part built before the key was appended is logged.
        log.d("orion->" + signSource);
        return appSign;
    }

    //银联
    private void upPayCallback(String payTradeNo) {
        String mode = "00";
        // Hands the trade number to the UnionPay plugin in mode "00", with the activity as host.
        int ret = UPPayAssistEx.startPay(getActivity(), null, null, payTradeNo, mode);
        // plugin missing
        if (ret == -1) {
            UPPayAssistEx.installUPPayPlugin(root.getContext());
        }
    }

}
