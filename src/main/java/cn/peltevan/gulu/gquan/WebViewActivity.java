package cn.peltevan.gulu.gquan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.peltevan.gulu.gquan.util.ResUtil;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must precede setContentView, as window features cannot be requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResUtil.getLayout("fragment_publish_test"));
        String stringUrl = "file:///android_asset/poll_rule_produce.html";
        getSupportFragmentManager()
                .beginTransaction()
                .add(ResUtil.getId("contentPublish"),
                        WebViewFragment.newInstance(getString(ResUtil.getString("text_poll_rule")), stringUrl))
                .commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        setContentView(ResUtil.getLayout("activity_empty_view"));
    }


}
