/*
 * Callback told when an import changes the stored bills.
 */
package com.brinotro.diandian.dao;

public interface BillListener {

	public void onBillsChanged(LocalStore dbAdapter);
	
}
