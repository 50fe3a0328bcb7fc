/*
 * Full-screen page that shows one web document whose URL arrives as an intent extra read under
 * LeyoPrivacyView.USER_URL; ProtocolViewSDK starts it when the user agreement link is tapped.
 * Links tapped inside the page load in the same WebView, and the back image or back key closes the
 * activity.
 */
package com.vellalia.sdk.protocol.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.vellalia.sdk.core.utils.ResourceUtil;
import com.vellalia.sdk.protocol.LeyoPrivacyView;

public class UserWebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(this, "leyo_activity_user_web_view"));
        initView();
        Intent intent = getIntent();
        String user_url = intent.getStringExtra(LeyoPrivacyView.USER_URL);
        Log.v("system.out", "------->>>>>>> user_url........... " + user_url);

        WebView webView = findViewById(ResourceUtil.getId(UserWebViewActivity.this, "webview_user_content"));
        webView.getSettings();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(user_url);
    }

    private void initView() {

        ImageView imageView = findViewById(ResourceUtil.getId(this, "iv_user_back"));

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the page and returns to the dialog underneath.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
