/*
 * Checks the privacy and user web-view activities through the base class's assertWebViewOpens,
 * once per activity. Each call passes that activity's URL constant from ProtocolViewSDK, its web
 * view id and its back button id.
 */
package com.vellalia.sdk.protocol.activity;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.authentication.R;
import com.vellalia.sdk.protocol.ProtocolViewSDK;

import org.junit.Test;

public class WebViewActivitiesTest extends SdkTestBase {

    @Test
    public void pagesLoadTheUrlTheDialogsSendAndBackFinishes() {
        assertWebViewOpens(PrivacyWebViewActivity.class, ProtocolViewSDK.PRIVACY_URL, R.id.webview_privacy_content, R.id.iv_privacy_back);
        assertWebViewOpens(UserWebViewActivity.class, ProtocolViewSDK.USER_URL, R.id.webview_user_content, R.id.iv_user_back);
    }
}
