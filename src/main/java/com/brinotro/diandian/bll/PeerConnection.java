/*
 * Keeps one outgoing connection to a host on its own thread. It connects and sends a 1/10 hello
 * carrying the token and mode, then loops receiving packets, passing message packets of type 9 to
 * the service and answering each receive with a type 11 keep-alive. A failed keep-alive drops the
 * client so that the next pass reconnects. With no connection it retries once a second until
 * requestStop is called.
 */
package com.brinotro.diandian.bll;

import com.brinotro.net.Packet;
import com.brinotro.net.SocketClient;

public final class PeerConnection implements Runnable {
	private final String host;
	private final int mode;
	private final int port;
	private final P2PService service;
	private volatile boolean stopRequested = false;
	private SocketClient client = null;
	private final String token;

	private PeerConnection(P2PService service, String host, int port,
			String token) {
		this.service = service;
		this.host = host;
		this.port = port;
		this.token = token;
		// mode is always 0 here and is sent with the hello.
		this.mode = 0;
	}

	public static PeerConnection start(P2PService service, String host,
			int port, String token) {
		PeerConnection conn = new PeerConnection(service, host, port, token);
		new Thread(conn).start();
		return conn;
	}

	/**
	 * Returns a client only when both the connection and the hello succeed; if the hello fails,
	 * the socket is closed and null is returned.
	 */
	private SocketClient connect() {
		SocketClient client = new SocketClient();
		if (client.connect(host, port)) {
			Packet packet = new Packet((byte) 1, (byte) 10);

			packet.writeString(token);
			packet.writeInt(mode);
			if (client.send(packet)) {
				return client;
			}
			client.close();
		}
		return null;
	}

	public final void requestStop() {
		stopRequested = true;
	}

	/**
	 * 发送消息
	 */
	public final boolean sendCommand(byte type, String clientID, String groupID,
			String data) {
		// Returns false while no connection is up, and reports send failures as false instead of
		// throwing.
		if (client == null)
			return false;
		Packet packet = new Packet((byte) 1, (byte) 9);
		packet.writeByte(type);
		packet.writeString(clientID);
		packet.writeString(groupID);
		packet.writeString(data);
		try {
			return client.send(packet);
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public final void run() {
		while (!stopRequested) {
			if (client == null)
				client = connect();
			if (client != null) {
				// A null receive is not treated as a failure; only the keep-alive send decides
				// whether the connection is dropped.
				Packet packet = client.receive();
				if (packet != null && packet.data[1] == 9)
					service.handleCommand(packet);
				Packet packet1 = new Packet((byte) 1, (byte) 11);
				if (!client.send(packet1)) {
					client.close();
					client = null;
				}
			} else {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ex) {
				}
			}
		}

		if (client != null) {
			client.close();
		}
	}
}
