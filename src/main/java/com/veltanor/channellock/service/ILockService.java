/*
 * Defines the binder interface the lock service exposes and carries both ends of it:
 * LockServiceStub runs in the service and turns each incoming transaction code back into a call on
 * its own abstract methods, while LockServiceProxy runs in the caller and packs each method's
 * arguments into a Parcel for the remote binder. Each method has a fixed transaction code, and the
 * proxy writes the interface token and arguments in exactly the order onTransact reads them, so
 * the two sides must change together. Every call is synchronous and returns nothing beyond a
 * possible exception.
 */
package com.veltanor.channellock.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILockService extends IInterface {
	public void addLockedApp(String packageName) throws RemoteException;

	public void removeLockedApp(String packageName) throws RemoteException;

	public void markAppUnlocked(String packageName) throws RemoteException;

	public void markTaskActive() throws RemoteException;

	public void destroyDelayAlarm() throws RemoteException;

	public void openDelayAlarm(int milliSec) throws RemoteException;

	public void changeDelayAlarm(int milliSec) throws RemoteException;

	public static abstract class LockServiceStub extends Binder implements
			ILockService {
		/**
		 * Written as the interface token by the proxy and checked by enforceInterface in
		 * onTransact, so a caller holding a different descriptor is rejected before any method
		 * runs.
		 */
		private static final String DESCRIPTOR = "com.veltanor.channellock.service.ILockService";

		/**
		 * Codes run from FIRST_CALL_TRANSACTION + 0 to + 6 in declaration order; the proxy and
		 * onTransact must use the same numbering, since a shifted code dispatches to a different
		 * method.
		 */
		static final int TRANSACTION_addLockedApp = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_removeLockedApp = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_markAppUnlocked = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_markTaskActive = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_destroyDelayAlarm = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_openDelayAlarm = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_changeDelayAlarm = IBinder.FIRST_CALL_TRANSACTION + 6;

		public LockServiceStub() {
			// Registers this binder under DESCRIPTOR so that queryLocalInterface in asInterface
			// can find it when caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the object itself when the binder lives in this process,
		 * and otherwise a proxy that marshals every call across processes.
		 */
		public static ILockService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILockService))) {
				return ((ILockService) iin);
			}
			return new LockServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_addLockedApp: {
				// Throws SecurityException if the token the proxy wrote does not match DESCRIPTOR,
				// so a mismatched caller never reaches addLockedApp.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// The single string argument is read back from the same position the proxy wrote
				// it, right after the token.
				_arg0 = data.readString();
				this.addLockedApp(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeLockedApp: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.removeLockedApp(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_markAppUnlocked: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.markAppUnlocked(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_markTaskActive: {
				data.enforceInterface(DESCRIPTOR);
				this.markTaskActive();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_destroyDelayAlarm: {
				data.enforceInterface(DESCRIPTOR);
				this.destroyDelayAlarm();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_openDelayAlarm: {
				data.enforceInterface(DESCRIPTOR);
				int openMilli;
				openMilli = data.readInt();
				this.openDelayAlarm(openMilli);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_changeDelayAlarm: {
				data.enforceInterface(DESCRIPTOR);
				int chaMilli;
				chaMilli = data.readInt();
				this.changeDelayAlarm(chaMilli);
				reply.writeNoException();
				return true;
			}

			}
			// Any code not listed here falls to Binder's default handling rather than being
			// dispatched to a method.
			return super.onTransact(code, data, reply, flags);
		}

		private static class LockServiceProxy implements ILockService {
			private IBinder remote;

			LockServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void addLockedApp(String packageName)
					throws RemoteException {
				// Parcels come from the pool and are returned in the finally block even if
				// transact or readException throws, so an error does not leak them.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// Flag 0 makes this a blocking two-way call: the thread waits until the
					// service's onTransact has returned.
					remote.transact(TRANSACTION_addLockedApp, _data,
							_reply, 0);
					// Rethrows on this side an exception the service recorded in the reply; after
					// writeNoException it simply returns.
					_reply.readException();
					return;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeLockedApp(String packageName)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					remote.transact(TRANSACTION_removeLockedApp,
							_data, _reply, 0);
					_reply.readException();
					return;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void markAppUnlocked(String packageName)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					remote.transact(TRANSACTION_markAppUnlocked,
							_data, _reply, 0);
					_reply.readException();
					return;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void markTaskActive() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_markTaskActive, _data,
							_reply, 0);
					_reply.readException();

					return;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void destroyDelayAlarm() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_destroyDelayAlarm,
							_data, _reply, 0);
					_reply.readException();

					return;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void openDelayAlarm(int milliSec)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The int goes right after the token to match the readInt in onTransact's
					// openDelayAlarm case.
					_data.writeInt(milliSec);
					remote.transact(TRANSACTION_openDelayAlarm, _data,
							_reply, 0);
					_reply.readException();

					return;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

			@Override
			public void changeDelayAlarm(int milliSec)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(milliSec);
					remote.transact(TRANSACTION_changeDelayAlarm,
							_data, _reply, 0);
					_reply.readException();

					return;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

			}

		}
	}
}
