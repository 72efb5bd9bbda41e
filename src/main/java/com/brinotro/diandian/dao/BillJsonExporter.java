/*
 * Builds a zipped JSON export of the bill and LocalMisc rows that a caller has not yet seen, one
 * section per local device. writeExport walks the device list from the store and compares each
 * device's last local version with the version the caller already holds. For each device that is
 * behind, it writes the rows newer than the caller's version through writeBillRows and
 * writeMiscRows, which share one JsonWriter and the rowCount tally. The JSON goes to a temp file
 * in the cache directory, is zipped into the output file as data.json, and the temp file is then
 * deleted.
 */
package com.brinotro.diandian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.gson.stream.JsonWriter;
import com.brinotro.diandian.model.LocalBill;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.diandian.model.local.LocalMisc;
import com.brinotro.archive.ZipWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class BillJsonExporter {

	/**
	 * Counts every bill and misc object written during one export. LocalStore.exportJson reads it
	 * after writeExport to tell an empty export from a non-empty one; it is never reset, so each
	 * export needs a new instance.
	 */
	int rowCount = 0;
	private final LocalStore store;

	public BillJsonExporter(LocalStore dbAdapter) {
		this.store = dbAdapter;
	}

	/**
	 * Writes one JSON object per LocalMisc row of this device whose Version is strictly greater
	 * than localVersion, into an array the caller has already opened. Referer is left out when
	 * null; the method returns true once the cursor is drained.
	 */
	private boolean writeMiscRows(SQLiteDatabase db, JsonWriter writer, String deviceId, int localVersion) throws IOException {
		
			Cursor cursor = db
					.rawQuery(
							"SELECT * FROM LocalMisc WHERE DeviceID=? AND Version > ?",
							new String[] { deviceId,
									Integer.toString(localVersion) });
			try {
				while (cursor.moveToNext()) {
					LocalMisc lm = LocalMisc.fromCursor(cursor);
					writer.beginObject();
					writer.name("ID").value(lm.id);
					writer.name("DataJson").value(lm.dataJson);
					writer.name("Type").value(lm.type);
					writer.name("Version").value(lm.version);
					writer.name("RestaurantID").value(lm.restaurantId);
					writer.name("DeviceID").value(lm.deviceId);
					if (lm.referer != null) {
						writer.name("Referer").value(lm.referer);
					}
					writer.endObject();
					rowCount++;
				}
			} finally {
				cursor.close();
			}
			return true;
		
	}

	/**
	 * Same filter as writeMiscRows, plus State equal to billState when it is non-null. Remark is
	 * left out when null, and CreateTime is written as the number from getTime().
	 */
	private boolean writeBillRows(SQLiteDatabase db, JsonWriter writer, String deviceId, int localVersion, Integer billState) throws IOException {
		
			Cursor cursor = null;
			if (billState != null) {
				cursor = db.rawQuery("SELECT * FROM LocalBill WHERE State=? AND DeviceID=? AND Version > ?",
						new String[] { Integer.toString(billState.intValue()), 
								deviceId, 
								Integer.toString(localVersion) });
			} else {
				cursor = db.rawQuery("SELECT * FROM LocalBill WHERE DeviceID=? AND Version > ?",
						new String[] { deviceId, 
								Integer.toString(localVersion) });
			}
			try {
				while (cursor.moveToNext()) {
					LocalBill bill = LocalBill
							.fromCursor(cursor);
					writer.beginObject();
					writer.name("BillID").value(bill.getId());
					writer.name("TableName").value(bill.getTableName());
					writer.name("Data").value(bill.getData());
					if (bill.getRemark() != null) {
						writer.name("Remark").value(bill.getRemark());
					}
					writer.name("CreateTime").value(bill.getCreateTime().getTime());
					writer.name("State").value(bill.getState());
					writer.name("Version").value(bill.getVersion());
					writer.name("Type").value(bill.getType());
					writer.endObject();
					rowCount++;
				}
			} finally {
				cursor.close();
			}
			return true;
	}

	public final boolean writeExport(SQLiteDatabase db, Map deviceMap, File outputFile, Integer billState) throws IOException {
		
		// The JSON is written to this temp file first, because it has to be complete before it can
		// be added to the zip as one entry.
		File tmpFile = File.createTempFile("jbills", ".json", store.context.getCacheDir());
			FileOutputStream fos = new FileOutputStream(tmpFile);
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos));
			ZipWriter zipWriter = null;
			List pairs = this.store.getLocalDevicePairs();
			try {
			Restaurant restaurant = this.store.getRestaurant();
			// No restaurant row means no export: the output zip is never opened, and the finally
			// block still closes the writer and deletes the temp file.
			if (restaurant == null) {
				return false;
			} else {
				zipWriter = new ZipWriter(new FileOutputStream(outputFile));
				writer.beginObject();
				writer.name("RestaurantID").value(restaurant.getId());
				writer.name("DevicesBill");
				writer.beginArray();

				for (Iterator iterator = pairs.iterator(); iterator.hasNext();) {
					Pair pair = (Pair) iterator.next();
					// A device the caller has never seen counts as version 0, so all its rows with
					// Version above 0 are exported.
					Integer callerVersion = (Integer) deviceMap.get(pair.first);
					if (callerVersion == null) 
						callerVersion = Integer.valueOf(0);

					// Devices whose version the caller already holds are skipped. For example, if
					// the caller holds 5 and the local last version is 8, the section carries
					// LocalLastVersion 8 and the rows with Version above 5.
					if (callerVersion.intValue() < ((Integer) pair.second).intValue()) {
						String deviceId = (String) pair.first;
						int minVersion = callerVersion.intValue();
								int maxVersion = ((Integer) pair.second).intValue();
								writer.beginObject();
								writer.name("DeviceID").value(deviceId);
								writer.name("LocalLastVersion").value(maxVersion);
								writer.name("Bills");
								writer.beginArray();
								this.writeBillRows(db, writer, deviceId,
										minVersion, billState);
								writer.endArray();
								// LocalMiscs are only exported when bills are not filtered by
								// state.
								if (billState == null) {
									writer.name("LocalMiscs");
									writer.beginArray();
									writeMiscRows(db, writer, deviceId, minVersion);
									writer.endArray();
								}

								writer.endObject();
						
					}
				}

				writer.endArray();
				writer.endObject();
				// Flushing pushes the buffered JSON into the temp file before it is zipped;
				// without it the entry could be cut short.
				writer.flush();

				zipWriter.addFile(tmpFile, "data.json");
			}
		} finally {
			// fos is closed and the temp file deleted even when a close throws.
			try {
				if (zipWriter != null)
					zipWriter.close();
				writer.close();
			} finally {
				fos.close();
				tmpFile.delete();
			}
		}
		return true;
	}

}
