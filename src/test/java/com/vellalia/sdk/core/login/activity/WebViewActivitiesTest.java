/*
 * Opens both web-view pages with the URL that LeyoLoginView passes, and uses SdkTestBase's
 * assertWebViewOpens to check that each web view loads it and its back button finishes the page.
 */
package com.vellalia.sdk.core.login.activity;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.R;
import com.vellalia.sdk.core.login.LeyoLoginView;

import org.junit.Test;

public class WebViewActivitiesTest extends SdkTestBase {

    @Test
    public void pagesLoadTheUrlTheLoginViewSendsAndBackFinishes() {
        assertWebViewOpens(PrivacyWebViewActivity.class, LeyoLoginView.PRIVACY_URL, R.id.webview_privacy_content, R.id.iv_privacy_back);
        assertWebViewOpens(UserWebViewActivity.class, LeyoLoginView.USER_URL, R.id.webview_user_content, R.id.iv_user_back);
    }
}
