/*
 * Fills a topic's media RecyclerView with one kind of content, chosen in a fixed priority: audio,
 * then video, then a poll, then images. When none of these applies, the view is hidden. Each
 * branch creates the matching adapter, gives the RecyclerView a suitable layout manager, attaches
 * the adapter and then hands it the data, so the adapter is in place before the first layout pass.
 * Clicks on video and poll items open the topic detail screen through toTopicDetail, and image
 * taps are passed to ImageShowUtil.showImages.
 */
package cn.peltevan.gulu.gquan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import cn.peltevan.gulu.gquan.model.Media;
import cn.peltevan.gulu.gquan.model.Poll;
import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.module.detail.TopicDetailActivity;
import cn.peltevan.gulu.gquan.util.ImageShowUtil;
import cn.peltevan.gulu.gquan.util.ResUtil;

import java.util.List;

import rx.functions.Func2;

public class TopicFeedMultimedia {

    private static final int IMAGE = 10;
    private static final int POLL = 11;
    private static final int AUDIO = 12;
    private static final int VIDEO = 13;
    /**
     * Only the adapter for the branch taken in create is set; the others stay null.
     */
    private TopicFeedTextPollAdapter topicFeedTextPollAdapter;
    private TopicFeedPhotoPollAdapter topicFeedPhotoPollAdapter;
    private TopicFeedImagesAdapter topicFeedImagesAdapter;
    private TopicFeedAudioAdapter topicFeedAudioAdapter;
    private TopicFeedVideoAdapter topicFeedVideoAdapter;

    /**
     * Looked up by create from the root view, so the layout passed in must contain this id.
     */
    RecyclerView feedMultimedia;

    /**
     * Shortcut for the feed case: isContent is false, so video row taps open the detail screen.
     */
    public static TopicFeedMultimedia create(View rootView, final Topic topic, final Activity activity) {
        return create(rootView, topic, false, activity);
    }

    public static TopicFeedMultimedia create(View rootView, final Topic topic, final boolean isContent, final Activity activity) {
        final TopicFeedMultimedia tm = new TopicFeedMultimedia();
        tm.feedMultimedia = (RecyclerView) rootView.findViewById(ResUtil.getId("feed_multimedia"));

        // The order of these checks decides what a topic with several media kinds shows: audio
        // wins over video, video over a poll, and a poll over images.
        if (topic.getAudio() != null) {
            tm.feedMultimedia.setVisibility(View.VISIBLE);
            tm.topicFeedAudioAdapter = new TopicFeedAudioAdapter();
            tm.feedMultimedia.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            tm.feedMultimedia.setAdapter(tm.topicFeedAudioAdapter);
            tm.topicFeedAudioAdapter.setData(topic.getAudio());
            tm.topicFeedAudioAdapter.setActivity(activity);
        } else if (topic.getVideo() != null) {
            tm.feedMultimedia.setVisibility(View.VISIBLE);
            tm.topicFeedVideoAdapter = new TopicFeedVideoAdapter();
            tm.feedMultimedia.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            tm.feedMultimedia.setAdapter(tm.topicFeedVideoAdapter);
            tm.topicFeedVideoAdapter.setData(topic.getVideo());
            tm.topicFeedVideoAdapter.setActivity(activity);
            // The row click goes to the detail screen only when isContent is false. The play
            // button inside the row is wired separately by the adapter.
            tm.topicFeedVideoAdapter.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isContent) {
                        tm.toTopicDetail(activity, topic);
                    }
                }
            });
        } else if (topic.getPollId() != null && topic.getPollId() > 0) {
            tm.feedMultimedia.setVisibility(View.VISIBLE);
            if (topic.getPoll().getType() == Poll.TypeEnum.image) {
                tm.topicFeedPhotoPollAdapter = new TopicFeedPhotoPollAdapter();
                // Image polls use as many columns as options, capped at three, which matches the
                // adapter's limit of three items. Example: two options give two columns, five
                // options give three.
                tm.feedMultimedia.setLayoutManager(new StaggeredGridLayoutManager((topic.getPoll().getOptions().size() > 3) ? 3 : topic.getPoll().getOptions().size(), StaggeredGridLayoutManager.VERTICAL));
                tm.feedMultimedia.setAdapter(tm.topicFeedPhotoPollAdapter);
                tm.topicFeedPhotoPollAdapter.setData(topic.getPoll());
                tm.topicFeedPhotoPollAdapter.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tm.toTopicDetail(activity, topic);
                    }
                });
            } else {
                // Any poll type other than image uses a one-column linear list of text options.
                tm.topicFeedTextPollAdapter = new TopicFeedTextPollAdapter();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(tm.feedMultimedia.getContext());
                tm.feedMultimedia.setLayoutManager(linearLayoutManager);
                tm.feedMultimedia.setAdapter(tm.topicFeedTextPollAdapter);
                tm.topicFeedTextPollAdapter.setData(topic.getPoll());
                tm.topicFeedTextPollAdapter.setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tm.toTopicDetail(activity, topic);
                    }
                });
            }
        } else if (topic.getImages() != null && topic.getImages().size() > 0) {
            tm.feedMultimedia.setVisibility(View.VISIBLE);
            // The images adapter comes from getInstance rather than a constructor, and it uses the
            // same three-column cap as image polls.
            tm.topicFeedImagesAdapter = TopicFeedImagesAdapter.getInstance();
            tm.feedMultimedia.setLayoutManager(new StaggeredGridLayoutManager((topic.getImages().size() > 3) ? 3 : topic.getImages().size(), StaggeredGridLayoutManager.VERTICAL));
            tm.feedMultimedia.setAdapter(tm.topicFeedImagesAdapter);
            tm.topicFeedImagesAdapter.setData(topic.getImages());
            // Logs the tapped index, then passes the activity, the full image list and the index
            // string to ImageShowUtil.showImages.
            tm.topicFeedImagesAdapter.setOnCallback(new Func2<List<Media>, String, Void>() {
                @Override
                public Void call(List<Media> media, String index) {
                    Log.i("TopicFeedMultimedia", "image index: " + index);
                    ImageShowUtil.showImages(activity, media, index);
                    return null;
                }
            });
        } else {
            // GONE makes the view take no space for topics without media.
            tm.feedMultimedia.setVisibility(View.GONE);
        }
        return tm;
    }


    /**
     * Passes the topic as an extra under "topic" and starts the detail screen for a result with
     * request code 1, which is the code the activity's onActivityResult receives when the screen
     * returns.
     */
    private void toTopicDetail(Activity activity, Topic topic) {
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topic", topic);
        activity.startActivityForResult(intent, 1);
    }
}
