/*
 * Writes an incremental snapshot of the restaurant tables into a zip at outFile, as a data.json
 * entry plus the image files it points to. exportData passes one database handle, one JsonWriter
 * and one ZipWriter to each table method in a fixed order. Each method writes the rows whose
 * Version is above lastClientVersion as one named section and adds images to the zip as it goes.
 * The JSON is held in a temp file and copied into the zip as data.json only after every section is
 * done, so the images come before it in the archive.
 */
package com.brinotro.diandian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonWriter;
import com.brinotro.archive.ZipWriter;
import com.brinotro.diandian.model.DeleteRecord;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.MenuCategory;
import com.brinotro.diandian.model.CacheRecord;
import com.brinotro.diandian.model.Photo;
import com.brinotro.diandian.model.Restaurant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class DataExporter {

	/**
	 * Used for the context's cache directory and handed to the Photo and Dish cursor factories,
	 * which is why the two exporters that use it are instance methods.
	 */
	private final LocalStore helper;
		
	public DataExporter(LocalStore helper) {
		this.helper = helper;
	}
	
	/**
	 * Reads only the first Restaurant row, and with no row it writes nothing. The full Restaurant
	 * object is added only when the row's Version is above lastClientVersion: with Version 4 and
	 * lastClientVersion 4, only the top-level LastVersion is written.
	 */
	private static boolean exportRestaurant(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Restaurant", null);
		
		try {
			if (!c.moveToNext()) return true;
			
			Restaurant restaurant = Restaurant.fromCursor(c);
			
			// Written before the version check, so it is present even when the Restaurant object
			// is left out.
			jw.name("LastVersion").value(restaurant.getLastVersion());
			if (restaurant.getVersion().compareTo(lastClientVersion) <= 0) return true;

			jw.name("Restaurant");
			jw.beginObject();
			jw.name("Version").value(restaurant.getVersion());
			jw.name("LastVersion").value(restaurant.getLastVersion());
			jw.name("Name").value(restaurant.getName());
			jw.name("Info").value(restaurant.getInfo());
			jw.name("ID").value(restaurant.getId());
			jw.name("Owner").value(restaurant.getOwner());
			jw.name("AuthPassword").value(restaurant.getAuthPassword());
			jw.endObject();
			return true;
		} finally {
			c.close();			
		}
	}
	
	/**
	 * Each photo file is copied into the zip and the JSON keeps only its path: a photo with ID 12
	 * becomes the entry images/12.jpg and the Photo value "images/12.jpg".
	 */
	private boolean exportRestaurantPhotos(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw, ZipWriter zw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM RestaurantPhoto WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			// With no newer rows, the key is left out entirely rather than written as an empty
			// array, so a reader must treat a missing key as no changes. Every table method below
			// does the same.
			if (c.getCount() <= 0) return true;
			
			jw.name("RestaurantPhotos");
			jw.beginArray();
			while (c.moveToNext()) {
				Photo restaurantPhoto = Photo.fromCursor(helper, c);
				jw.beginObject();
				jw.name("Version").value(restaurantPhoto.getVersion());
				String imagePath = String.format("images/%s.jpg", restaurantPhoto.getId());
				zw.addFile(restaurantPhoto.getPhoto(), imagePath);
				jw.name("Photo").value(imagePath);
				jw.name("ID").value(restaurantPhoto.getId());
				jw.name("RestaurantID").value(restaurantPhoto.getRestaurantId());
				jw.endObject();
			}
			jw.endArray();
			return true; 
		} finally {
			c.close();
		}
	}
	
	/**
	 * QRCode is written only when set, so a table without one has no QRCode key at all rather than
	 * a null value.
	 */
	private static boolean exportDinningTables(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM DinningTable WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.name("DinningTables");
			jw.beginArray();
			while (c.moveToNext()) {
				DinningTable dt = DinningTable.fromCursor(c);
				jw.beginObject();
				jw.name("Name").value(dt.getName());
				jw.name("NumOfChair").value(dt.getNumOfChair());
				jw.name("Version").value(dt.getVersion());
				jw.name("ID").value(dt.getId());
				jw.name("RestaurantID").value(dt.getRestaurantId());
				if (dt.getQrCode() != null) jw.name("QRCode").value(dt.getQrCode());
				jw.endObject();
			}
			jw.endArray();
			return true; 
		} finally {
			c.close();
		}
	}
	
	/**
	 * A null result from Dish.fromCursor skips that row. Icon and photo files go into the zip as
	 * images/icon_<ID>.jpg and images/photo_<ID>.jpg. Those prefixes keep them apart from
	 * restaurant photos named images/<ID>.jpg in the same archive. A dish without a file gets no
	 * Icon or Photo key.
	 */
	private boolean exportMenus(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw, ZipWriter zw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Menu WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.name("Menus");
			jw.beginArray();
			while (c.moveToNext()) {
				Dish dish = Dish.fromCursor(helper, c);
				if (dish == null) continue;
				jw.beginObject();
				
				jw.name("CategoryID").value(dish.getCategoryId());
				jw.name("ID").value(dish.getId());
				jw.name("Caption").value(dish.getCaption());
				jw.name("Summary").value(dish.getSummary());
				jw.name("Price").value(dish.getPrice());
				if (dish.getIconFile() != null) {
					String iconPath = String.format("images/icon_%s.jpg", dish.getId());
					zw.addFile(dish.getIconFile(), iconPath);
					jw.name("Icon").value(iconPath);
				}
				if (dish.getPhotoFile() != null) {
					String photoPath = String.format("images/photo_%s.jpg", dish.getId());
					zw.addFile(dish.getPhotoFile(), photoPath);
					jw.name("Photo").value(photoPath);
				}
				jw.name("Version").value(dish.getVersion());
				jw.name("State").value(dish.getState());
				jw.name("MoreInfo").value(dish.toJson());
				jw.name("OrderFactor").value(dish.getOrderFactor());
				jw.endObject();
			}
			jw.endArray();
			return true; 
		} finally {
			c.close();
		}
	}
	
	/**
	 * Categories carry their OrderFactor alongside caption and owner ID.
	 */
	private static boolean exportMenuCategories(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM MenuCategory WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.name("MenuCategories");
			jw.beginArray();
			while (c.moveToNext()) {
				MenuCategory menuCategory = MenuCategory.fromCursor(c);
				jw.beginObject();
				jw.name("Caption").value(menuCategory.getCaption());
				jw.name("Version").value(menuCategory.getVersion());
				jw.name("OrderFactor").value(menuCategory.getOrderFactor());
				jw.name("ID").value(menuCategory.getId());
				jw.name("RestaurantID").value(menuCategory.getRestaurantId());
				jw.endObject();
			}
			jw.endArray();
			return true; 
		} finally {
			c.close();
		}
	}
	
	/**
	 * Each device carries its BillLastVersion and State along with its identity fields.
	 */
	private static boolean exportDevices(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Device WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.name("Devices");
			jw.beginArray();
			while (c.moveToNext()) {
				Device device = Device.fromCursor(c);
				jw.beginObject();
				jw.name("Name").value(device.getName());
				jw.name("Type").value(device.getType());
				jw.name("Version").value(device.getVersion());
				jw.name("BillLastVersion").value(device.getBillLastVersion());
				jw.name("ID").value(device.getId());
				jw.name("RestaurantID").value(device.getRestaurantId());
				jw.name("State").value(device.getState());
				jw.endObject();
			}
			jw.endArray();
			return true; 
		} finally {
			c.close();
		}
	}
	
	/**
	 * Rows of the Misc table are read through CacheRecord and written under the key MiscList.
	 */
	private static boolean exportMisc(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Misc WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.name("MiscList");
			jw.beginArray();
			while (c.moveToNext()) {
				CacheRecord misc = CacheRecord.fromCursor(c);
				jw.beginObject();
				jw.name("ID").value(misc.getId());
				jw.name("DataJson").value(misc.getDataJson());
				jw.name("Type").value(misc.getType());
				jw.name("Version").value(misc.getVersion());
				jw.name("RestaurantID").value(misc.getRestaurantId());
				jw.name("Referer").value(misc.getReferer());
				jw.endObject();
			}
			jw.endArray();
			return true; 
		} finally {
			c.close();
		}
	}
	
	/**
	 * Unlike the other sections, this one reads the columns directly and keeps each SQL NULL as a
	 * null field instead of a zero or an empty string.
	 */
	private static boolean exportDeleteRecords(final int lastClientVersion, SQLiteDatabase db, JsonWriter jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM DeleteRecord WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.name("DeleteRecords");
			jw.beginArray();
			while (c.moveToNext()) {
				int recordIdIndex = c.getColumnIndex("RecordID");
				int typeIndex = c.getColumnIndex("Type");
				int versionIndex = c.getColumnIndex("Version");
				int restaurantIdIndex = c.getColumnIndex("RestaurantID");
				String recordId = c.isNull(recordIdIndex) ? null : c.getString(recordIdIndex);
				Integer type = c.isNull(typeIndex) ? null : Integer.valueOf(c.getInt(typeIndex));
				Integer version = c.isNull(versionIndex) ? null : Integer.valueOf(c.getInt(versionIndex));
				String restaurantId = c.isNull(restaurantIdIndex) ? null : c.getString(restaurantIdIndex);
				DeleteRecord dr = new DeleteRecord(recordId, type, restaurantId, version);
				jw.beginObject();
				jw.name("Type").value(dr.type.intValue());
				jw.name("Version").value(dr.version);
				jw.name("RestaurantID").value(dr.restaurantId);
				jw.name("RecordID").value(dr.recordId);
				jw.endObject();
			}
			jw.endArray();
			return true; 
		} finally {
			c.close();
		}
	}
	
	/**
	 * Returns true whenever it finishes, because the section results are ignored; failures come
	 * out as exceptions instead. The sections go in this order: restaurant, restaurant photos,
	 * tables, menu categories, menus, devices, misc, delete records.
	 */
	public boolean exportData(SQLiteDatabase db, int lastClientVersion, File outFile) throws IOException {
		ZipWriter z = null;
		// Image entries are added to the same ZipWriter while sections are still being written, so
		// the JSON is buffered here and copied in whole at the end.
		File tempFile = File.createTempFile("jdata", ".json", helper.context.getCacheDir());
		OutputStream os = new FileOutputStream(tempFile);
		Writer w = new OutputStreamWriter(os);
		JsonWriter jw = new JsonWriter(w);
		
		try {
			OutputStream fos = new FileOutputStream(outFile);
			z = new ZipWriter(fos);
			
			jw.beginObject();
			exportRestaurant(lastClientVersion, db, jw);
			exportRestaurantPhotos(lastClientVersion, db, jw, z);
			exportDinningTables(lastClientVersion, db, jw);
			exportMenuCategories(lastClientVersion, db, jw);
			exportMenus(lastClientVersion, db, jw, z);
			exportDevices(lastClientVersion, db, jw);
			exportMisc(lastClientVersion, db, jw);
			exportDeleteRecords(lastClientVersion, db, jw);
			jw.endObject();
		
			// Pushes the buffered characters through the OutputStreamWriter into the temp file;
			// without this, addFile could copy a truncated data.json.
			jw.flush();
			z.addFile(tempFile, "data.json");
		} finally {
			// The zip is closed first. The temp file is deleted whether or not the export
			// finished, and even when a close throws.
			try {
				if (z != null) z.close();
				jw.close();
			} finally {
				os.close();
				tempFile.delete();
			}
		}
		return true;
	}
}
