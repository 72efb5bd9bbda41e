/*
 * Orders peers by descending priority: a peer with priority 5 sorts before one with 2, because the
 * second peer's priority is compared to the first's.
 */
package com.brinotro.diandian.bll;

import java.util.Comparator;

final class PeerPriorityComparator implements Comparator {
	final PeerTable owner;

	PeerPriorityComparator(PeerTable peerTable) {
		this.owner = peerTable;
	}
	
	@Override
	public final int compare(Object first, Object second) {
		int secondPriority = ((Peer) second).getPriority();
		int firstPriority = ((Peer) first).getPriority();
		return Integer.valueOf(secondPriority).compareTo(Integer.valueOf(firstPriority));
	}
}
