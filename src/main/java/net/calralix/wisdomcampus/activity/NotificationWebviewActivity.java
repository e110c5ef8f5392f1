/*
 * In-app browser. It loads the intent's "url" into a WebView with JavaScript and DOM storage on,
 * and puts the "title" extra in the title bar. A progress bar is shown while a page loads, and
 * Back steps through the page history before leaving the screen.
 */
package net.calralix.wisdomcampus.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.utils.WebViewSoftKeyboardUtil;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 网页：打开 "url" 指向的页面，标题栏显示 "title"
 */
public class NotificationWebviewActivity extends BaseActivity {

    private CustomTitlebar customTitleBar;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_webview);
        WebViewSoftKeyboardUtil.assistActivity(this);

        customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView = (WebView) findViewById(R.id.web_view);

        customTitleBar.setTilte(getIntent().getStringExtra("title"));
        customTitleBar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage is needed by pages that use localStorage or sessionStorage.
        settings.setDomStorageEnabled(true);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Progress 100 hides the bar; later navigations show it again as progress restarts
                // below 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });

        String url = getIntent().getStringExtra("url");
        // Without a "url" extra nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves one page back while the WebView has history; only on the first page does it
        // close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super.onDestroy releases its resources while the activity
        // is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
