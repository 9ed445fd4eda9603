/*
 * Base IntentService that logs each lifecycle callback it overrides at verbose level, tagged with
 * the concrete subclass's class name, and then hands the call to IntentService unchanged.
 * Subclasses only supply a worker-thread name and their intent handling.
 */
package com.l99.dovebox.common.httpclient.uploader;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.l99.image2.Logger;

public abstract class BaseService extends IntentService {

    /**
     * IntentService uses this name for the worker thread that runs onHandleIntent.
     */
    public BaseService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so a client bound to this base gets no binder. Uploader overrides onBind
        // to return its own binder.
        Logger.verbose(this.getClass().getName(), "onBind..........................");
        return null;
    }

    @Override
    public void onCreate() {
        Logger.verbose(this.getClass().getName(), "onCreate..........................");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose(this.getClass().getName(), "onStartCommand..........................");
        // Keeps IntentService's result, which queues the intent for the worker thread and decides
        // whether the intent is redelivered after the process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.verbose(this.getClass().getName(), "onDestroy..........................");
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.verbose(this.getClass().getName(), "onConfigurationChanged..........................");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        Logger.verbose(this.getClass().getName(), "onLowMemory..........................");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.verbose(this.getClass().getName(), "onTrimMemory..........................");
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.verbose(this.getClass().getName(), "onUnbind..........................");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.verbose(this.getClass().getName(), "onRebind..........................");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.verbose(this.getClass().getName(), "onTaskRemoved..........................");
        super.onTaskRemoved(rootIntent);
    }

}
