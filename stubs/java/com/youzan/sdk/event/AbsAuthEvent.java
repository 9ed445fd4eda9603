// Stand-in for the Youzan shop SDK (com.youzan.sdk, not served on Maven Central): hears the shop page ask the app to sign its user in.
package com.youzan.sdk.event;

import android.view.View;

public abstract class AbsAuthEvent {
    public abstract void call(View view, boolean needLogin);
}
