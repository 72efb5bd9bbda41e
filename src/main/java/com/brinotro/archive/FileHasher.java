/*
 * Computes MD5 digests in two forms. A string's UTF-8 bytes give lowercase hex. A file is read in
 * 4 KiB chunks, its byte count is returned and the raw digest is passed back through a
 * ValueHolder.
 */
package com.brinotro.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public final class FileHasher {

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String hash(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(32);
		for (byte b : digest) {
			// %02x prints each byte as two digits from its unsigned value, so a byte of -1 becomes
			// ff.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Returns the file's size and puts its 16-byte MD5 digest into holder.
	 */
	public static int hash(File file, ValueHolder<byte[]> holder) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] buffer = new byte[4096];
		int size = 0;
		FileInputStream in = new FileInputStream(file);
		try {
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
				size += len;
			}
		} finally {
			in.close();
		}
		holder.value = digest.digest();
		return size;
	}
}
