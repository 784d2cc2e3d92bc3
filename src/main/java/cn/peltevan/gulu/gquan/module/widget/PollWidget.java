/*
 * Renders one poll into an inflated layout with three parts: a header showing single or multiple
 * choice and the maximum number of picks, an expiry line, and a RecyclerView of options. bind
 * chooses one of four inner adapters from two facts: whether the poll is image or text, and
 * whether the user has already voted. Before voting, rows let the user pick options and set a
 * count per option, and the picks and counts are written straight into the two int arrays the
 * caller passes in. After voting, the options are sorted by votes in descending order and shown
 * with tallies, a percentage and a bar sized by share. builder or SetView must run before bind so
 * that the view fields are resolved.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
 * One instance owns one inflated poll view and the picks and counts for the poll bound to it last.
 */
public class PollWidget {


    /**
     * Header and footer views looked up by resource name in SetView; they stay null until SetView
     * has run.
     */
    TextView tvWidgetPollChoiceType;
    TextView tvWidgetPollTopNum;
    LinearLayout lyWidgetPollTop;
    RecyclerView rvPollList;
    TextView tvWidgetPollBottom1;
    TextView tvWidgetPollBottomLimit;
    TextView tvWidgetPollBottom2;
    LinearLayout lyWidgetPollBottom;
    /**
     * Per-option pick flags shared with the pre-vote adapters: 1 means picked, 0 means not picked.
     * Index i is the option at list position i. The caller owns the array and reads it back.
     */
    private int[] selectedPosition;
    /**
     * Per-option counts shared with the pre-vote adapters. bind starts each one at 1, and the
     * minus button and the text watcher never leave it below 1.
     */
    private int[] voteNums;

    /**
     * Each bind stores a new adapter in one of these four, matching the poll type and voted state,
     * and attaches it to rvPollList.
     */
    private PhotoPollAdapter photoPollAdapter;
    private PhotoAddPollAdapter photoAddPollAdapter;
    private TextPollAdapter textPollAdapter;
    private TextAddPollAdapter textAddPollAdapter;

    /**
     * Root of the inflated widget_poll layout; getView hands it to the caller to add to a
     * container.
     */
    private View view;
    private final String TAG = "PollWidget";

    /**
     * Leaves every view field null; use builder, or call SetView yourself, before bind.
     */
    public PollWidget() {

    }

    public View getView() {
        return view;
    }

    /**
     * Inflates widget_poll with no parent, so the root's layout_ attributes become no
     * LayoutParams; the caller adds getView() to its own container. It then resolves the child
     * views through SetView.
     */
    public static PollWidget builder(Context context) {
        PollWidget pollWidget = new PollWidget();
        pollWidget.SetView(LayoutInflater.from(context).inflate(ResUtil.getLayout("widget_poll"), null));
        return pollWidget;
    }

    /**
     * Looks up each child by the id that ResUtil.getId returns for its name. A name that is
     * missing from the layout leaves that field null, and bind would then fail when it uses it.
     */
    public void SetView(View view) {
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
     * Fills the header and footer, then attaches the adapter that matches the poll. Both arrays
     * must have an entry for each option index, because the adapters index them by list position.
     * Returns this so calls can be chained after builder.
     */
    public PollWidget bind(final Poll poll, int[] selectedPosition, int[] voteNums) {
        this.selectedPosition = selectedPosition;
        this.voteNums = voteNums;
        // A null poll hides the header and footer and returns at once. The arrays are stored but
        // not reset on that path.
        if (poll != null) {
            lyWidgetPollTop.setVisibility(View.VISIBLE);
            // The reset runs over selectedPosition.length, so voteNums must be at least that long.
            // Each option starts unpicked with a count of 1.
            for (int i = 0; i < selectedPosition.length; i++) {
                selectedPosition[i] = 0;
                voteNums[i] = 1;
            }
            // Nothing above 1 counts as single choice. For example, maxChoices 3 shows the
            // multiple-choice label and " 3 ".
            int maxOption = poll.getMaxChoices();

            if (maxOption > 1) {
                // Utils.getResource().getString takes the int id that ResUtil.getString returns
                // for the string's name; the label is then wrapped in square brackets.
                tvWidgetPollChoiceType.setText("[" + Utils.getResource().getString(ResUtil.getString("mutil_option")) + "]");
            } else {
                tvWidgetPollChoiceType.setText("[" + Utils.getResource().getString(ResUtil.getString("single_option")) + "]");
            }
            // The spaces pad the number against the label text next to it in the header.
            tvWidgetPollTopNum.setText(" " + maxOption + " ");
        } else {
            // Without a poll there is no expiry line or option to show either.
            lyWidgetPollTop.setVisibility(View.GONE);
            lyWidgetPollBottom.setVisibility(View.GONE);
            return this;
        }

        // The footer shows only when an expiry date exists and its toString is not empty;
        // setDateLimitInfo then picks the wording from the time left.
        if (poll.getExpireAt() != null && !TextUtils.isEmpty(poll.getExpireAt().toString())) {
            lyWidgetPollBottom.setVisibility(View.VISIBLE);
            setDateLimitInfo(poll.getExpireAt(), tvWidgetPollBottom1, tvWidgetPollBottomLimit, tvWidgetPollBottom2);
        } else {
            lyWidgetPollBottom.setVisibility(View.GONE);
        }

        // Any type other than image, null included, falls through to the text branch.
        if (poll.getType() == Poll.TypeEnum.image) {
            //图片投票
            if (poll.getVoted() > 0) {
                //已经投过票给poll赋值下标需要重新排序
                for (int i = 0; i < poll.getOptions().size(); i++) {
                    // Exchange sort on the option list. Each i is compared with every later j, and
                    // a higher count at j swaps values into slot i, so slot i ends with the
                    // largest remaining count. For example, votes [2,5,3] become [5,2,3] after i=0
                    // and [5,3,2] after i=1. The result decides the rank colours and icons that
                    // PhotoAddPollAdapter shows.
                    for (int j = i + 1; j < poll.getOptions().size(); j++) {
                        // The >= keeps ties where they are, so equal counts stay in their incoming
                        // order relative to slot i.
                        if (poll.getOptions().get(i).getVotes() >= poll.getOptions().get(j).getVotes()) {
                        } else {
                            // Values are swapped, not the PollOption objects. Only text, votes,
                            // voted and the image URL move; the objects and any other fields of
                            // PollOption stay in their slots.
                            String text = poll.getOptions().get(i).getText();
                            poll.getOptions().get(i).setText(poll.getOptions().get(j).getText());
                            poll.getOptions().get(j).setText(text);

                            Long votes = poll.getOptions().get(i).getVotes();
                            poll.getOptions().get(i).setVotes(poll.getOptions().get(j).getVotes());
                            poll.getOptions().get(j).setVotes(votes);

                            Long voted = poll.getOptions().get(i).getVoted();
                            poll.getOptions().get(i).setVoted(poll.getOptions().get(j).getVoted());
                            poll.getOptions().get(j).setVoted(voted);

                            // Each option must have a non-null image here, or getImage().getUrl()
                            // throws and bind stops before any adapter is attached.
                            String url = poll.getOptions().get(i).getImage().getUrl();
                            poll.getOptions().get(i).getImage().setUrl(poll.getOptions().get(j).getImage().getUrl());
                            poll.getOptions().get(j).getImage().setUrl(url);
                        }

                    }
                }


                // After voting, image options are listed one per row so that each row can show its
                // bar and percentage.
                photoAddPollAdapter = new PhotoAddPollAdapter();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rvPollList.getContext());
                rvPollList.setLayoutManager(linearLayoutManager);
                rvPollList.setAdapter(photoAddPollAdapter);
                photoAddPollAdapter.setData(poll);

            } else {
                //没有投过票
                photoPollAdapter = new PhotoPollAdapter();
                // Before voting, image options sit in a two-column staggered grid, so rows of
                // different heights pack together.
                rvPollList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                rvPollList.setAdapter(photoPollAdapter);
                photoPollAdapter.setData(poll);
            }
        } else {
            //文字投票

            if (poll.getVoted() > 0) {
                //已经投过票给poll赋值下标需要重新排序
                for (int i = 0; i < poll.getOptions().size(); i++) {
                    // Same descending sort as the image branch, but only text, votes and voted are
                    // swapped, since text options have no image.
                    for (int j = i + 1; j < poll.getOptions().size(); j++) {
                        if (poll.getOptions().get(i).getVotes() >= poll.getOptions().get(j).getVotes()) {
                        } else {
                            String text = poll.getOptions().get(i).getText();
                            poll.getOptions().get(i).setText(poll.getOptions().get(j).getText());
                            poll.getOptions().get(j).setText(text);

                            Long votes = poll.getOptions().get(i).getVotes();
                            poll.getOptions().get(i).setVotes(poll.getOptions().get(j).getVotes());
                            poll.getOptions().get(j).setVotes(votes);

                            Long voted = poll.getOptions().get(i).getVoted();
                            poll.getOptions().get(i).setVoted(poll.getOptions().get(j).getVoted());
                            poll.getOptions().get(j).setVoted(voted);

                        }

                    }
                }

                // Shows the tallies of the sorted text options in a vertical list.
                textAddPollAdapter = new TextAddPollAdapter();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rvPollList.getContext());
                rvPollList.setLayoutManager(linearLayoutManager);
                rvPollList.setAdapter(textAddPollAdapter);
                textAddPollAdapter.setData(poll);
            } else {
                //没有投过票
                textPollAdapter = new TextPollAdapter();
                // Before voting, text options use a plain vertical list, unlike the grid used for
                // images.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rvPollList.getContext());
                rvPollList.setLayoutManager(linearLayoutManager);
                rvPollList.setAdapter(textPollAdapter);
                textPollAdapter.setData(poll);
            }

        }
        // Ends both branches so the caller can use the result of builder(...).bind(...) straight
        // away.
        return this;
    }


    /**
     * 图片投票
     */
    class PhotoPollAdapter extends RecyclerView.Adapter {
        /**
         * Set through setData; getItemCount returns 0 while it is null.
         */
        Poll data;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attach set to false keeps the row's layout params
            // and leaves adding it to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_item_photo_poll_detail"), parent, false);
            return new PollViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Any exception while binding, such as a selectedPosition shorter than the option
            // list, is logged and leaves the row only partly bound instead of crashing the list.
            try {
                final PollViewHolder pollViewHolder = (PollViewHolder) holder;
                PollOption pollOption = data.getOptions().get(position);
                // The image is loaded from the option's URL into the row's image view through the
                // app's Images helper.
                Images.loadImage(holder.itemView.getContext(), pollOption.getImage().getUrl(), pollViewHolder.ivPollMultiImageIv);
                // position + 1 is added as ints before the string join, so position 0 gives "1、"
                // followed by the option text.
                pollViewHolder.tvItemPollOptionTitle.setText(position + 1 + "、" + pollOption.getText());
                // A reused row may still show another option's selection; it shows this
                // option's, as the click listener below sets it.
                if (selectedPosition[position] == 1) {
                    pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_green_stroke"));
                    pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                    pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.VISIBLE);
                } else {
                    pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_write_stroke"));
                    pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle"));
                    pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.GONE);
                }
                // The tap rules count how many options are picked. With none picked, this one is
                // picked. If this one is already picked, it is unpicked. If the count equals
                // maxChoices, a toast names the limit. Otherwise this one is picked. For example,
                // with max 2: A is picked, then B, and tapping C shows the toast.
                pollViewHolder.relItemPhotoPollSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count is taken over the whole shared array on every tap, so picks
                        // made in rows that are off screen count too.
                        int total = 0;
                        for (int i = 0; i < selectedPosition.length; i++) {
                            if (selectedPosition[i] == 1) {
                                ++total;
                                Log.d("---t>", total + "");
                            }
                        }

                        // The first pick needs no limit check, since maxChoices is at least 1 in
                        // any usable poll.
                        if (total == 0) {
                            pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_green_stroke"));
                            pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                            pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.VISIBLE);
                            selectedPosition[position] = 1;
                        } else {
                            // Unpicking returns early so that the limit check below cannot show a
                            // toast for a tap that removes a pick.
                            if (selectedPosition[position] == 1) {
                                pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_write_stroke"));
                                pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle"));
                                pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.GONE);
                                selectedPosition[position] = 0;
                                return;
                            }

                            // Only an exact match with maxChoices blocks a new pick; picks are
                            // added one at a time, so the count reaches the limit before it can
                            // pass it.
                            if (total == data.getMaxChoices()) {
                                // The toast text is the vote_select_most string, then the limit,
                                // then the vote_option string.
                                ToastUtils.show(pollViewHolder.itemView.getContext(), pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_select_most")) + data.getMaxChoices()
                                        + pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_option")), Toast.LENGTH_SHORT);
                            } else {
                                pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_green_stroke"));
                                pollViewHolder.ivItemPhotoPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                                pollViewHolder.rlWidgetItemPhotoPollGmoney.setVisibility(View.VISIBLE);
                                selectedPosition[position] = 1;
                            }
                        }
                    }
                });

                // There is no upper bound; each tap adds 1, and setText makes the watcher parse
                // the same value back.
                pollViewHolder.lyItemPhotoPollAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteNums[position]++;
                        pollViewHolder.etItemPhotoPollGmoney.setText("" + voteNums[position]);
                    }
                });
                // Taps at a count of 1 do nothing, so the minus button never takes a count below
                // 1.
                pollViewHolder.lyItemPhotoPollReduced.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voteNums[position] > 1) {
                            voteNums[position]--;
                            pollViewHolder.etItemPhotoPollGmoney.setText("" + voteNums[position]);
                        }
                    }
                });
                // A reused row still has the watcher of the option it showed before; only this
                // option's watcher stays, and the field starts at this option's count.
                pollViewHolder.etItemPhotoPollGmoney.removeTextChangedListener(pollViewHolder.watcher);
                // The text is set before the new watcher is added, so showing the stored count
                // does not write back through a watcher.
                pollViewHolder.etItemPhotoPollGmoney.setText("" + voteNums[position]);
                // The watcher is kept on the holder so that the next bind of this row can remove
                // it.
                pollViewHolder.etItemPhotoPollGmoney.addTextChangedListener(pollViewHolder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(s)) {
                            String gMoney = s.toString().trim();
                            // Text starting with '0' is cleared. The clear fires this watcher
                            // again with empty text, which refills the field with "1". Typing "0"
                            // therefore ends as "1" with voteNums[position] = 1. Any other
                            // non-empty text is parsed as the count; one too long for an int is
                            // cleared the same way.
                            if (gMoney.indexOf('0') == 0) {
                                pollViewHolder.etItemPhotoPollGmoney.setText("");
                            } else {
                                try {
                                    // Plain digits become the count; for example "12" sets
                                    // voteNums[position] to 12. Text that is not a number goes to
                                    // the catch and is cleared.
                                    voteNums[position] = Integer.parseInt(gMoney);
                                } catch (NumberFormatException e) {
                                    pollViewHolder.etItemPhotoPollGmoney.setText("");
                                }
                            }
                        } else {
                            voteNums[position] = 1;
                            // Setting "1" fires the watcher again with non-empty text, which
                            // parses to 1. The empty branch is therefore not re-entered, and the
                            // recursion stops.
                            pollViewHolder.etItemPhotoPollGmoney.setText("1");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


            } catch (Exception e) {
                // The log tag names the photo poll row, so failures here can be told apart from
                // the text rows.
                Log.e("gquan_photo_poll_detail", e.toString(), e);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the poll's option list, so a poll with an empty list shows no
            // rows.
            return data == null ? 0 : data.getOptions().size();
        }

        /**
         * Replaces the poll and redraws every row; bind calls this right after attaching the
         * adapter.
         */
        public void setData(Poll data) {
            this.data = data;
            this.notifyDataSetChanged();
        }


        /**
         * Views of one pre-vote image row, looked up by name in the constructor.
         */
        class PollViewHolder extends RecyclerView.ViewHolder {
            ImageView ivItemPhotoPollSelect;
            ImageView ivPollMultiImageIv;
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
             * The watcher attached to etItemPhotoPollGmoney by the latest bind; onBindViewHolder
             * removes it before attaching the next one.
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

    /**
     * 文字投票
     */
    class TextPollAdapter extends RecyclerView.Adapter {
        /**
         * Set through setData; getItemCount returns 0 while it is null.
         */
        Poll data;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the text option row against the parent without attaching it, as the photo
            // adapter does.
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_item_text_poll_detail"), parent, false);
            return new PollViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                final PollViewHolder pollViewHolder = (PollViewHolder) holder;
                PollOption pollOption = data.getOptions().get(position);
                // Gives the same numbered title as the photo rows, for example "2、" followed by
                // the text at position 1.
                pollViewHolder.pollOptionTitle.setText(position + 1 + "、" + pollOption.getText());
                // A reused row shows this option's selection, not the one it had before.
                pollViewHolder.relItemTextPollSelect.setVisibility(selectedPosition[position] == 1 ? View.VISIBLE : View.GONE);
                // Tapping the row only ever adds a pick, within the limit; removing a pick is done
                // by tapping relItemTextPollSelect instead.
                pollViewHolder.rlFeelTextPoll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Counts the picks across all options in the shared array, as the photo
                        // rows do.
                        int total = 0;
                        for (int i = 0; i < selectedPosition.length; i++) {
                            if (selectedPosition[i] == 1) {
                                ++total;
                                Log.d("---t>", total + "");
                            }
                        }
                        Log.d("---tot>", total + "");

                        // The first pick of any option is always allowed.
                        if (total == 0) {
                            pollViewHolder.ivItemTextPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                            pollViewHolder.relItemTextPollSelect.setVisibility(View.VISIBLE);
                            selectedPosition[position] = 1;
                            Log.d("---ss1>", "选中了");
                        } else if (total == data.getMaxChoices()) {
                            ToastUtils.show(pollViewHolder.itemView.getContext(), pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_select_most")) + data.getMaxChoices()
                                    + pollViewHolder.itemView.getResources().getString(ResUtil.getString("vote_option")), Toast.LENGTH_SHORT);
                        } else {
                            Log.d("---ss2>", "选中了");
                            pollViewHolder.ivItemTextPollSelect.setImageResource(ResUtil.getDrawable("icon_circle2"));
                            pollViewHolder.relItemTextPollSelect.setVisibility(View.VISIBLE);
                            selectedPosition[position] = 1;
                        }

                    }
                });

                // Tapping the picked overlay hides it and clears the flag, which frees one pick
                // for other options.
                pollViewHolder.relItemTextPollSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pollViewHolder.relItemTextPollSelect.setVisibility(View.GONE);
                        selectedPosition[position] = 0;
                    }
                });

                // Adds 1 with no upper bound; the watcher parses the new text back to the same
                // value.
                pollViewHolder.lyItemTextPollAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteNums[position]++;
                        pollViewHolder.etItemTextPollGmoney.setText("" + voteNums[position]);
                    }
                });

                // Lowers the count only while it is above 1, so it stays at 1 or more.
                pollViewHolder.lyItemTextPollReduced.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (voteNums[position] > 1) {
                            voteNums[position]--;
                            pollViewHolder.etItemTextPollGmoney.setText("" + voteNums[position]);
                        }
                    }
                });

                // As in the photo rows: one watcher per row, for the option it shows now.
                pollViewHolder.etItemTextPollGmoney.removeTextChangedListener(pollViewHolder.watcher);
                // Shows the stored count before the new watcher is attached, so this write is not
                // parsed.
                pollViewHolder.etItemTextPollGmoney.setText("" + voteNums[position]);
                pollViewHolder.etItemTextPollGmoney.addTextChangedListener(pollViewHolder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!TextUtils.isEmpty(s)) {
                            String gMoney = s.toString().trim();
                            // Same rule as the photo rows: a leading '0' clears the field, and the
                            // re-entry through the empty branch turns it into "1". So does a count
                            // too long for an int.
                            if (gMoney.indexOf('0') == 0) {
                                pollViewHolder.etItemTextPollGmoney.setText("");
                            } else {
                                try {
                                    // A value too long for an int throws here; the catch clears
                                    // the field, and the empty branch resets the count to 1.
                                    voteNums[position] = Integer.parseInt(gMoney);
                                } catch (NumberFormatException e) {
                                    pollViewHolder.etItemTextPollGmoney.setText("");
                                }
                            }
                        } else {
                            // An empty field resets the count to 1, and setting "1" re-enters the
                            // watcher, which parses that value and stops.
                            voteNums[position] = 1;
                            pollViewHolder.etItemTextPollGmoney.setText("1");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


            } catch (Exception e) {
                // Errors are logged under a tag for text rows, and the row stays partly bound.
                Log.e("gquan_text_poll_detail", e.toString(), e);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setData supplies a poll, and the option count after that.
            return data == null ? 0 : data.getOptions().size();
        }

        /**
         * Swaps in the poll and asks the list to rebind every row.
         */
        public void setData(Poll data) {
            this.data = data;
            this.notifyDataSetChanged();
        }


        /**
         * Views of one pre-vote text row, resolved by resource name.
         */
        class PollViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lyItemTextPollUnselect;
            EditText etItemTextPollGmoney;
            TextView tvItemTextPollGmoneyTip;
            LinearLayout lyItemTextPollAdd;
            LinearLayout lyItemTextPollReduced;
            ImageView ivItemTextPollAdd;
            ImageView ivItemTextPollUnselect;
            TextView pollOptionTitle;
            LinearLayout lyItemPhotoPollSelect;
            ImageView ivItemTextPollReduced;
            ImageView ivItemTextPollSelect;
            RelativeLayout relItemTextPollSelect;
            RelativeLayout rlFeelTextPoll;
            /**
             * The watcher that the latest bind added to etItemTextPollGmoney, kept so the next
             * bind can remove it.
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
     * 图片投票已经投过票的
     */
    class PhotoAddPollAdapter extends RecyclerView.Adapter {
        /**
         * Shows a poll the user has already voted on. bind sorted the list by votes in descending
         * order, so position 0 holds the most votes.
         */
        Poll data;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the post-vote image row against the parent without attaching it.
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_item_photo_poll_add_detail"), parent, false);
            return new PollViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                final PollViewHolder pollViewHolder = (PollViewHolder) holder;
                PollOption pollOption = data.getOptions().get(position);
                Images.loadImage(holder.itemView.getContext(), pollOption.getImage().getUrl(), pollViewHolder.ivPollMultiImageIv);

                // An option with its own vote count above 0 gets the green frame, the tick icon
                // and the user's own count in brackets.
                if (pollOption.getVoted() > 0) {
                    pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(ResUtil.getDrawable("bg_green_stroke"));
                    pollViewHolder.ivItemPhotoPollSelect.setVisibility(View.VISIBLE);
                    // Builds the tally as total votes, then the text_poll unit, then, in brackets,
                    // already_vote_num, the user's votes and the unit again.
                    pollViewHolder.tvItemPollVoteNum.setText(pollOption.getVotes() + holder.itemView.getResources().getString(ResUtil.getString("text_poll"))
                            + "(" + holder.itemView.getResources().getString(ResUtil.getString("already_vote_num")) + pollOption.getVoted()
                            + holder.itemView.getResources().getString(ResUtil.getString("text_poll")) + ")");
                } else {
                    // A reused row may come from a voted option.
                    pollViewHolder.relItemPhotoPollSelect.setBackgroundResource(0);
                    pollViewHolder.ivItemPhotoPollSelect.setVisibility(View.GONE);
                    // Only the total and the unit are shown when the user put no votes on this
                    // option.
                    pollViewHolder.tvItemPollVoteNum.setText(pollOption.getVotes() + holder.itemView.getResources().getString(ResUtil.getString("text_poll")));
                }

                // The percentage text compares this option's votes with the poll total; see
                // getOptionPecent for how it rounds.
                pollViewHolder.tvItemPollVotePercent.setText(getOptionPecent(pollOption.getVotes(), data.getVotes()));
                pollViewHolder.tvItemPollOptionTitle.setText(position + 1 + "、" + pollOption.getText());
                Resources res = holder.itemView.getContext().getResources();
                // A reused row may come from position 3 or later, which hid the icons and showed
                // the number.
                pollViewHolder.ivItemPhotoPollAddDetailFlag.setVisibility(View.VISIBLE);
                pollViewHolder.tvItemPhotoPollAddDetailFlag.setVisibility(View.GONE);
                pollViewHolder.ivBgPercentFlag.setVisibility(View.VISIBLE);
                // The first three positions get their own colours and rank icons. From position 3
                // on, a green bar and a plain number are shown; for example, position 3 shows "4".
                switch (position) {
                    case 0:
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_yellow3")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setImageResource(ResUtil.getDrawable("icon6_box1"));
                        pollViewHolder.ivBgPercentFlag.setImageResource(ResUtil.getDrawable("icon6_label1"));
                        break;
                    case 1:
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_pick")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setImageResource(ResUtil.getDrawable("icon6_box2"));
                        pollViewHolder.ivBgPercentFlag.setImageResource(ResUtil.getDrawable("icon6_label2"));
                        break;
                    case 2:
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_bule2")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setImageResource(ResUtil.getDrawable("icon6_box3"));
                        pollViewHolder.ivBgPercentFlag.setImageResource(ResUtil.getDrawable("icon6_label3"));
                        break;
                    default:
                        // From position 3 on, the rank icon is swapped for a text number and the
                        // bar flag is hidden.
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_green")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setVisibility(View.GONE);
                        pollViewHolder.tvItemPhotoPollAddDetailFlag.setVisibility(View.VISIBLE);
                        pollViewHolder.tvItemPhotoPollAddDetailFlag.setText((position + 1) + "");
                        pollViewHolder.ivBgPercentFlag.setVisibility(View.GONE);
                        break;
                }

                //设置百分比
                double percent = pollOption.getVotes() == 0 ? 0.02 : pollOption.getVotes() / (double) data.getVotes();

                // A zero-vote option still gets a share of 0.02, so its bar keeps a sliver of
                // width. Any other option gets its votes divided by the poll total.
                DisplayMetrics d = pollViewHolder.itemView.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = pollViewHolder.relItemPhotoPollBottom.getLayoutParams();
                // The bottom area is stretched to the full screen width in pixels, whatever width
                // its parent gives it.
                layoutParams.width = d.widthPixels;// 宽度为屏幕宽度
                pollViewHolder.relItemPhotoPollBottom.setLayoutParams(layoutParams);
                // The bar spans the screen width less 200 px, scaled by the share. For example, at
                // 1080 px with 3 of 12 votes, (1080 − 200) × 0.25 = 220 px. A zero-vote option
                // gets 880 × 0.02 = 17.6, which is truncated to 17.
                int pollOptionColorWidth = (int) ((d.widthPixels - 200) * percent);
                ViewGroup.LayoutParams pollOptionColorLayout = pollViewHolder.viewBgPercent.getLayoutParams();
                pollOptionColorLayout.width = pollOptionColorWidth;
                pollViewHolder.viewBgPercent.setLayoutParams(pollOptionColorLayout);

                // The transparent view gets the same width as the coloured bar, so the two stay
                // the same length.
                ViewGroup.LayoutParams pollOptionColorLayoutTransparent = pollViewHolder.viewBgPercentTransparent.getLayoutParams();
                pollOptionColorLayoutTransparent.width = pollOptionColorWidth;
                pollViewHolder.viewBgPercentTransparent.setLayoutParams(pollOptionColorLayoutTransparent);

                // Bars narrower than 50 px hide the label flag. This covers every zero-vote bar,
                // such as the 17 px one in the example above.
                if (pollOptionColorWidth < 50) {
                    pollViewHolder.ivBgPercentFlag.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Failures are logged and leave the row partly drawn; the same tag is used as for
                // the pre-vote photo rows.
                Log.e("gquan_photo_poll_detail", e.toString(), e);
            }
        }

        @Override
        public int getItemCount() {
            // Gives the number of sorted options, or 0 before setData has run.
            return data == null ? 0 : data.getOptions().size();
        }

        /**
         * Stores the sorted poll and redraws all rows.
         */
        public void setData(Poll data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        /**
         * Views of one post-vote image row, looked up by name when the holder is created.
         */
        class PollViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPollMultiImageIv;
            ImageView ivItemPhotoPollSelect;
            RelativeLayout relItemPhotoPollSelect;
            RelativeLayout relItemPhotoPollAll;
            TextView tvItemPollOptionTitle;
            TextView tvItemPollVoteNum;
            TextView tvItemPollVotePercent;
            View viewBgPercent;
            ImageView ivBgPercentFlag;
            View viewBgPercentTransparent;
            ImageView ivItemPhotoPollAddDetailFlag;
            TextView tvItemPhotoPollAddDetailFlag;
            RelativeLayout relItemPhotoPollBottom;

            public PollViewHolder(View itemView) {
                super(itemView);
                ivPollMultiImageIv = (ImageView) itemView.findViewById(ResUtil.getId("iv_poll_multiImageIv"));
                ivItemPhotoPollSelect = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_photo_poll_select"));
                relItemPhotoPollSelect = (RelativeLayout) itemView.findViewById(ResUtil.getId("rel_item_photo_poll_select"));
                relItemPhotoPollAll = (RelativeLayout) itemView.findViewById(ResUtil.getId("rel_item_photo_poll_all"));
                tvItemPollOptionTitle = (TextView) itemView.findViewById(ResUtil.getId("tv_item_poll_option_title"));
                tvItemPollVoteNum = (TextView) itemView.findViewById(ResUtil.getId("tv_item_poll_vote_num"));
                tvItemPollVotePercent = (TextView) itemView.findViewById(ResUtil.getId("tv_item_poll_vote_percent"));
                viewBgPercent = itemView.findViewById(ResUtil.getId("view_bg_percent"));
                ivBgPercentFlag = (ImageView) itemView.findViewById(ResUtil.getId("iv_bg_percent_flag"));
                viewBgPercentTransparent = itemView.findViewById(ResUtil.getId("view_bg_percent_transparent"));
                ivItemPhotoPollAddDetailFlag = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_photo_poll_add_detail_flag"));
                tvItemPhotoPollAddDetailFlag = (TextView) itemView.findViewById(ResUtil.getId("tv_item_photo_poll_add_detail_flag"));
                relItemPhotoPollBottom = (RelativeLayout) itemView.findViewById(ResUtil.getId("rel_item_photo_poll_bottom"));
            }
        }
    }

    /**
     * 文字投票已经投过票的
     */
    class TextAddPollAdapter extends RecyclerView.Adapter {
        /**
         * Post-vote list for text polls. It has the same ranking and bars as PhotoAddPollAdapter,
         * but no image and no highlight for the user's own pick.
         */
        Poll data;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the post-vote text row against the parent without attaching it.
            View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayout("widget_item_text_poll_add_detail"), parent, false);
            return new PollViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                final PollViewHolder pollViewHolder = (PollViewHolder) holder;
                PollOption pollOption = data.getOptions().get(position);

                // Only the tally text reflects the user's own votes; the row has no frame or tick
                // to change.
                if (pollOption.getVoted() > 0) {
                    pollViewHolder.tvItemPollVoteNum.setText(pollOption.getVotes() + holder.itemView.getResources().getString(ResUtil.getString("text_poll"))
                            + "(" + holder.itemView.getResources().getString(ResUtil.getString("already_vote_num")) + pollOption.getVoted()
                            + holder.itemView.getResources().getString(ResUtil.getString("text_poll")) + ")");
                } else {
                    pollViewHolder.tvItemPollVoteNum.setText(pollOption.getVotes() + holder.itemView.getResources().getString(ResUtil.getString("text_poll")));
                }

                // Shows the floor of the option's share as a percentage, computed by
                // getOptionPecent.
                pollViewHolder.tvItemPollVotePercent.setText(getOptionPecent(pollOption.getVotes(), data.getVotes()));
                pollViewHolder.tvItemPollOptionTitle.setText(position + 1 + "、" + pollOption.getText());
                Resources res = holder.itemView.getContext().getResources();
                // As in the photo variant, a reused row first gets the top three's icons back.
                pollViewHolder.ivItemPhotoPollAddDetailFlag.setVisibility(View.VISIBLE);
                pollViewHolder.tvItemPhotoPollAddDetailFlag.setVisibility(View.GONE);
                pollViewHolder.ivBgPercentFlag.setVisibility(View.VISIBLE);
                // The rank colours and icons depend only on the sorted position, as in the photo
                // variant.
                switch (position) {
                    case 0:
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_yellow3")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setImageResource(ResUtil.getDrawable("icon6_box1"));
                        pollViewHolder.ivBgPercentFlag.setImageResource(ResUtil.getDrawable("icon6_label1"));
                        break;
                    case 1:
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_pick")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setImageResource(ResUtil.getDrawable("icon6_box2"));
                        pollViewHolder.ivBgPercentFlag.setImageResource(ResUtil.getDrawable("icon6_label2"));
                        break;
                    case 2:
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_bule2")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setImageResource(ResUtil.getDrawable("icon6_box3"));
                        pollViewHolder.ivBgPercentFlag.setImageResource(ResUtil.getDrawable("icon6_label3"));
                        break;
                    default:
                        pollViewHolder.viewBgPercent.setBackgroundColor(res.getColor(ResUtil.getColor("gulu_green")));
                        pollViewHolder.ivItemPhotoPollAddDetailFlag.setVisibility(View.GONE);
                        pollViewHolder.tvItemPhotoPollAddDetailFlag.setVisibility(View.VISIBLE);
                        pollViewHolder.tvItemPhotoPollAddDetailFlag.setText((position + 1) + "");
                        pollViewHolder.ivBgPercentFlag.setVisibility(View.GONE);
                        break;
                }

                //设置百分比
                double percent = pollOption.getVotes() == 0 ? 0.02 : pollOption.getVotes() / (double) data.getVotes();

                DisplayMetrics d = pollViewHolder.itemView.getResources().getDisplayMetrics();
                ViewGroup.LayoutParams layoutParams = pollViewHolder.relItemPhotoPollBottom.getLayoutParams();
                layoutParams.width = d.widthPixels;// 宽度为屏幕宽度
                pollViewHolder.relItemPhotoPollBottom.setLayoutParams(layoutParams);
                // Unlike the photo rows, the full screen width is scaled with no 200 px taken off.
                // At 1080 px with a share of 0.25 the bar is 270 px, and a zero-vote option gets
                // 21 px.
                int pollOptionColorWidth = (int) (d.widthPixels* percent);
                ViewGroup.LayoutParams pollOptionColorLayout = pollViewHolder.viewBgPercent.getLayoutParams();
                pollOptionColorLayout.width = pollOptionColorWidth;
                pollViewHolder.viewBgPercent.setLayoutParams(pollOptionColorLayout);

                ViewGroup.LayoutParams pollOptionColorLayoutTransparent = pollViewHolder.viewBgPercentTransparent.getLayoutParams();
                pollOptionColorLayoutTransparent.width = pollOptionColorWidth;
                pollViewHolder.viewBgPercentTransparent.setLayoutParams(pollOptionColorLayoutTransparent);

                // Bars under 50 px hide the label flag, so zero-vote options never show one.
                if (pollOptionColorWidth < 50) {
                    pollViewHolder.ivBgPercentFlag.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // The error is logged with the photo poll tag even though this is the text
                // adapter.
                Log.e("gquan_photo_poll_detail", e.toString(), e);
            }
        }

        @Override
        public int getItemCount() {
            // Gives 0 until a poll is set, then the number of its options.
            return data == null ? 0 : data.getOptions().size();
        }

        /**
         * Stores the sorted poll and redraws every row.
         */
        public void setData(Poll data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        /**
         * Views of one post-vote text row, resolved by name.
         */
        class PollViewHolder extends RecyclerView.ViewHolder {
            TextView tvItemPollOptionTitle;
            TextView tvItemPollVoteNum;
            TextView tvItemPollVotePercent;
            View viewBgPercent;
            ImageView ivBgPercentFlag;
            View viewBgPercentTransparent;
            ImageView ivItemPhotoPollAddDetailFlag;
            TextView tvItemPhotoPollAddDetailFlag;
            RelativeLayout relItemPhotoPollBottom;

            public PollViewHolder(View itemView) {
                super(itemView);
                tvItemPollOptionTitle = (TextView) itemView.findViewById(ResUtil.getId("tv_item_poll_option_title"));
                tvItemPollVoteNum = (TextView) itemView.findViewById(ResUtil.getId("tv_item_poll_vote_num"));
                tvItemPollVotePercent = (TextView) itemView.findViewById(ResUtil.getId("tv_item_poll_vote_percent"));
                viewBgPercent = itemView.findViewById(ResUtil.getId("view_bg_percent"));
                viewBgPercentTransparent = itemView.findViewById(ResUtil.getId("view_bg_percent_transparent"));
                ivBgPercentFlag = (ImageView) itemView.findViewById(ResUtil.getId("iv_bg_percent_flag"));
                ivItemPhotoPollAddDetailFlag = (ImageView) itemView.findViewById(ResUtil.getId("iv_item_photo_poll_add_detail_flag"));
                tvItemPhotoPollAddDetailFlag = (TextView) itemView.findViewById(ResUtil.getId("tv_item_photo_poll_add_detail_flag"));
                relItemPhotoPollBottom= (RelativeLayout) itemView.findViewById(ResUtil.getId("rel_item_photo_poll_bottom"));
            }
        }
    }

    /**
     * Fills the three-part expiry line: prefix, number, unit. All three are visible unless the
     * poll has ended, when only tvWidgetPollBottom1 remains.
     */
    public void setDateLimitInfo(Date lDate, TextView tvWidgetPollBottom1, TextView tvWidgetPollBottomLimit, TextView tvWidgetPollBottom2) {
        // The three values are read by index: 0 is shown with the day unit, 1 with the hour unit
        // and 2 with the minute unit. A negative first value marks a finished poll.
        long[] lTime = TimeUtil.getDateLimitInfo(lDate);
        // A negative day value shows only the vote_finish text and hides the number and the unit.
        if (lTime[0] < 0) {
            tvWidgetPollBottom1.setVisibility(View.VISIBLE);
            tvWidgetPollBottomLimit.setVisibility(View.GONE);
            tvWidgetPollBottom2.setVisibility(View.GONE);
            // ResUtil.getString gives an int id here, as its use with Resources.getString in bind
            // shows, so setText(int) loads the string from resources.
            tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish"));
        } else {
            // With zero whole days left, hours are shown if any remain, and minutes otherwise.
            if (lTime[0] == 0) {

                // For example, {0, 5, 30} shows 5 with the hour unit; {0, 0, 30} shows 30 with the
                // minute unit.
                if (lTime[1] > 0) {
                    //剩余小时
                    tvWidgetPollBottom1.setVisibility(View.VISIBLE);
                    tvWidgetPollBottomLimit.setVisibility(View.VISIBLE);
                    tvWidgetPollBottom2.setVisibility(View.VISIBLE);
                    tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish_limit"));
                    tvWidgetPollBottomLimit.setText(lTime[1] + "");
                    tvWidgetPollBottom2.setText(ResUtil.getString("vote_hour"));
                } else {
                    //剩余分钟
                    tvWidgetPollBottom1.setVisibility(View.VISIBLE);
                    tvWidgetPollBottomLimit.setVisibility(View.VISIBLE);
                    tvWidgetPollBottom2.setVisibility(View.VISIBLE);
                    tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish_limit"));
                    tvWidgetPollBottomLimit.setText(lTime[2] + "");
                    tvWidgetPollBottom2.setText(ResUtil.getString("vote_minute"));
                }
            } else {
                //剩余天数
                tvWidgetPollBottom1.setVisibility(View.VISIBLE);
                tvWidgetPollBottomLimit.setVisibility(View.VISIBLE);
                tvWidgetPollBottom2.setVisibility(View.VISIBLE);
                tvWidgetPollBottom1.setText(ResUtil.getString("vote_finish_limit"));
                // One day or more is shown in days only; for example, {2, 3, 10} shows 2 with the
                // day unit.
                tvWidgetPollBottomLimit.setText(lTime[0] + "");
                tvWidgetPollBottom2.setText(ResUtil.getString("vote_day"));
            }
        }
    }

    /**
     * Returns the option's share of all votes as text. 0 votes gives "0%" and a full share gives
     * "100%". Anything else is floored after multiplying by 100 and keeps the double's ".0"; for
     * example, 1 of 3 gives 33.33…, then 33.0, then "33.0%".
     */
    private String getOptionPecent(long optionVote, long totalVote) {
        String optionPecent = "";
        // This check comes first, so an option with no votes shows "0%" even when the total is
        // also 0.
        if (optionVote == 0) {
            optionPecent = "0%";
        } else if (optionVote == totalVote) {
            optionPecent = "100%";
        } else {
            // The cast to double gives a fractional share; integer division of 1 by 3 would give
            // 0.
            double pecent = optionVote / (double) totalVote;
            double pecentDouble = pecent * 100;
            try {
                // Floor rounds down, so 2 of 3 votes (66.66…) shows as "66.0%" and not 67.
                double optionPecentDouble = Math.floor(pecentDouble);
                optionPecent = optionPecentDouble + "%";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return optionPecent;
    }

}
