/*
 * Background loop, repeating every three seconds while the service's worker is set. Each pass
 * refreshes peers, picks the highest-priority reachable peer as current, drops the unreachable
 * ones, and from time to time triggers connection checks and cleanup.
 */
package com.brinotro.diandian.bll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class MaintenanceTask implements Runnable {
	final P2PService service;
	private long lastCleanup = System.currentTimeMillis();

	MaintenanceTask(P2PService p2pservice) {
		this.service = p2pservice;
	}

	@Override
	public final void run() {
		do {
			// Clearing service.worker is what ends this loop; it is checked once per pass.
			if (this.service.worker == null) {
				break;
			}
			
			//refresh online list
			this.service.refreshPeers();

			PeerTable table = this.service.peerTable;
			Peer selectedPeer = null;
			ArrayList peers = new ArrayList(table.peers.values());
			Collections.sort(peers, new PeerPriorityComparator(table));
			for (Iterator t = peers.iterator(); t.hasNext();) {
				Peer peer = (Peer) t.next();
				// Peers are tried in descending priority, and every peer ahead of the first
				// reachable one is removed from the table.
				if (PeerTable.checkReachable(peer)
						|| PeerTable.checkReachable(peer)) {
					selectedPeer = peer;
					break;
				}
				table.peers.remove(peer.getName());
			}

			// The listener is told only when the selection really changes, including a change to
			// null when no peer answers.
			if (table.listener != null
					&& selectedPeer != table.currentPeer
					&& (table.currentPeer == null || !table.currentPeer
							.equals(selectedPeer))) {
				table.currentPeer = selectedPeer;
				table.listener.notifyChanged();
			}
			if (System.currentTimeMillis() - service.lastHeartbeat > 9000L) {
				service.checkConnections();
				service.lastHeartbeat = System.currentTimeMillis();
			}

			// Cleanup runs every five minutes, or once an hour when more than one connection
			// exists.
			long interval = 300000L;
			if (P2PService.countConnections(this.service) > 1)
				interval = 3600000L;
			if (System.currentTimeMillis() - lastCleanup > interval) {
				P2PService.runCleanup(service);
				lastCleanup = System.currentTimeMillis();
			}
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException ex) {
			}
		} while (true);
	}
}
