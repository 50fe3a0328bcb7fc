/*
 * Reads device and app details as static lookups: the app's version name, a user-agent string that
 * contains only ASCII, and the currency and country codes of the default locale.
 */
package com.vellalia.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import java.util.Currency;
import java.util.Locale;

public class BasicInfoUtil {
    public static String getVersion(Activity activity) {
        // This value is returned when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getUserAgent(Context context) {
        String defaultUserAgent;
        try {
            // Loading WebView can fail, so any Throwable falls back to the http.agent system
            // property, which may be null.
            defaultUserAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable throwable) {
            defaultUserAgent = System
                .getProperty("http.agent");
        }
        StringBuilder userAgentBuilder = new StringBuilder();
        if (defaultUserAgent != null) {
            int agentLength = defaultUserAgent.length();
            for (int i = 0; i < agentLength; i++) {
                char c = defaultUserAgent.charAt(i);
                if (c > 31 && c < 127) {
                    userAgentBuilder.append(c);
                } else {
                    userAgentBuilder.append(String.format("\\u%04x", (int) c));
                }
            }
        }
        // A null agent gives an empty string.
        return userAgentBuilder.toString();
    }

    public static String getCurrencyCode() {
        // Currency.getInstance throws IllegalArgumentException when the default locale's country
        // is not a supported ISO 3166 code, for example in a locale that gives only a language.
        Currency currency = Currency.getInstance(Locale.getDefault());
        return currency.getCurrencyCode();
    }

    /**
     * 返回ISO 3166国家代码
     */
    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        // Returns an empty string when the default locale has no country.
        return locale.getCountry();
    }
}
