/*
 * Shows the user's consume records as a paged list that grows as the user scrolls. onCreateView
 * requests page 1, and the fragment itself is the HTTP handler: onResponse parses the reply and,
 * on the UI thread, updateListView appends rows to the list behind the SimpleAdapter. When
 * scrolling stops away from the top, onScrollStateChanged asks for the next page while pageIndex
 * times pageSize has not passed the server's rowCount. A Handler-driven runnable advances the
 * progress bar while a request is out, and onResponse fills and hides the bar; pageIndex, rowCount
 * and recLen are shared by these callbacks.
 */
package com.peltevan.mtsdk.member.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.peltevan.mtsdk.common.ResUtil;
import com.peltevan.mtsdk.common.SignMaker;
import com.peltevan.mtsdk.common.config.HttpContants;
import com.peltevan.mtsdk.common.log.MTPLog;
import com.peltevan.mtsdk.member.ui.MTPUsercenterRootAty;
import com.peltevan.utils.HttpResponseHandler;
import com.peltevan.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTPConsumeRecordFragment extends ListFragment implements HttpResponseHandler, AbsListView.OnScrollListener {

    private MTPLog log = MTPLog.getInstance();
    private MTPUsercenterRootAty root;

    private List<HashMap<String, Object>> list;
    private SimpleAdapter simpleAdapter;
    private ProgressBar pbConsume;
    private LinearLayout consumeContainer;
    private ImageView ivEmpty;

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

        root = (MTPUsercenterRootAty) this.getActivity();
        // The handler must exist before onCreateView, because getConsumeData posts the progress
        // runnable on it.
        handler = new Handler();
        list = new ArrayList<HashMap<String, Object>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        log.d("onCreateView");

        View view = inflater.inflate(ResUtil.getLayout("mtp_usercenter_fragment_consume_record"),
                container, false);
        // Inflated before initView, which reads tvFooter from it; onScroll is what attaches it to
        // the list.
        footerView = inflater.inflate(ResUtil.getLayout("mtp_module_list_view_footer"), null, false);
        initView(view);
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ListView is only available once the view exists, so it is fetched here and not in
        // initView; onScroll relies on it.
        lvConsume = getListView();
        lvConsume.setOnScrollListener(this);
        lvConsume.setFooterDividersEnabled(false);
    }

    private void initView(View view) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        ((RelativeLayout)view.findViewById(ResUtil.getId(MTPUsercenterRootAty.boxTitleCenterAreaContainerResName)))
                .addView(root.setBoxTitle("mtp_content_title_user_center_charge_record", view.getContext()));

        ivEmpty = (ImageView) view.findViewById(ResUtil.getId("iv_empty"));
        consumeContainer = (LinearLayout) view.findViewById(ResUtil.getId("ll_consume_box"));
        pbConsume = (ProgressBar) view.findViewById(ResUtil.getId("pb_loading"));
        tvFooter = (TextView) footerView.findViewById(ResUtil.getId("footerText"));

        // The adapter holds the same list object that updateListView appends to, so
        // notifyDataSetChanged is enough to show new pages; only the three item keys are bound to
        // views.
        simpleAdapter = new SimpleAdapter(getActivity(), list,
                ResUtil.getLayout("mtp_module_list_consume_row"),
                new String[]{"item_name", "item_date", "item_value",},
                new int[]{ResUtil.getId("item_name"), ResUtil.getId("item_date"), ResUtil.getId("item_value"),});
        setListAdapter(simpleAdapter);

        view.findViewById(ResUtil.getId("but_back")).setOnClickListener(onBackEvt);
        view.findViewById(ResUtil.getId("but_close")).setOnClickListener(onCloseEvt);
    }

    @Override
    public void onPause() {
        super.onPause();
        log.d("onPause");
    }

    protected void initData() {
        getConsumeData();
    }

    protected void initEvent() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One-based page number sent with each request; pageSize rows are asked for per page.
     */
    int pageIndex = 1;
    int pageSize = 15;

    private ListView lvConsume;
    private View footerView;
    private TextView tvFooter;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // firstVisibleItem is 0 while the list sits at the top, so a stop at the top loads
            // nothing.
            if (firstVisibleItem != 0) {
                // With rowCount 40: after page 1, 15 <= 40 loads page 2; 30 <= 40 loads page 3; 45
                // > 40 shows the no-more text. With rowCount 30, 30 <= 30 still asks for page 3,
                // whose empty list sets the same text in updateListView.
                if ((pageIndex * pageSize) <= rowCount) {
                    log.i("reload data...");
                    pageIndex++;
                    getConsumeData();
                } else {
                    tvFooter.setText(getString(ResUtil.getString("mtp_user_center_consume_list_no_more")));
                }
            }
        }
    }

    private int firstVisibleItem;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Saved for onScrollStateChanged, which gets no position argument.
        this.firstVisibleItem = firstVisibleItem;
        if (footerView != null) {
            // The footer appears only when the rows do not all fit on screen; removing before
            // adding keeps at most one footer attached.
            if (visibleItemCount == totalItemCount) {
                if (lvConsume.getFooterViewsCount() > 0) {
                    lvConsume.removeFooterView(footerView);
                }
            } else {
                if (lvConsume.getFooterViewsCount() > 0) {
                    lvConsume.removeFooterView(footerView);
                }
                lvConsume.addFooterView(footerView);
            }
        }
    }

    @Override
    public void onResponse(String url, int httpCode, String response) throws JSONException {
        log.i("network::response,url: " + url + ",httpCode:" + httpCode + ",response:" + response);
        pbConsume.setProgress(1000);
        pbConsume.setVisibility(View.GONE);
        // Pushing the counter past 990 makes the next consumeLoading run stop reposting.
        recLen = 1000;
        if (httpCode == 200) {

            final JSONObject json = new JSONObject(response);

            if (json.getInt("code") == 0) {
                root.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            updateListView(json.getJSONObject("data"));
                        } catch (JSONException je) {
                            log.e(je);
                        }
                        catch (Exception e){
                            log.e(e);
                        }
                    }
                });

            } else {
                // A non-zero code shows the empty image instead of the list.
                ivEmpty.setVisibility(View.VISIBLE);
                consumeContainer.setVisibility(View.GONE);
            }
        } else {
            log.d("network::connect failure.");
            // the page that failed is asked for again at the next scroll
            if (pageIndex > 1) {
                pageIndex--;
            }
        }

    }


    private void getConsumeData() {
        String consumeRecordUrl = HttpContants.getBillingUrl(HttpContants.USER_CONSUME_RECORD);
        log.d("onClick::" +
                "get_consume_record->url: " + consumeRecordUrl);

        JSONObject data = new JSONObject();
        try {
            data.put("lk", root.getUserInfo().getLk());
            data.put("pageIndex", pageIndex);
            data.put("pageSize", pageSize);
        } catch (JSONException e) {
            log.d(e);
        }

        String url = SignMaker.getSignUrl(data, consumeRecordUrl, 2);
        log.i("network::send " + url);
        // Passing this routes the reply to onResponse.
        HttpUtil.get(url, this);
        // The progress runnable continues from recLen's current value; after a reply that is 1000,
        // so for later pages it runs once and stops.
        handler.postDelayed(consumeLoading,10);

    }

    /**
     * Total row count from the latest reply that had one; compared with pageIndex * pageSize to
     * decide whether more pages remain.
     */
    private int rowCount = 0;

    private void updateListView(JSONObject data) throws JSONException {
        // A missing or zero rowCount shows the empty image and adds nothing, even when earlier
        // pages are already listed.
        if (data.optInt("rowCount") > 0) {
            rowCount = data.optInt("rowCount");
        } else {
            ivEmpty.setVisibility(View.VISIBLE);
            consumeContainer.setVisibility(View.GONE);
            return;
        }

        JSONArray jsonArray = data.getJSONArray("list");
        if (jsonArray.length() == 0) {
            tvFooter.setText(getString(ResUtil.getString("mtp_user_center_consume_list_no_more")));
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = jsonObject.optString("type");
                // Entries whose type equals this literal show the charge field with a plus sign;
                // every other type shows Pay with a minus sign.
                if(type.equals("存入")){
                    map.put("item_value", "+"+jsonObject.optInt("charge"));
                }else {
                    map.put("item_value", "-"+jsonObject.optInt("Pay"));
                }
                map.put("type", jsonObject.optString("type"));
                map.put("item_name", jsonObject.optString("Remark")); // 游戏内容
                map.put("item_date", formatDate(jsonObject.optString("Createtime"))); // 时间
                // Rows are appended, so each page adds to the earlier ones.
                list.add(map);
            }
            simpleAdapter.notifyDataSetChanged();
        }
    }

    private Handler handler;
    private int recLen = 0;
    private Runnable consumeLoading = new Runnable() {
        @Override
        public void run() {
            recLen++;
            // Each tick adds one and reposts after 10 ms, so from 0 the bar climbs to 990 over at
            // least about ten seconds and holds there until onResponse sets 1000.
            if (recLen >= 990) {
                pbConsume.setProgress(recLen);
                return;
            } else {
                Log.d("TAG", "RecLen:" + recLen);
                pbConsume.setProgress(recLen);
                handler.postDelayed(this, 10);
            }
        }

    };

    private String formatDate(String time) {
        String formatted="";
        if(time!=null && !time.equals("")){

            // The millisecond count is the text between the first '(' and the first ')':
            // X(86400000)Y gives 86400000, formatted as year.month.day in the default time zone. A
            // missing ')' makes substring throw, and non-digit text between the brackets makes
            // parseLong throw; null or empty input returns an empty string.
            int open = time.indexOf("(");
            int close = time.indexOf(")");
            String digits = time.substring(open + 1, close);
            Long millis = Long.parseLong(digits);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            formatted = sdf.format(new Date(millis));
        }
        return formatted;
    }
}
