/*
 * Client-side binder proxy that turns each interface call into a Parcel transaction. The
 * transaction codes 1 to 4 and the order of the arguments must match what
 * P2PServiceStub.onTransact reads.
 */
package com.brinotro.diandian.bll;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class P2PServiceProxy implements P2PServiceInterface {
	private IBinder remote;

	P2PServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final boolean isRunning() throws RemoteException {
		boolean result = false;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.brinotro.diandian.bll.IP2PService");
			remote.transact(1, data, reply, 0);
			// readException rethrows an exception written by the remote side, so the int result is
			// read only after a normal reply; a nonzero value means true.
			reply.readException();
			int i = reply.readInt();
			if (i != 0)
				result = true;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	@Override
	public final boolean sendMessage(byte type, String clientID, String groupID,
			String data) throws RemoteException {
		boolean result = false;
		Parcel request = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// Arguments are written as type, client id, group id and data, the same order the stub
			// reads them.
			request.writeInterfaceToken("com.brinotro.diandian.bll.IP2PService");
			request.writeByte(type);
			request.writeString(clientID);
			request.writeString(groupID);
			request.writeString(data);
			remote.transact(4, request, reply, 0);
			reply.readException();

			if (reply.readInt() != 0) {
				result = true;
			}
			return result;
		} finally {
			reply.recycle();
			request.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		return remote;
	}

	@Override
	public final Peer getPeer() throws RemoteException {
		Peer peer = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.brinotro.diandian.bll.IP2PService");
			remote.transact(2, data, reply, 0);
			reply.readException();
			// A zero int stands for a null peer; otherwise the peer's fields follow and
			// Peer.CREATOR rebuilds them.
			if (reply.readInt() != 0)
				peer = (Peer) Peer.CREATOR.createFromParcel(reply);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return peer;
	}

	@Override
	public final void stop() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.brinotro.diandian.bll.IP2PService");
			remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
