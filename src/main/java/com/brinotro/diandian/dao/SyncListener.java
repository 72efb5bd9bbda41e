/*
 * Callback told when an import changes the stored menu.
 */
package com.brinotro.diandian.dao;

public interface SyncListener {

	public void onMenuChanged(LocalStore store);
	
}
