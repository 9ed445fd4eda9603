package com.l99.im_mqtt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.core.MQTTService;
import com.calmeto.mqttsdk.postevent.*;
import com.calmeto.mqttsdk.dao.ChatMsg;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.utils.Null;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.im_mqtt.actions.BaseAction;
import com.l99.Servers;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The IM jobs' shared steps: a fresh account on the backend, signed in to IM as the main screen does. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ImTestBase {
    private static long seq;
    protected DoveboxApp app;
    private ServiceController<MQTTService> service;
    private MQTTMessageListener listener;
    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        Servers.start();
    }

    @org.junit.Before
    public void app() {
        app = DoveboxApp.getInstance();
        // The device's user grants what the manifest asks for.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void close() {
        signOut();
    }

    /** Signs out as the settings' logout does, which leaves none of the user's screens open. */
    public void signOut() {
        for (ActivityController<?> c : opened) c.destroy();
        opened.clear();
        if (service == null) return;
        MQTTAgent.getInstance().unRegisterMsgListener(listener);
        MqImConn.logout(app);
        app.clearCurrentUser(); // as LogoutHelper does, before the looper runs again
        service.get().onUnbind(new Intent(app, MQTTService.class));
        service.destroy();
        service = null;
    }

    protected static NYXUser register() throws Exception {
        String phone = String.format("136%08d", (System.currentTimeMillis() * 10 + seq++) % 100000000L);
        return ApiClient.getInstance().registerAccount(phone, "CN", "u" + phone.substring(7), "pw" + phone, 1,
                "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京").execute().body().data.user;
    }

    /** Signs the user in as Login does (current user), then to IM as the main screen does. */
    protected NYXUser signIn(final NYXUser user) {
        signOut();
        app.setCurrentUser(user);
        Intent intent = new Intent(app, MQTTService.class);
        service = Robolectric.buildService(MQTTService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MQTTService.class), service.get().onBind(intent));
        final boolean[] up = {false}; // the test watches for the connection
        MQTTAgent.getInstance().registerMsgListener(listener = new MQTTMessageListener() {
            public void onMsgSend(EventMsgSend e) { }
            public void onMsgArrived(EventMsgArrived e) { }
            public void onDisconnect(EventConnectionLos e) { }
            public void onConnect(EventConnect e) { up[0] |= e.getStatus() == 1; }
            public void onCommandSend(EventCommand e) { }
        });
        // HomePageTabsActivity.onCreate's IM login (the screen itself fails in MsgListFragment).
        MqImConn.loginIm(app);
        waitFor(() -> up[0]);
        return user;
    }

    /** Runs the main looper until the condition holds (replies come on other threads). */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    protected final MQTTDbOperation db = MQTTDbOperation.getInstance();

    /** A team of the signed-in user, made over IM (the backend stand-in keeps no teams). */
    protected int team() {
        pause(); // the sign-in's team list (which replaces the stored teams) is handled first
        MQTTAgent.getInstance().createTeam("t" + System.nanoTime() % 10000, "avatar/t.png", "hi", "", "", 1, 10, 0);
        waitFor(() -> !Null.isEmpty(db.getTeamList()));
        return db.getTeamList().get(0).getTeamId();
    }

    /** A new user asks to join the owner's team and the owner, signed in again, accepts; returns the member. */
    protected NYXUser member(NYXUser owner, int id) throws Exception {
        return member(owner, id, register());
    }

    /** The user asks to join the owner's team and the owner, signed in again, accepts; returns the member. */
    protected NYXUser member(NYXUser owner, int id, NYXUser member) {
        signIn(member);
        MQTTAgent.getInstance().wantToJoinTeam(id, 0, 1, member.name, "");
        pause();
        signIn(owner);
        MQTTAgent.getInstance().operateJoinTeamEntry(id, 1, member.account_id);
        pause();
        return member;
    }

    protected static void pause() {
        long t = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - t > 1000);
    }

    protected Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected Activity teamChat(int id) throws Exception {
        Activity host = host();
        SchemeRouter.openTeamChat(host, id);
        return next(host);
    }

    protected boolean sentInTeam(int id) {
        List<ChatMsg> msgs = db.getChatMsgLimitDesc(id, 20, 5);
        return !Null.isEmpty(msgs) && "success".equals(msgs.get(0).getSendMsgState());
    }

    /** Taps the chat panel's action titled {@code title}, as a user opens the panel and taps it. */
    protected static void action(Activity chat, int title) {
        chat.findViewById(R.id.btn_more).performClick();
        waitFor(() -> ((ViewGroup) chat.findViewById(R.id.viewPager)).getChildCount() > 0);
        GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.viewPager)).getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++)
            if (((BaseAction) grid.getItemAtPosition(i)).getTitleId() == title) grid.performItemClick(null, i, i);
    }

    /** Taps the row showing exactly {@code text}: a tap on a label lands on its clickable parent. */
    protected static boolean tapRow(Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View row : found) {
            if (!text.equals(((TextView) row).getText().toString())) continue;
            while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
            return row.performClick();
        }
        return false;
    }

    protected static boolean clickText(Activity a, String text) {
        return clickText(a.getWindow().getDecorView(), text);
    }

    private static boolean clickText(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
