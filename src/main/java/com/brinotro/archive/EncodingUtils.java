/*
 * Re-decodes a string's ISO-8859-1 bytes as UTF-8 and switches to GB2312 when the UTF-8 result
 * looks broken; null input gives null.
 */
package com.brinotro.archive;

import java.io.UnsupportedEncodingException;

/**
 * 字符串转码工具
 * 
 */
public final class EncodingUtils {

	/**
	 * 转码
	 */
	public static String fixEncoding(String origin) {
		String ret = null;
		if (origin != null) {
			try {
				ret = new String(origin.getBytes("ISO-8859-1"), "UTF-8");
				boolean replacedUnicode = origin.contains("\u00ef\u00bf\u00bd") ? true
						: false;
				// GB2312 is tried only when origin lacks that three-char sequence and the UTF-8
				// text fails isValidText.
				ret = replacedUnicode ? ret : isValidText(ret) ? ret :
						new String(origin.getBytes("ISO-8859-1"),"GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 校验文本
	 */
	private static boolean isValidText(String text) {
		boolean isValid = false;
		char[] letters = text.toCharArray();
		for (int i = 0; i < letters.length; i++) {
			// Only 0xFFFD and 0xFFFF chars fail the scan; an empty string passes.
			if (letters[i] < 0xFFFD && letters[i] >= 0x0000) {

			} else if (letters[i] > 0xFFFD && letters[i] < 0xFFFF) {

			} else {
				return isValid;
			}
		}
		isValid = true;
		return isValid;
	}

}
