/*
 * Callback told when an import changes the stored tables.
 */
package com.brinotro.diandian.dao;

public interface TableListener {
	public void onTablesChanged(LocalStore dbAdapter);
}
