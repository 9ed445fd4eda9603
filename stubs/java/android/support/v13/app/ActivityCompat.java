// Stand-in for support-v13's ActivityCompat (support-v13 is not served on Maven Central): the same helpers
// as support-v4's ActivityCompat, which it extends.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
