package com.l99.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.l99.DoveboxApp;
import com.l99.Servers;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.dovebox.common.httpclient.uploader.Uploader;
import com.l99.ui.post.activity.Publish;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared by the screen tests: the stand-in servers, waiting for answers, a signed-in user. */
public abstract class UiTest {
    private static final AtomicInteger SEQ = new AtomicInteger();

    @BeforeClass
    public static void servers() throws Exception {
        Servers.start();
    }

    /** The device's user grants what the manifest asks for, as at the start. */
    @org.junit.Before
    public void grant() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** A small picture on the device, as the camera or album gives one. */
    protected static String photo(String name) throws Exception {
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    protected static void type(Activity act, int id, String text) {
        type(act.getWindow().getDecorView(), id, text);
    }

    /** Types into the app's EditTextWrapper or a plain TextView. */
    protected static void type(android.view.View root, int id, String text) {
        android.view.View v = root.findViewById(id);
        (v instanceof com.l99.widget.EditTextWrapper ? ((com.l99.widget.EditTextWrapper) v).getEditTextView()
                : (android.widget.TextView) v).setText(text);
    }

    /** Runs the main looper (where HTTP answers arrive) until the condition holds, for at least 12 s of real time; it is asked once a turn, as it may take what it checks. */
    protected static void until(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        long end = System.currentTimeMillis() + 12000;
        for (int i = 0; (i < 300 || System.currentTimeMillis() < end) && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phone number no other test has used in this run. */
    protected static String newPhone() {
        return String.format("139%04d%04d", (int) (System.nanoTime() / 1000 % 10000), SEQ.incrementAndGet());
    }

    /** A new account, signed in as LoginSecond leaves it (current user with its headers). */
    protected static NYXUser signUp() throws Exception {
        String phone = newPhone();
        NYXUser user = ApiClient.getInstance().registerAccount(phone, "CN", "u" + phone.substring(7), "pw" + phone,
                1, "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京").execute().body().data.user;
        DoveboxApp.getInstance().setCurrentUser(user);
        return user;
    }

    /** Taps the publish screen's publish and runs the upload service it starts, as the host does, until the post is sent. */
    protected static void publishThroughUploader(Publish act) {
        Application app = DoveboxApp.getInstance();
        ComponentName uploader = new ComponentName(app, Uploader.class);
        ServiceController<Uploader> service = Robolectric.buildService(Uploader.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(uploader, service.get().onBind(null));
        act.findViewById(com.l99.bedchat.R.id.publish).performClick();
        Intent[] upload = new Intent[1];
        until(() -> (upload[0] = shadowOf(app).getNextStartedService()) != null && uploader.equals(upload[0].getComponent()));
        service.withIntent(upload[0]).startCommand(0, 1);
        until(() -> DoveboxApp.getInstance().publishDump == null); // sent: UploadManager2.onSuccess
    }

    /** The message of the dialog shown last (DialogHelper's dialogs), or "". */
    protected static String dialogMessage() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View v = d == null || !d.isShowing() ? null : d.findViewById(com.l99.bedchat.R.id.message);
        return v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText().toString() : "";
    }

    /** The main screen as sign-in leaves it (it starts the IM session and its folders). */
    protected static com.l99.ui.index.HomePageTabsActivity mainScreen() {
        return Robolectric.buildActivity(com.l99.ui.index.HomePageTabsActivity.class).setup().get();
    }

    /** The main screen on one of its tabs. */
    protected static com.l99.ui.index.HomePageTabsActivity mainScreen(int tab) {
        com.l99.ui.index.HomePageTabsActivity main = mainScreen();
        main.selectTab(tab);
        return main;
    }

    /** Clicks a view of the dialog shown last. */
    protected static void clickInDialog(int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    protected static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Opens a screen the way the app's router does from the current one. */
    protected static <T extends Activity> T open(Class<T> expected, java.util.function.Consumer<Activity> router) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        router.accept(from);
        return next(from, expected);
    }

    /** Starts the activity the given one started last, with that intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a shown text view under root contains the text. */
    protected static boolean shown(android.view.View root, String text) {
        if (root.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (shown(((android.view.ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the shown text view under root whose text is the given one. */
    protected static boolean clickText(android.view.View root, String text) {
        if (root.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().equals(text)) {
            return root.performClick();
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (clickText(((android.view.ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
