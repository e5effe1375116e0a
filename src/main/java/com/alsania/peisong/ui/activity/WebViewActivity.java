/*
 * Shows a web page whose URL and title arrive as intent extras, under either a title bar or a
 * spacer view. The two static start methods build that intent with the same extra keys. onCreate
 * reads the extras before initView and initWebView because both use them. onDestroy clears,
 * detaches and destroys the WebView.
 */
package com.alsania.peisong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsania.peisong.R;
import com.alsania.peisong.utils.TextViewUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {
    /**
     * Filled by getIntentData from the "mTitle" and "mUrl" extras; these keys must match the ones
     * the start methods write.
     */
    private String mTitle;
    private String mUrl;

    private View include;
    private TextView tv_title;
    private View fake_view;
    private WebView webview;
    /**
     * Defaults to false when the extra is absent, so pages opened with the title-string start show
     * the title bar.
     */
    private boolean isNotitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);

        getIntentData();
        initView();
        initWebView();
    }


    private void getIntentData() {
        if (getIntent() != null) {
            mTitle = getIntent().getStringExtra("mTitle");
            mUrl = getIntent().getStringExtra("mUrl");
            isNotitle = getIntent().getBooleanExtra("isNotitle", false);
        }
    }

    private void initView() {
        include = findViewById(R.id.include);
        tv_title = findViewById(R.id.tv_title);
        fake_view = findViewById(R.id.fake_view);

        webview = findViewById(R.id.webview);

        // Without a title, the title bar (include) is hidden and fake_view takes its place;
        // otherwise the title text is passed through TextViewUtils.noEmpty before being shown.
        if (isNotitle) {
            include.setVisibility(View.GONE);
            fake_view.setVisibility(View.VISIBLE);
        } else {
            include.setVisibility(View.VISIBLE);
            tv_title.setText(TextViewUtils.noEmpty(mTitle));
            fake_view.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        // Every setting is applied before loadUrl below, so it takes effect for the first page.
        WebSettings websetting = webview.getSettings();
        websetting.setLoadWithOverviewMode(false);
        websetting.setSaveFormData(true);
        websetting.setSupportZoom(true);
        websetting.setBuiltInZoomControls(true);
        websetting.setDisplayZoomControls(false);  //不显示缩放按钮
        websetting.setAppCacheEnabled(true);
        websetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        websetting.setUseWideViewPort(true);          //适应屏幕
        // The fixed 100 initial scale and the 100 text zoom below keep the page at its normal
        // size, while the wide viewport lets it use its own width.
        webview.setInitialScale(100);

        websetting.setJavaScriptEnabled(true);// 支持js
        websetting.setBlockNetworkImage(false);
        websetting.setDomStorageEnabled(true);
        websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the version guard.
            websetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        websetting.setTextZoom(100);

        Map<String, String> header = new HashMap<>();
        // The Referer header goes only with this initial request, through loadUrl's extra-headers
        // form.
        header.put("Referer", "http://wechat.courier-app.example");

        webview.loadUrl(mUrl, header);
    }

    /**
     * A null title becomes an empty string, and isNotitle is not put, so the title bar is shown.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("mUrl", url);
        intent.putExtra("mTitle", (title == null) ? "" : title);
        context.startActivity(intent);
    }

    /**
     * No title extra is put here, so mTitle stays null when this form is used.
     */
    public static void start(Context context, String url, boolean isNoTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("mUrl", url);
        intent.putExtra("isNotitle", isNoTitle);
        context.startActivity(intent);
    }

    public void clickBack(View view) {
        finish();
    }

    @Override
    public void onDestroy() {

        // The page is emptied and its history cleared, then the WebView is removed from its parent
        // before destroy(), which must only run on a detached WebView. super.onDestroy comes last.
        if (webview != null) {           //加载null内容
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webview.clearHistory(); // clear webview history

            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.removeAllViews();
            webview.stopLoading();
            webview.setWebChromeClient(null);
            webview.setWebViewClient(null);

            webview.destroy();
        }

        super.onDestroy();
    }

}
