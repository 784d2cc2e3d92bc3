package cn.peltevan.gulu.gquan.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.functions.Func2;

/**
 * Full-screen host that shows an AddVoteDetailFragment, where a user who has voted in a poll adds
 * votes, for the "forumId" and "topicId" extras.
 */
public class AddVoteDetailActivity extends AppCompatActivity {
    private Func2<Integer, Intent, Void> callActivityResult;

    public void setCallActivityResult(Func2<Integer, Intent, Void> callActivityResult) {
        this.callActivityResult = callActivityResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResUtil.getLayout("activity_topic_detail"));
        long forumId = getIntent().getLongExtra("forumId", 0);
        long topicId = getIntent().getLongExtra("topicId", 0);
        // newInstance takes the topic id first. A recreated activity gets its fragment back from
        // the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(ResUtil.getId("content_detail"), AddVoteDetailFragment.newInstance(topicId, forumId)).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callActivityResult != null) {
            // Only the request code and data are forwarded, as in TopicDetailActivity.
            callActivityResult.call(requestCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callActivityResult = null;
        setContentView(ResUtil.getLayout("activity_empty_view"));
    }
}
