/*
 * Runs an Android service that keeps one MQTT connection to a broker and reports connection,
 * message and delivery events to MQTTMessageEventHandler. Start intents, AlarmManager intents and
 * an AIDL binder drive connecting, disconnecting, reconnecting and connection checks. Client work
 * is posted to the single handler thread behind mConnHandler, so connect, disconnect, publish,
 * subscribe and unsubscribe run one after another in posting order. mClient, mStarted, the
 * isConnecting flags, the stored credentials and reConnectTimes are shared by binder threads,
 * intent handling and client callbacks. onCreate must run first, because it builds the handler,
 * connect options and system service references that every other path uses.
 */
package com.calmeto.mqttsdk.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.MQTTAdapter;
import com.calmeto.mqttsdk.httputil.HttpRequestListener;
import com.calmeto.mqttsdk.receiver.MessageArrivedReceiver;
import com.calmeto.mqttsdk.receiver.TriggerReceiver;
import com.calmeto.mqttsdk.utils.LogUtil;
import com.calmeto.mqttsdk.utils.MQTTPacketUtil;
import com.calmeto.mqttsdk.utils.Null;
import com.calmeto.mqttsdk.utils.PortPicker;
import com.calmeto.mqttsdk.utils.PreferencesUtils;
import com.calmeto.mqttsdk.utils.StringUtils;

import java.util.Locale;

import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import com.calmeto.mqttsdk.utils.BytesUtil;

public class MQTTService extends Service implements MQTTClient.WireCallback, IMqttActionListener {
	/**
	 * Sent with a 3 second delay by connectionLost and removed again when a kick-off message
	 * arrives; handled by reconnectAuto.
	 */
	private static final int MSG_RECONNECT_ON_CONN_LOS = 0x101;	
	
	/**
	 * Set true just before connect on the handler thread, and false when connect fails or after a
	 * disconnect. isConnected reports false while this is false.
	 */
	private boolean mStarted = false;
	
	/**
	 * Built lazily in doConnectTask and set to null after a disconnect, a lost connection or a
	 * user switch. An existing client is reused, so a new URL or clientId only takes effect once
	 * this is null.
	 */
	private MQTTClient mClient;
	private MqttTopic mKeepAliveTopic;
	/**
	 * Shared by every connect; doConnectTask overwrites the user name on each attempt, and the
	 * password only when one is given.
	 */
	private MqttConnectOptions mOpts;
	private MqttDefaultFilePersistence mDataStore;
	private org.eclipse.paho.client.mqttv3.persist.MemoryPersistence mMemStore;
	/**
	 * Bound to the looper of the HandlerThread started in onCreate; onDestroy quits that looper.
	 */
	private Handler mConnHandler;	//该handler用于处理网络连接
	/**
	 * When non-null, used as both the clientId and the login user name; written only by
	 * setAuthorInfo.
	 */
	private String enryptIdentity;//唯一标识码，传入时用该值登录

	// Alarm manager for tracking alarms
	private ConnectivityManager mConnectivityManager;
	private AlarmManager mAlarmManager;
	
	// binding interface between activity and service
	private MQTTAdapter.Stub mMQTTAdapter;
	/**
	 * Singleton, initialised with this service in both onCreate and onBind.
	 */
	private MQTTMessageEventHandler mMQTTMessageEventHandler;
	
	// Static method to start the service
	public static void actionStart(Context ctx) {
		// The action string must match the one compared in onStartCommand. START only connects
		// when credentials are already held.
		Intent intent = new Intent(ctx, MQTTService.class);
		intent.setAction("MqttService.START");
		ctx.startService(intent);
	}
	
	// Static method to stop the service
	public static void actionStop(Context ctx) {
		Intent intent = new Intent(ctx, MQTTService.class);
		// Sent through startService so that onStartCommand's STOP branch disconnects the client;
		// the service itself is not stopped by this.
		intent.setAction("MqttService.STOP");			
		ctx.startService(intent);
	}
	
	// Static method to send keep alive message
	public static void actionKeepalive(Context ctx) {
		Intent intent = new Intent(ctx, MQTTService.class);
		// The same action is used by the alarm PendingIntents, so repeating keep-alive alarms
		// arrive through this path.
		intent.setAction("MqttService.KEEPALIVE");			
		ctx.startService(intent);
	}

	/************************************************************************/
	/*    METHODS - core Service lifecycle methods                          */
	/************************************************************************/
	@Override
	public void onCreate() {
		super.onCreate();
		// Restored first, because DEVICE_ID and the keep-alive values below read MQTTConfig.
		MQTTConfig.restoreConfig(getApplicationContext());
		// Prefixes ANDROID_ID with "a_"; used as the clientId when no identity is given.
		MQTTConfig.DEVICE_ID = String.format("a_%s", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

		// create new handler thread and obtain the handler
		HandlerThread thread = new HandlerThread("MqttService[MqttService]");
		// The thread must be started before getHandler, which needs a non-null looper.
		thread.start();
		getHandler(thread);

		// Initialize memory and data store
		mDataStore = new MqttDefaultFilePersistence(getCacheDir().getAbsolutePath());
		
		// Create default option
		mOpts = new MqttConnectOptions();
		// With a clean session the broker keeps no subscriptions between connects.
		mOpts.setCleanSession(true);
		// Paho takes this interval in seconds; startKeepAlives multiplies the same value by 1000
		// for the alarm.
		mOpts.setKeepAliveInterval(MQTTConfig.MQTT_KEEP_ALIVE);
		mOpts.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
		
		// Get instances of alarm manager and connectivity manager
		mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		
		mMQTTMessageEventHandler = MQTTMessageEventHandler.getInstance();
		mMQTTMessageEventHandler.init(this);
		
		// createMQTTAdapter builds the stub only once, so calling it again in onBind is harmless.
		createMQTTAdapter();
		// Unregistered in stop(); onDestroy tries again and catches the failure if it was already
		// removed.
		registerTriggerFilter();
	}
	
	/**
	 * Creates the handler at most once; later calls, or a null thread, return the existing
	 * handler, which may be null.
	 */
	private Handler getHandler(HandlerThread thread){
		if(mConnHandler == null && thread != null && thread.getLooper() != null){
			mConnHandler = new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// This is the only message the handler reacts to; runnables posted to it run
					// as usual.
					if (msg.what == MSG_RECONNECT_ON_CONN_LOS)  reconnectAuto();             // 重连通知
				}
			};
		}
		return mConnHandler;
	}

	/**
	 * Called when the service is started with an intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String action = intent.getAction();
			LogUtil.d("Received action of " + action);
			// An empty action is only logged; a null intent skips the whole block.
			if (StringUtils.isEmpty(action)) {
				LogUtil.d("Starting service with no action\n Probably from a crash");
			} else {
				if (action.equals("MqttService.START")) {
					LogUtil.d("Received ACTION_START");
					start();
				} else if (action.equals("MqttService.STOP")) {
					stop();
				} else if (action.equals("MqttService.KEEPALIVE")) {
					keepAlive();
				} else if(isNetworkAvailable() && !isConnected()){
					LogUtil.d("reconnectAuto if necessary");
					reconnectAuto();
				}
				
			}
		}
		
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so for example START runs start() again.
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Service onBind method
	 */
	@Override
	public IBinder onBind(Intent intent) {
		createMQTTAdapter();
		mMQTTMessageEventHandler = MQTTMessageEventHandler.getInstance();
		mMQTTMessageEventHandler.init(this);
		// Every binder client gets the same stub instance.
		return mMQTTAdapter;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.d("onUnbind");
		// The last unbind disconnects and stops the service. Super returns false, so onRebind is
		// never called.
		stop();
		stopSelf();
		return super.onUnbind(intent);
	}

	/**
	 * Service destroyed callback
	 */
	@Override
	public void onDestroy() {
		LogUtil.d("onDestroy");
		try {
			// stop() posts the disconnect to the handler before the quit below is posted, so the
			// disconnect runs before the looper ends.
			stop();
		} catch (Throwable e) {
			// quite when MQTTService has been stopped before
		}
		try {
			unregisterReceiver(mTriggerReceiver);
		} catch (Throwable e) {
			// already unregistered in stop()
		}
		if (mConnHandler != null) {
			final Handler handler = mConnHandler;
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.getLooper().quit();
				}
			});
		}
		super.onDestroy();
	}

	/************************************************************************/
	/*    METHODS - private(internal) methods                     	        */
	/************************************************************************/

	/**
	 * Start MQTT Client
	 */
	private synchronized void start() {
		// mStarted is already true while a connect is in progress, so a START during an attempt is
		// ignored too.
		if (mStarted) {
			LogUtil.d("Attempt to start while already started");
		} else {
			// Removes a keep-alive alarm left over from an earlier run.
			if (hasScheduledKeepAlives()) {
				stopKeepAlives();
			}
			
			// Connects only with a positive stored user name and a non-empty password from an
			// earlier connect; otherwise START does nothing.
			if (userName > 0 && !StringUtils.isEmpty(password)) {
				doConnect(userName, password, enryptIdentity, false);
			}
		}
	}
	
	/**
	 * Stop MQTT Client
	 */
	private synchronized void stop() {
		if (!mStarted) {
			LogUtil.d("Attemtpign to stop connection that isn't running");
		} else {
			// The disconnect runs on the handler thread after any queued connect or publish. Until
			// it runs, mStarted and mClient keep their values, so isConnected may still report
			// true.
			if (mClient != null && mConnHandler != null) {
				mConnHandler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							mClient.disconnect();
							LogUtil.d("disConnect manually");
						}catch (Throwable e) {
							// quite when MQTTService has been stopped before
							e.printStackTrace();
						}
						mClient = null;
						mStarted = false;
						stopKeepAlives();
					}
				});
			}				

			try {
				// Runs at once on the calling thread, not on the handler.
				if (Null.isNull(mTriggerReceiver) == false) {
					unregisterReceiver(mTriggerReceiver);
				}
			} catch (Throwable ex) {
				if (Null.isNull(ex) == false && MQTTConfig.DEBUG) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Connect to MQTT Server
	 */
	private synchronized void doConnect(long userName, String password, String identity, boolean isManually) {
		//login if is anonymous
		checkAnonymousAndRequest();
		
		// Explicit credentials replace the stored ones. Otherwise missing stored values are
		// reloaded from preferences, with the passed values as defaults; for example, doConnect(0,
		// null, …) with no stored user yields "key_username" or 0.
		if(userName > 0 && !TextUtils.isEmpty(password)){
			this.userName = userName;
			this.password = password;
		} else if(this.userName <= 0 || TextUtils.isEmpty(this.password) ){
			//先尝试从share重拿用户名密码
			PreferencesUtils sharedPreferenceUtils = PreferencesUtils.getDefaultInstance(getApplicationContext());
			this.userName = sharedPreferenceUtils.getLong("key_username", userName);
			this.password = sharedPreferenceUtils.getString("key_password", password);
		}
		// In anonymous mode only the credentials are stored here. The actual connect comes from
		// the success callback started by checkAnonymousAndRequest above.
		if (MQTTAgent.getInstance().isAnonymous && !TextUtils.isEmpty(MQTTAgent.getInstance().mUniqueIdentity)) {
			// 匿名注册成功后在回调中连接
			setAuthorInfo(this.userName, this.password, identity);
			return;
		}
		doConnectTask(this.userName, this.password, identity, isManually);
	}

	private boolean isConnecting = false;
	private boolean isConnectingAuto = false;
	private void doConnectTask(final long userName, final String password, String identity, final boolean isManually){
		// Set before posting, so reconnectIfNecessary and reconnectAuto do not start a second
		// attempt. It is cleared on the handler thread once connect returns or fails.
		isConnecting = true;
		setAuthorInfo(userName, password, identity);
		// The port choice is keyed on the identity, or on the user name as a string when there is
		// no identity.
		String clientIdentity = identity != null ? identity : String.valueOf(userName);
		int port = MQTTConfig.IS_OFFLINE ? MQTTConfig.MQTT_PORT : PortPicker.pickPort(MQTTConfig.MQTT_PORT, MQTTConfig.MQTT_PORT_ARRAY, clientIdentity);
		// Locale.US keeps the port digits ASCII whatever the device locale is.
		String url = String.format(Locale.US, "tcp://%s:%d", MQTTConfig.MQTT_BROKER, port);
		LogUtil.d("Connecting with URL: " + url);
		
		// 若连接传入了identity, 用identity作为登录的clientId，不然用设备ID作为clientId
		String clientId = MQTTConfig.DEVICE_ID;
		if(identity != null){
			clientId = identity;
		}
		
		try {
			if(mDataStore == null){
				mDataStore = new MqttDefaultFilePersistence(getCacheDir().getAbsolutePath());
			}
			
			if(mClient == null){
				mClient = new MQTTClient(url, clientId, null);
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		
		// set username and password
		if(userName >= 0 && !TextUtils.isEmpty(password) && !MQTTAgent.getInstance().isAnonymous){
			mOpts.setUserName(String.valueOf(userName));
		}else if(MQTTAgent.getInstance().isAnonymous){
			mOpts.setUserName(identity);
		}
		
		// A null password leaves the password from the previous connect in mOpts.
		if (password != null) {
			mOpts.setPassword(password.toCharArray());
		}
		
		if(Null.isNull(identity) == false) {
			mOpts.setUserName(identity);
		}
		
		// The password is masked in the log.
		LogUtil.d(String.format("userName:%s, password: %s, manually:%s", mOpts.getUserName(), "***", isManually));
		// Do the actual connection. It happens in a separate thread
		if (mConnHandler != null) {
			mConnHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						mClient.setTimeToWait(MQTTConfig.CONNECT_TIME_OUT);
						mClient.setCallback(MQTTService.this);
						// Started before connect returns: the server's first messages (a new-message
						// notice at login) may arrive and be answered while connect is still returning.
						mStarted = true;
						mClient.connect(mOpts);
						
						// Reached only if connect returned without throwing.
						mMQTTMessageEventHandler.onConnectSuccess();
						
						LogUtil.d("Successfully connected and subscribed starting keep alives");
						
						// 重置重连次数
						reConnectTimes = 0;
						isConnecting  = false;
					} catch (Exception e) {
						mStarted = false;
						isConnecting  = false;
						LogUtil.e(String.format("connect (%s) Exception:%s", isManually ?"manually":"auto", e));
						// Manual attempts go through the bounded retry counter. Automatic ones
						// schedule a 10 second delayed retry with no limit.
						if (isManually) {
							reconnectIfNecessary();
						} else {
							reconnectAuto();
						}
					}
				}
			});
		}
	}

	/**
	 * Schedule repeating MQTT keep alives
	 */
	private void startKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MqttService.KEEPALIVE");
		// Request code 0 with the same component and action makes this PendingIntent match the
		// ones in stopKeepAlives and hasScheduledKeepAlives, so cancel and lookup hit this alarm.
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		// The alarm first fires one interval from now and then every interval; for example,
		// MQTT_KEEP_ALIVE 60 gives 60000 ms.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MQTTConfig.MQTT_KEEP_ALIVE * 1000L,
				MQTTConfig.MQTT_KEEP_ALIVE * 1000L, pi);
	}

	/**
	 * Remove scheduled keep alives
	 */
	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MqttService.KEEPALIVE");
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
		mAlarmManager.cancel(pi);
	}

	/**
	 * Send a KeepAlive Message
	 */
	private synchronized void keepAlive() {
		// should setup keep alive handler, rather do it in this way
		if (isConnected() && mConnHandler != null) {
			// The check runs on the handler thread, queued behind any pending client work.
			mConnHandler.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						// sendKeepAlive sends nothing; it only throws when isConnected is false.
						sendKeepAlive();
					} catch (MqttConnectivityException ex) {
						ex.printStackTrace();
						reconnectIfNecessary();
						LogUtil.d("connect faild reconnectIfNecessary keepAlive");
					} catch (MqttPersistenceException ex) {
						ex.printStackTrace();
						stop();
					} catch (MqttException ex) {
						ex.printStackTrace();
						stop();
					}
				}
			});
		} else {
			LogUtil.d("connection los");
		}
	}


	private int reConnectTimes = 0;
	/**
	 * Checks if the MQTT client has an active connection and reconnect if necessary
	 */
	private synchronized void reconnectIfNecessary() {
		LogUtil.d("reconnectIfNecessary");
		// After CONNECT_RETRY_TIMES counted attempts, each call only reports failure. The counter
		// resets on a successful connect or on the binder's reconnectIfNecessary. With a limit of
		// 3, calls one to three connect and the fourth reports failure.
		if (reConnectTimes >= MQTTConfig.CONNECT_RETRY_TIMES) { // reconnect too frequently, prompting the connection failure
			mMQTTMessageEventHandler.onConnectFail();
		} else if (!isConnecting) {
			reConnectTimes++;
			if (isConnected() == false) {
				doConnect(userName, password, enryptIdentity, true);
			}
		}
	}
				
	private synchronized void reconnectAuto() {
		// The flag stops repeated calls from stacking several delayed retries. It is cleared when
		// the retry runs or when no retry is scheduled.
		if(isConnectingAuto) return;
		isConnectingAuto = true;
		LogUtil.d("reconnectAuto");
		if (isConnecting) {
			isConnectingAuto = false;
		} else if (!isConnected() && mConnHandler != null) {
			LogUtil.d("reconnectAuto start");
			// 定时重连
			mConnHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isConnectingAuto = false;
					doConnect(userName, password, enryptIdentity, false);
				}
			}, 10000);
		} else {
			isConnectingAuto = false;
			LogUtil.d("do not need reconnect");
		}
	}

	/**
	 * Query's the NetworkInfo via ConnectivityManager to return the current
	 * connected state
	 * 
	 * @return boolean true if we are connected false otherwise
	 */
	private boolean isNetworkAvailable() {
		// No active network counts as unavailable.
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}

	private boolean isConnected() {
		// A mismatch is only logged; the result below still comes from the client.
		if ((mStarted == true) && (mClient != null) && !mClient.isConnected()) {
			LogUtil.d("Mismatch between what we think is connected and what is connected");
		}

		// Because mStarted turns true before connect returns, this reports false during an attempt
		// until the client itself is connected.
		if ((mClient != null) && (mStarted == true)) {
			return mClient.isConnected();
		}

		return false;
	}

	/**
	 * Thrown by sendKeepAlive so that keepAlive can tell a lost connection apart from client
	 * errors.
	 */
	private class MqttConnectivityException extends Exception {

		private static final long serialVersionUID = -7385866796799469420L;

		public MqttConnectivityException() {
		}
	}

	/**
	 * Checks the connection and throws when it is lost
	 * 

	 * @throws MqttConnectivityException
	 */
	private synchronized void sendKeepAlive() throws MqttConnectivityException, MqttPersistenceException, MqttException {
		if (!isConnected()) {
			throw new MqttConnectivityException();
		}
	}
	
	/**
	 * Query the AlarmManager to see if there is a keep alive currently scheduled
	 * 
	 * @return true if there is currently one scheduled, false otherwise
	 */
	private synchronized boolean hasScheduledKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, MQTTService.class);
		i.setAction("MqttService.KEEPALIVE");
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this check never
		// creates one.
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		return pi != null;
	}

	/************************************************************************/
	/*    METHODS - implementing the MQTT callbacks                         */
	/************************************************************************/

	private boolean isKickOff = false; // 当收到踢人消息时设置会true, 不自动重连
	@Override
	public void connectionLost(Throwable cause) {
		// The flag is used up once: after a kick-off, that loss skips both the notification and
		// the reconnect.
		if (isKickOff) {
			isKickOff = false;
			return;
		}
		
		LogUtil.d("connect faild connectionLost");
		mMQTTMessageEventHandler.onConnectionLos(cause);
		stopKeepAlives();
		// Reconnects only with a network present and the client not connected; otherwise it waits
		// for a later start intent.
		if (isNetworkAvailable() && !isConnected()) {
			try {
				// Closed and set to null so that the retry builds a fresh client.
				mClient.close();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			mClient = null;
			if(mConnHandler != null ){
				// reconnectAuto adds its own 10 s delay, so the next connect starts about 13 s
				// after the loss.
				mConnHandler.sendEmptyMessageDelayed(MSG_RECONNECT_ON_CONN_LOS, 3000L);
			}
		}
	}
	
	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// The payload is decoded with the platform default charset, only for the log.
		LogUtil.d("  Topic:\t" + topic + "  Message:\t" + new String(message.getPayload()) + "  QoS:\t" + message.getQos());
		// Handler exceptions are caught so they are not thrown back into the client's callback.
		try {
			mMQTTMessageEventHandler.onMQTTMessageArrived(topic, message);
		} catch (Throwable ex) {
			LogUtil.e(ex.toString());
			// pass
		}
	}

	@Override
	public void messageArrived(final String topic, final MqttWireMessage message) throws Exception {
		LogUtil.d("  Topic:\t" + topic + "  Message:\t" + new String(message.getPayload()));
		// Only topic "10002" is checked for a kick-off, and the first 8 payload bytes are skipped
		// before parsing.
		if(String.valueOf(10002).equals(topic)){
			try {
				byte[] payload = message.getPayload();
				// kick-off message: do not reconnect automatically
				if(MQTTPacketUtil.parseGeneralMsg(BytesUtil.subBytes(payload, 8, payload.length)).getType() == 100004){
					// Removing the queued message cancels a reconnect that connectionLost may
					// already have scheduled.
					isKickOff = true;
					if(mConnHandler != null){
						mConnHandler.removeMessages(MSG_RECONNECT_ON_CONN_LOS);
	
					}
				}
			} catch (Throwable e) {
				// pass
			}
		}
		
		try {
			// The message is forwarded even when it was a kick-off or failed to parse.
			mMQTTMessageEventHandler.onMQTTMessageArrived(topic, message);
		} catch (Throwable ex) {
			LogUtil.e(ex.toString());
		} 
	}

	/**
	 * Called when a published message has been delivered
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
		try {
			// Only the first topic of the token is used.
			String topic = token.getTopics()[0];
			LogUtil.d("deliveryComplete:topic:" + topic);
			MqttWireMessage msg = token.getResponse();
			byte type = msg.getType();
			LogUtil.d("deliveryComplete:type:" + type);
			byte[] payload = msg.getPayload();
			LogUtil.d("deliveryComplete:payload:" + payload);
			int messageId = msg.getMessageId();
			
			byte codeRsp = 0;
			// The response code is the first payload byte, or 0 when the payload is null or empty.
			if(payload != null && payload.length > 0)codeRsp = payload[0];
			MQTTDeliveryToken token2 = new MQTTDeliveryToken(topic, messageId, type, codeRsp);
			mMQTTMessageEventHandler.onMQTTMessageDeliverySuccess(token2);
		} catch (Throwable e) {
			if(Null.isNull(e) == false){
				e.printStackTrace();
			}
			LogUtil.e(e.toString());
		}
	}

	/**
	 * The Service variables for authorize
	 */
	private long userName;
	/**
	 * Stored credentials, reused by start, reconnect paths, hasLogin and the publish payload
	 * prefix.
	 */
	private String password;

	private void setAuthorInfo(long name, String pwd, String identity){
		// Returns early only when both are unset; for example, (0, "x") still stores user 0. The
		// identity is overwritten, even with null.
		if(0 == name && StringUtils.isEmpty(pwd)){
			return;
		}
		
		this.userName = name;
		this.password = pwd;
		this.enryptIdentity = identity;
	}

	/**
	 * The AIDL Binder
	 */
	private void createMQTTAdapter() {
		// Built once. Its methods run on binder threads, so work that touches the client is posted
		// to mConnHandler.
		if (Null.isNull(mMQTTAdapter)) {
			mMQTTAdapter = new MQTTAdapter.Stub() {
				@Override
				public void connectAnonymous(long userName, String enryptIdentity) throws RemoteException {
					// Checks the service's stored credentials, not the arguments. The null
					// password passed below makes doConnect fall back to stored or saved values.
					if(hasLogin(MQTTService.this.userName, MQTTService.this.password)){
						return;
					}
					
					mMQTTMessageEventHandler.onConnect();
					if(isNetworkAvailable() == false) {
						mMQTTMessageEventHandler.onConnectFail();
						return;
					}
					
					if(!isConnected()){
						// start a connect task
						doConnect(userName, null, enryptIdentity, true);
					}
				}
				
				@Override
				public void connect(long userName, String password) throws RemoteException {
					if(hasLogin(userName, password)){
						return;
					}
					
					mMQTTMessageEventHandler.onConnect();

					if(isNetworkAvailable() == false) {
						mMQTTMessageEventHandler.onConnectFail();
						return;
					}
					
					// On a user switch, the old client is detached at once and disconnected on the
					// handler thread; mClient is set to null so doConnectTask builds a new client.
					if(MQTTService.this.userName != 0 && userName != 0 && MQTTService.this.userName != userName){
						// 用户名不同，重新连接
						final MQTTClient oldClient = mClient;
						mClient = null;
						mStarted = false;
						if (oldClient != null && mConnHandler != null) {
							mConnHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										oldClient.disconnect();
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							});
						}
						doConnect(userName, password, null, true);
					} else if(!isConnected()){
						// start a connect task
						doConnect(userName, password, null, true);
					}
				}
				
				@Override
				public void reconnectIfNecessary() {
					// A user-triggered reconnect restores the full retry budget.
					reConnectTimes = 0;
					mMQTTMessageEventHandler.onConnect();
					MQTTService.this.reconnectIfNecessary();
					LogUtil.d("connect faild reconnectIfNecessary human");
				}
				
				@Override
				public void disconnect() throws RemoteException {
					stop();
				}
				
				@Override
				public boolean isConnected() throws RemoteException {
					return MQTTService.this.isConnected();
				}

				@Override
				public void publish(final int topic, final byte[] messageInBytes, final int msgId) throws RemoteException {
					// The sending event comes before the checks, so each publish also gets either
					// an error event or a later delivery callback.
					handMsgDeliveryStart(topic, messageInBytes);
	
					if(isConnected() == false || isNetworkAvailable() == false){
						handMsgDeliveryError(topic, messageInBytes);
						return;
					}

					if (Null.isNull(mClient) == false && mConnHandler != null) {
						mConnHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// A null message is replaced by a single zero byte.
									byte[] tmpMessageInBytes = messageInBytes;
									if(tmpMessageInBytes == null){
										 tmpMessageInBytes = new byte[]{0};
									}
									// payload: the user name bytes followed by the message bytes
									byte[] payloadBytes = BytesUtil.concat(BytesUtil.toBytes(userName), tmpMessageInBytes);
									
									// Copied locally because another thread may set mClient to
									// null while this runs.
									MQTTClient client = mClient;
									if (client != null) {
										// Sent with QoS 1, not retained, with the caller's msgId
										// on a topic that is the decimal form of the int.
										client.publish(String.valueOf(topic), payloadBytes, MQTTConfig.MQTT_QOS_1, false, msgId);
									} else {
										handMsgDeliveryError(topic, messageInBytes);
									}
								} catch (MqttException e) {
									e.printStackTrace();
									handMsgDeliveryError(topic, messageInBytes);
								}
							}
						});
					}
				}
				
				@Override
				public void subscribe(final int id, int isDrop) throws RemoteException {
					handMsgDeliveryStart(id, null);
	
					if(isConnected() == false || isNetworkAvailable() == false){
						handMsgDeliveryError(id, null);
						return;
					}

					if (Null.isNull(mClient) == false && mConnHandler != null) {
						mConnHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									MQTTClient client = mClient;
									if (client != null) {
										// The topic is the decimal string of id.
										client.subscribe(String.valueOf(id));
									} else {
										handMsgDeliveryError(id, null);
									}
								} catch (MqttException e) {
									e.printStackTrace();
									handMsgDeliveryError(id, null);
								}
							}
						});
					}
				}
				
				@Override
				public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
				}
				
				@Override
				public void ping() throws RemoteException {
					// Keep-alive pings come from the client's keep-alive interval set in onCreate.
					LogUtil.d("ping, mqtt sdk will invoke that automatic");
					// nothing need to do ,mqtt sdk has been keep alive setted.
				}
				
				@Override
				public void unSubscribe(final int id, int isDrop) throws RemoteException {
					handMsgDeliveryStart(id, null);
	
					if(isConnected() == false || isNetworkAvailable() == false){
						handMsgDeliveryError(id, null);
						return;
					}

					if (Null.isNull(mClient) == false && mConnHandler != null) {
						mConnHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									MQTTClient client = mClient;
									if (client != null) {
										client.unsubscribe(String.valueOf(id));
									} else {
										handMsgDeliveryError(id, null);
									}
								} catch (MqttException e) {
									e.printStackTrace();
									handMsgDeliveryError(id, null);
								}
							}
						});
					}
				}
			};
		}
	}
	
	private boolean hasLogin(long userName, String password){
		// A repeat needs a live connection with the same user name and the same non-empty
		// password; connectAnonymous passes the stored values, so there any live login with a
		// stored password counts.
		if(isConnected() == true && this.userName == userName && !StringUtils.isEmpty(this.password) && this.password.equals(password)){
			mMQTTMessageEventHandler.onConnetctRepeat();
			return true;
		}
		return false;
	}
	
	private void handMsgDeliveryError(int sequenceId, byte[] messageInBytes){
		// Only topic 30 has its payload parsed as MessageInfoMsg; an empty or unparsable payload
		// reports nothing, and other ids are reported as command failures.
		if(sequenceId == 30){
			if(messageInBytes != null && messageInBytes.length > 0){
				try {
					MessageProto.MessageInfoMsg message = MessageProto.MessageInfoMsg.parseFrom(messageInBytes);
					mMQTTMessageEventHandler.onMQTTMessageDeliveryFail(sequenceId, message);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}else{
			mMQTTMessageEventHandler.onCommandDeliveryFail(sequenceId);
		}
	}
	
	private void handMsgDeliveryStart(int sequenceId, byte[] messageInBytes){
		// Mirrors handMsgDeliveryError, so start and failure events use the same split by id.
		if(sequenceId == 30){
			if(messageInBytes != null && messageInBytes.length > 0){
				try {
					MessageProto.MessageInfoMsg message = MessageProto.MessageInfoMsg.parseFrom(messageInBytes);
					mMQTTMessageEventHandler.onMQTTMessageSending(sequenceId, message);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
			}
		}else{
			mMQTTMessageEventHandler.onMQTTCommandSending(sequenceId);
		}
	}
///////////////////////////////////////////////////////////////////////////////////////
    private TriggerReceiver mTriggerReceiver = null;
    private MessageArrivedReceiver mMessageArrivedReceiver = null;

	private void registerTriggerFilter() {
		// Then register for broadcast messages
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The user foreground and background actions are added only on API 17 and above.
		if (Build.VERSION.SDK_INT >= 17) {
			filter.addAction("android.intent.action.USER_FOREGROUND");
			filter.addAction("android.intent.action.USER_BACKGROUND");
		}
		mTriggerReceiver = new TriggerReceiver();
		registerReceiver(mTriggerReceiver, filter);
	}

	// Action listener callbacks
	@Override
	public void onSuccess(IMqttToken token) {
		// Both listener callbacks only log.
		LogUtil.d("publish message success:" + token.toString());
	}

	@Override
	public void onFailure(IMqttToken token, Throwable exception) {
		LogUtil.e("publish message fail:" + token.toString());
	}	
	
	/**
	 * For anonymous request
	 */
	private void checkAnonymousAndRequest() {
		String mUniqueIdentity = MQTTAgent.getInstance().mUniqueIdentity;
		if (MQTTAgent.getInstance().isAnonymous && !TextUtils.isEmpty(mUniqueIdentity)) {
			// Registration is asynchronous: on success it connects with the stored credentials,
			// and on error nothing happens, so no connect is made.
			MQTTAgent.getInstance().registerAnonymousIdentity(mUniqueIdentity, new HttpRequestListener() {
				@Override
				public void onSuccess(String responseStr) {
					MQTTService.this.doConnectTask(MQTTService.this.userName, MQTTService.this.password, enryptIdentity, true);
				}
				@Override
				public void onError(int errorCode, Throwable t) {
				}
			});
		}
	}
}
