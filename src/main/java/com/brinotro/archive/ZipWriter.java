/*
 * ZipOutputStream subclass that adds a file's contents as one named entry. The caller still has to
 * close the writer to finish the archive.
 */
package com.brinotro.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZIP文件写入类
 * 
 */
public final class ZipWriter extends ZipOutputStream {

	public ZipWriter(OutputStream outputStream) {
		super(outputStream);
	}

	/** 
	 * 写入条目  
	 */
	private boolean writeEntry(InputStream inputStream, String entryName) throws IOException {
		byte[] buffer = new byte[1024 * 4];
		int length;
		try {
			ZipEntry zipEntry = new ZipEntry(entryName);
			// A repeated entry name makes putNextEntry throw a ZipException.
			this.putNextEntry(zipEntry);
			while ((length = inputStream.read(buffer)) > 0) {
				this.write(buffer, 0, length);
			}
		} finally {
			// closeEntry runs even when reading fails, so the stream is not left mid-entry.
			this.closeEntry();
		}
		return true;
	}

	/**
	 * 写入文件
	 */
	@SuppressWarnings("resource")
	public final boolean addFile(File file, String entryName) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			writeEntry(inputStream, entryName);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		// Always true on return; failures surface only as IOException.
		return true;
	}
}
