/*
 * Shows one URL in a WebView beneath a header. newInstance packs the title and URL into the
 * arguments. onCreate reads them back, and onCreateView uses them to build the header and load the
 * page. The header's back action finishes the whole host activity instead of just leaving this
 * fragment.
 */
package cn.peltevan.gulu.gquan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.peltevan.gulu.gquan.module.widget.CHeaderWidget;
import cn.peltevan.gulu.gquan.util.ResUtil;

import rx.functions.Func0;

public class WebViewFragment extends BaseFragment {

    private static final String TITLE = "title";
    private static final String STRING_URL = "stringUrl";

    ImageButton btnBack;
    TextView textMore;
    TextView textTopTitle;
    WebView fragmentWebView;
    private String title;
    private String stringUrl;

    /**
     * Passing values through arguments lets them survive fragment recreation, where fields set
     * directly would be lost.
     */
    public static WebViewFragment newInstance(String title, String stringUrl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(STRING_URL, stringUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both title and URL stay null, and loadUrl is then given null.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE);
            stringUrl = getArguments().getString(STRING_URL);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtil.getLayout("fragment_web_view"), container, false);
        CHeaderWidget cHeaderWidget = new CHeaderWidget(view, getFragmentManager(), title, null);
        // Finishes the host activity rather than popping a back stack entry, because this fragment
        // is the activity's only content.
        cHeaderWidget.setBackCallback(new Func0() {
            @Override
            public Object call() {
                getActivity().finish();
                return null;
            }
        });

        btnBack = (ImageButton) view.findViewById(ResUtil.getId("btnBack"));
        textMore = (TextView) view.findViewById(ResUtil.getId("textMore"));
        textTopTitle = (TextView) view.findViewById(ResUtil.getId("textTopTitle"));
        fragmentWebView = (WebView) view.findViewById(ResUtil.getId("fragment_webView"));

        // A default WebChromeClient lets JavaScript dialogs such as alert appear. The
        // WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        fragmentWebView.setWebChromeClient(new WebChromeClient());
        fragmentWebView.setWebViewClient(new WebViewClient());
        fragmentWebView.getSettings().setJavaScriptEnabled(true);//支持js
        fragmentWebView.loadUrl(stringUrl);
        return view;
    }
}
