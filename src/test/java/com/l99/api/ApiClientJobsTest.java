/*
 * Calls ApiClient endpoints end to end against the local backend that Servers.start brings up once
 * per JVM. Most tests run calls synchronously through body(). Calls that act as a user go after
 * signUp, which registers a phone number and stores the returned user in DoveboxApp so later
 * requests are made as that user. Each test signs up with its own phone number. enqueue instead
 * runs the asynchronous callback path the screens use, pumping the main looper until a result
 * arrives.
 */
package com.l99.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.l99.DoveboxApp;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.AppConfigResponse;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.SplashResponse;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.params.ParamPair;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.l99.Servers;
import retrofit2.Call;

/** The backend jobs, each through ApiClient as the screens call it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientJobsTest {
    /**
     * ApiClient.getInstance() returns the shared client, so every test here talks through the same
     * instance.
     */
    private final ApiClient api = ApiClient.getInstance();

    @BeforeClass
    public static void startBackend() throws Exception {
        Servers.start();
    }

    /**
     * execute() blocks this thread until the reply; body() is null for a non-2xx response, so an
     * HTTP error surfaces as a NullPointerException in the caller rather than as a failed
     * assertion.
     */
    private static <T> T body(Call<T> call) throws IOException {
        return call.execute().body();
    }

    /** Signs up as RegisterSettingFragment does and becomes the current user, as it does. */
    private NYXUser signUp(String phone) throws IOException {
        // The password is "pw" plus the phone number, which is why the login below sends
        // "pw13900000001" for phone 13900000001.
        Response registered = body(api.registerAccount(phone, "CN", "u" + phone, "pw" + phone, 1,
                "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京"));
        assertTrue(registered.isSuccess());
        // Storing the user as current is what lets the calls that follow act as this account.
        DoveboxApp.getInstance().setCurrentUser(registered.data.user);
        return registered.data.user;
    }

    /** Enqueues as the screens do and waits (running the main looper) for the callback. */
    private static <T> Object enqueue(Call<T> call) {
        // The reference holds either the response body or the Throwable, so a caller tells success
        // from failure by type, as aRequestToNoServerFails does with instanceof IOException.
        final AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new BaseApiCallback<T>() {
            @Override
            public void onResponse(Call<T> c, retrofit2.Response<T> response) {
                // Calling super keeps BaseApiCallback's own handling exactly as the screens run it
                // before the result is recorded.
                super.onResponse(c, response);
                // A non-2xx response has a null body, so the result stays null, the wait below
                // runs to its limit, and enqueue returns null.
                result.set(response.body());
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                super.onFailure(c, t);
                result.set(t);
            }
        });
        // At most 500 rounds of idling plus a 10 ms sleep, about five seconds of real time; idling
        // lets a callback posted to the main looper run on this thread.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt stops the wait early, and the result may then still be null.
                break;
            }
        }
        return result.get();
    }

    @Test
    public void registerLogInAndTheHeaderIsAccepted() throws IOException {
        NYXUser registered = signUp("13900000001");
        NYXResponse login = body(api.login("CN", "13900000001", "pw13900000001", false));
        assertTrue(login.isSuccess());
        // Logging in with the phone and password just registered must return the same account,
        // checked by long_no.
        assertEquals(registered.long_no, login.data.user.long_no);
        DoveboxApp.getInstance().setCurrentUser(login.data.user);
        assertTrue(body(api.fetchAccountInfo()).isSuccess());

        // The password is changed on the user that was passed to setCurrentUser; the next
        // fetchAccountInfo is expected to be refused with code 10007.
        login.data.user.password = "not-the-password";
        assertEquals(10007, body(api.fetchAccountInfo()).getCode());
    }

    @Test
    public void splashAndAppConfig() throws IOException {
        SplashResponse splash = body(api.fetchSplash());
        assertEquals("splash/welcome.png", splash.data.splashs.get(0).image);

        AppConfigResponse config = body(api.fetchAppConfig(AppConfigManager.getConfigPushUrl()));
        assertTrue(config.isSuccess());
        assertEquals(System.getProperty(ApiClient2.BACKEND_SETTING), config.data.configData.server_ips.cs_apis.get(0) + "/");
    }

    @Test
    public void publishAPostAndReadItInTheFeed() throws IOException {
        NYXUser me = signUp("13900000002");
        List<ParamPair<?>> params = new ArrayList<>();
        params.add(new ParamPair<>("text_title", "标题"));
        params.add(new ParamPair<>("text_content", "第一条动态"));
        assertTrue(body(api.postDovebox(params)).isSuccess());

        // The feed of the signing-up user is read from page 0, and the post just published is
        // expected at index 0.
        List<Dashboard> feed = body(api.fetchDoveboxList(me.account_id, 0)).data.dashboards;
        assertEquals("第一条动态", feed.get(0).text_content);
    }

    @Test
    public void commentOnAPostAndListTheComments() throws IOException {
        signUp("13900000003");
        // Passing account 0 reads the feed without naming an account, and whatever post comes
        // first is the one commented on.
        Dashboard post = body(api.fetchDoveboxList(0, 0)).data.dashboards.get(0);
        assertTrue(body(api.sendDashboardComment(post.dashboard_id, 0, 0, "说得好")).isSuccess());

        Response comments = body(api.fetchDashboardComments(post.dashboard_id, -1, 0, false, 20));
        // The new comment is expected as the last entry of the list, whereas the new post above is
        // expected first.
        assertEquals("说得好", comments.data.comments.get(comments.data.comments.size() - 1).content);
    }

    @Test
    public void followAndUnfollowAndReadTheRelation() throws IOException {
        NYXUser other = signUp("13900000004");
        // Signing up again makes 13900000005 the current user, so it is this account that follows
        // the first one.
        signUp("13900000005");
        ResponseGift followed = body(api.follow("" + other.account_id));
        // follow answers data 1 and unfollow answers data 0.
        assertEquals(1, followed.getData());
        assertEquals(other.account_id, body(api.fetchRelationship(1, 1000L)).data.users.get(0).account_id);

        assertEquals(0, body(api.unfollow("" + other.account_id)).getData());
        assertTrue(body(api.fetchRelationship(1, 1000L)).data.users.isEmpty());
    }

    @Test
    public void sendAGiftAndSeeItInTheRecords() throws IOException {
        NYXUser other = signUp("13900000006");
        // The order matters: the second sign-up is current, so me sends the gift to other.
        NYXUser me = signUp("13900000007");
        assertTrue(body(api.sendGift(1L, false, other.account_id, 1)).isSuccess());

        NYXResponse sent = body(api.fetchPresentGiveLogs(me.account_id, null, 20));
        assertEquals(other.account_id, sent.data.present_logs.get(0).to_id);
        assertEquals(1L, sent.data.present_logs.get(0).present.present_id);
    }

    @Test
    public void blacklistAndUnblacklist() throws IOException {
        NYXUser other = signUp("13900000008");
        signUp("13900000009");
        assertTrue(body(api.addToBlacklist("" + other.account_id)).isSuccess());
        // The cast picks the Long overload of fetchBlacklist for a null argument.
        assertEquals(other.account_id, body(api.fetchBlacklist((Long) null)).data.users.get(0).account_id);

        assertTrue(body(api.removeFromBlacklist("" + other.account_id)).isSuccess());
        assertTrue(body(api.fetchBlacklist((Long) null)).data.users.isEmpty());
    }

    @Test
    public void aRechargeOrderStaysUnpaid() throws IOException {
        NYXUser me = signUp("13900000010");
        Response order = body(api.submitRecharge(me.account_id, "6", "6", "5", 1, false));
        assertTrue(order.isSuccess());

        Response check = body(api.fetchStoredOrder());
        // The order is submitted, but no payment follows, so the stored-order check fails with the
        // unpaid message.
        assertFalse(check.isSuccess());
        assertEquals("订单未支付", check.getMsg());
    }

    @Test
    public void aWrongPasswordComesBackAsAnErrorCode() {
        // A wrong password comes back as a normal response body carrying an error code, not
        // through onFailure; otherwise the cast below would fail or getCode would throw on null.
        Object result = enqueue(api.login("CN", "13800000001", "wrong", false));
        NYXResponse response = (NYXResponse) result;
        assertEquals(11002, response.getCode());
        assertEquals("帐号或密码错误", response.getMsg());
    }

    @Test
    public void aRequestToNoServerFails() {
        // The spam-word list's server (AppConfigManager names its URL) does not answer.
        assertTrue(enqueue(api.fetchAntiSpam("http://127.0.0.1:1/antispam")) instanceof IOException);
    }

    @Test
    public void anAccountWithoutABoundPhoneIsADangerUser() throws IOException {
        // This account is expected to exist in the backend's data already, since no test here
        // registers 13800000003.
        NYXResponse login = body(api.login("CN", "13800000003", "meet0003", false));
        DoveboxApp.getInstance().setCurrentUser(login.data.user);
        Dashboard post = body(api.fetchDoveboxList(0, 0)).data.dashboards.get(0);

        // The comment request is answered with a danger-user result instead of success.
        assertTrue(body(api.sendDashboardComment(post.dashboard_id, 0, 0, "你好")).isDangerUser());
    }
}
