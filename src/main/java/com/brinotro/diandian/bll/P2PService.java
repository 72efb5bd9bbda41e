/*
 * Runs the local peer-to-peer layer as a started and bound Android service. onStartCommand builds
 * the UDP BroadcastPeer, the PeerDataFetcher, the SyncWorker and a maintenance thread, and stop
 * tears them down under the same lock. Announcements come in through handlePeerPacket, go into
 * peerTable and on to the worker and fetcher. The table's listener calls checkConnections, which
 * keeps a PeerConnection to the current peer. Commands leave through sendMessage and arrive
 * through handleCommand, and running gates each entry point.
 */
package com.brinotro.diandian.bll;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandianmenu.MyApp;
import com.brinotro.net.BroadcastPeer;
import com.brinotro.net.EndOfDataException;
import com.brinotro.net.Packet;
import com.brinotro.net.ReadModeException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * P2P service: announces this device over UDP (1/1), keeps the table of peers heard, keeps one
 * command connection (PeerConnection) to the current peer (the cashier), and serves the tablets
 * that connect to its BroadcastPeer port (ClientHandler).
 */
public class P2PService extends Service {
	/**
	 * Threads outside the lock read this flag, so it is volatile. It is set true only after the
	 * workers exist.
	 */
	volatile boolean running;
	boolean inBackground;
	final PeerTable peerTable = new PeerTable();
	/**
	 * Cleared in stop, and volatile so that threads outside the lock see the null.
	 */
	volatile SyncWorker worker;
	long lastHeartbeat;
	BroadcastPeer packetSender;
	private PeerDataFetcher fetcher;
	private LocalStore store;
	private PeerConnection connection;
	private Peer connectedPeer;
	private Thread maintenance;
	private final ServiceBinder binder = new ServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			// The store is fetched first because the listener, the message handler and both
			// workers use it.
			store = ((MyApp) getApplication()).getSession();
			peerTable.listener = new PeerListener() {
				@Override
				public void notifyChanged() {
					checkConnections();
				}
			};
			packetSender = BroadcastPeer.create(new P2PMessageHandler(this));
			// Without a UDP socket the service stops itself and asks not to be restarted, and
			// running stays false.
			if (packetSender == null) {
				stopSelf();
				return START_NOT_STICKY;
			}
			fetcher = PeerDataFetcher.start(store, getCacheDir());
			worker = SyncWorker.start(store, getCacheDir());
			running = true;
			// After a stop() the last loop may still be in its pause: with worker set again it carries on
			if (maintenance == null || !maintenance.isAlive()) {
				maintenance = new Thread(new MaintenanceTask(this));
				maintenance.start();
			}
		}
		// START_STICKY lets the system recreate the service after it is killed, which runs this
		// setup again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	synchronized void stop() {
		if (running) {
			// running goes false before the socket and workers close, so handlers that arrive
			// meanwhile return early.
			running = false;
			packetSender.close();
			worker.stop();
			fetcher.stop();
			worker = null;
			if (connection != null)
				connection.requestStop();
			connection = null;
			stopSelf();
		}
	}

	boolean isRunning() {
		return running;
	}

	/**
	 * Broadcasts this device's announcement: name, label, version, priority, weight, region and
	 * the (device ID, last version) pairs of its LocalDevice rows.
	 */
	void refreshPeers() {
		Restaurant restaurant = store.getRestaurant();
		Device device = store.getCurrentDevice();
		// Fields are written in the order handlePeerPacket reads them: device ID as name, device
		// name as label, 1 as version, 0 as priority, the restaurant's LastVersion as weight and
		// its ID as region.
		Packet packet = new Packet((byte) 1, (byte) 1);
		packet.writeString(store.getDeviceId());
		packet.writeString(device == null || device.getName() == null ? "" : device.getName());
		packet.writeInt(1);
		packet.writeInt(0);
		packet.writeInt(restaurant == null ? 0 : restaurant.getLastVersion());
		packet.writeString(restaurant == null ? "" : restaurant.getId());
		List pairs = store.getLocalDevicePairs();
		packet.writeInt(pairs.size());
		for (Iterator it = pairs.iterator(); it.hasNext();) {
			Pair pair = (Pair) it.next();
			packet.writeString((String) pair.first);
			packet.writeInt(((Integer) pair.second).intValue());
		}
		packetSender.broadcast(packet);
	}

	/**
	 * Reads an announcement into the peer table. This device's own announcements are ignored; a
	 * new peer, or one whose data or bill versions changed, goes to the SyncWorker and the
	 * PeerDataFetcher.
	 */
	void handlePeerPacket(Packet packet, String host, int port) {
		try {
			String name = packet.readString();
			String label = packet.readString();
			int version = packet.readInt();
			int priority = packet.readInt();
			int weight = packet.readInt();
			String region = packet.readString();
			List resources = new ArrayList();
			// i-- > 0 runs the body exactly count times, and a count of 0 or less adds nothing.
			for (int i = packet.readInt(); i-- > 0;)
				resources.add(new Pair(packet.readString(), packet.readInt()));
			if (!running || name.equals(store.getDeviceId())) // not before the workers are there
				return;
			Peer peer = new Peer(name, label, version, host, port, priority, weight, region, resources);
			// put returns the previous entry for this name. For example, a peer that announced
			// weight 5 and now sends 6 is queued again, while an identical repeat only refreshes
			// its table entry.
			Peer old = (Peer) peerTable.peers.put(name, peer);
			if (old == null || old.getWeight() != weight || !old.getResources().equals(resources)) {
				worker.enqueue(peer);
				fetcher.addPeer(peer);
			}
		} catch (EndOfDataException | ReadModeException | UnsupportedEncodingException ex) {
		}
	}

	/**
	 * Keeps one PeerConnection to the current peer, with this device's ID as its token.
	 */
	synchronized void checkConnections() {
		Peer peer = peerTable.currentPeer;
		// The link is dropped when the current peer is gone or no longer equals the connected one.
		if (connection != null && (peer == null || !peer.equals(connectedPeer))) {
			connection.requestStop();
			connection = null;
		}
		if (running && connection == null && peer != null) {
			connection = PeerConnection.start(this, peer.getHost(), peer.getPort(), store.getDeviceId());
			connectedPeer = peer;
		}
	}

	/**
	 * Sends a 1/9 command to the current peer on a new thread; without a connection, or when
	 * the connection can't send, it is broadcast over UDP.
	 */
	boolean sendMessage(final byte type, final String clientID, final String groupID, final String data) {
		if (!running)
			return false;
		// The field is copied so the background thread keeps the connection seen here even if
		// checkConnections replaces it.
		final PeerConnection conn = connection;
		final Packet packet = new Packet((byte) 1, (byte) 9);
		packet.writeByte(type);
		packet.writeString(clientID);
		packet.writeString(groupID);
		packet.writeString(data);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (conn == null || !conn.sendCommand(type, clientID, groupID, data))
					new PacketSendTask(P2PService.this, packet).run();
			}
		}).start();
		// true only means the send was started. Delivery is decided on the background thread.
		return true;
	}

	static boolean sendMessageInternal(P2PService service, byte type, String clientID, String groupID, String data) {
		return service.sendMessage(type, clientID, groupID, data);
	}

	/**
	 * A command from the current peer: shown here, and passed on to the tablets connected to this one.
	 */
	void handleCommand(Packet packet) {
		handlePacket(packet);
		new Thread(new PacketDispatchTask(this, packet)).start();
	}

	/**
	 * A command (1/9: type, clientID, groupID, data) becomes the notification broadcast.
	 */
	void handlePacket(Packet packet) {
		try {
			byte type = packet.readByte();
			packet.readString();
			packet.readString();
			String data = packet.readString();
			sendBroadcast(new Intent("com.brinotro.diandian.notification").putExtra("type", type)
					.putExtra("Message", data));
		} catch (EndOfDataException | ReadModeException | UnsupportedEncodingException ex) {
		}
	}

	static int countConnections(P2PService service) {
		// Counts the entries in the peer table, whether or not a connection to them is open.
		return service.peerTable.peers.size();
	}

	/**
	 * Deletes the received data and bill packs (data*.zip, Bills*) left in the cache for over an hour.
	 */
	static void runCleanup(P2PService service) {
		File[] files = service.getCacheDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// && binds tighter than ||, so any name starting with Bills qualifies, but data names
			// also need the .zip ending. For example, data1.zip is removed and data1.tmp is kept.
			if ((name.startsWith("Bills") || name.startsWith("data") && name.endsWith(".zip"))
					&& System.currentTimeMillis() - files[i].lastModified() > 3600000L)
				files[i].delete();
		}
	}
}
