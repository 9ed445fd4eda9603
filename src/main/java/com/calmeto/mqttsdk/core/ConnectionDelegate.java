/*
 * Binds to the MQTT service and, once the binder arrives, logs in either with a numeric user name
 * and password or anonymously with an identity string. The login methods only store credentials in
 * fields and start the bind. The ServiceConnection callback reads those fields later, so they must
 * be set before bindService is called. The single shared instance holds the remote adapter. The
 * adapter is null until the service connects and again after a disconnect or logout, and the
 * status and reconnect calls do nothing while it is null.
 */
package com.calmeto.mqttsdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calmeto.mqttsdk.MQTTAdapter;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.poster.TaskManager;
import com.calmeto.mqttsdk.utils.Null;

public class ConnectionDelegate {

	static ConnectionDelegate INSTANCE = new ConnectionDelegate();

	private boolean needAuthor;
	private MQTTAdapter mMQTTAdapter;
	private String mEnryptIdentity;
	private String password;
	private long userName;

	/**
	 * The callback checks needAuthor when the service connects, not when login was requested, so
	 * the most recent login call before the bind completes decides the path. A RemoteException is
	 * only printed and the connect is not retried.
	 */
	private ServiceConnection mMQTTConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mMQTTAdapter = MQTTAdapter.Stub.asInterface(service);
			if (!Null.isNull(mMQTTAdapter)) {
				try {
					if (needAuthor) {
						mMQTTAdapter.connect(userName, password);
					} else {
						mMQTTAdapter.connectAnonymous(MQTTConfig.ANONYMOUS_USER_NAME, mEnryptIdentity);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mMQTTAdapter = null;
		}

	};

	private ConnectionDelegate() {

	}

	public static ConnectionDelegate getInstance() {
		return INSTANCE;
	}

	protected MQTTAdapter getMQTTAdapter() {
		return mMQTTAdapter;
	}

	/**
	 * When author is false the stored password is cleared, so a later anonymous connect cannot
	 * reuse credentials. The database is initialised for the anonymous user only on the anonymous
	 * path, because loginWithAuthor has already initialised it for the real user before calling
	 * here.
	 */
	protected void loginAnonymous(Context context, String identity, boolean author) {
		if (author) {
			needAuthor = true;
		} else {
			needAuthor = false;
			password = null;
		}
		this.mEnryptIdentity = identity;
		Intent intent = new Intent(context, MQTTService.class);
		try {
			context.bindService(intent, mMQTTConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!needAuthor) {
			MQTTDbOperation.getInstance().initWhenUserLogin(context, MQTTConfig.ANONYMOUS_USER_NAME);
		}
	}

	/**
	 * Passes a null identity and true, so when the service connects the callback takes the
	 * connect(userName, password) branch instead of the anonymous one.
	 */
	protected void loginWithAuthor(Context context, long userName, String password) {
		needAuthor = true;
		this.userName = userName;
		this.password = password;
		MQTTDbOperation.getInstance().initWhenUserLogin(context, userName);
		loginAnonymous(context, null, true);
	}

	protected void reconnectIfNecessary() {
		if (!Null.isNull(mMQTTAdapter)) {
			try {
				mMQTTAdapter.reconnectIfNecessary();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The adapter is cleared before unbinding so other calls see no connection even if unbinding
	 * throws. Any error, such as unbinding a connection that was never bound, is swallowed.
	 */
	protected void logout(Context context) {
		TaskManager.getInstance().stop();
		try {
			mMQTTAdapter = null;
			context.unbindService(mMQTTConnection);
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns false both when no adapter is bound and when the remote call fails.
	 */
	protected boolean isConnected() {
		if (!Null.isNull(mMQTTAdapter)) {
			try {
				return mMQTTAdapter.isConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public long getUserName() {
		return userName;
	}
}
