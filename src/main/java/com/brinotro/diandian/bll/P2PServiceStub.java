package com.brinotro.diandian.bll;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class P2PServiceStub extends Binder implements
		P2PServiceInterface {
	public P2PServiceStub() {
		attachInterface(this, "com.brinotro.diandian.bll.IP2PService");
	}

	public static P2PServiceInterface asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface iinterface = binder
				.queryLocalInterface("com.brinotro.diandian.bll.IP2PService");
		if (iinterface != null && (iinterface instanceof P2PServiceInterface)) {
			return (P2PServiceInterface) iinterface;
		} else {
			return new P2PServiceProxy(binder);
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
			throws RemoteException {
		switch (i) {
		default:
			return super.onTransact(i, parcel, parcel1, j);

		case 1598968902:
			parcel1.writeString("com.brinotro.diandian.bll.IP2PService");
			return true;

		case 1:
			parcel.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			boolean flag = isRunning();
			parcel1.writeNoException();
			parcel1.writeInt(flag ? 1 : 0);
			return true;

		case 2:
			parcel.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			Peer peer = getPeer();
			parcel1.writeNoException();
			if (peer != null) {
				parcel1.writeInt(1);
				peer.writeToParcel(parcel1, 1);
			} else {
				parcel1.writeInt(0);
			}
			return true;

		case 3:
			parcel.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			stop();
			parcel1.writeNoException();
			return true;

		case 4:
			parcel.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			byte type = parcel.readByte();
			String clientID = parcel.readString();
			String groupID = parcel.readString();
			String data = parcel.readString();
			
			boolean flag1 = sendMessage(type, clientID, groupID, data);
			parcel1.writeNoException();
			parcel1.writeInt(flag1 ? 1 : 0);
			return true;
		}
	}
}
