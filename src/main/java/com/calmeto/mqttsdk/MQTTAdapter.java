/*
 * Defines the binder protocol between a client and the MQTT service: connect, anonymous connect,
 * reconnect, disconnect, connection check, publish, subscribe, unsubscribe, ping and a sample
 * call. In another process, a call on the Proxy writes an interface token and the arguments into a
 * Parcel and sends it with a transaction code. The service's Stub.onTransact checks the token,
 * reads the arguments back in the same order, runs the real method and writes the reply. Stub and
 * Proxy must therefore agree on every code, every argument order and the DESCRIPTOR.
 */
package com.calmeto.mqttsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MQTTService (in the form aidl generates): the bound client connects, checks
 * the connection and publishes requests through it.
 */
public interface MQTTAdapter extends IInterface {

	void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException;

	void connectAnonymous(long userName, String enryptIdentity) throws RemoteException;

	void connect(long userName, String password) throws RemoteException;

	void reconnectIfNecessary() throws RemoteException;

	void disconnect() throws RemoteException;

	boolean isConnected() throws RemoteException;

	/**
	 * The proxy sends the byte array as it is and msgId as its own int after it; isConnected is
	 * the only method here that returns a value.
	 */
	void publish(int topic, byte[] messageInBytes, int msgId) throws RemoteException;

	void subscribe(int id, int isDrop) throws RemoteException;

	void unSubscribe(int id, int isDrop) throws RemoteException;

	void ping() throws RemoteException;

	abstract class Stub extends Binder implements MQTTAdapter {
		/**
		 * Token written at the head of every request and checked by enforceInterface, so both
		 * sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.calmeto.mqttsdk.MQTTAdapter";
		/**
		 * The codes run one after another from FIRST_CALL_TRANSACTION, basicTypes first and ping
		 * last; the range check in onTransact depends on that order, so a new method needs a code
		 * after ping and a wider check.
		 */
		static final int TRANSACTION_basicTypes = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_connectAnonymous = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_connect = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_reconnectIfNecessary = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_disconnect = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_isConnected = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_publish = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_unSubscribe = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_ping = IBinder.FIRST_CALL_TRANSACTION + 9;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
			// returns it and asInterface skips the proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/** The service's own object when bound in-process, otherwise a proxy over the binder. */
		public static MQTTAdapter asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof MQTTAdapter) {
				return (MQTTAdapter) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers the framework's interface query with the descriptor, without touching the
			// arguments.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_basicTypes || code > TRANSACTION_ping) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException if the caller's token is not DESCRIPTOR, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_basicTypes:
				// Reads arguments in the order Proxy.basicTypes writes them; the boolean arrives
				// as an int, where any nonzero value means true.
				basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
				break;
			case TRANSACTION_connectAnonymous:
				connectAnonymous(data.readLong(), data.readString());
				break;
			case TRANSACTION_connect:
				connect(data.readLong(), data.readString());
				break;
			case TRANSACTION_reconnectIfNecessary:
				reconnectIfNecessary();
				break;
			case TRANSACTION_disconnect:
				disconnect();
				break;
			case TRANSACTION_isConnected:
				// The only call with a result: it writes the no-exception marker and then 1 or 0
				// itself, and returns early so the shared reply below is not written twice.
				boolean connected = isConnected();
				reply.writeNoException();
				reply.writeInt(connected ? 1 : 0);
				return true;
			case TRANSACTION_publish:
				publish(data.readInt(), data.createByteArray(), data.readInt());
				break;
			case TRANSACTION_subscribe:
				subscribe(data.readInt(), data.readInt());
				break;
			case TRANSACTION_unSubscribe:
				unSubscribe(data.readInt(), data.readInt());
				break;
			// Only ping can get here, because codes outside basicTypes..ping were passed to super
			// above.
			default:
				ping();
				break;
			}
			// The marker that lets the proxy's readException return normally for the void calls.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements MQTTAdapter {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Sends a request and returns the reply. Flags 0 makes it a blocking two-way call.
			 * readException rethrows an exception the service reported. On failure the reply is
			 * recycled here before the exception is passed on; the request Parcel is recycled in
			 * every case. On success the caller owns the reply and must recycle it.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			/**
			 * Every request starts with the interface token that onTransact enforces.
			 */
			private Parcel data() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
				Parcel d = data();
				d.writeInt(anInt);
				d.writeLong(aLong);
				d.writeInt(aBoolean ? 1 : 0);
				d.writeFloat(aFloat);
				d.writeDouble(aDouble);
				d.writeString(aString);
				call(TRANSACTION_basicTypes, d).recycle();
			}

			@Override
			public void connectAnonymous(long userName, String enryptIdentity) throws RemoteException {
				Parcel d = data();
				d.writeLong(userName);
				d.writeString(enryptIdentity);
				call(TRANSACTION_connectAnonymous, d).recycle();
			}

			@Override
			public void connect(long userName, String password) throws RemoteException {
				Parcel d = data();
				d.writeLong(userName);
				d.writeString(password);
				call(TRANSACTION_connect, d).recycle();
			}

			@Override
			public void reconnectIfNecessary() throws RemoteException {
				call(TRANSACTION_reconnectIfNecessary, data()).recycle();
			}

			@Override
			public void disconnect() throws RemoteException {
				call(TRANSACTION_disconnect, data()).recycle();
			}

			@Override
			public boolean isConnected() throws RemoteException {
				Parcel reply = call(TRANSACTION_isConnected, data());
				// Reads the result before recycling, since a recycled Parcel can no longer be
				// read.
				boolean connected = reply.readInt() != 0;
				reply.recycle();
				return connected;
			}

			@Override
			public void publish(int topic, byte[] messageInBytes, int msgId) throws RemoteException {
				Parcel d = data();
				d.writeInt(topic);
				d.writeByteArray(messageInBytes);
				d.writeInt(msgId);
				call(TRANSACTION_publish, d).recycle();
			}

			@Override
			public void subscribe(int id, int isDrop) throws RemoteException {
				Parcel d = data();
				d.writeInt(id);
				d.writeInt(isDrop);
				call(TRANSACTION_subscribe, d).recycle();
			}

			@Override
			public void unSubscribe(int id, int isDrop) throws RemoteException {
				Parcel d = data();
				d.writeInt(id);
				d.writeInt(isDrop);
				call(TRANSACTION_unSubscribe, d).recycle();
			}

			@Override
			public void ping() throws RemoteException {
				call(TRANSACTION_ping, data()).recycle();
			}
		}
	}
}
