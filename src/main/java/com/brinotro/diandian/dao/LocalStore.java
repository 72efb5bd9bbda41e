/*
 * Gives the app its data access over one SQLite database reached through DatabaseHelper, plus a
 * private "device_info" SharedPreferences file that holds the device id and other device keys.
 * Each query method opens the database, maps the cursor rows through the model classes'
 * fromCursor, and closes the cursor in a finally block. Imports run an importer inside a
 * transaction that is committed only when the importer reports success, and then notify the
 * registered listeners according to the importer's counts. Exports are handed to BillJsonExporter.
 * The merge methods fold several LocalMisc rows into one object, using the rows' versions to
 * settle conflicts.
 */
package com.brinotro.diandian.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.brinotro.diandian.model.local.CacheEntry;
import com.brinotro.diandian.model.local.LocalMisc;
import com.brinotro.archive.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalStore {

	public final Context context;
	public final DatabaseHelper dbHelper;
	/**
	 * Public listeners are set directly by callers and are notified after an import that changed
	 * the matching data.
	 */
	public BillListener billListener;
	public TableListener tableListener;
	private MiscListener miscListener;
	public SyncListener syncListener;
	private DeviceRecord deviceRecordListener;
	private DeviceSyncListener deviceSyncListener;
	private MenuListener menuListener;
	private LocalMiscRecord localMiscListener;
	private ExtraListener extraListener;

	public LocalStore(Context context) {
		this.dbHelper = new DatabaseHelper(context);
		this.context = context;
	}

	/**
	 * Builds a LocalMisc query in which each filter is added only when it is non-null. The "1=1"
	 * lets every filter be appended with AND, and argv is sized to the filter count, so the
	 * placeholders and arguments line up in order. With no filters, argv is empty and every row is
	 * returned.
	 */
	private List queryMiscs(Integer type, String referer) {
		List result = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int argc = 0;
		if (type != null) argc++;
		if (referer != null) argc++;
		String[] argv = new String[argc];
		String where = "SELECT * FROM LocalMisc WHERE 1=1";
		int idx = 0;
		if (type != null) {
			where += " AND Type = ?";
			argv[idx++] = type.toString();
		}
		if (referer != null) {
			where += " AND Referer = ?";
			argv[idx++] = referer;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(where, argv);
			while (cursor.moveToNext()) {
				result.add(LocalMisc.fromCursor(cursor));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Synchronized so that imports do not overlap. endTransaction rolls back unless
	 * setTransactionSuccessful ran, so a failed import leaves the tables unchanged. The counts are
	 * checked afterwards: syncListener fires only when nothing was created and something was
	 * updated.
	 */
	public final synchronized boolean importJson(File file) throws IOException {
		boolean success = false;
		DataImporter importer = new DataImporter(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			success = importer.importFile(db, file);
			if (success) db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (importer.createdCount > 0) {
			if (this.localMiscListener != null) {
				// LocalMiscRecord declares no callback
			}
			
		} else if (importer.updatedCount > 0) {
			if (this.syncListener != null) {
				this.syncListener.onMenuChanged(this);
			}
		}
		return success;

	}

	/**
	 * Returns 0 when at least one row was exported, 1 when the zip was written but held no rows
	 * (every device was up to date), and -1 when no restaurant row exists and nothing was written.
	 */
	public final int exportJson(Map deviceVersions, File file, Integer billState) throws IOException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		BillJsonExporter exporter = new BillJsonExporter(this);
		if (exporter.writeExport(db, deviceVersions, file, billState)) {
			if (exporter.rowCount > 0) {
				return 0;
			}
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Listeners are notified only after a committed import, and each one fires only when its
	 * paired importer count is above zero.
	 */
	public final synchronized boolean importBackup(File file) throws IOException {
		RestaurantDataImporter importer = new RestaurantDataImporter(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean success = false;
		db.beginTransaction();
		try {
			success = importer.importData(db, file);
			if (success) db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (success) {
			if (miscListener != null && importer.restaurantCount > 0) {
				// MiscListener declares no callback
			}
			if (deviceSyncListener != null && importer.restaurantPhotoCount > 0) {
				// DeviceSyncListener declares no callback
			}
			if (menuListener != null && importer.dinningTableCount > 0) {
				// MenuListener declares no callback
			}
			if (billListener != null && importer.menuCategoryCount > 0) {
				billListener.onBillsChanged(this);
			}
			if (syncListener != null && importer.menuCount > 0) {
				syncListener.onMenuChanged(this);
			}
			if (tableListener != null && importer.deviceCount > 0) {
				tableListener.onTablesChanged(this);
			}
			if (deviceRecordListener != null && importer.deleteRecordCount > 0) {
				// DeviceRecord declares no callback
			}
			if (extraListener != null && importer.miscCount > 0) {
				// ExtraListener declares no callback
			}
		}
		return success;
	}

	public final boolean putDeviceInfo(String key, String value) {
		SharedPreferences prefs = context
				.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		// commit() writes synchronously and returns whether the value was stored.
		return prefs.edit().putString(key, value).commit();
	}

	public final String getDeviceInfo(String key) {
		SharedPreferences prefs = context
				.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}

	/**
	 * Returns -1 both for a missing key (Integer.valueOf on null throws NumberFormatException) and
	 * for a value that is not a number.
	 */
	public final int getDeviceInfoInt(String key) {
		try {
			String value = this.getDeviceInfo(key);
			return Integer.valueOf(value);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Creates the device id on first use and saves it. Null is returned when saving fails, so an
	 * id that a later call would replace with a new one is never handed out.
	 */
	public final String getDeviceId() {
		SharedPreferences prefs = context
				.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		String id = prefs.getString("DeviceID", null);
		if (id == null) {
			id = TimeUtil.generateId();
			if (!prefs.edit().putString("DeviceID", id).commit()) {
				return null;
			}
		}
		return id;
	}

	/**
	 * Null when no Device row has this device's id.
	 */
	public final com.brinotro.diandian.model.Device getCurrentDevice() {
		return this.getDevice(this.getDeviceId());
	}

	public final com.brinotro.diandian.model.Device getDevice(String deviceID) {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM Device WHERE ID=?",
					new String[] { deviceID });
			if (cursor.moveToNext()) {
				return com.brinotro.diandian.model.Device.fromCursor(cursor);
			}
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Reads the Misc table, not LocalMisc; a null id returns null without running a query.
	 */
	public final com.brinotro.diandian.model.CacheRecord getMisc(String id) {
		if (id == null)
			return null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM Misc WHERE ID = ?",
					new String[] { id });
			if (cursor.moveToNext()) {
				return com.brinotro.diandian.model.CacheRecord.fromCursor(cursor);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * Only rows of Type 4 match; when several rows share the referer, the first one the cursor
	 * yields is returned.
	 */
	public final com.brinotro.diandian.model.CacheRecord getMiscByReferer(String referer) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM Misc WHERE Referer = ? AND Type = ?",
					new String[] { referer, Integer.toString(4) });
			if (cursor.moveToNext()) {
				return com.brinotro.diandian.model.CacheRecord.fromCursor(cursor);
			}
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Only the first Restaurant row is used; an empty table gives null, which makes
	 * BillJsonExporter abort.
	 */
	public final com.brinotro.diandian.model.Restaurant getRestaurant() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM Restaurant", null);
			if (cursor.moveToNext()) {
				return com.brinotro.diandian.model.Restaurant.fromCursor(cursor);
			}
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Keyed by device id; if two rows share an id, the later row replaces the earlier one.
	 */
	public final Map getLocalDeviceMap() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		Map map = new HashMap();
		try {
			cursor = db.rawQuery("SELECT * FROM LocalDevice", null);
			while (cursor.moveToNext()) {
				CacheEntry entry = CacheEntry.fromCursor(cursor);
				map.put(entry.getId(), entry);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return map;
	}

	/**
	 * Each Pair is (device id, last local version). BillJsonExporter casts these to String and
	 * Integer and compares them with the caller's versions.
	 */
	public final List getLocalDevicePairs() {
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List pairs = new ArrayList();
		try {
			cursor = db.rawQuery("SELECT * FROM LocalDevice", null);
			while (cursor.moveToNext()) {
				CacheEntry entry = CacheEntry.fromCursor(cursor);
				pairs.add(new Pair(entry.getId(), entry.getLastVersion()));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return pairs;
	}

	/**
	 * Merges the type 0 LocalMisc rows whose Referer is restaurantID. The first row becomes the
	 * base, and each later row is merged in key by key; keys found only in the base are kept
	 * unchanged. Returns null when there are no such rows.
	 */
	public final com.brinotro.diandian.model.local.MergedBills loadMergedBills(String restaurantID) throws IOException {
		
		List miscs = queryMiscs(Integer.valueOf(0), restaurantID);
		com.brinotro.diandian.model.local.MergedBills merged = null;
		for (Iterator i = miscs.iterator(); i.hasNext();) {
			LocalMisc misc = (LocalMisc) i.next();
			if (merged == null) {
				merged = new com.brinotro.diandian.model.local.MergedBills(misc);
			} else {
				com.brinotro.diandian.model.local.MergedBills incoming = new com.brinotro.diandian.model.local.MergedBills(misc);
				Map fullMap = merged.fields;
				Map newMap = incoming.fields;
				for (Iterator j = newMap.keySet().iterator(); j.hasNext();) {
					String key = (String) j.next();
					com.brinotro.diandian.model.local.MergedField mergedField = (com.brinotro.diandian.model.local.MergedField) fullMap.get(key);
					com.brinotro.diandian.model.local.MergedField incomeField = (com.brinotro.diandian.model.local.MergedField) newMap.get(key);
					// The high 16 bits are a union of both fields' bits, while the low 16 bits
					// come from whichever field has the higher version. For example, a base of
					// 0x00010001 at version 3 and an incoming 0x00020000 at version 2 give
					// 0x00030001.
					int flag = incomeField.getFlags() & 0xffff0000;
					int enabled = incomeField.getFlags() & 0xffff;
					if (mergedField != null) {
						flag |= mergedField.getFlags() & 0xffff0000;
						// Strictly greater, so on equal versions the incoming field and its low
						// bits win.
						if (mergedField.getVersion() > incomeField.getVersion()) {
							enabled = mergedField.getFlags() & 0xffff;
							// the kept field carries the higher version on to the later rows
							incomeField = mergedField;
						}
					}
					// setFlags changes the chosen field object itself, and that same object is
					// what gets stored in the merged map.
					incomeField.setFlags(flag | enabled);
					fullMap.put(key, incomeField);
				}
			}
		}
		
		return merged;
	}

	/**
	 * Merges all type 1 LocalMisc rows key by key, keeping the entry with the higher version.
	 * Unlike loadMergedBills, equal versions keep the existing entry. Any exception during the
	 * merge gives null.
	 */
	public final com.brinotro.diandian.model.local.MergedStats loadMergedStats() {
		List miscs = queryMiscs(Integer.valueOf(1), null);
		com.brinotro.diandian.model.local.MergedStats merged = null;
		try {
			for (Iterator i = miscs.iterator(); i.hasNext();) {
				LocalMisc misc = (LocalMisc) i.next();
				if (merged == null) {
					merged = new com.brinotro.diandian.model.local.MergedStats(misc);
				} else {
					com.brinotro.diandian.model.local.MergedStats incoming = new com.brinotro.diandian.model.local.MergedStats(misc);
					Map fullMap = merged.entries;
					Map newMap = incoming.entries;
					for (Iterator j = newMap.keySet().iterator(); j.hasNext();) {
						String key = (String) j.next();
						com.brinotro.diandian.model.local.StatEntry mergedEntry = (com.brinotro.diandian.model.local.StatEntry) fullMap.get(key);
						com.brinotro.diandian.model.local.StatEntry newEntry = (com.brinotro.diandian.model.local.StatEntry) newMap.get(key);
						if (mergedEntry == null || newEntry.getVersion() > mergedEntry.getVersion()) {
							fullMap.put(key, newEntry);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			merged = null;
		}
		

		return merged;
	}

	public final com.brinotro.diandian.model.DinningTable getDinningTable(String id) {
		// No table chosen yet
		if (id == null)
			return null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM DinningTable WHERE ID=?",
					new String[] { id });
			if (cursor.moveToNext()) {
				return com.brinotro.diandian.model.DinningTable.fromCursor(cursor);
			}
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public final com.brinotro.diandian.model.Dish getMenu(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM Menu WHERE ID = ?",
					new String[] { id });
			if (cursor.moveToNext()) {
				// Dish.fromCursor is given this store as well as the cursor.
				return com.brinotro.diandian.model.Dish.fromCursor(this, cursor);
			}
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	
	
	public final List getDevices() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List list = new ArrayList();
		try {
			cursor = db.rawQuery("SELECT * FROM Device", null);
			while (cursor.moveToNext()) {
				list.add(com.brinotro.diandian.model.Device.fromCursor(cursor));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public final List getDinningTables() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List list = new ArrayList();
		try {
			cursor = db.rawQuery("SELECT * FROM DinningTable ORDER BY Name", null);
			while (cursor.moveToNext()) {
				list.add(com.brinotro.diandian.model.DinningTable.fromCursor(cursor));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public final List getMenuCategories() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List list = new ArrayList();
		try {
			cursor = db.rawQuery("SELECT * FROM MenuCategory ORDER BY OrderFactor, Caption", null);
			while (cursor.moveToNext()) {
				list.add(com.brinotro.diandian.model.MenuCategory.fromCursor(cursor));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public final List getMenus() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List list = new ArrayList();
		try {
			// Ordered by category and then OrderFactor; rows for which Dish.fromCursor returns
			// null are skipped.
			cursor = db.rawQuery("SELECT * FROM Menu ORDER BY CategoryID, OrderFactor", null);
			while (cursor.moveToNext()) {
				com.brinotro.diandian.model.Dish dish = com.brinotro.diandian.model.Dish.fromCursor(this, cursor);
				if (dish != null) {
					list.add(dish);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Only bills with State 0 are returned; tableName and maxCreateTime narrow the result only
	 * when they are non-null. CreateTime must be strictly below maxCreateTime.
	 */
	public final List queryBills(String tableName, Long maxCreateTime) {
		List list = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = "SELECT * FROM LocalBill WHERE State = 0";
		int argc = 0;
		if (tableName != null)
			argc++;
		if (maxCreateTime != null)
			argc++;
		// Left null when there are no filters; rawQuery accepts null for a query with no
		// placeholders.
		String[] argv = null;
		if (argc > 0) {
			argv = new String[argc];
			int idx = 0;
			if (tableName != null) {
				where += " AND TableName = ?";
				argv[idx++] = tableName;
			}

			if (maxCreateTime != null) {
				where += " AND CreateTime < ?";
				argv[idx++] = maxCreateTime.toString();
			}
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(where, argv);
			while (cursor.moveToNext()) {
				list.add(com.brinotro.diandian.model.OrderRecord.fromCursor(cursor, this));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	public final boolean deleteBills(List list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SQLiteStatement stmt = db.compileStatement("DELETE FROM LocalBill WHERE ID=?");
		String id;
		// The loop's update clause runs execute after each bindString, so every id in the list
		// issues exactly one delete; ids with no row delete nothing.
		for (Iterator i = list.iterator(); i.hasNext(); stmt.execute()) {
			id = (String) i.next();
			stmt.bindString(1, id);
		}
		stmt.close();

		return true;
	}

	/**
	 * Empties every listed table. The device_info preferences are not touched, so the device id
	 * survives.
	 */
	public final synchronized boolean clearAllTables() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM LocalBill");
		db.execSQL("DELETE FROM Menu");
		db.execSQL("DELETE FROM MenuCategory");
		db.execSQL("DELETE FROM DinningTable");
		db.execSQL("DELETE FROM RestaurantPhoto");
		db.execSQL("DELETE FROM Restaurant");
		db.execSQL("DELETE FROM DeleteRecord");
		db.execSQL("DELETE FROM Device");
		db.execSQL("DELETE FROM LocalDevice");
		db.execSQL("DELETE FROM Misc");
		db.execSQL("DELETE FROM LocalMisc");
		return true;
	}

	/**
	 * A null id gives false without running a query.
	 */
	public final boolean hasLocalBill(String billId) {
		if (billId != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "SELECT count(1) FROM LocalBill WHERE ID = ?";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, new String[] { billId });
				if (cursor.moveToNext()) {
					return cursor.getInt(0) > 0;
				}

			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return false;

	}

	static byte[] readFileBytes(File file) throws IOException {
		FileInputStream is = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int len;
			// read returns -1 at end of stream, which stops the loop; each pass copies up to 4096
			// bytes.
			while ((len = is.read(buffer)) > 0) {
				baos.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return baos.toByteArray();
	}

	/**
	 * An existing file with this name is returned as-is and never overwritten. A write failure
	 * deletes the part-written file and returns null.
	 */
	public final File writeCacheFile(byte[] data, String name) {
		File dir = this.context.getCacheDir();
		// The cache directory should exist before the file is opened; the mkdirs result is ignored
		// because it returns false when the directory already exists.
		dir.mkdirs();
		File imageFile = new File(dir, name);
		if (!imageFile.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
				fos.write(data);
			} catch (IOException e) {
				// a part-written file would be taken as cached by every later call
				imageFile.delete();
				return null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

					}
				}
			}
		}
		return imageFile;
	}

}
