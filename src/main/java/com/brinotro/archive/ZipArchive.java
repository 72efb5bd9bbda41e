/*
 * ZipFile subclass that opens an entry's stream by name and copies an entry's bytes into a file,
 * overwriting that file.
 */
package com.brinotro.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipFile;

/**
 * ZIP文件读取类
 * 
 */
public final class ZipArchive extends ZipFile {

	public ZipArchive(File file) throws IOException {
		super(file);
	}

	/**
	 * 获取条目流
	 */
	public final InputStream getEntryStream(String entryName)
			throws IOException {

		return this.getInputStream(this.getEntry(entryName));
	}

	/**
	 * 提取条目到文件
	 */
	@SuppressWarnings("resource")
	public final void extractEntry(String entryName, File file)
			throws IOException {

		// Copies in 4 KB chunks; FileOutputStream truncates any existing file first.
		byte[] buffer = new byte[1024 * 4];
		int length = 0;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = this.getEntryStream(entryName);
			outputStream = new FileOutputStream(file);
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
		} finally {
			// Output is closed before input. outputStream stays null if opening the entry fails,
			// so only streams that were opened get closed.
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}
}
