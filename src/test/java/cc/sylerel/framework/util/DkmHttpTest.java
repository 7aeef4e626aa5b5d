/*
 * Checks the callback order of the dkmHttp calls against a local SdkServer that is started before
 * each test and stopped after it. The recorder callback appends each callback's name to calls and
 * keeps the success data or the fail response in fields. awaitComplete polls in real time, idling
 * the paused main looper, until "complete" arrives. Three tests run: a successful token login, a
 * server refusal, and a network error with the server stopped. The first two also read the
 * server's recorded events to see which parameters were sent.
 */
package cc.sylerel.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import sdkserver.SdkServer;

/** The envelope rules every dkmHttp caller relies on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DkmHttpTest {
    private SdkServer server;
    /**
     * Holds callback names in arrival order, such as "message:...", "fail" and "complete".
     * register clears it, so each test sees only the callbacks of its own call.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Holds the last onSuccess payload. register returns it, so it holds the registered user until
     * the next success overwrites it.
     */
    private JSONObject data;
    /**
     * Holds the last onFail argument. The network-error test first sets it to an empty object, so
     * a later null proves onFail ran with null.
     */
    private JSONObject failed;

    @Before
    public void setUp() {
        server = SdkServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Records the callbacks in order, as the callers' anonymous classes receive them; each must run on the main thread. */
    private dkmHttp.HttpCallback recorder() {
        return new dkmHttp.HttpCallback() {
            @Override
            public void onSuccess(JSONObject d) {
                record("success");
                data = d;
            }

            @Override
            public void onFail(JSONObject response) {
                record("fail");
                failed = response;
            }

            @Override
            public void onMessage(String msg) {
                record("message:" + msg);
            }

            @Override
            public void onComplete() {
                record("complete");
            }
        };
    }

    private void record(String call) {
        // Every callback passes through here, so a callback delivered on a worker thread fails the
        // test with that call's name in the message.
        assertTrue(call + " off the main thread", Looper.getMainLooper().isCurrentThread());
        calls.add(call);
    }

    /** The worker thread needs real time; its answer runs only when the paused main looper is idled. */
    private void awaitComplete() throws InterruptedException {
        // The deadline is 10 s (10_000_000_000 ns). Each 10 ms sleep gives the worker thread real
        // time, and idle() then runs whatever it posted to the main looper.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!calls.contains("complete") && System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", calls.contains("complete"));
    }

    private JSONObject register(String name, String pwd) throws Exception {
        // Registers through the app's own call with an empty third argument, then clears calls.
        // The returned payload carries user_id and sdk_token for the login that follows.
        dkmHttp.SdkRegister(name, pwd, "", recorder());
        awaitComplete();
        calls.clear();
        return data;
    }

    @Test
    public void successDeliversDataOnTheMainLooperThenComplete() throws Exception {
        JSONObject user = register("player01", "secret1");

        dkmHttp.SdkUserTokenLogin(user.getString("user_id"), user.getString("sdk_token"), recorder());
        // Waits only until the worker has posted something, so the main looper stops being idle,
        // without running it. calls must still be empty, which shows the answer is queued for the
        // main thread and not delivered on the worker.
        long end = System.nanoTime() + 10_000_000_000L;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
            Thread.sleep(10);
        }
        assertTrue("the answer was delivered before the main looper ran", calls.isEmpty());
        awaitComplete();

        // A success is exactly one onSuccess followed by onComplete, with no onMessage.
        assertEquals(List.of("success", "complete"), calls);
        assertEquals(user.getString("user_id"), data.getString("user_id"));
        assertEquals("player01", data.getString("username"));
        assertEquals("1", data.getString("user_type"));
        assertFalse(data.getString("token").isEmpty());
        // common parameters go with each call
        List<JSONObject> events = server.events();
        JSONObject sent = events.get(events.size() - 1);
        assertEquals("/user/token_login", sent.getString("path"));
        assertEquals(PlatformConfig.getInstance().getData("AK_GAMEID", ""), sent.getString("game_id"));
        assertEquals(DeviceUtil.getOneDeviceId(), sent.getString("device_id"));
        assertTrue(sent.has("partner_id"));
    }

    @Test
    public void refusalGivesTheMessageThenTheWholeResponse() throws Exception {
        register("player02", "secret2");
        TreeMap<String, String> loginParam = new TreeMap<>();
        loginParam.put("partner_out", "0");

        dkmHttp.SdkUserLogin(loginParam, "player02", "wrong!", recorder());
        awaitComplete();

        // A refusal gives three callbacks in this order: onMessage with the server's text, then
        // onFail with the whole response (state 0, code 103, same message), then onComplete.
        assertEquals(List.of("message:密码错误", "fail", "complete"), calls);
        assertEquals(0, failed.getInt("state"));
        assertEquals(103, failed.getInt("code"));
        assertEquals("密码错误", failed.getString("message"));
        List<JSONObject> events = server.events();
        // The entries in the caller's own TreeMap are sent along with the login fields.
        assertEquals("0", events.get(events.size() - 1).getString("partner_out"));
    }

    @Test
    public void networkErrorGivesAMessageAndNullFail() throws Exception {
        // Stopping the server before the call makes the request fail at the network level.
        server.stop();
        failed = new JSONObject();

        dkmHttp.SdkGuestLogin(recorder());
        awaitComplete();

        assertEquals(3, calls.size());
        // The message text is not fixed here. It need only be non-empty after the "message:"
        // prefix.
        assertTrue(calls.get(0), calls.get(0).length() > "message:".length());
        assertEquals(List.of("fail", "complete"), calls.subList(1, 3));
        assertNull(failed);
    }
}
