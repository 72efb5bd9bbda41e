/*
 * Callback told when a PeerTable's current peer changes.
 */
package com.brinotro.diandian.bll;

public interface PeerListener {
	public void notifyChanged();
}
