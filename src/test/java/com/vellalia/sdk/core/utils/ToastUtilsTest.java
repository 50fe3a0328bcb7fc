/*
 * Shows an empty toast and a non-empty toast through the ToastUtils singleton and reads them back
 * with SdkTestBase's toastText. The empty text must show nothing and the other must appear exactly
 * as given.
 */
package com.vellalia.sdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vellalia.sdk.SdkTestBase;

import org.junit.Test;

public class ToastUtilsTest extends SdkTestBase {

    @Test
    public void toastShowsTheTextInItsViewAndEmptyTextNothing() {
        ToastUtils.getInstance().toast(activity, "");
        assertNull(toastText());
        ToastUtils.getInstance().toast(activity, "存档成功");
        assertEquals("存档成功", toastText());
    }
}
