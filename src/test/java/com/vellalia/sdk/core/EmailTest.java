/*
 * Checks that LeyoEmail's mail list, fetched by getEmailInfo as a JSON array string, changes once
 * readEmail, receiveEmail and deleteEmail have each answered "ok". One Answer instance serves both
 * callback interfaces and puts every result into the shared got reference. await waits for that
 * reference to fill and then empties it, so each call is awaited before the next one is made.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.email.LeyoEmail;
import com.vellalia.sdk.core.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.core.email.callback.LeyoEmailManageCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** LeyoEmail: the list, and read, receive and delete as the next list shows them. */
public class EmailTest extends SdkTestBase {

    private final LeyoEmail email = LeyoEmail.getInstance();
    private final AtomicReference<String> got = new AtomicReference<>();
    private final Answer manage = new Answer();

    /**
     * The list callback stores the raw JSON and the manage callback stores "ok". Failures get a
     * "failed: " prefix, so every outcome can be asserted as one string.
     */
    private class Answer implements LeyoEmailInfoCallback, LeyoEmailManageCallback {
        public void onSuccess(String mails) { got.set(mails); }
        public void onSuccess() { got.set("ok"); }
        public void onFailed(String msg) { got.set("failed: " + msg); }
    }

    private String await() {
        waitFor("an answer", () -> got.get() != null);
        // Resetting to null keeps the next await from picking up this answer again.
        return got.getAndSet(null);
    }

    private JSONArray mails() throws Exception {
        email.getEmailInfo(activity, manage);
        return new JSONArray(await());
    }

    @Test
    public void readReceiveAndDeleteChangeTheNextList() throws Exception {
        initAndGuestLogin();
        JSONArray mails = mails();
        assertEquals(2, mails.length());
        JSONObject welcome = mails.getJSONObject(0);
        assertEquals("欢迎", welcome.getString("title"));
        assertEquals("gold", welcome.getJSONArray("award_prop").getJSONObject(0).getString("productId"));
        assertEquals(0, welcome.getInt("is_read"));
        int first = welcome.getInt("id");
        int second = mails.getJSONObject(1).getInt("id");

        email.readEmail(activity, first, manage);
        assertEquals("ok", await());
        email.receiveEmail(activity, first, manage);
        assertEquals("ok", await());
        email.deleteEmail(activity, second, manage);
        assertEquals("ok", await());
        mails = mails();
        // Deleting the second mail leaves one entry. Reading and then receiving the first turned
        // its is_read and is_receive from 0 to 1.
        assertEquals(1, mails.length());
        assertEquals(first, mails.getJSONObject(0).getInt("id"));
        assertEquals(1, mails.getJSONObject(0).getInt("is_read"));
        assertEquals(1, mails.getJSONObject(0).getInt("is_receive"));

        email.readEmail(activity, second, manage);
        // Once deleted, the id is unknown, so reading it fails.
        assertEquals("failed: no such mail", await());
    }
}
