/*
 * Background thread that pulls data from peers. Enqueued peers are taken from a pending queue and
 * skipped unless they offer a resource version newer than the local one. The rest are sent a 2/7
 * request listing local resource versions and the bills of the last two days. The reply carries
 * either a zip to import or, for variant 2, a list of bill names to delete followed by the zip.
 * Peers whose sync fails go back in the queue and are retried after a one-second pause.
 */
package com.brinotro.diandian.bll;

import android.util.Pair;

import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandian.model.local.CacheEntry;
import com.brinotro.net.Packet;
import com.brinotro.net.SocketClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SyncWorker implements Runnable {
	private boolean stopped = false;
	private final File cacheDir;
	private final LocalStore store;

	/**
	 * Peers waiting to sync, guarded by this object's monitor; new peers go to the front and
	 * failed ones to the back.
	 */
	private final LinkedList pending;

	/**
	 * Discards queued peers until one has a resource whose key is unknown locally or whose version
	 * exceeds the local last version; for example, a peer offering version 4 of a key recorded at
	 * 3 is returned. Discarded peers are not requeued. Returns null when the local map is missing
	 * or the queue runs empty.
	 */
	private synchronized Peer nextPeer() {
		Map map = store.getLocalDeviceMap();
		if (map == null)
			return null;
		Peer peer;
		do {
			peer = (Peer) pending.poll();
			if (peer == null)
				return null;
			for (Iterator it = peer.getResources().iterator(); it.hasNext();) {
				Pair pair = (Pair) it.next();
				CacheEntry entry = (CacheEntry) map.get(pair.first);
				if ((entry == null)
						|| (((Integer) pair.second).intValue() > entry
								.getLastVersion().intValue()))
					return peer;
			}
		} while (peer != null);
		return null;
	}

	private SyncWorker(LocalStore store, File cacheDir) {
		this.cacheDir = cacheDir;
		this.store = store;
		pending = new LinkedList();
	}

	public static SyncWorker start(LocalStore store, File dir) {
		SyncWorker worker = new SyncWorker(store, dir);
		new Thread(worker).start();
		return worker;
	}

	/**
	 * Reads the length and a 16-byte value that is passed to downloadFile; a length of zero or
	 * less means there is nothing to fetch and counts as success.
	 */
	private boolean receiveFile(SocketClient socket, Packet packet) {
		try {
			int length = packet.readInt();
			byte[] arg = packet.readBytes(16);
			if (length <= 0) {
				return true;
			}
			File file = File.createTempFile("data", ".zip", cacheDir);
			if (socket.downloadFile(file, arg, length)) {
				// The downloaded zip is imported, and the import result becomes the sync result.
				return store.importJson(file);
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Deletes the listed bills locally, then reads the file section that follows in the same
	 * packet.
	 */
	private boolean receiveFileList(SocketClient socket, Packet packet) {
		try {
			int count = packet.readInt();
			ArrayList names = new ArrayList();
			while (count-- > 0) {
				String filename = packet.readString();
				names.add(filename);
			}
			store.deleteBills(names);
			return receiveFile(socket, packet);
		} catch (Exception ex) {
			return false;
		}
	}

	private boolean syncWith(Peer peer) {
		Restaurant restaurant = store.getRestaurant();
		if (restaurant == null) {
			return false;
		}
		SocketClient client = new SocketClient();
		try {
			List<Pair<String, Integer>> resources = store
					.getLocalDevicePairs();

			if (client.connect(peer.getHost(), peer.getPort())) {
				Packet packet = new Packet((byte) 2, (byte) 7);
				packet.writeString(restaurant.getId());

				packet.writeInt(resources.size());

				for (Pair<String, Integer> resource : resources) {
					packet.writeString((String) resource.first);
					packet.writeInt(resource.second.intValue());
				}
				// Field 5 is Calendar.DATE, so this moves back two days, and only bills from then
				// on are listed.
				Calendar calendar = Calendar.getInstance();
				calendar.add(5, -2);
				List bills = store.queryBills(null, Long.valueOf(calendar
						.getTime().getTime()));
				packet.writeInt(bills.size());
				Iterator it = bills.iterator();
				while (it.hasNext()) {
					OrderRecord bill = (OrderRecord) it.next();
					packet.writeString(bill.getId());
					packet.writeString(bill.getDeviceId());
					packet.writeInt(bill.getVersion().intValue());
				}
				if (!client.send(packet)) {
					return false;
				}
				packet = client.receive();
				if (packet == null) {
					return false;
				}
				// Reply variant 1 carries only the file, and variant 2 carries a bill list and
				// then the file; anything else fails the sync.
				switch (packet.data[0]) {
				case 1:
					return receiveFile(client, packet);
				case 2:
					return receiveFileList(client, packet);
				default:
					return false;
				}
			}
		} finally {
			// The socket is closed on every path, including the early returns.
			client.close();
		}
		return false;
	}

	/**
	 * Newly found peers go ahead of peers waiting for a retry.
	 */
	public final synchronized void enqueue(Peer peer) {
		pending.addFirst(peer);
	}

	/**
	 * The run loop finishes its current pass before it sees the flag.
	 */
	final synchronized void stop() {
		stopped = true;
	}

	@Override
	public final void run() {
		while (!this.stopped) {
			Peer peer = nextPeer();
			if (peer == null) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ex) {
				}
				continue;
			}
			// A failed peer returns to the tail, so other queued peers are tried first.
			if (!syncWith(peer)) {
				synchronized (this) {
					this.pending.addLast(peer);
				}
				try { // tried again after a pause, not in a tight loop
					Thread.sleep(1000L);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}
