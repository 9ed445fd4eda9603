/*
 * Listens for package added, removed and replaced actions. Only a replacement does work: it
 * cancels all chat notifications through ChatNotifier.
 */
package com.l99.bedutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.l99.bedutils.notify.ChatNotifier;

public class AppInstallReceiver extends BroadcastReceiver {
    public AppInstallReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        context.getPackageManager();
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
        {

        }

        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
        {

        }

        // The three checks are separate ifs, but an intent has one action, so it matches at most
        // one of them.
        if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED"))
        {
            ChatNotifier.cancelAll();
        }
    }
}
