/*
 * Reads a whole stream as text in the given charset and joins lines with their terminators
 * dropped, so lines "a" and "b" become "ab". The stream is left open for the caller.
 */
package com.brinotro.archive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 流数据处理工具类
 * 
 */
public final class StreamUtils {

	/** 
	 * 读取流数据
	 */
	public static String readStream(InputStream inputStream, String charset) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, charset));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = bufferedReader.readLine()) != null) {
			buffer.append(line);
		}
		return buffer.toString();
	}
}
