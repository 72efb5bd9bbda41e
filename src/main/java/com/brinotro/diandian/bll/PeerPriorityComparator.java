package com.brinotro.diandian.bll;

import java.util.Comparator;

final class PeerPriorityComparator implements Comparator {
	final PeerTable owner;

	PeerPriorityComparator(PeerTable peetable) {
		this.owner = peetable;
	}
	
	@Override
	public final int compare(Object obj, Object obj1) {
		int i = ((Peer) obj1).getPriority();
		int j = ((Peer) obj).getPriority();
		return Integer.valueOf(i).compareTo(Integer.valueOf(j));
	}
}
