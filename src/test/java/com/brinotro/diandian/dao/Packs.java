/*
 * Builders for the zip files the import tests feed to LocalStore: zip writes one data.json entry,
 * and billsPack, bill and misc assemble its JSON text. They use ' in place of ", and zip swaps
 * every ' for " before writing. A nested JSON string is written with \', which becomes \" after
 * the swap, so it stays escaped inside its field.
 */
package com.brinotro.diandian.dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;

/** The data tests feed the importers, in their smallest form: a zip with one data.json (' stands for "). */
public final class Packs {
	/**
	 * The restaurant row for r1 at version 3 that importBackup tests start from; it is not wrapped
	 * in braces, so callers can add more fields beside it.
	 */
	public static final String RESTAURANT = "'Restaurant':{'ID':'r1','Name':'N','Info':'I','Owner':'O',"
			+ "'AuthPassword':'pw','Version':3,'LastVersion':3}";

	private Packs() {
	}

	public static File zip(String json) throws IOException {
		// Created in the app's cache directory, so each call gets a new file name.
		File file = File.createTempFile("pack", ".zip", RuntimeEnvironment.getApplication().getCacheDir());
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry("data.json"));
			// Bytes are written as UTF-8 so that Chinese captions reach the importer unchanged.
			out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** A bills pack (data.json of bills and their item states, per device) of one device of restaurant r1. */
	public static File billsPack(String deviceId, int version, String bills, String miscs) throws IOException {
		// The version is the device's LocalLastVersion, which decides whether the pack is newer
		// than what the store holds; bills and miscs are comma-joined rows placed as they are.
		return zip("{'RestaurantID':'r1','DevicesBill':[{'DeviceID':'" + deviceId + "','LocalLastVersion':" + version
				+ ",'Bills':[" + bills + "],'LocalMiscs':[" + miscs + "]}]}");
	}

	/** A bill row whose order holds one dish line per item id. */
	public static String bill(String id, int state, int version, long createTime, String... itemIds) {
		StringBuilder detail = new StringBuilder();
		for (String item : itemIds) {
			// Each item is one dish line with price 12.5 and amount 1, in the order the ids are
			// given.
			detail.append(detail.length() > 0 ? "," : "").append("{\\'id\\':\\'").append(item)
					.append("\\',\\'name\\':\\'鱼\\',\\'price\\':12.5,\\'amount\\':1}");
		}
		// Every bill is at table A1. Data is a JSON object held inside a string, so its quotes are
		// escaped as \'.
		return String.format("{'BillID':'%s','TableName':'A1','Data':'{\\'waiter\\':\\'w\\',\\'from\\':0,\\'detail\\':[%s]}',"
				+ "'CreateTime':%d,'State':%d,'Version':%d}", id, detail, createTime, state, version);
	}

	/** A LocalMisc row of type 0 (item states of a bill) or 1 (dish stats); data is its JSON object. */
	public static String misc(String id, int type, int version, String referer, String data) {
		// data's own ' are turned into \' so the object stays a string field once zip swaps the
		// quotes; every row is for device d1 of r1.
		return String.format("{'ID':'%s','DataJson':'%s','Type':%d,'Version':%d,'RestaurantID':'r1','DeviceID':'d1',"
				+ "'Referer':'%s'}", id, data.replace("'", "\\'"), type, version, referer);
	}
}
