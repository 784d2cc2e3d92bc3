/*
 * Builds a poll view that shows a poll's choice limit, its deadline and its options, and records
 * which options the user picks and how much they put on each. builder inflates the layout and
 * finds the header and footer views; bind then fills them from a Poll and installs one of two
 * inner adapters, an image grid or a text list, on the RecyclerView. Both adapters read and write
 * the two int arrays handed to bind, indexed by option position: selectedPosition holds 1 for a
 * picked option and 0 otherwise, and voteNums holds the amount, kept at 1 or more by the stepper
 * and the text watcher. Because the widget keeps references to the caller's arrays, every tap and
 * edit lands directly in them. Calls must go builder, then bind; setDateLimitInfo can also be used
 * on its own.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltevan.gulu.gquan.model.Poll;
import cn.peltevan.gulu.gquan.model.PollOption;
import cn.peltevan.gulu.gquan.util.Images;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.TimeUtil;
import cn.peltevan.gulu.gquan.util.ToastUtils;
import cn.peltevan.gulu.gquan.util.Utils;

import java.util.Date;

/**
 * Instances are meant to come from builder: bind uses the view fields that setView fills, and they
 * stay null on a bare new AddPollWidget().
 */
public class AddPollWidget {

    RecyclerView rvPollList;  // 投票列表
    TextView tvWidgetPollBottom1; // 底部投票截止日期提示
    TextView tvWidgetPollBottomLimit;    // 底部投票截止日期限制
    TextView tvWidgetPollBottom2;   // 底部投票截止时间单位提示
    LinearLayout lyWidgetPollBottom; // 底部投票截止日期布局
    TextView tvWidgetPollChoiceType;    // 顶部投票类型提示
    TextView tvWidgetPollTopNum;    // 顶部投票选项提示
    LinearLayout lyWidgetPollTop; // 顶部投票布局
    /**
     * Only the adapter matching the last bound poll's type is created on that bind; the other
     * stays null or keeps an earlier instance that is no longer attached to the list.
     */
    private TextPollAdapter textPollAdapter;
    private PhotoPollAdapter photoPollAdapter;

    private View view;
    private final String TAG = "AddPollWidget";
    /**
     * The caller's array, shared with both adapters by reference: one slot per option position, 1
     * meaning picked. Its length bounds the pick-counting loops, so it must have at least as many
     * slots as the poll has options.
     */
    private int[] selectedPosition;
    /**
     * The caller's per-option amounts. A row writes voteNums[pos] from its + and - buttons and
     * from typing in its amount field.
     */
    private int[] voteNums;

    public View getView() {
        return view;
    }

    /**
     * Inflates widget_poll with no parent, so the root's layout_ attributes from the XML are not
     * applied and the caller must add getView() to its own layout.
     */
    public static AddPollWidget builder(Context context) {
        AddPollWidget addPollWidget = new AddPollWidget();
        addPollWidget.setView(LayoutInflater.from(context).inflate(ResUtil.getLayout("widget_poll"), null));
        return addPollWidget;
    }

    /**
     * Finds every header, list and footer view by resource name through ResUtil; bind relies on
     * these fields being set.
     */
    private void setView(View view) {
        this.view = view;
        tvWidgetPollChoiceType = (TextView) view.findViewById(ResUtil.getId("tv_widget_poll_choice_type"));
        tvWidgetPollTopNum = (TextView) view.findViewById(ResUtil.getId("tv_widget_poll_top_num"));
        lyWidgetPollTop = (LinearLayout) view.findViewById(ResUtil.getId("ly_widget_poll_top"));
        rvPollList = (RecyclerView) view.findViewById(ResUtil.getId("rv_poll_list"));
        tvWidgetPollBottom1 = (TextView) view.findViewById(ResUtil.getId("tv_widget_poll_bottom1"));
        tvWidgetPollBottomLimit = (TextView) view.findViewById(ResUtil.getId("tv_widget_poll_bottom_limit"));
        tvWidgetPollBottom2 = (TextView) view.findViewById(ResUtil.getId("tv_widget_poll_bottom2"));
        lyWidgetPollBottom = (LinearLayout) view.findViewById(ResUtil.getId("ly_widget_poll_bottom"));
    }

    /**
     * With a poll, writes 0 into each selectedPosition slot and 1 into the same index of voteNums,
     * so voteNums must be at least as long, then fills the header, the footer and the option list.
     * A null poll hides header and footer, leaves both arrays and the list's adapter as they were,
     * and returns early. Returns this for chaining.
     */
    public AddPollWidget bind(final Poll poll, final int[] selectedPosition, final int[] voteNums) {
        this.selectedPosition = selectedPosition;
        this.voteNums = voteNums;
        if (poll != null) {
            lyWidgetPollTop.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedPosition.length; i++) {
                selectedPosition[i] = 0;
                voteNums[i] = 1;
            }
            //顶部显示可选投票选项个数
            int maxChoices = poll.getMaxChoices();
            // Any limit of 1 or less, including 0, gets the single-choice label; a limit of 3 gets
            // the multi-choice label and the count next to it shows 3.
            if (maxChoices > 1) {
                tvWidgetPollChoiceType.setText("【" + Utils.getResource().getString(ResUtil.getString("mutil_option")) + "】");
            } else {
                tvWidgetPollChoiceType.setText("【" + Utils.getResource().getString(ResUtil.getString("single_option")) + "】");
            }
            tvWidgetPollTopNum.setText("" + maxChoices);
        } else {
            // Without a poll there is no deadline or option to show either.
            lyWidgetPollTop.setVisibility(View.GONE);
            lyWidgetPollBottom.setVisibility(View.GONE);
            return this;
        }
        // 底部显示可选投票截止日期
        if (poll.getExpireAt() != null && !TextUtils.isEmpty(poll.getExpireAt().toString())) {
            lyWidgetPollBottom.setVisibility(View.VISIBLE);
            setDateLimitInfo(poll.getExpireAt(), tvWidgetPollBottom1, tvWidgetPollBottomLimit, tvWidgetPollBottom2);
        } else {
            lyWidgetPollBottom.setVisibility(View.GONE);
        }

        // Image polls get a two-column vertical staggered grid, every other type a single-column
        // list. A fresh adapter is made on each bind, so rows never show the previous poll's data;
        // setData runs after setAdapter and triggers the full rebind.
        if (poll.getType() == Poll.TypeEnum.image) {
            photoPollAdapter = new PhotoPollAdapter();
            rvPollList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            rvPollList.setAdapter(photoPollAdapter);
            photoPollAdapter.setData(poll);
        } else {
            textPollAdapter = new TextPollAdapter();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rvPollList.getContext());
            rvPollList.setLayoutManager(linearLayoutManager);
            rvPollList.setAdapter(textPollAdapter);
            textPollAdapter.setData(poll);
        }
        return this;
    }

    /**
     * Takes the target views as parameters, so it can fill any three text views. The array from
     * TimeUtil.getDateLimitInfo is read by index: index 0 is shown with the day label, index 1
     * with the hour label, index 2 with the minute label, and a negative index 0 shows only the
     * finished text. Labels are set with the int id from ResUtil.getString, which
     * TextView.setText(int) resolves as a string resource.
     */
    public void setDateLimitInfo(Date lDate, TextView tvWidgetPollBottom1, TextView tvWidgetPollBottomLimit, TextView tvWidgetPollBottom2) {
        long[] lTime = TimeUtil.getDateLimitInfo(lDate);

        if (lTime[0] < 0) {     //投票日期结束
            tvWidgetPollBottom1.setVisibility(View.VISIBLE);
            tvWidgetPollBottomLimit.setVisibility(View.GONE);
            tvWidgetPollBottom2.setVisibility(View.GONE);

            tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish"));
        } else if (lTime[0] == 0) {    //当天截止
            // Worked cases: {0, 3, 20} shows 3 with the hour label; {0, 0, 45} shows 45 with the
            // minute label, since an hour value of 0 or less falls to the minute branch.
            if (lTime[1] > 0) { //当天截止，小时
                tvWidgetPollBottom1.setVisibility(View.VISIBLE);
                tvWidgetPollBottomLimit.setVisibility(View.VISIBLE);
                tvWidgetPollBottom2.setVisibility(View.VISIBLE);

                tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish_limit"));
                tvWidgetPollBottomLimit.setText(lTime[1] + "");
                tvWidgetPollBottom2.setText(ResUtil.getString("vote_hour"));
            } else {    //当天截止，分钟
                tvWidgetPollBottom1.setVisibility(View.VISIBLE);
                tvWidgetPollBottomLimit.setVisibility(View.VISIBLE);
                tvWidgetPollBottom2.setVisibility(View.VISIBLE);

                tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish_limit"));
                tvWidgetPollBottomLimit.setText(lTime[2] + "");
                tvWidgetPollBottom2.setText(ResUtil.getString("vote_minute"));
            }
        } else {      //距离截止天数提示
            tvWidgetPollBottom1.setVisibility(View.VISIBLE);
            tvWidgetPollBottomLimit.setVisibility(View.VISIBLE);
            tvWidgetPollBottom2.setVisibility(View.VISIBLE);

            tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish_limit"));
            // For example {2, 5, 10} shows 2 with the day label; the hour and minute values are
            // not used in this branch.
            tvWidgetPollBottomLimit.setText(lTime[0] + "");
            tvWidgetPollBottom2.setText(ResUtil.getString("vote_day"));

        }
    }

    /**
     * Turns voted out of total into a percent string, rounding down. 0 votes give "0%" and voted
     * equal to total gives "100%" without dividing. Otherwise the floored int is stored back into
     * a double, so 1 of 3 gives 33.33, floored to 33, printed as "33.0%".
     */
    private String getOptionPecent(long voted, long total) {
        try {
            String pecent = "";
            if (voted == 0) {
                return "0%";
            } else if (voted == total) {
                return "100%";
            } else {
                double pecent1 = (double) voted / total;
                double pecent2 = pecent1 * 100;
                pecent1 = (int) Math.floor(pecent2);
                pecent = pecent1 + "%";
            }
            return pecent;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * List adapter for text polls: one row per option with a numbered title, a picked marker, a
     * voted-amount tip and a -/+ stepper around an amount field. Each row reads data and writes
     * the outer selectedPosition and voteNums at its own position.
     */
    class TextPollAdapter extends RecyclerView.Adapter {

        /**
         * The poll whose options are listed; null until setData, which makes getItemCount return
         * 0.
         */
        Poll data;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_item_text_poll_detail"), parent, false);
            return new PollViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                // Any exception while binding, such as a position beyond the arrays, is caught
                // below and logged, and the row keeps whatever views and listeners it had before.
                final PollViewHolder pollViewHolder = (PollViewHolder) holder;
                final int pos = position;
                final PollOption pollOption = data.getOptions().get(pos);
                // Integer addition runs before string concatenation, so position 0 with option
                // text "Red" shows "1、Red".
                pollViewHolder.pollOptionTitle.setText(position + 1 + "、" + pollOption.getText());

                // Options with a voted amount above 0 show the picked marker and the amount tip,
                // e.g. voted 5 shows the already_vote_num text followed by "5G". Each bind
                // overwrites selectedPosition[pos] from getVoted(), so a flag set by a tap lasts
                // until the row is bound again.
                if (pollOption.getVoted() > 0) { //已投票
                    pollViewHolder.ivItemTextPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                    pollViewHolder.relItemTextPollSelect.setVisibility(View.VISIBLE);

                    pollViewHolder.tvItemTextPollGmoneyTip
                            .setText(pollViewHolder.itemView.getResources().getString(ResUtil.getString("already_vote_num")) + pollOption.getVoted() + "G");
                    selectedPosition[pos] = 1;
                } else {    //未投票
                    pollViewHolder.ivItemTextPollUnselect.setVisibility(View.GONE);
                    pollViewHolder.relItemTextPollSelect.setVisibility(View.GONE);
                    selectedPosition[pos] = 0;
                }

                // A tap on an option with no voted amount only shows a toast. Otherwise the loop
                // counts flags across all options; with none picked or fewer than maxChoices the
                // row is marked, and at exactly maxChoices a toast names the limit. Example with
                // maxChoices 2 and options 0 and 1 flagged: tapping option 2 counts 2 and shows
                // the toast.
                pollViewHolder.rlFeelTextPoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pollOption.getVoted() <= 0) {   //没有投票鼓励币额，不能投票
                            ToastUtils.show(pollViewHolder.itemView.getContext(), pollViewHolder.itemView.getResources().getString(ResUtil.getString("tip_add_item_vote_num")), Toast.LENGTH_SHORT);
                        } else {
                            int total = 0;
                            for (int i = 0; i < selectedPosition.length; i++) {
                                if (selectedPosition[i] == 1) {
                                    total += 1;
                                    Log.d("---t>", "" + total);
                                }
                            }
                            if (total == 0) {    //允许勾选
                                pollViewHolder.ivItemTextPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                                pollViewHolder.relItemTextPollSelect.setVisibility(View.VISIBLE);
                                selectedPosition[pos] = 1;
                            } else if (total == data.getMaxChoices()) {  //达到勾选最大限制
                                ToastUtils.show(pollViewHolder.itemView.getContext(),
                                        pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_select_most"))
                                                + data.getMaxChoices() + pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_option")), Toast.LENGTH_SHORT);
                            } else {    //勾选小于最大限制
                                pollViewHolder.ivItemTextPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                                pollViewHolder.relItemTextPollSelect.setVisibility(View.VISIBLE);
                                selectedPosition[pos] = 1;
                            }
                        }
                    }
                });
                // Tapping the picked marker hides it and clears the flag, which frees a slot for
                // the count above.
                pollViewHolder.relItemTextPollSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pollViewHolder.relItemTextPollSelect.setVisibility(View.GONE);
                        selectedPosition[pos] = 0;
                    }
                });
                // The + button has no upper bound. setText here also fires this row's watcher,
                // which parses the new text and stores the same value again; e.g. 3 becomes 4 in
                // the array, then "4" is parsed back to 4.
                pollViewHolder.lyItemTextPollAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteNums[pos] += 1;
                        pollViewHolder.etItemTextPollGmoney.setText("" + voteNums[pos]);
                    }
                });
                // The - button stops at 1: with voteNums[pos] already at 1 nothing changes.
                pollViewHolder.lyItemTextPollReduced.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voteNums[pos] > 1) {
                            voteNums[pos] -= 1;
                            pollViewHolder.etItemTextPollGmoney.setText("" + voteNums[pos]);
                        }
                    }
                });
                // A reused row still has the watcher of the option it showed before; only this
                // option's watcher stays, and the field starts at this option's amount.
                pollViewHolder.etItemTextPollGmoney.removeTextChangedListener(pollViewHolder.watcher);
                pollViewHolder.etItemTextPollGmoney.setText("" + voteNums[pos]);
                // The watcher is kept in the holder so the next bind of this row can detach it.
                // Setting text from inside onTextChanged fires it again, which is how the clearing
                // steps below settle.
                pollViewHolder.etItemTextPollGmoney.addTextChangedListener(pollViewHolder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(s)) {
                            String gMoney = s.toString().trim();
                            // Text starting with 0 is cleared; the empty text then re-enters this
                            // method and becomes "1". Typing "05" thus ends as "1" with
                            // voteNums[pos] at 1.
                            if (gMoney.indexOf('0') == 0) {
                                pollViewHolder.etItemTextPollGmoney.setText("");
                            } else {
                                try {
                                    // A valid number such as "12" is stored directly, limited only
                                    // by the int range.
                                    voteNums[pos] = Integer.parseInt(gMoney);
                                } catch (NumberFormatException e) {
                                    // Too long for an int: cleared like a leading zero, so it
                                    // ends as "1".
                                    pollViewHolder.etItemTextPollGmoney.setText("");
                                }
                            }
                        } else {
                            // Empty text is replaced by 1 both in the array and in the field; the
                            // field's new "1" runs this method once more and parses to 1.
                            voteNums[pos] = 1;
                            pollViewHolder.etItemTextPollGmoney.setText("1");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            } catch (Exception e) {
                Log.e("gquan_text_poll_detail", e.toString(), e);
            }
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.getOptions().size();
        }

        /**
         * Replaces the poll and rebinds every row; the arrays are not resized here, so they must
         * already fit the new option count.
         */
        public void setData(Poll poll) {
            data = poll;
            notifyDataSetChanged();
        }

        /**
         * Holds one text row's views, looked up by resource name, plus the watcher currently
         * attached to its amount field.
         */
        class PollViewHolder extends RecyclerView.ViewHolder {

            TextView pollOptionTitle;
            ImageView ivItemTextPollUnselect;
            LinearLayout lyItemTextPollUnselect;
            RelativeLayout rlFeelTextPoll;
            ImageView ivItemTextPollReduced;
            LinearLayout lyItemTextPollReduced;
            EditText etItemTextPollGmoney;
            ImageView ivItemTextPollAdd;
            LinearLayout lyItemTextPollAdd;
            ImageView ivItemTextPollSelect;
            LinearLayout lyItemPhotoPollSelect;
            RelativeLayout relItemTextPollSelect;
            TextView tvItemTextPollGmoneyTip;
            /**
             * Null until the row's first bind; each bind replaces it with the watcher for the
             * option now shown.
             */
            TextWatcher watcher;

            public PollViewHolder(View itemView) {
                super(itemView);
                pollOptionTitle = (TextView) itemView.findViewById(ResUtil.getId("poll_option_title"));
                ivItemTextPollUnselect = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_text_poll_unselect"));
                lyItemTextPollUnselect = (LinearLayout) itemView.findViewById(ResUtil.getId("ly_item_text_poll_unselect"));
                rlFeelTextPoll = (RelativeLayout) itemView.findViewById(ResUtil.getId("rl_feel_text_poll"));
                ivItemTextPollReduced = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_text_poll_reduced"));
                lyItemTextPollReduced = (LinearLayout) itemView.findViewById(ResUtil.getId("ly_item_text_poll_reduced"));
                etItemTextPollGmoney = (EditText) itemView.findViewById(ResUtil.getId("et_item_text_poll_gmoney"));
                ivItemTextPollAdd = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_text_poll_add"));
                lyItemTextPollAdd = (LinearLayout) itemView.findViewById(ResUtil.getId("ly_item_text_poll_add"));
                ivItemTextPollSelect = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_text_poll_select"));
                lyItemPhotoPollSelect = (LinearLayout) itemView.findViewById(ResUtil.getId("ly_item_photo_poll_select"));
                relItemTextPollSelect = (RelativeLayout) itemView.findViewById(ResUtil.getId("rel_item_text_poll_select"));
                tvItemTextPollGmoneyTip = (TextView) itemView.findViewById(ResUtil.getId("tv_item_text_poll_gmoney_tip"));

            }
        }


    }

    /**
     * Grid adapter for image polls: each cell shows the option image, its numbered title, a picked
     * border and marker, and the same stepper and amount field as the text rows.
     */
    class PhotoPollAdapter extends RecyclerView.Adapter {

        Poll data;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_item_photo_poll_detail"), parent, false);
            return new PollViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                final PollViewHolder pollViewHolder = (PollViewHolder) holder;
                final int pos = position;
                final PollOption pollOption = data.getOptions().get(pos);
                // Passes the option's image URL and the cell's image view to Images.loadImage; an
                // exception here drops to the catch and skips the rest of the bind.
                Images.loadImage(holder.itemView.getContext(), pollOption.getImage().getUrl(), pollViewHolder.ivPollMultiImageIv);
                pollViewHolder.tvItemPollOptionTitle.setText(position + 1 + "、" + pollOption.getText());

                // A voted option gets the green border, the marker and the amount area; an unvoted
                // one gets a flat translucent background with both hidden. As in the text list,
                // the flag is rewritten from getVoted() on each bind.
                if (pollOption.getVoted() > 0) { //已投票
                    pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_green_stroke"));
                    pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                    pollViewHolder.ivItemPhotoPollSelect.setVisibility(View.VISIBLE);
                    pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.VISIBLE);

                    pollViewHolder.tvItemPhotoPollGmoneyTip
                            .setText(pollViewHolder.itemView.getResources().getString(ResUtil.getString("already_vote_num")) + pollOption.getVoted() + "G");
                    selectedPosition[pos] = 1;
                } else {    //未投票
                    pollViewHolder.relItemPhotoPollSelect
                            .setBackgroundColor(pollViewHolder.itemView.getResources().getColor(ResUtil.getColor("gulu_half_translucence_write")));
                    pollViewHolder.ivItemPhotoPollSelect.setVisibility(View.GONE);
                    pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.GONE);
                    selectedPosition[pos] = 0;
                }
                // Unlike the text row, a tap on a picked cell unpicks it, and that check comes
                // before the limit test, so a cell can be unpicked even when the limit is reached.
                // Example with maxChoices 2 and cells 0 and 2 flagged: tapping cell 2 clears it,
                // tapping cell 1 counts 2 and shows the limit toast.
                pollViewHolder.relItemPhotoPollSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pollOption.getVoted() <= 0) {   //没有投票鼓励币额，不能投票
                            ToastUtils.show(pollViewHolder.itemView.getContext(),
                                    pollViewHolder.itemView.getResources().getString(ResUtil.getString("tip_add_item_vote_num")), Toast.LENGTH_SHORT);
                        } else {
                            int total = 0;
                            for (int i = 0; i < selectedPosition.length; i++) {
                                if (selectedPosition[i] == 1) {
                                    total += 1;
                                    Log.d("---t>", "" + total);
                                }
                            }
                            if (total == 0) {    //允许勾选
                                pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_green_stroke"));
                                pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                                pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.VISIBLE);
                                selectedPosition[pos] = 1;
                            } else if (selectedPosition[pos] == 1) {  //已勾选
                                // Unpicking swaps to the white border and the empty circle and
                                // hides the amount area.
                                pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_write_stroke"));
                                pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle"));
                                pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.GONE);
                                selectedPosition[pos] = 0;
                            } else if (total == data.getMaxChoices()) {  //达到勾选最大限制
                                ToastUtils.show(pollViewHolder.itemView.getContext(),
                                        pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_select_most"))
                                                + data.getMaxChoices() + pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_option")), Toast.LENGTH_SHORT);
                            } else {    //勾选小于最大限制
                                pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_green_stroke"));
                                pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                                pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.VISIBLE);
                                selectedPosition[pos] = 1;
                            }
                        }
                    }
                });
                // Same stepper as the text rows: + has no upper bound, - stops at 1, and each
                // change is echoed into the field, which fires the watcher.
                pollViewHolder.lyItemPhotoPollAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteNums[pos] += 1;
                        pollViewHolder.etItemPhotoPollGmoney.setText("" + voteNums[pos]);
                    }
                });
                pollViewHolder.lyItemPhotoPollReduced.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voteNums[pos] > 1) {
                            voteNums[pos] -= 1;
                            pollViewHolder.etItemPhotoPollGmoney.setText("" + voteNums[pos]);
                        }
                    }
                });
                // As in the text rows: one watcher per row, for the option it shows now.
                pollViewHolder.etItemPhotoPollGmoney.removeTextChangedListener(pollViewHolder.watcher);
                pollViewHolder.etItemPhotoPollGmoney.setText("" + voteNums[pos]);
                pollViewHolder.etItemPhotoPollGmoney.addTextChangedListener(pollViewHolder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(s)) {
                            String gMoney = s.toString().trim();
                            // Same rules as the text field: a leading 0 or a value beyond int
                            // range clears the text, and empty text becomes 1 in both the array
                            // and the field.
                            if (gMoney.indexOf('0') == 0) {
                                pollViewHolder.etItemPhotoPollGmoney.setText("");
                            } else {
                                try {
                                    voteNums[pos] = Integer.parseInt(gMoney);
                                } catch (NumberFormatException e) {
                                    pollViewHolder.etItemPhotoPollGmoney.setText("");
                                }
                            }
                        } else {
                            voteNums[pos] = 1;
                            pollViewHolder.etItemPhotoPollGmoney.setText("1");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } catch (Exception e) {
                Log.e("gquan_photo_poll_detail", e.toString(), e);
            }
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.getOptions().size();
        }

        public void setData(Poll poll) {
            data = poll;
            notifyDataSetChanged();
        }

        /**
         * Holds one image cell's views, looked up by resource name, and the watcher currently
         * attached to its amount field.
         */
        class PollViewHolder extends RecyclerView.ViewHolder {

            ImageView ivPollMultiImageIv;
            ImageView ivItemPhotoPollSelect;
            ImageView ivItemPhotoPollReduced;
            EditText etItemPhotoPollGmoney;
            TextView tvItemPhotoPollGmoneyTip;
            ImageView ivItemPhotoPollAdd;
            RelativeLayout relItemPhotoPollSelect;
            TextView tvItemPollOptionTitle;
            RelativeLayout relItemPhotoPollAll;
            LinearLayout lyItemPhotoPollReduced;
            LinearLayout lyItemPhotoPollAdd;
            RelativeLayout rlWidgetItemPhotoPollGmoney;
            /**
             * Swapped on every bind so that only the current option's watcher writes into
             * voteNums.
             */
            TextWatcher watcher;

            public PollViewHolder(View itemView) {
                super(itemView);
                ivPollMultiImageIv = (ImageView) itemView.findViewById(ResUtil.getId("iv_poll_multiImageIv"));
                ivItemPhotoPollSelect = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_photo_poll_select"));
                ivItemPhotoPollReduced = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_photo_poll_reduced"));
                etItemPhotoPollGmoney = (EditText) itemView.findViewById(ResUtil.getId("et_item_photo_poll_gmoney"));
                tvItemPhotoPollGmoneyTip = (TextView) itemView.findViewById(ResUtil.getId("tv_item_photo_poll_gmoney_tip"));
                ivItemPhotoPollAdd = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_photo_poll_add"));
                relItemPhotoPollSelect = (RelativeLayout) itemView.findViewById(ResUtil.getId("rel_item_photo_poll_select"));
                tvItemPollOptionTitle = (TextView) itemView.findViewById(ResUtil.getId("tv_item_poll_option_title"));
                relItemPhotoPollAll = (RelativeLayout) itemView.findViewById(ResUtil.getId("rel_item_photo_poll_all"));
                lyItemPhotoPollReduced = (LinearLayout) itemView.findViewById(ResUtil.getId("ly_item_photo_poll_reduced"));
                lyItemPhotoPollAdd = (LinearLayout) itemView.findViewById(ResUtil.getId("ly_item_photo_poll_add"));
                rlWidgetItemPhotoPollGmoney = (RelativeLayout) itemView.findViewById(ResUtil.getId("rl_widget_item_photo_poll_gmoney"));
            }
        }


    }

}
