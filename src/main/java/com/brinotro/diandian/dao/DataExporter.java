package com.brinotro.diandian.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.a.a.b.d;
import com.brinotro.archive.ZipWriter;
import com.brinotro.diandian.model.DeleteRecord;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.MenuCategory;
import com.brinotro.diandian.model.Misc;
import com.brinotro.diandian.model.Photo;
import com.brinotro.diandian.model.Restaurant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes rows changed after a client's version into a zip: a data.json document plus images under
 * images/.
 */
public final class DataExporter {

	private final LocalStore helper;
		
	public DataExporter(LocalStore helper) {
		this.helper = helper;
	}
	
	/**
	 * Only the first Restaurant row is read, and an empty table adds no keys. LastVersion is
	 * written whenever a row exists. The Restaurant object is written only when Version is above
	 * lastClientVersion. Example: Version 8 with client 8 gives LastVersion only, and with client
	 * 7 gives both.
	 */
	private static boolean exportRestaurant(final int lastClientVersion, SQLiteDatabase db, d jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Restaurant", null);
		
		try {
			if (!c.moveToNext()) return true;
			
			Restaurant restaurant = Restaurant.fromCursor(c);
			
			jw.a("LastVersion").a(restaurant.getLastVersion());
			if (restaurant.getVersion().compareTo(lastClientVersion) <= 0) return true;

			jw.a("Restaurant");
			jw.c();
			jw.a("Version").a(restaurant.getVersion());
			jw.a("LastVersion").a(restaurant.getLastVersion());
			jw.a("Name").b(restaurant.getName());
			jw.a("Info").b(restaurant.getInfo());
			jw.a("ID").b(restaurant.getId());
			jw.a("Owner").b(restaurant.getOwner());
			jw.d();
			return true;
		} finally {
			c.close();			
		}
	}
	
	private boolean exportRestaurantPhotos(final int lastClientVersion, SQLiteDatabase db, d jw, ZipWriter zw) throws IOException {
		// The comparison is strictly greater, so a client at version 3 receives rows from version
		// 4. With no matching rows the key is left out entirely rather than written as an empty
		// array.
		Cursor c = db.rawQuery("SELECT * FROM RestaurantPhoto WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.a("RestaurantPhotos");
			jw.a();
			while (c.moveToNext()) {
				Photo restaurantPhoto = Photo.fromCursor(helper, c);
				jw.c();
				jw.a("Version").a(restaurantPhoto.getVersion());
				// The file is named by record id, so it stays in step with the ID field written
				// below.
				String imagePath = String.format("images/%s.jpg", restaurantPhoto.getId());
				// The image entry goes into the zip before its path goes into the JSON, so every
				// written path names an entry already present.
				zw.writeEntry(restaurantPhoto.getPhoto(), imagePath);
				jw.a("Photo").b(imagePath);
				jw.a("ID").b(restaurantPhoto.getId());
				jw.a("RestaurantID").b(restaurantPhoto.getRestaurantId());
				jw.d();
			}
			jw.b();
			return true; 
		} finally {
			c.close();
		}
	}
	
	private static boolean exportDinningTables(final int lastClientVersion, SQLiteDatabase db, d jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM DinningTable WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.a("DinningTables");
			jw.a();
			while (c.moveToNext()) {
				DinningTable dt = DinningTable.fromCursor(c);
				jw.c();
				jw.a("Name").b(dt.getName());
				jw.a("NumOfChair").a(dt.getNumOfChair());
				jw.a("Version").a(dt.getVersion());
				jw.a("ID").b(dt.getId());
				jw.a("RestaurantID").b(dt.getRestaurantId());
				// QRCode is omitted when null, unlike the other string fields.
				if (dt.getQrCode() != null) jw.a("QRCode").b(dt.getQrCode());
				jw.d();
			}
			jw.b();
			return true; 
		} finally {
			c.close();
		}
	}
	
	private boolean exportMenus(final int lastClientVersion, SQLiteDatabase db, d jw, ZipWriter zw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Menu WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.a("Menus");
			jw.a();
			while (c.moveToNext()) {
				Dish dish = Dish.fromCursor(helper, c);
				// Dishes returned as null are skipped. The Menus array is still written and may
				// end up empty.
				if (dish == null) continue;
				jw.c();
				
				jw.a("CategoryID").b(dish.getCategoryId());
				jw.a("ID").b(dish.getId());
				jw.a("Caption").b(dish.getCaption());
				jw.a("Summary").b(dish.getSummary());
				jw.a("Price").a(dish.getPrice());
				if (dish.getIcon() != null) {
					// The icon_ and photo_ prefixes keep a dish's two images apart from each other
					// and from restaurant photos named by bare id.
					String iconPath = String.format("images/icon_%s.jpg", dish.getId());
					zw.writeEntry(dish.getIcon(), iconPath);
					jw.a("Icon").b(iconPath);
				}
				if (dish.getPhoto() != null) {
					String photoPath = String.format("images/photo_%s.jpg", dish.getId());
					zw.writeEntry(dish.getPhoto(), photoPath);
					jw.a("Photo").b(photoPath);
				}
				jw.a("Version").a(dish.getVersion());
				jw.a("State").a(dish.getState());
				jw.a("MoreInfo").b(dish.getMoreInfo());
				jw.a("OrderFactor").a(dish.getOrderFactor());
				jw.d();
			}
			jw.b();
			return true; 
		} finally {
			c.close();
		}
	}
	
	private static boolean exportMenuCategories(final int lastClientVersion, SQLiteDatabase db, d jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM MenuCategory WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.a("MenuCategories");
			jw.a();
			while (c.moveToNext()) {
				MenuCategory menuCategory = MenuCategory.fromCursor(c);
				jw.c();
				jw.a("Caption").b(menuCategory.getCaption());
				jw.a("Version").a(menuCategory.getVersion());
				jw.a("OrderFactor").a(menuCategory.getOrderFactor());
				jw.a("ID").b(menuCategory.getId());
				jw.a("RestaurantID").b(menuCategory.getRestaurantId());
				jw.d();
			}
			jw.b();
			return true; 
		} finally {
			c.close();
		}
	}
	
	private static boolean exportDevices(final int lastClientVersion, SQLiteDatabase db, d jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Device WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.a("Devices");
			jw.a();
			while (c.moveToNext()) {
				Device device = Device.fromCursor(c);
				jw.c();
				jw.a("Name").b(device.getName());
				jw.a("Type").a(device.getType());
				jw.a("Version").a(device.getVersion());
				jw.a("BillLastVersion").a(device.getBillLastVersion());
				jw.a("ID").b(device.getId());
				jw.a("RestaurantID").b(device.getRestaurantId());
				jw.a("State").a(device.getState());
				jw.d();
			}
			jw.b();
			return true; 
		} finally {
			c.close();
		}
	}
	
	private static boolean exportMisc(final int lastClientVersion, SQLiteDatabase db, d jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM Misc WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.a("MiscList");
			jw.a();
			while (c.moveToNext()) {
				Misc misc = Misc.fromCursor(c);
				jw.c();
				jw.a("ID").b(misc.getId());
				jw.a("DataJson").b(misc.getDataJson());
				jw.a("Type").a(misc.getType());
				jw.a("Version").a(misc.getVersion());
				jw.a("RestaurantID").b(misc.getRestaurantId());
				jw.a("Referer").b(misc.getReferer());
				jw.d();
			}
			jw.b();
			return true; 
		} finally {
			c.close();
		}
	}
	
	private static boolean exportDeleteRecords(final int lastClientVersion, SQLiteDatabase db, d jw) throws IOException {
		Cursor c = db.rawQuery("SELECT * FROM DeleteRecord WHERE Version>?", new String[]{ Integer.toString(lastClientVersion) });
		
		try {
			if (c.getCount() <= 0) return true;
			
			jw.a("DeleteRecords");
			jw.a();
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
				jw.c();
				// Type is unboxed with intValue(), so a row with a null Type throws
				// NullPointerException.
				jw.a("Type").a(dr.type.intValue());
				jw.a("Version").a(dr.version);
				jw.a("RestaurantID").b(dr.restaurantId);
				jw.a("RecordID").b(dr.recordId);
				jw.d();
			}
			jw.b();
			return true; 
		} finally {
			c.close();
		}
	}
	
	public boolean exportData(SQLiteDatabase db, int lastClientVersion, File outFile) throws IOException {
		ZipWriter z = null;
		// The JSON goes to a temp file in the cache directory because images are added to the zip
		// while the JSON is still being built. The finished file is added last as data.json.
		File tempFile = File.createTempFile("jdata", ".json", helper.context.getCacheDir());
		OutputStream os = new FileOutputStream(tempFile);
		Writer w = new OutputStreamWriter(os);
		d jw = new d(w);
		
		try {
			OutputStream fos = new FileOutputStream(outFile);
			z = new ZipWriter(fos);
			
			jw.c();
			// Return values are ignored. Errors surface only as IOException, and the method always
			// returns true.
			exportRestaurant(lastClientVersion, db, jw);
			exportRestaurantPhotos(lastClientVersion, db, jw, z);
			exportDinningTables(lastClientVersion, db, jw);
			exportMenuCategories(lastClientVersion, db, jw);
			exportMenus(lastClientVersion, db, jw, z);
			exportDevices(lastClientVersion, db, jw);
			exportMisc(lastClientVersion, db, jw);
			exportDeleteRecords(lastClientVersion, db, jw);
			jw.d();
		
			// Flush before addFile so the temp file holds the whole document.
			jw.flush();
			z.addFile(tempFile, "data.json");
		} finally {
			// The zip is closed first. The temp file is deleted whether or not the export
			// finished.
			if (z != null) z.close();
			jw.close();
			os.close();
			tempFile.delete();
		}
		return true;
	}
}
