/*
 * Binder interface of the P2P service for stopping it, asking its state and current peer, and
 * sending a message through it.
 */
package com.brinotro.diandian.bll;

import android.os.IInterface;
import android.os.RemoteException;

public interface P2PServiceInterface extends IInterface {
	public void stop() throws RemoteException;

	public boolean sendMessage(byte type, String clientID, String groupID,
			String data) throws RemoteException;

	public Peer getPeer() throws RemoteException;

	public boolean isRunning() throws RemoteException;
}
