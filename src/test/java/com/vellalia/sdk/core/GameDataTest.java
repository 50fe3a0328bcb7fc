/*
 * Drives every LeyoGameServerData call and checks each result. All callbacks land in the single
 * got reference: Answer flattens each bean into a comparable value, and await waits for a value
 * and then clears it. Some calls answer before any request: getParams right after init, every call
 * while logged out, and an empty word. Those tests read got directly instead of waiting.
 */
package com.vellalia.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.core.gameData.LeyoGameServerData;
import com.vellalia.sdk.core.gameData.bean.LeyoParams;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordBean;
import com.vellalia.sdk.core.gameData.bean.LeyoRecordParam;
import com.vellalia.sdk.core.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.core.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.core.gameData.callback.LeyoCheckWordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoRecordCallback;
import com.vellalia.sdk.core.gameData.callback.LeyoTimestampCallback;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** LeyoGameServerData: params, saves, word check, record and server time. */
public class GameDataTest extends SdkTestBase {

    private final LeyoGameServerData data = LeyoGameServerData.getInstance();
    /** What the last callback gave: a bean or value, "ok", "pass words", or "failed: message". */
    private final AtomicReference<Object> got = new AtomicReference<>();
    private final Answer answer = new Answer();
    /**
     * Joins pass and words with a space. A passing word therefore reads "true " with nothing after
     * the space.
     */
    private final LeyoCheckWordCallback word = (pass, words) -> got.set(pass + " " + words);

    /**
     * onSuccess is overloaded by parameter type, so one instance can serve six callback
     * interfaces. The request bean becomes "data vVersion" and the record bean "md5 isPay", so
     * each result compares as a single string.
     */
    private class Answer implements LeyoParamsCallback, LeyoGameServerDataUploadCallback, LeyoGameServerDataRequestCallback,
            LeyoGameServerDataDeleteCallback, LeyoRecordCallback, LeyoTimestampCallback {
        public void onSuccess(LeyoParams params) { got.set(params); }
        public void onSuccess(LeyoUploadDataBean bean) { got.set(bean); }
        public void onSuccess(LeyoRequestDataBean bean) { got.set(bean.getGameData() + " v" + bean.getVer()); }
        public void onSuccess() { got.set("ok"); }
        public void onSuccess(LeyoRecordBean bean) { got.set(bean.getLoginMd5() + " " + bean.isPay()); }
        public void onSuccess(long curTime) { got.set(curTime); }
        public void onFailed(String msg) { got.set("failed: " + msg); }
    }

    private Object await() {
        waitFor("an answer", () -> got.get() != null);
        return got.getAndSet(null);
    }

    @Test
    public void garbledRepliesFailSavingReadingAndDeleting() throws Exception {
        initAndGuestLogin();
        garbleReplies();
        data.uploadGameData(activity, "level=3", answer);
        assertTrue(String.valueOf(await()).startsWith("failed: "));
        data.requestGameData(activity, answer);
        assertTrue(String.valueOf(await()).startsWith("failed: "));
        data.deleteGameData(activity, answer);
        assertTrue(String.valueOf(await()).startsWith("failed: "));
    }

    @Test
    public void getParamsAnswersFromWhatInitFetched() {
        initSdk();
        data.getParams(activity, answer);
        LeyoParams params = (LeyoParams) got.get(); // at once: network answers only come through the looper
        assertEquals("channel=test", params.getParam());
        assertEquals("service@test.example", params.getEmail());
        assertEquals("10000", params.getQQ());
        assertEquals(1, params.getRealNameType());
    }

    @Test
    public void aSaveComesBackAsUploadedWithItsVersionUntilDeleted() {
        String userId = initAndGuestLogin().getUserId();
        data.uploadGameData(activity, "{\"level\":1}", answer);
        // The first upload has no earlier save, so its lastTime is 0. The second upload, made
        // after a save exists, reports a positive lastTime.
        assertEquals(0, ((LeyoUploadDataBean) await()).getLastTime());
        data.requestGameData(activity, answer);
        // uploadGameData without a version argument reads back with version 1.0.0.
        assertEquals("{\"level\":1} v1.0.0", await());

        data.uploadGameDataByVer(activity, "{\"level\":2}", "2.1", answer);
        assertTrue(((LeyoUploadDataBean) await()).getLastTime() > 0);
        data.requestGameData(activity, answer);
        assertEquals("{\"level\":2} v2.1", await());

        // The overload that takes the userId replaces the save and falls back to 1.0.0. Its reply
        // is awaited only to consume it.
        data.uploadGameData(activity, userId, "金币=3", answer);
        await();
        data.requestGameData(activity, answer);
        assertEquals("金币=3 v1.0.0", await());

        data.deleteGameData(activity, answer);
        assertEquals("ok", await());
        data.requestGameData(activity, answer);
        // After deleteGameData, requesting the save fails with a message instead of returning
        // empty data.
        assertEquals("failed: no save for this user", await());
    }

    @Test
    public void checkWordRecordAndTimestamp() {
        initAndGuestLogin();
        data.checkWord(activity, "和平使者", word);
        assertEquals("true ", await());
        data.checkWord(activity, "傻逼去赌博", word);
        // The flagged words come back as a JSON array string. The order is the reply's own: 赌博 is
        // listed before 傻逼, which comes first in the text.
        assertEquals("false [\"赌博\",\"傻逼\"]", await());
        data.checkWord(activity, "", word);
        assertEquals("false ", got.getAndSet(null));

        data.getRecord(answer);
        // Before any setRecord, the md5 is empty and isPay is false, giving " false".
        assertEquals(" false", await());
        String md5 = androidId + androidId;
        data.setRecord(new LeyoRecordParam.Builder().setLoginMd5(md5).isPay(true).build());
        // setRecord takes no callback, so the test waits until the last updateRecord request
        // carries the md5 before reading the record back.
        waitFor("updateRecord", () -> String.valueOf(server.lastRequest("/api/v2.Game/updateRecord")).contains(md5));
        data.getRecord(answer);
        assertEquals(md5 + " true", await());

        data.getTimestamp(answer);
        // The timestamp is in seconds and may differ from the local clock by up to 60.
        assertEquals(System.currentTimeMillis() / 1000, (long) (Long) await(), 60);
    }

    @Test
    public void loggedOutEachReportsItsFailure() {
        initSdk();
        data.uploadGameData(activity, "x", answer);
        assertEquals("failed: user do not login", got.getAndSet(null));
        data.uploadGameDataByVer(activity, "x", "2", answer);
        assertEquals("failed: user do not login", got.getAndSet(null));
        data.requestGameData(activity, answer);
        assertEquals("failed: user do not login", got.getAndSet(null));
        data.deleteGameData(activity, answer);
        assertEquals("failed: user do not login", got.getAndSet(null));
        data.checkWord(activity, "傻逼", word);
        // While logged out, checkWord still answers false with no words. getRecord's message,
        // "user not login", differs from the save calls' "user do not login".
        assertEquals("false ", got.getAndSet(null));
        data.getRecord(answer);
        assertEquals("failed: user not login", got.getAndSet(null));
    }
}
