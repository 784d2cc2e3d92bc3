package cn.peltevan.gulu.gquan.module.publish;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.peltevan.gulu.gquan.util.ResUtil;

/**
 * Full-screen host of PublishASelectFragment, where the user picks followed users to mention. The
 * fragment itself returns RESULT_OK with the chosen users under "user" and finishes.
 */
public class PublishASelectActiviy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The fragment sizes its own view, so it needs a container to inflate into.
        setContentView(ResUtil.getLayout("fragment_publish_test"));
        getSupportFragmentManager().beginTransaction().add(ResUtil.getId("contentPublish"), PublishASelectFragment.newInstance()).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(ResUtil.getLayout("activity_empty_view"));
    }
}
