/*
 * Holds one bill reported by a client, with its name, key and version, as read by readRequests for
 * filterMissing.
 */
package com.brinotro.diandian.bll;

/**
 * File entry sent by a client: its name, resource key and version.
 */
final class FileEntry {
	final ClientHandler owner;
	String name;
	String key;
	int version;

	public FileEntry(ClientHandler session, String name, String key,
			int version) {
		this.owner = session;
		this.name = name;
		this.key = key;
		this.version = version;
	}
}
