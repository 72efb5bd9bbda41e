/*
 * Makes identifiers from random UUIDs with their four dashes removed.
 */
package com.brinotro.archive;

import java.util.UUID;

/**
 * 编号生成
 */
public final class TimeUtil {

	/**
	 * A new unique id of 32 hex characters, the width of the ID columns (CHAR(32)).
	 */
	public static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
