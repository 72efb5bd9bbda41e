/*
 * Holds known peers by name, the current peer and its listener. A peer counts as reachable when a
 * connection to its host on port 13114 opens within 5000 ms and a 1/12 packet can be sent.
 */
package com.brinotro.diandian.bll;

import com.brinotro.net.Packet;
import com.brinotro.net.SocketClient;

import java.util.concurrent.ConcurrentHashMap;

public final class PeerTable {
	final ConcurrentHashMap peers = new ConcurrentHashMap();

	Peer currentPeer;

	PeerListener listener;

	static boolean checkReachable(Peer peer) {
		SocketClient socket = new SocketClient();
		try {
			if (!socket.connectWithTimeout(peer.getHost(), 13114, 5000)) {
				return false;
			}
			Packet packet = new Packet((byte) 1, (byte) 12);
			if (!socket.send(packet))
				return false;
		} finally {
			socket.close();
		}
		return true;
	}
}
