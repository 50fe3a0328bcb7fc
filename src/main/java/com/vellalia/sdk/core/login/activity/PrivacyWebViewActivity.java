/*
 * Shows the page named by the "privacy_url" intent extra in a WebView without a title bar, and the
 * back image closes the screen. Links tapped in the page open in the same WebView.
 */
package com.vellalia.sdk.core.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.vellalia.sdk.core.R;

public class PrivacyWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leyo_activity_login_privacy_web_view);

        initView();

        String privacyUrl = getIntent().getStringExtra("privacy_url");
        WebView webView = findViewById(R.id.webview_privacy_content);

        webView.getSettings();

        webView.setWebViewClient(new WebViewClient() {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);//使用当前WebView加载新页面
                return true;
            }
        });

        webView.loadUrl(privacyUrl);
    }

    private void initView() {
        ImageView ivBack = findViewById(R.id.iv_privacy_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
