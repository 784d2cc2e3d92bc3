/*
 * Shows a topic's read count and builds the tabbed area beneath it. resetTopic copies the ids, the
 * counts and a poll check from a Topic into fields. bind turns those fields into a tab list, feeds
 * it to a pager adapter and wires the sliding tab strip to that pager. The adapter is an inner
 * class, so it reads the widget's ids, counts and topic when a page or title is asked for, not
 * when it is built. resetTopic must run before bind, because getItem reads the author from the
 * stored topic.
 */
package cn.peltevan.gulu.gquan.module.widget;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.GquanLibrary;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.util.CacheData;
import cn.peltevan.gulu.gquan.util.ResUtil;
import cn.peltevan.gulu.gquan.util.Utils;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class CommentWidget {

    protected FragmentManager mFragmentManager;
    protected long mForumId;
    protected long mTopicId;
    /**
     * Nothing in this class clears the comment and praise flags. resetTopic sets the reward and
     * vote flags opposite to each other.
     */
    boolean isShowComment = true;
    boolean isShowReward = true;
    boolean isShowVote = true;
    boolean isShowPraise = true;
    private long commentCount;
    private long rewardCount;
    private long voteCount;
    private long praiseCount;
    private long readCount;
    private Topic mTopic = null;

    SlidingTabLayout commentTab;
    ViewPager commentContent;
    TextView textReadCount;

    public CommentWidget(View view, FragmentManager fragmentManager) {

        mFragmentManager = fragmentManager;

        commentTab = (SlidingTabLayout) view.findViewById(ResUtil.getId("commentTab"));

        commentContent = (ViewPager) view.findViewById(ResUtil.getId("commentContent"));

        textReadCount = (TextView) view.findViewById(ResUtil.getId("textReadCount"));

        CacheData.setAuthor(""); //重置量取缓存

    }

    public CommentWidget resetTopic(Topic topic) {
        mTopic = topic;

        // The counts copied here are what the tab titles show, and they stay as they are until
        // resetTopic runs again.
        mForumId = mTopic.getForumId();
        mTopicId = mTopic.getTopicId();

        commentCount = mTopic.getCommentCount();
        rewardCount = mTopic.getRewardCount();
        voteCount = mTopic.getVoteCount();
        praiseCount = mTopic.getThumbupCount();

        readCount = mTopic.getReadCount();

        //TODO 在这里确定是否允许评论 打赏 投票 的
        if (topic.getPoll() != null && topic.getPollId() > 0) {
            // A topic with a poll object and a positive poll id gets a vote tab and no reward tab;
            // any other topic gets the reverse, so exactly one of the two appears.
            isShowVote = true;
            isShowReward = false;
        } else {
            isShowVote = false;
            isShowReward = true;
        }

        return this;
    }

    public CommentWidget bind() {

        Log.d("test---", "bind: isShowReward=" + isShowReward + " isShowVote=" + isShowVote);

        textReadCount.setText(readCount + "");

        Resources res = GquanLibrary.getInstance().getResources();

        // Tabs are added in the enum's order, so after resetTopic the strip reads comment, then
        // reward or vote, then praise: three tabs in all.
        List<tabType> tabs = new ArrayList<>();

        if (isShowComment) {
            tabs.add(tabType.COMMENT);
        }
        if (isShowReward) {
            tabs.add(tabType.REWARD);
        }
        if (isShowVote) {
            tabs.add(tabType.VOTE);
        }
        if (isShowPraise) {
            tabs.add(tabType.PRAISE);
        }

        CommentPagerAdapter pagerAdapter = new CommentPagerAdapter(mFragmentManager, tabs, res);

        commentContent.setAdapter(pagerAdapter);

        // The adapter is set on the pager first, because the tab strip builds its tabs from the
        // pager's adapter count and page titles.
        commentTab.setViewPager(commentContent);

        return this;
    }

    public class CommentPagerAdapter extends FragmentPagerAdapter {

        private Resources res;
        private List<tabType> _tabs;

        public CommentPagerAdapter(FragmentManager fm, List<tabType> tabs, Resources res) {
            super(fm);
            this.res = res;
            _tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page is a new list fragment built from the forum id, the topic id, the tab type
            // and the topic's author. The fragment manager calls this only when it holds no page
            // under the id from getItemId.
            return CommentListFragment.newInstance(mForumId, mTopicId, _tabs.get(position), mTopic.getAuthorId());
        }

        /**
         * The fragment manager keeps each page under this id and hands it back on the next bind, so
         * the id names the topic and the tab: a page is reused only for the same topic and tab.
         */
        @Override
        public long getItemId(int position) {
            // For example, topic 10 gives its vote tab (ordinal 2) the id 42 and its comment tab
            // the id 40. The four tab types use ordinals 0 to 3, so they never reach into the next
            // topic's range.
            return mTopicId * 4 + _tabs.get(position).ordinal();
        }

        @Override
        public int getCount() {
            return _tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A title is the localized label, a space and the count shortened by
            // Utils.getShortNumber; a tab type without a case would get an empty title.
            String title = "";
            switch (_tabs.get(position)) {
                case COMMENT:
                    title = res.getString(ResUtil.getString("text_comment")) + " " + Utils.getShortNumber(commentCount);
                    break;
                case REWARD:
                    title = res.getString(ResUtil.getString("text_reward")) + " " + Utils.getShortNumber(rewardCount);
                    break;
                case VOTE:
                    title = res.getString(ResUtil.getString("text_vote")) + " " + Utils.getShortNumber(voteCount);
                    break;
                case PRAISE:
                    title = res.getString(ResUtil.getString("text_praise")) + " " + Utils.getShortNumber(praiseCount);
                    break;
            }
            return title;
        }
    }

    public enum tabType {
        COMMENT, REWARD, VOTE, PRAISE
    }
}
