/*
 * Drives the app inside Robolectric the way a user would. The @BeforeClass hook starts the local
 * IM and backend servers. start() then grants every permission the manifest requests, opens the
 * first LAUNCHER activity, and follows each activity that the previous screen starts, for at most
 * six screens. Each screen goes through show, which walks the visible view tree with collectTexts
 * to print its texts and draws the decor view into a PNG. In paused looper mode nothing posted
 * runs until the main looper is idled, so each screen gets five simulated seconds before it is
 * captured and its next started intent is read.
 */
package com.l99;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric hosts the app. Creates the manifest's Application, launches the
 * manifest's LAUNCHER activity, lets the main looper run, and follows the app's own navigation,
 * printing each activity reached with its visible texts and saving a PNG of each screen to
 * target/screens/. Not a test of its own: run it with `mvn test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {

    @BeforeClass
    public static void servers() throws Exception {
        // Servers.start does nothing after its first call in the JVM, so running this next to
        // other classes that also call it is harmless.
        Servers.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // The device's user grants what the manifest asks for.
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest asks for none, and the grant is then
        // skipped.
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The implicit launcher intent is turned into an explicit one for the first match; an app
        // with no LAUNCHER activity makes get(0) throw IndexOutOfBoundsException.
        Intent next = main.setClassName(app, found.get(0).activityInfo.name);
        // step runs 0 to 5, so at most six screens are shown and the PNG names run from 0-… to
        // 5-…; the loop also ends as soon as no new activity was started.
        for (int step = 0; next != null && step < 6; step++) {
            // An implicit intent that nothing in the package manager resolves, such as a browser
            // link, ends the walk instead of failing in Class.forName.
            if (next.getComponent() == null && next.resolveActivity(app.getPackageManager()) == null) {
                System.out.println("Leaves the app: " + next);
                break;
            }
            if (next.getComponent() == null) {
                // An implicit intent that does resolve gets the resolved component, so its class
                // name can be loaded below.
                next.setComponent(next.resolveActivity(app.getPackageManager()));
            }
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible, as
            // a real launch would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            Activity activity = controller.get();
            // Splash timers and other delayed work due within five simulated seconds run here;
            // without this the next started activity would usually still be null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            show(activity, step + "-" + activity.getClass().getSimpleName());
            // A start through the application context is recorded on the application's shadow and
            // a start through the activity on the activity's shadow, so both are checked; each
            // read removes the intent it returns.
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** Prints the screen's visible texts and saves its PNG as target/screens/<name>.png. */
    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + name + ": " + activity.getClass().getName() + " " + texts);
        // Before a layout pass the decor view can measure 0×0, and createBitmap rejects a zero
        // size, so each side is at least 1.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory, which is the module root under Maven; the
        // mkdirs result is ignored because the folder may already exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(
                new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so texts
        // inside a hidden container are never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their labels or typed contents are listed;
        // empty texts, including fields that show only a hint, are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in child order, so the printed texts follow the
            // layout's order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
