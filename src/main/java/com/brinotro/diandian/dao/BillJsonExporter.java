package com.brinotro.diandian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.a.a.b.d;
import com.brinotro.diandian.model.BillRecord;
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

/**
 * Exports each device's rows newer than the caller's known version into a zip holding data.json.
 */
final class BillJsonExporter {

	/**
	 * Total rows written across all devices. exportJson reads it to detect an empty export.
	 */
	int rowCount = 0;
	private final LocalStore store;

	public BillJsonExporter(LocalStore dbAdapter) {
		this.store = dbAdapter;
	}

	/**
	 * Exports only rows with Version strictly above localVersion. Referer is written only when it
	 * is non-null.
	 */
	private boolean writeMiscRows(SQLiteDatabase db, d writer, String deviceId, int localVersion) throws IOException {
		
			Cursor cursor = db
					.rawQuery(
							"SELECT * FROM LocalMisc WHERE DeviceID=? AND Version > ?",
							new String[] { deviceId,
									Integer.toString(localVersion) });
			try {
				while (cursor.moveToNext()) {
					LocalMisc lm = LocalMisc.fromCursor(cursor);
					writer.c();
					writer.a("ID").b(lm.id);
					writer.a("DataJson").b(lm.dataJson);
					writer.a("Type").a(lm.type);
					writer.a("Version").a(lm.version);
					writer.a("RestaurantID").b(lm.restaurantId);
					writer.a("DeviceID").b(lm.deviceId);
					if (lm.referer != null) {
						writer.a("Referer").b(lm.referer);
					}
					writer.d();
					rowCount++;
				}
			} finally {
				cursor.close();
			}
			return true;
		
	}

	/**
	 * A null billState exports bills in every state; otherwise only bills in that state.
	 */
	private boolean writeBillRows(SQLiteDatabase db, d writer, String deviceId, int localVersion, Integer billState) throws IOException {
		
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
					BillRecord kb2 = BillRecord
							.fromCursor(cursor);
					writer.c();
					writer.a("BillID").b(kb2.getBillId());
					writer.a("TableName").b(kb2.getTableName());
					writer.a("Data").b(kb2.getData());
					if (kb2.getRemark() != null) {
						writer.a("Remark").b(kb2.getRemark());
					}
					writer.a("CreateTime").a(kb2.getCreateTime().getTime());
					writer.a("State").a(kb2.getState());
					writer.a("Version").a(kb2.getVersion());
					writer.a("Type").a(kb2.getType());
					writer.d();
					rowCount++;
				}
			} finally {
				cursor.close();
			}
			return true;
	}

	/**
	 * The JSON is built in a cache temp file, then zipped as data.json. The temp file is always
	 * deleted in finally. Returns false before outputFile is opened when there is no Restaurant
	 * row.
	 */
	public final boolean writeExport(SQLiteDatabase db, Map deviceMap, File outputFile, Integer billState) throws IOException {
		
		File tmpFile = File.createTempFile("jbills", ".json", store.context.getCacheDir());
			FileOutputStream fos = new FileOutputStream(tmpFile);
			d writer = new d(new OutputStreamWriter(fos));
			ZipWriter zipWriter = null;
			List pairs = this.store.getLocalDevicePairs();
			try {
			Restaurant restaurant = this.store.getRestaurant();
			if (restaurant == null) {
				return false;
			} else {
				zipWriter = new ZipWriter(new FileOutputStream(outputFile));
				writer.c();
				writer.a("RestaurantID").b(restaurant.getId());
				writer.a("DevicesBill");
				writer.a();

				for (Iterator iterator = pairs.iterator(); iterator.hasNext();) {
					Pair pair = (Pair) iterator.next();
					// A device missing from deviceMap counts as version 0, so all of its rows are
					// exported.
					Integer localVersion = (Integer) deviceMap.get(pair.first);
					if (localVersion == null) 
						localVersion = Integer.valueOf(0);

					// Skips devices the caller already has up to date. Example: caller 3, local 7
					// exports rows above 3 and writes LocalLastVersion 7.
					if (localVersion.intValue() < ((Integer) pair.second).intValue()) {
						String deviceId = (String) pair.first;
						int minVersion = localVersion.intValue();
								int maxVersion = ((Integer) pair.second).intValue();
								writer.c();
								writer.a("DeviceID").b(deviceId);
								writer.a("LocalLastVersion").a(maxVersion);
								writer.a("Bills");
								writer.a();
								this.writeBillRows(db, writer, deviceId,
										minVersion, billState);
								writer.b();
								// LocalMiscs are exported only when no bill state filter is set.
								if (billState == null) {
									writer.a("LocalMiscs");
									writer.a();
									writeMiscRows(db, writer, deviceId, minVersion);
									writer.b();
								}

								writer.d();
						
					}
				}

				writer.b();
				writer.d();
				// Flushed before zipping so the temp file holds everything written.
				writer.flush();

				zipWriter.addFile(tmpFile, "data.json");
			}
		} finally {
			if (zipWriter != null)
				zipWriter.close();
			writer.close();
			fos.close();
			tmpFile.delete();
		}
		return true;
	}

}
