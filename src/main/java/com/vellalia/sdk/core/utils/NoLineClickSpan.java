/*
 * Clickable text span that is drawn without an underline and only logs its text when clicked.
 */
package com.vellalia.sdk.core.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 去除下划线的ClickableSpan
 */
public class NoLineClickSpan extends ClickableSpan {
    String text;

    public NoLineClickSpan(String text) {
        super();
        this.text = text;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Because super.updateDrawState is not called, the link color is also not applied, so the
        // text keeps its normal paint.
        ds.setUnderlineText(false); // 去除超链接的下划线
    }

    @Override
    public void onClick(View v) {
        LeyoLogUtil.logI("NoLineClickSpan onClick: " + text);
    }
}
