/*
 * Reads the data.json entry of a zip archive and stores the per-device bills and misc records it
 * holds in the LocalBill, LocalMisc and LocalDevice tables. importFile walks the top-level object,
 * keeps RestaurantID, and hands each object in DevicesBill to importDevice. importDevice imports
 * that device's Bills and LocalMiscs arrays only when the incoming LocalLastVersion is newer than
 * the stored one, then records the new version. Rows are written with replace, so an incoming row
 * takes the place of a stored row with the same unique key. After a failed write the rest of the
 * JSON is skipped, so the reader stays balanced.
 */
package com.brinotro.diandian.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.brinotro.archive.ZipArchive;
import com.brinotro.diandian.model.LocalBill;
import com.brinotro.diandian.model.local.CacheEntry;
import com.brinotro.diandian.model.local.LocalMisc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Map;

public final class DataImporter {
	
	/**
	 * Reset by each importFile. createdCount gains one for each bill row and each misc record of
	 * Type 0; updatedCount gains one for each misc record of Type 1, and other Types count toward
	 * neither. A bill row counts even when its write fails.
	 */
	int updatedCount, createdCount;
	private final LocalStore helper;
	
	public DataImporter(LocalStore helper) {
		this.helper = helper;
	}
	
	/**
	 * Reads one misc object at the reader's current array position; unknown keys are skipped and
	 * Referer alone may be absent. Returns false only when the replace into LocalMisc reports -1.
	 */
	private boolean importMisc(SQLiteDatabase db, JsonReader ar) throws IOException {
		ar.beginObject();
		String id = null;
		String dataJson = null;
		Integer type = null;
		Integer version = null;
		String restaurantId = null;
		String deviceId = null;
		String referer = null;
		
		while (ar.hasNext()) {
			String name = ar.nextName();
			if (name.equals("ID")) id = ar.nextString();
			else if (name.equals("DataJson")) dataJson = ar.nextString();
			else if (name.equals("Type")) type = ar.nextInt();
			else if (name.equals("Version")) version = ar.nextInt();
			else if (name.equals("RestaurantID")) restaurantId = ar.nextString();
			else if (name.equals("DeviceID")) deviceId = ar.nextString();
			else if (name.equals("Referer")) referer = ar.nextString();
			else ar.skipValue();
		}
		ar.endObject();
		if (id == null || dataJson == null || type == null || version == null || 
				restaurantId == null || deviceId == null) {
			throw new NullPointerException(String.format("LocalMisc ID(%s)/DataJson/Type/Version/RestaurantID/DeviceID/Referer not be null!", id)); 
		}
		
		switch(type) {
		case 0:
			createdCount++;
			break;
		case 1:
			updatedCount++;
			break;
		}
		
		LocalMisc misc = new LocalMisc(id, dataJson, type, version, restaurantId, deviceId, referer);
		ContentValues values = new ContentValues();
		values.put("ID", misc.id);
		values.put("DataJson", misc.dataJson);
		values.put("Type", misc.type);
		values.put("Version", misc.version);
		values.put("DeviceID", misc.deviceId);
		values.put("RestaurantID", misc.restaurantId);
		values.put("Referer", misc.referer);
		return db.replace("LocalMisc", null, values) != -1L;
	}
	
	/**
	 * Called with the reader already inside one device object; it reads keys until the object ends
	 * or a write fails, and leaves the rest for importFile to skip. DeviceID and LocalLastVersion
	 * must come before Bills and LocalMiscs, since the version check uses only what has been read
	 * so far.
	 */
	private boolean importDevice(SQLiteDatabase db, JsonReader ar, String restaurantId) throws IOException {
		boolean success = true;
		String deviceId = null;
		Integer localLastVersion = null;
		
		// Fetched once per device, before any row is written, so the checks below compare against
		// the stored state from before this import.
		Map<String, CacheEntry> localDeviceMap = helper.getLocalDeviceMap();
				
		while(success && ar.hasNext()) {
			String name = ar.nextName();
			if (name.equals("DeviceID")) deviceId = ar.nextString();
			else if (name.equals("LocalLastVersion")) localLastVersion = ar.nextInt();
			else if (name.equals("Bills")) {
				// Only import when the stored copy of this device is older
				CacheEntry localDevice = localDeviceMap.get(deviceId);
				// Example: a stored LastVersion of 5 and an incoming LocalLastVersion of 8 import
				// the array, while 8 against 8 skips it whole. A device with no stored entry is
				// imported.
				boolean needImport = localDevice == null || localDevice.getLastVersion() < localLastVersion;
				if (needImport) {
					ar.beginArray();
					while(success && ar.hasNext()) {
						String id = null;
						String tableName = null;
						String data = null;
						String remark = null;
						Long createTime = null;
						Integer billState = null;
						Integer billVersion = null;
						// Type falls back to 0 when the bill has no Type key; Remark may stay
						// null.
						Integer type = 0;
						ar.beginObject();
						while(ar.hasNext()) {
							name = ar.nextName();
							if (name.equals("BillID")) id = ar.nextString();
							else if (name.equals("TableName")) tableName = ar.nextString();
							else if (name.equals("Data")) data = ar.nextString();
							else if (name.equals("Remark")) remark = ar.nextString();
							else if (name.equals("CreateTime")) createTime = ar.nextLong();
							else if (name.equals("State")) billState = ar.nextInt();
							else if (name.equals("Version")) billVersion = ar.nextInt();
							else if (name.equals("Type")) type = ar.nextInt();
							else ar.skipValue();
						}
						ar.endObject();
						
						if (id == null || restaurantId == null || tableName == null || data == null
									|| createTime == null || billState == null || billVersion == null || deviceId == null) {
							throw new NullPointerException(String.format("LocalBill ID(%s)/RestaurantID/TableName/Data/CreateTime/State/DeviceID/Version not be null!", id));
						}
						
						LocalBill bill = new LocalBill(id, restaurantId, tableName, data, remark, new Date(createTime), billState, billVersion, deviceId, type);
						ContentValues values = new ContentValues();
						values.put("ID", bill.getId());
						values.put("RestaurantID", bill.getRestaurantId());
						values.put("TableName", bill.getTableName());
						values.put("Data", bill.getData());
						values.put("Remark", bill.getRemark());
						values.put("CreateTime", Long.valueOf(bill.getCreateTime().getTime()));
						values.put("State", bill.getState());
						values.put("Version", bill.getVersion());
						values.put("DeviceID", bill.getDeviceId());
						values.put("Type", bill.getType());
						success = db.replace("LocalBill", null, values) != -1L;
						createdCount++;
					}
					// After a failed write the rest is skipped, so false comes back, not a throw.
					while (ar.hasNext()) ar.skipValue();
					ar.endArray();
				}
				else ar.skipValue();
			}
			else if (name.equals("LocalMiscs")) {
				CacheEntry localDevice = localDeviceMap.get(deviceId);
				// Same version rule as for Bills, using the same DeviceID and LocalLastVersion.
				boolean needImport = localDevice == null || localDevice.getLastVersion() < localLastVersion;
				if (needImport) {
					ar.beginArray();
					while(success && ar.hasNext()) success = importMisc(db, ar);
					while (ar.hasNext()) ar.skipValue();
					ar.endArray();
				}
				else ar.skipValue();
			}
			else ar.skipValue();
		}
				
		// The LocalDevice row is written only after every bill and misc row of this device
		// succeeded. Storing LocalLastVersion then makes a later import with the same or a lower
		// version skip this device's arrays.
		if (success) {
			if (deviceId == null || localLastVersion == null) {
				throw new NullPointerException(String.format("LocalDevice ID(%s)/LastVersion not be null!", deviceId));
			}
			CacheEntry localDevice = new CacheEntry(deviceId, localLastVersion);
			ContentValues values = new ContentValues();
			values.put("ID", localDevice.getId());
			values.put("LastVersion", localDevice.getLastVersion());
			success = db.replace("LocalDevice", null, values) != -1L;
		}
		return success;
	}
	
	/**
	 * Returns false once any row write fails, after which the remaining devices are skipped. The
	 * reader, the entry stream and the archive are closed in the finally block on every path.
	 */
	public boolean importFile(SQLiteDatabase db, File file) throws IOException {
		ZipArchive archive = new ZipArchive(file);
		InputStream dataIs = null;
		JsonReader ar = null;
		String restaurantId = null;
		boolean success = true;
		
		try {
			createdCount = 0;
			updatedCount = 0;
			
			dataIs = archive.getEntryStream("data.json");
			ar = new JsonReader(new InputStreamReader(dataIs));
			
			ar.beginObject();
			while(ar.hasNext()) {
				String name = ar.nextName();
				// RestaurantID must come before DevicesBill; otherwise null is passed down and the
				// first bill throws NullPointerException.
				if (name.equals("RestaurantID")) restaurantId = ar.nextString();
				else if (name.equals("DevicesBill")) {
					ar.beginArray();
					while(success && ar.hasNext()) {
						ar.beginObject();
						success = importDevice(db, ar, restaurantId);
						while (ar.hasNext()) ar.skipValue();
						ar.endObject();
					}
					while (ar.hasNext()) ar.skipValue();
					ar.endArray();
				}
				else ar.skipValue();
			}
			ar.endObject();
		} finally {
			if (ar != null) ar.close();
			if (dataIs != null) dataIs.close();
			archive.close();
		}
		return success;
	}
}
