/*
 * Service-side binder base. asInterface returns the local object when caller and service share a
 * process and a P2PServiceProxy otherwise. onTransact decodes incoming codes 1 to 4 into calls on
 * the abstract interface methods and writes their results back.
 */
package com.brinotro.diandian.bll;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class P2PServiceStub extends Binder implements
		P2PServiceInterface {
	public P2PServiceStub() {
		attachInterface(this, "com.brinotro.diandian.bll.IP2PService");
	}

	/**
	 * A null binder gives null.
	 */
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
	public boolean onTransact(int code, Parcel request, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		default:
			// Codes this stub does not know fall back to Binder's own handling.
			return super.onTransact(code, request, reply, flags);

		// Answers the descriptor query with the same string used by attachInterface and
		// enforceInterface.
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString("com.brinotro.diandian.bll.IP2PService");
			return true;

		case 1:
			// enforceInterface checks that the caller wrote the matching token before any argument
			// is read.
			request.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			boolean running = isRunning();
			reply.writeNoException();
			reply.writeInt(running ? 1 : 0);
			return true;

		case 2:
			request.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			Peer peer = getPeer();
			reply.writeNoException();
			// A null peer goes out as 0 alone, a present one as 1 followed by its parcel, which is
			// what P2PServiceProxy.getPeer expects.
			if (peer != null) {
				reply.writeInt(1);
				peer.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;

		case 3:
			request.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			stop();
			reply.writeNoException();
			return true;

		case 4:
			request.enforceInterface("com.brinotro.diandian.bll.IP2PService");
			byte type = request.readByte();
			String clientID = request.readString();
			String groupID = request.readString();
			String data = request.readString();
			
			boolean sent = sendMessage(type, clientID, groupID, data);
			reply.writeNoException();
			reply.writeInt(sent ? 1 : 0);
			return true;
		}
	}
}
