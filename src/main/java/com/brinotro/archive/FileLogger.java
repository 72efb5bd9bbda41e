/*
 * Process-wide logger that sends each message to Android's Logcat and, when enabled, appends it as
 * a timestamped line to a text file in one directory. init must run before getInstance, which
 * returns null until then. The public error and warn calls go through log, which picks the Logcat
 * level and then passes the line to the synchronized appendLine.
 */
package com.brinotro.archive;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件日志插件
 * 
 */
public final class FileLogger {

	/**
	 * 唯一实例
	 */
	private static FileLogger instance;
	/**
	 * 是否记录日志
	 */
	private static Boolean logEnabled = true;
	/**
	 * 是否写文件
	 */
	private static Boolean fileOutputEnabled = true;
	/**
	 * 日志文件名
	 */
	private static String logFileName = "Log.txt";
	/**
	 * 日期格式化器
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * 存放目录
	 */
	private final File directory;

	/**
	 * 初始化
	 */
	private FileLogger(File directory) {
		this.directory = directory;
	}

	public static FileLogger getInstance() {
		return instance;
	}

	/**
	 * 初始化,单例模式
	 */
	public static FileLogger init(File directory) {
		// Later calls ignore their directory and return the first instance.
		if (instance == null) {
			instance = new FileLogger(directory);
		}
		return instance;
	}

	/**
	 * 记录日志
	 */
	private void log(String tag, String message, char level) {
		if (logEnabled) {
			if ('i' == level) {
				Log.i(tag, message);
			} else if ('e' == level) {
				Log.e(tag, message);
			} else if ('w' == level) {
				Log.w(tag, message);
			} else if ('d' == level) {
				Log.d(tag, message);
			} else {
				// Any level char other than i, e, w or d logs as verbose.
				Log.v(tag, message);
			}
			if (fileOutputEnabled) {
				this.appendLine(String.valueOf(level), tag, message);
			}
		}
	}

	/**
	 * 打印日志到文件
	 */
	private synchronized void appendLine(String level, String tag,
			String message) {
		Date now = new Date();
		// Builds "<date> <time> <level> <tag> <message>". The shared static SimpleDateFormat is
		// used only under this method's lock, and the single instance makes that lock cover every
		// call.
		String line = new StringBuilder(dateFormat.format(now)).append(" ")
				.append(level).append(" ").append(tag).append(" ")
				.append(message).toString();
		File file = new File(directory, logFileName);
		FileWriter writer = null;
		try {
			// Opens in append mode, so lines build up across runs, and the file is created if it
			// is missing.
			writer = new FileWriter(file, true);
			BufferedWriter buffWrite = new BufferedWriter(writer);
			buffWrite.write(line);
			buffWrite.newLine();
			buffWrite.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closed on the error path too, so a failed write leaks no file handle
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 记录错误
	 */
	public final void error(String tag, String message) {

		this.log(tag, message, 'e');
	}

	/**
	 * 记录警告信息
	 */
	public final void warn(String tag, String message) {

		this.log(tag, message, 'w');
	}

	/**
	 * 获取日志文件
	 */
	public final File getLogFile() {
		return new File(directory, logFileName);
	}
}
