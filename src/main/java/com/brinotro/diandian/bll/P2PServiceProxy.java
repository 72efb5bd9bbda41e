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
		boolean flag = false;
		Parcel parcel = Parcel.obtain();
		Parcel parcel1 = Parcel.obtain();
		try {
			parcel.writeInterfaceToken("com.brinotro.diandian.bll.IP2PService");
			remote.transact(1, parcel, parcel1, 0);
			parcel1.readException();
			int i = parcel1.readInt();
			if (i != 0)
				flag = true;
		} finally {
			parcel1.recycle();
			parcel.recycle();
		}
		return flag;
	}

	@Override
	public final boolean sendMessage(byte type, String clientID, String groupID,
			String data) throws RemoteException {
		boolean result = false;
		Parcel data1 = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data1.writeInterfaceToken("com.brinotro.diandian.bll.IP2PService");
			data1.writeByte(type);
			data1.writeString(clientID);
			data1.writeString(groupID);
			data1.writeString(data);
			remote.transact(4, data1, reply, 0);
			reply.readException();

			if (reply.readInt() != 0) {
				result = true;
			}
			return result;
		} finally {
			reply.recycle();
			data1.recycle();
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
