/*
 * Callback ApiClient invokes after each chunk is written; returning false stops the download.
 */
package com.brinotro.diandian.api;

public interface ProgressListener {
	/**
	 * Return true if you want to continue downloading
	 *
	 * @param totalReceivedBytes
	 * @param totalBytes
	 * @return
	 */
	boolean onProgress(long totalReceivedBytes, long totalBytes);
}
