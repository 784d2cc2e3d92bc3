package cn.peltevan.gulu.gquan.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.peltevan.gulu.gquan.model.Comment;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.functions.Func2;

/**
 * Full-screen host that shows a TopicDetailReplayFragment: one comment and its replies, for the
 * Comment passed in the "comment" extra.
 */
public class TopicDetailReplayActivity extends AppCompatActivity {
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
        Comment comment = (Comment) getIntent().getSerializableExtra("comment");
        // A recreated activity gets its fragment back from the saved state.
        if (comment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(ResUtil.getId("content_detail"), TopicDetailReplayFragment.newInstance(comment)).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callActivityResult != null) {
            // The fragment tells the publish screen's result by its request code (1).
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
