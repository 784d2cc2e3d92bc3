/*
 * Shows one topic in a full-screen, untitled window by placing a TopicDetailFragment, built from
 * the intent's "topic" extra, into the layout's "content_detail" container. A callback can be set
 * with setCallActivityResult; any activity result this screen receives is handed to it as request
 * code and data. A first press of the back key finishes the screen with result code 2, and
 * onDestroy drops the callback.
 */
package cn.peltevan.gulu.gquan.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.peltevan.gulu.gquan.model.Topic;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.functions.Func2;

public class TopicDetailActivity extends AppCompatActivity {
    private Topic topic;
    private Func2<Integer, Intent, Void> callActivityResult;

    public void setCallActivityResult(Func2<Integer, Intent, Void> callActivityResult) {
        this.callActivityResult = callActivityResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView runs, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(ResUtil.getLayout("activity_topic_detail"));
        // The launching intent must carry extras, or this throws; without a "topic" extra the
        // container stays empty. A recreated activity gets its fragment back from the saved state.
        topic = (Topic) getIntent().getExtras().getSerializable("topic");
        // Adding again after recreation would place a second fragment in the same container.
        if(topic != null && savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(ResUtil.getId("content_detail"),TopicDetailFragment.newInstance(topic)).commit();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first event of a held back key counts; auto-repeat events, like every other
        // key, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("topic_back", 2);
            // The caller's onActivityResult sees result code 2 and a "topic_back" extra, both set
            // to 2. Returning true below stops the default back handling from also running.
            setResult(2, intent);
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("main", "onActivityResult: success!");
        // The result code is not passed on; the callback gets only the request code and data. It
        // may be unset, or already cleared by onDestroy.
        if (callActivityResult != null) {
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
