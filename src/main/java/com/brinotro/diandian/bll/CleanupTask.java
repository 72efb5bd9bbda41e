/*
 * Runnable that hands the held service to P2PService.runCleanup when it runs.
 */
package com.brinotro.diandian.bll;

final class CleanupTask implements Runnable {
	final ServiceHolder holder;

	CleanupTask(ServiceHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void run() {
		P2PService.runCleanup(holder.service);
	}
}
