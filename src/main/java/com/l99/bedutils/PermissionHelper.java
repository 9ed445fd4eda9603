/*
 * Each public entry point picks one fixed permission set and funnels into the five-argument run(),
 * which runs the task at once or parks it until an answer comes. Parked requests from SimpeBaseAct
 * hosts wait in the static pending map under a code from 4300 to 4399 until
 * onRequestPermissionsResult takes them out; other hosts get a RequestFragment that carries the
 * task itself. Both paths end in answer(), which dismisses the dialog and then runs the task, the
 * denied callback or the settings dialog, in that order of preference.
 */
package com.l99.bedutils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import com.l99.base.SimpeBaseAct;

/**
 * Runs a task once the run-time permissions it needs are granted. Granted ones run the task at
 * once; otherwise the app's activities (SimpeBaseAct, which hands the answer back here) or, for
 * other hosts, a headless fragment ask for them, and the task runs if the user allows all, or the
 * user is told why it cannot go on. The optional dialog is dismissed when the answer comes.
 */
public class PermissionHelper {

    /**
     * Codes run from this base to 4399, since nextRequest++ % 100 gives 0 to 99; the 101st request
     * reuses 4300 and replaces any entry still parked under it.
     */
    private static final int REQUEST_CODE_BASE = 4300;
    /**
     * Static, so it is shared by every activity; an entry, with its task, dialog and denied
     * callback, stays here until its code comes back through onRequestPermissionsResult.
     */
    private static final SparseArray<Pending> pending = new SparseArray<Pending>();
    private static int nextRequest;

    /**
     * Each set is asked as a whole and the task needs every member granted; with VIDEO, for
     * example, camera, microphone and both storage permissions must all be allowed.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] PHOTO = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final String[] LIVE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final String[] VIDEO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static void runWithPermission(Activity activity, Runnable task) {
        run(activity, task, null, STORAGE);
    }

    public static void runWithPermission(Activity activity, Runnable task, Dialog dialog) {
        run(activity, task, dialog, STORAGE);
    }

    /** Camera and microphone; denied runs instead of the default explanation. */
    public static void runWithPermission(Activity activity, Runnable task, Runnable denied) {
        run(activity, task, null, denied, LIVE);
    }

    public static void runWithStoragePermission(Activity activity, Runnable task) {
        run(activity, task, null, STORAGE);
    }

    public static void runWithPhotoPermission(Activity activity, Runnable task) {
        run(activity, task, null, PHOTO);
    }

    public static void checkPermission(Activity activity, Runnable task) {
        run(activity, task, null, PHOTO);
    }

    public static void runWithPermissions(Activity activity, Runnable task) {
        run(activity, task, null, VIDEO);
    }

    public static void runWithPermissions(Activity activity, Runnable task, Dialog dialog) {
        run(activity, task, dialog, VIDEO);
    }

    public static void runWithVideoPermission(Activity activity, Runnable task) {
        run(activity, task, null, VIDEO);
    }

    public static void requestVideoRecordPermission(Activity activity, Runnable task) {
        run(activity, task, null, VIDEO);
    }

    public static void checkRecordAudioPermission(Activity activity, Runnable task) {
        run(activity, task, null, AUDIO);
    }

    /**
     * requestPermission, requestAndRun and requestLivePermission all ask for LIVE, differing only
     * in the dialog or denied callback they pass.
     */
    public static void requestPermission(Activity activity, Runnable task) {
        run(activity, task, null, LIVE);
    }

    public static void requestPermission(Activity activity, Runnable task, Runnable denied) {
        run(activity, task, null, denied, LIVE);
    }

    public static void requestAndRun(Activity activity, Runnable task) {
        run(activity, task, null, LIVE);
    }

    public static void requestAndRunWithDialog(Activity activity, Runnable task, Dialog dialog) {
        run(activity, task, dialog, LIVE);
    }

    public static void requestLivePermission(Activity activity, Runnable task, Dialog dialog) {
        run(activity, task, dialog, LIVE);
    }

    public static void requestLocationPermission(Activity activity, Runnable task) {
        run(activity, task, null, LOCATION);
    }

    /**
     * Stops at the first permission not granted, so for PHOTO with camera allowed but storage
     * refused it returns false and the whole set is asked again, granted ones included.
     */
    private static boolean granted(Activity activity, String[] permissions) {
        // Before Android 6 the permissions were granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // This also keeps checkSelfPermission and requestPermissions, which exist from API 23,
            // from being reached on older systems, since run() asks only when this returns false.
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void run(Activity activity, Runnable task, Dialog dialog, String[] permissions) {
        run(activity, task, dialog, null, permissions);
    }

    private static void run(Activity activity, Runnable task, Dialog dialog, Runnable denied, String[] permissions) {
        // A null or finishing host drops the call entirely: no task, no denied callback, and a
        // passed dialog stays open.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (granted(activity, permissions)) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (task != null) {
                task.run();
            }
            return;
        }
        if (activity instanceof SimpeBaseAct) {
            // The first call gets 4300, the second 4301; the Pending stored under that code is the
            // only link between this request and its answer.
            int requestCode = REQUEST_CODE_BASE + (nextRequest++ % 100);
            pending.put(requestCode, new Pending(task, dialog, denied));
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        // Other hosts use a fragment that gets its own result callback, so nothing goes through
        // the pending map.
        RequestFragment fragment = new RequestFragment();
        fragment.task = task;
        fragment.dialog = dialog;
        fragment.denied = denied;
        fragment.permissions = permissions;
        FragmentManager manager = activity.getFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // where commit() would throw.
        manager.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    /** The answer to a request made by run(), handed on by SimpeBaseAct. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] results) {
        // Getting and then removing means a code is answered once; a repeated or unknown code
        // finds nothing and is ignored.
        Pending request = pending.get(requestCode);
        if (request != null) {
            pending.remove(requestCode);
            answer(activity, request.task, request.dialog, request.denied, results);
        }
    }

    private static void answer(Activity activity, Runnable task, Dialog dialog, Runnable denied, int[] results) {
        // Starting from results.length > 0 makes an empty result, as given when the request is
        // interrupted, count as refused; one DENIED in {GRANTED, DENIED} also makes all false.
        boolean all = results.length > 0;
        for (int result : results) {
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (all) {
            if (task != null) {
                task.run();
            }
        } else if (denied != null) {
            denied.run();
        } else if (activity != null) {
            showPermissionDeniedDialog(activity, "没有权限，请在设置中开启", true);
        }
    }

    /**
     * Holds what answer() needs between a request and its result, kept in pending under the
     * request code.
     */
    private static final class Pending {
        final Runnable task;
        final Dialog dialog;
        final Runnable denied;

        Pending(Runnable task, Dialog dialog, Runnable denied) {
            this.task = task;
            this.dialog = dialog;
            this.denied = denied;
        }
    }

    /** Tells the user a permission is missing; with goSettings the button opens the app's settings. */
    public static void showPermissionDeniedDialog(final Activity activity, String message, final boolean goSettings) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (goSettings) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system page for this app's package; nothing is parked any more, so
                    // the user must start the action again after allowing.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            }).setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
    }

    /** Asks once and removes itself when the answer comes. */
    public static class RequestFragment extends Fragment {
        static final String TAG = "permission_request";
        private static final int REQUEST_CODE = 4321;
        /**
         * Set directly by run() before the fragment is added and held only in this instance, not
         * in its arguments.
         */
        Runnable task;
        Dialog dialog;
        Runnable denied;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            // Cleared after asking, so a later onStart, such as when the fragment starts again
            // after the system permission dialog closes, does not ask a second time.
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // Read before the removal, because once that runs the fragment is detached and
            // getActivity() returns null.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            answer(activity, task, dialog, denied, results);
        }
    }
}
