/*
 * Checks the request-body round trip in LeyoHttpParams. getBody wraps a JSON string under a key
 * and IV, and decryptData reads the "data" field back only with that same pair.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.vellalia.sdk.core.config.LeyoHttpParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {

    @Test
    public void bodyDecryptsUnderItsOwnKeyAndIvOnly() throws Exception {
        String json = "{\"uid\":\"玩家1\",\"length\":30}";
        String aesKey = LeyoHttpParams.getAesKey();
        String iv = LeyoHttpParams.getIv();
        JSONObject body = new JSONObject(LeyoHttpParams.getBody(json, aesKey, iv));
        assertNotEquals(json, body.getString("data"));
        assertEquals(json, LeyoHttpParams.decryptData(body, aesKey, iv));
        try {
            // The test treats a second getAesKey call as a different key. Decrypting under it may
            // throw, which the catch accepts, or must give back other text.
            String other = LeyoHttpParams.getAesKey();
            assertNotEquals(json, LeyoHttpParams.decryptData(body, other, iv));
        } catch (Exception expected) {
            // a wrong key mostly fails the padding check
        }
        try {
            // An object with only a status field has no "data" to read, so decryptData must throw
            // before fail is reached.
            LeyoHttpParams.decryptData(new JSONObject("{\"status\":404}"), aesKey, iv);
            fail("a reply without data must not decrypt");
        } catch (Exception expected) {
        }
    }
}
