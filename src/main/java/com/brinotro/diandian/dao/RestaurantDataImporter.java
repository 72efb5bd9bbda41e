/*
 * Applies a restaurant data pack to the local SQLite database. importData opens data.json inside a
 * zip, walks its top-level object and hands each known section to a list reader, which calls an
 * element reader once per array item. Each element reader gathers fields from a streaming
 * JsonReader, checks the required ones, extracts any pictures the element names from the same zip,
 * and writes its row with replace, update or delete. A false result stops its list and then the
 * whole import, while a missing required field throws. Instance counters tally the elements seen
 * for each table.
 */
package com.brinotro.diandian.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.brinotro.archive.ZipArchive;
import com.brinotro.diandian.model.CacheRecord;
import com.brinotro.diandian.model.Device;
import com.brinotro.diandian.model.DeleteRecord;
import com.brinotro.diandian.model.DinningTable;
import com.brinotro.diandian.model.Dish;
import com.brinotro.diandian.model.MenuCategory;
import com.brinotro.diandian.model.Photo;
import com.brinotro.diandian.model.Restaurant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * Bound to one LocalStore, which supplies the Android context for the cache and files directories
 * and the restaurant stored before an import.
 */
public final class RestaurantDataImporter {

    /**
     * Package-visible counters that are never reset, so they accumulate across importData calls on
     * the same instance. List readers count every element they attempt, including one that
     * returned false.
     */
    int restaurantCount;
	int restaurantPhotoCount;
	int dinningTableCount;
	int menuCategoryCount;
	int menuCount;
	int deviceCount;
	int deleteRecordCount;
	int miscCount;
	
	/**
	 * Only its context and getRestaurant are used here.
	 */
	private final LocalStore host;

	public RestaurantDataImporter(LocalStore localStore) {
		this.host = localStore;
	}

	/**
	 * Returns true when the Restaurant row was written and false when replace reports -1. Throws
	 * NullPointerException when a required field is missing.
	 */
	private boolean readRestaurant(JsonReader jreader, SQLiteDatabase db)
			throws IOException {
        // Unknown fields are skipped. A field that appears twice keeps its last value.
        jreader.beginObject();
        // Each value starts null, so a field missing from the element can be told apart from one
        // that is present.
        String id = null;
        String name = null;
        String info = null;
        String owner = null;
        String authPassword = null;
        Integer version = null;
        Integer lastVersion = null;
        // The reader sits just inside the object, and each pass consumes one name and one value,
        // so hasNext turns false exactly at the closing brace.
        while (jreader.hasNext()) {
        	try{
	            String field = jreader.nextName();
	            if (field.equals("ID")) {
	                id = jreader.nextString();
	            } else if (field.equals("Name")) {
	                name = jreader.nextString();
	            } else if (field.equals("Info")) {
	                info = jreader.nextString();
	            } else if (field.equals("Owner")) {
	                owner = jreader.nextString();
	            } else if (field.equals("AuthPassword")) {
	                authPassword = jreader.nextString();
	            } else if (field.equals("Version")) {
	                version = jreader.nextInt();
	            } else if (field.equals("LastVersion")) {
	                lastVersion = jreader.nextInt();
	            } else {
	                jreader.skipValue();
	            }
        	}
	        catch (IllegalStateException e){
	        	// A value of the wrong kind, such as JSON null where a string or number is
	        	// expected, makes the next call throw IllegalStateException without consuming the
	        	// value. skipValue drops it and the field stays null, which the check below
	        	// reports. A non-numeric string for an int field throws NumberFormatException
	        	// instead, which is not caught here.
	        	jreader.skipValue();
	        }
        }
        // endObject consumes the closing brace, leaving the reader at the next array element or
        // top-level name.
        jreader.endObject();

        // AuthPassword is required here too, although the message does not list it.
        if (id == null || name == null || info == null 
        		|| owner == null || authPassword == null
        		|| version == null || lastVersion == null) {
            // The message carries the ID read so far, which is printed as null when ID itself is
            // absent.
            throw new NullPointerException(String.format(
                "Restaurant ID(%s)/Name/Info/Owner/Version/LastVersion not be null!",
                id));
        }
        // Counted only after the required fields are present.
        restaurantCount++;

        Restaurant restaurant = new Restaurant(id, name, info, owner, authPassword, version, lastVersion);
        ContentValues values = new ContentValues();
        values.put("ID", restaurant.getId());
        values.put("Name", restaurant.getName());
        values.put("Info", restaurant.getInfo());
        values.put("Owner", restaurant.getOwner());
        values.put("AuthPassword", restaurant.getAuthPassword());
        values.put("Version", restaurant.getVersion());
        values.put("LastVersion", restaurant.getLastVersion());
        // replace inserts a new row, or overwrites the row that has the same key.
        return db.replace("Restaurant", null, values) != -1L;
    }

	/**
	 * Returns false when the extracted picture can't be read back or the row can't be written.
	 * Throws on a missing field or a rejected ID.
	 */
	private boolean readRestaurantPhoto(JsonReader jreader, ZipArchive zip,
			SQLiteDatabase db) throws IOException {
        jreader.beginObject();
        String id = null;
        String restaurantId = null;
        String photo = null;
        Integer version = null;
        
        while (jreader.hasNext()) {
        	try{
	            String field = jreader.nextName();
	            if (field.equals("ID")) {
	                id = jreader.nextString();
	            } else if (field.equals("RestaurantID")) {
	                restaurantId = jreader.nextString();
	            } else if (field.equals("Photo")) {
	                photo = jreader.nextString();
	            } else if (field.equals("Version")) {
	                version = jreader.nextInt();
	            } else {
	                jreader.skipValue();
	            }
        	}
	        catch (IllegalStateException e){
	        	jreader.skipValue();
	        }
        }
        jreader.endObject();

        if (id == null 
        		|| restaurantId == null 
        		|| photo == null 
        		|| version == null) {
            throw new NullPointerException(String.format(
                "RestaurantPhoto ID(%s)/RestaurantID/Photo/Version not be null!",
                id));
        }
        // The photo is first extracted to a cache file named after its ID, then read back as
        // bytes, because the table stores the image itself.
        File photoFile = fileInDir(this.host.context.getCacheDir(), String.format("%s.jpg", id));
        // The Photo field names a zip entry, not a file on disk.
        zip.extractEntry(photo, photoFile);

        Photo restaurantPhoto = new Photo(id, restaurantId, photoFile, version);
        // The bytes are read back from the file just written, so the picture passes through the
        // cache directory on its way into the row.
        byte[] bytes = LocalStore.readFileBytes(restaurantPhoto.getPhoto());
        // An unreadable extracted file returns false, which ends the photo list and the import.
        if (bytes == null) {
        	return false;
        }
        ContentValues values = new ContentValues();
        values.put("ID", restaurantPhoto.getId());
        values.put("RestaurantID", restaurantPhoto.getRestaurantId());
        // The column receives the whole image as a byte array.
        values.put("Photo", bytes);
        values.put("Version", restaurantPhoto.getVersion());
        return db.replace("RestaurantPhoto", null, values) != -1L;
    }
	
	/**
	 * Resolves a name inside dir and throws if its canonical path leaves dir. For example, with
	 * dir "/data/cache", "a.jpg" gives "/data/cache/a.jpg" and is accepted, while "../a.jpg"
	 * resolves to "/data/a.jpg" and is rejected.
	 */
	private static File fileInDir(File dir, String name) throws IOException {
		// name may hold separators or .. parts, and new File only joins it to dir without
		// resolving them.
		File file = new File(dir, name);
		// The base is canonical as well, so both sides of the prefix test are in the same resolved
		// form.
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data/cache2/x" from passing the prefix
		// test against "/data/cache".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		// getCanonicalPath resolves .. parts and symbolic links, and it works for a file that does
		// not exist yet, so the check applies to where the file would really be written.
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	/**
	 * Called with a Menu ID. At most the first matching row is looked at, and a null PhotoFile is
	 * left alone. The cursor is closed even if the query throws.
	 */
	private static boolean deleteMenuPhotos(String id, SQLiteDatabase db) {
        Cursor c = null;
        try {
            // The ID is bound as an argument, not joined into the SQL text.
            c = db.rawQuery("SELECT * FROM Menu WHERE ID = ?", new String[]{id});
            // moveToNext returns false on an empty result, so an unknown ID deletes no file.
            if (c.moveToNext()) {
                int idx = c.getColumnIndex("PhotoFile");
                if(!c.isNull(idx)){
                    String file = c.getString(idx);
                    // The result of delete is ignored, so a file that is already gone does not
                    // stop the deletion of the Menu row.
                    new File(file).delete();
                }
            }
            // true is returned whether or not a row or a file was found.
            return true;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
	
	/**
	 * Returns true when the DinningTable row was written, and throws on a missing required field.
	 */
	private boolean readDinningTable(JsonReader jreader, SQLiteDatabase db)
			throws IOException {
        jreader.beginObject();
        String id = null;
        String name = null;
        Integer numOfChair = null;
        String restaurantId = null;
        Integer version = null;
        String qrCode = null;

        while (jreader.hasNext()) {
        	try{
        		String field = jreader.nextName();
	            if (field.equals("ID")) {
	                id = jreader.nextString();
	            } else if (field.equals("Name")) {
	                name = jreader.nextString();
	            } else if (field.equals("NumOfChair")) {
	                numOfChair = jreader.nextInt();
	            } else if (field.equals("RestaurantID")) {
	                restaurantId = jreader.nextString();
	            } else if (field.equals("Version")) {
	                version = jreader.nextInt();
	            } else if (field.equals("QRCode")) {
	                qrCode = jreader.nextString();
	            } else {
	                jreader.skipValue();
	            }
        	}
	        catch (IllegalStateException e){
	        	jreader.skipValue();
	        }
        }
        jreader.endObject();

        // NumOfChair and QRCode may be null and are stored as null.
        if (id == null || name == null || restaurantId == null || version == null) {

            throw new NullPointerException(String.format(
                "DinningTable ID(%s)/Name/RestaurantID/Version not be null!",
                id));
        }
        // The constructor takes restaurantId before name, unlike the order the fields are read in.
        DinningTable table = new DinningTable(id, restaurantId, name, numOfChair, version, qrCode);
        ContentValues values = new ContentValues();
        values.put("ID", table.getId());
        values.put("Name", table.getName());
        values.put("NumOfChair", table.getNumOfChair());
        values.put("RestaurantID", table.getRestaurantId());
        values.put("Version", table.getVersion());
        values.put("QRCode", table.getQrCode());
        return db.replace("DinningTable", null, values) != -1L;
    }

	/**
	 * Reads the RestaurantPhotos array element by element and returns the last element's result.
	 */
	private boolean readRestaurantPhotos(JsonReader jreader, ZipArchive zip,
			SQLiteDatabase db) throws IOException {
		boolean suc = true;
    	jreader.beginArray();
    	// Stops at the first element that returns false.
    	while(suc && jreader.hasNext()){
    		suc = readRestaurantPhoto(jreader, zip, db);
    		restaurantPhotoCount++;
    	}
    	while (jreader.hasNext()) jreader.skipValue();
    	jreader.endArray();
    	return suc;
	}

	/**
	 * Follows the same pattern as readRestaurantPhotos for the DinningTables array, and
	 * dinningTableCount rises for each element tried.
	 */
	private boolean readDinningTables(JsonReader jreader, SQLiteDatabase db)
			throws IOException {
		boolean suc = true;
    	jreader.beginArray();
    	while(suc && jreader.hasNext()){
    		suc = readDinningTable(jreader, db);
    		dinningTableCount++;
    	}
    	while (jreader.hasNext()) jreader.skipValue();
    	jreader.endArray();
    	return suc;
	}

    /**
     * Returns the replace or update result for one dish, and extracts its icon and photo from the
     * zip when the element names them.
     */
    private boolean readMenu(JsonReader jreader, ZipArchive zip, SQLiteDatabase db)
			throws IOException {
        jreader.beginObject();
        String id = null;
        String categoryId = null;
        String caption = null;
        String summary = null;
        Double price = null;
        String icon = null;
        String photo = null;
        Integer version = null;
        Integer state = null;
        // Starts true, so a pack without PhotoUpdated always rewrites the picture columns.
        boolean photoUpdated = true;
        String moreInfo = null;
        Integer orderFactor = null;
        
        while (jreader.hasNext()) {
        	try{
	        	String field = jreader.nextName();
	            if (field.equals("ID")) {
	                id = jreader.nextString();
	            } else if (field.equals("CategoryID")) {
	                categoryId = jreader.nextString();
	            } else if (field.equals("Caption")) {
	                caption = jreader.nextString();
	            } else if (field.equals("Summary")) {
	                summary = jreader.nextString();
	            } else if (field.equals("Price")) {
	                // Price is read as a double, so integer prices in the JSON are accepted too.
	                price = jreader.nextDouble();
	            } else if (field.equals("Icon")) {
	                icon = jreader.nextString();
	            } else if (field.equals("Photo")) {
	                photo = jreader.nextString();
	            } else if (field.equals("Version")) {
	                version = jreader.nextInt();
	            } else if (field.equals("State")) {
	                state = jreader.nextInt();
	            } else if (field.equals("PhotoUpdated")){
	            	// nextBoolean accepts only a JSON true or false. A JSON null lands in the
	            	// catch and keeps the default of true.
	            	photoUpdated = jreader.nextBoolean();
	            } else if (field.equals("MoreInfo")){
	            	moreInfo = jreader.nextString();
	            } else if (field.equals("OrderFactor")){
	        		orderFactor = jreader.nextInt();            
	            } else {
	                jreader.skipValue();
	            }	            
	        }
	        catch (IllegalStateException e){
	        	jreader.skipValue();
	        }
        }
        jreader.endObject();

        // Summary, Icon, Photo, MoreInfo and OrderFactor may be absent. Icon and Photo are
        // extracted only when given.
        if (id == null || categoryId == null || caption == null
        		|| price == null || version == null || state == null) {
            throw new NullPointerException(String.format(
                "Menu ID(%s)/CategoryID/Caption/Price/Icon/Photo/Version/State not be null!",
                id));
        }

        File iconFile = null;
        if(icon != null){
        	// File names are built from both ID and version.
        	iconFile = fileInDir(this.host.context.getCacheDir(), Dish.iconFileName(id, version));
        	// The Icon field names a zip entry, which is written to the cache file named by
        	// Dish.iconFileName.
        	zip.extractEntry(icon, iconFile);
        }


        File photoFile = null;
        if(photo != null){
        	// The photo goes to the files directory, not the cache, because only its path is
        	// stored in PhotoFile and the file must outlive the import. The icon can sit in the
        	// cache because its bytes are copied into the row.
        	photoFile = fileInDir(this.host.context.getFilesDir(), Dish.photoFileName(id, version));
        	zip.extractEntry(photo, photoFile);
        }
        
        // iconFile and photoFile stay null when the element names no picture.
        Dish dish = new Dish(id, categoryId, caption, summary, price, iconFile,
                photoFile, version, state, moreInfo, orderFactor);
        ContentValues values = new ContentValues();
        values.put("ID", dish.getId());
        values.put("CategoryID", dish.getCategoryId());
        values.put("Caption", dish.getCaption());
        values.put("Summary", dish.getSummary());
        values.put("Price", dish.getPrice());
        values.put("Version", dish.getVersion());
        values.put("State", dish.getState());
        // MoreInfo is stored as dish.toJson(), not as the raw MoreInfo string from the pack.
        values.put("MoreInfo", dish.toJson());
        values.put("OrderFactor", dish.getOrderFactor());
        // PhotoUpdated defaults to true when the field is absent. Only then are the icon bytes and
        // photo path written, and the whole row is replaced.
        if (photoUpdated) {
        	// A null from readFileBytes is stored as a null Icon and the row is still written,
        	// unlike a restaurant photo, where a null ends the import.
        	values.put("Icon", dish.getIconFile() != null ? LocalStore.readFileBytes(dish.getIconFile()) : null);
        	values.put("PhotoFile", dish.getPhotoFile() != null ? dish.getPhotoFile().getAbsolutePath() : null);
        	return db.replace("Menu", null, values) != -1L;
        }
        // Without new pictures the stored icon and photo file are kept.
        return db.update("Menu", values, "ID = ?", new String[]{dish.getId()}) != -1;
	}

	/**
	 * Returns true when the MenuCategory row was written. OrderFactor may be absent and is then
	 * stored as null.
	 */
	private boolean readMenuCategory(JsonReader jreader,
			SQLiteDatabase db) throws IOException {
        jreader.beginObject();
        String id = null;
        String caption = null;
        String restaurantId = null;
        Integer version = null;
        Integer orderFactor = null;
        
        while (jreader.hasNext()) {

        	try{
        		String field = jreader.nextName();
	            if (field.equals("ID")) {
	                id = jreader.nextString();
	            } else if (field.equals("Caption")) {
	                caption = jreader.nextString();
	            } else if (field.equals("RestaurantID")) {
	                restaurantId = jreader.nextString();
	            } else if (field.equals("Version")) {
	                version = jreader.nextInt();
	            } else if (field.equals("OrderFactor")){
	            	orderFactor = jreader.nextInt();
	            } else {
	                jreader.skipValue();
	            }
        	}
	        catch (IllegalStateException e){
	        	jreader.skipValue();
	        }
        }
        jreader.endObject();

        if (id == null || caption == null
        		|| restaurantId == null || version == null) {
            throw new NullPointerException(String.format(
                "MenuCategory ID(%s)/Caption/RestaurantID/Version not be null!",
                id));
        }

        MenuCategory category = new MenuCategory(id, restaurantId, caption, version, orderFactor);
        ContentValues values = new ContentValues();
        values.put("ID", category.getId());
        values.put("Caption", category.getCaption());
        values.put("RestaurantID", category.getRestaurantId());
        values.put("Version", category.getVersion());
        values.put("OrderFactor", category.getOrderFactor());
        return db.replace("MenuCategory", null, values) != -1L;
	}

    /**
     * Reads the Menus array as readRestaurantPhotos does, counting every dish tried in menuCount.
     */
    private boolean readMenus(JsonReader jreader, ZipArchive zip, SQLiteDatabase db)
			throws IOException {
    	boolean suc = true;
    	jreader.beginArray();
    	while(suc && jreader.hasNext()){
    		suc = readMenu(jreader, zip, db);
    		menuCount++;
    	}
    	while (jreader.hasNext()) jreader.skipValue();
    	jreader.endArray();
    	return suc;
	}

	/**
	 * Reads the MenuCategories array the same way, counting into menuCategoryCount.
	 */
	private boolean readMenuCategories(JsonReader jreader,
			SQLiteDatabase db) throws IOException {
		boolean suc = true;
    	jreader.beginArray();
    	while(suc && jreader.hasNext()){
    		suc = readMenuCategory(jreader, db);
    		menuCategoryCount++;
    	}
    	while (jreader.hasNext()) jreader.skipValue();
    	jreader.endArray();
    	return suc;
	}

	/**
	 * Returns true only when the Device row was written and the bill cleanup ran. Throws on any
	 * missing field.
	 */
	private boolean readDevice(JsonReader jreader, SQLiteDatabase db) throws IOException {
        jreader.beginObject();
        String id = null;
        String name = null;
        Integer type = null;
        Integer version = null;
        Integer billLastVersion = null;
        String restaurantId = null;
        Integer state = null;
        
        while (jreader.hasNext()) {

        	try{
        		String field = jreader.nextName();
	            if (field.equals("ID")) {
	                id = jreader.nextString();
	            } else if (field.equals("Name")) {
	                name = jreader.nextString();
	            } else if (field.equals("Type")) {
	                type = jreader.nextInt();
	            } else if (field.equals("Version")) {
	                version = jreader.nextInt();
	            } else if (field.equals("BillLastVersion")){
	            	billLastVersion = jreader.nextInt();
	            } else if (field.equals("RestaurantID")) {
	                restaurantId = jreader.nextString();
	            } else if (field.equals("State")) {
	                state = jreader.nextInt();
	            } else {
	                jreader.skipValue();
	            }
        	}
	        catch (IllegalStateException e){
	        	jreader.skipValue();
	        }
        }
        jreader.endObject();

        // Every device field is required. Device is the only reader here that also changes another
        // table.
        if (id == null || name == null || type == null
        		|| version == null|| billLastVersion == null 
        		|| restaurantId == null
        		|| state == null) {
            throw new NullPointerException(String.format(
                "Device ID(%s)/Name/Type/Version/BillLastVersion/RestaurantID/State not be null!",
                id));
        }

        Device device = new Device(id, name, type, version, billLastVersion, restaurantId, state);
        ContentValues values = new ContentValues();
        values.put("ID", device.getId());
        values.put("Name", device.getName());
        values.put("Type", device.getType());
        values.put("Version", device.getVersion());
        values.put("BillLastVersion", device.getBillLastVersion());
        values.put("RestaurantID", device.getRestaurantId());
        values.put("State", device.getState());
        // A value other than -1 means the Device row was written. delete returns a row count, so
        // the local bill cleanup decides the result only through that check.
        if (db.replace("Device", null, values) != -1L) {
        	// Drop this device's local bills in state 1 that are older than three days
        	// and below the device's bill version.
        	Calendar instance = Calendar.getInstance();
        	// CreateTime is compared as epoch milliseconds against a cutoff three days back. The
        	// bill version bound comes from BillLastVersion, which is required above.
        	instance.add(Calendar.DAY_OF_MONTH, -3);
        	// MILLISECOND is not cleared, so the cutoff keeps the current milliseconds. For
        	// example, an import on the 10th at 15:30:12.345 gives a cutoff of the 7th at
        	// 00:00:00.345 local time.
        	instance.set(Calendar.HOUR_OF_DAY, 0);
        	instance.set(Calendar.MINUTE, 0);
        	instance.set(Calendar.SECOND, 0);
        	// All three arguments are passed as strings, with the cutoff as the decimal text of
        	// its epoch milliseconds.
        	if (db.delete("LocalBill", "DeviceID=? AND Version < ? AND State=1 AND CreateTime < ?",
        			new String[]{device.getId(), device.getBillLastVersion().toString(),
        					Long.toString(instance.getTime().getTime())}) != -1) {
        		return true;
        	}
        }
        // Reached when the Device row could not be written.
        return false;
	}
    
    /**
     * Reads the Devices array the same way, and deviceCount rises for each device tried.
     */
    private boolean readDevices(JsonReader jreader, SQLiteDatabase db) throws IOException {
    	boolean suc = true;
    	jreader.beginArray();
    	while(suc && jreader.hasNext()){
    		suc = readDevice(jreader, db);
    		deviceCount++;
    	}
    	while (jreader.hasNext()) jreader.skipValue();
    	jreader.endArray();
    	return suc;
	}
    
    /**
     * Returns true when the Misc row was written. Throws when any field other than Referer is
     * missing.
     */
    private boolean readMisc(JsonReader jreader, SQLiteDatabase db) throws IOException {
        jreader.beginObject();
        String id = null;
        String dataJson = null;
        Integer type = null;
        Integer version = null;
        String restaurantId = null;
        String referer = null;
        
        while (jreader.hasNext()) {

        	try{
        		String field = jreader.nextName();
	            if (field.equals("ID")) {
	                id = jreader.nextString();
	            } else if (field.equals("DataJson")) {
	                dataJson = jreader.nextString();
	            } else if (field.equals("Type")) {
	                type = jreader.nextInt();
	            } else if (field.equals("Version")) {
	                version = jreader.nextInt();
	            } else if (field.equals("RestaurantID")) {
	                restaurantId = jreader.nextString();
	            } else if (field.equals("Referer")) {
	                referer = jreader.nextString();
	            } else {
	                jreader.skipValue();
	            }
        	}
	        catch (IllegalStateException e){
	        	jreader.skipValue();
	        }
        }
        jreader.endObject();

        // Referer is optional. All other fields are required.
        if (id == null || dataJson == null || type == null
        		|| version == null || restaurantId == null) {
            throw new NullPointerException(String.format(
                "Misc ID(%s)/DataJson/Type/Version/RestaurantID not be null!",
                id));
        }
        miscCount++;

        // referer may be null and is then stored as SQL NULL.
        CacheRecord misc = new CacheRecord(id, dataJson, type, version, restaurantId, referer);
        ContentValues values = new ContentValues();
        values.put("ID", misc.getId());
        values.put("DataJson", misc.getDataJson());
        values.put("Type", misc.getType());
        values.put("Version", misc.getVersion());
        values.put("RestaurantID", misc.getRestaurantId());
        values.put("Referer", misc.getReferer());
        return db.replace("Misc", null, values) != -1L;
	}
    
    /**
     * Reads the MiscList array with the same stop-and-skip pattern as the other list readers.
     */
    private boolean readMiscList(JsonReader jreader, SQLiteDatabase db) throws IOException {
    	boolean suc = true;
    	jreader.beginArray();
    	while(suc && jreader.hasNext()){
    		suc = readMisc(jreader, db);
    		miscCount++;
    	}
    	while (jreader.hasNext()) jreader.skipValue();
    	jreader.endArray();
    	return suc;
	}
    
    /**
     * Deletes the row a record points to and then stores the record itself. Returns false for a
     * type outside 1 to 7 or when the record row can't be written.
     */
    private boolean readDeleteRecord(JsonReader jreader, SQLiteDatabase db) throws IOException {
        jreader.beginObject();
        String recordId = null;
        Integer type = null;
        String restaurantId = null;
        Integer version = null;

        while (jreader.hasNext()) {
        	try{
        		String field = jreader.nextName();
    			if (field.equals("RecordID")) {
    				recordId = jreader.nextString();
    			} else if (field.equals("Type")) {
    				// Type decides the switch below, so a JSON null here is caught, leaves type
    				// null and makes the record throw as missing.
    				type = jreader.nextInt();
    			} else if (field.equals("RestaurantID")){
    				restaurantId = jreader.nextString();
    			} else if (field.equals("Version")) {
    				version = jreader.nextInt();
    			} else {
    				jreader.skipValue();
    			}
        	}
	        catch (IllegalStateException e){
	        	jreader.skipValue();
	        }
        }

        jreader.endObject();
        
        if (recordId == null || type == null
        		|| restaurantId == null || version == null) {
            throw new NullPointerException(String.format(
                "DeleteRecord RecordID(%s)/Type/Version/RestaurantID not be null!",
                recordId));
        }
        // Stays false for an unknown type, so such a record is not stored and it stops the
        // DeleteRecords list and the import.
        boolean success = false;
        
        DeleteRecord record = new DeleteRecord(recordId, type, restaurantId, version);
        
        // The record type tells which table the deleted row belongs to.
        switch (record.type) {
        case 1:
        	restaurantCount++;
        	// Delete counts are ignored, so a record whose row is already gone still counts as
        	// handled and is stored.
        	db.delete("Restaurant", "ID=?", new String[]{record.recordId});
        	success = true;
        	break;
        case 2:
        	dinningTableCount++;
        	db.delete("DinningTable", "ID=?", new String[]{record.recordId});
        	success = true;
        	break;
        case 3:
        	// Dishes of the category are deleted before the category row itself.
        	db.delete("Menu", "CategoryID=?", new String[]{record.recordId});
        	// A category delete bumps menuCount and menuCategoryCount once each, however many
        	// dishes went.
        	menuCount++;
        	menuCategoryCount++;
        	db.delete("MenuCategory", "ID=?", new String[]{record.recordId});
        	success = true;
        	break;
        case 4:
        	// PhotoFile is read before the Menu row is deleted, because the path exists only in
        	// that row.
        	deleteMenuPhotos(record.recordId, db);
        	menuCount++;
        	db.delete("Menu", "ID=?", new String[]{record.recordId});
        	success = true;
        	break;
        case 5:
        	restaurantPhotoCount++;
        	db.delete("RestaurantPhoto", "ID=?", new String[]{record.recordId});
        	success = true;
        	break;
        case 6:
        	deviceCount++;
        	db.delete("Device", "ID=?", new String[]{record.recordId});
        	success = true;
        	break;
        case 7:
        	miscCount++;
        	db.delete("Misc", "ID=?", new String[]{record.recordId});
        	success = true;
        	break;
        }
        // The delete record is stored only after the matching row was handled, keyed by RecordID
        // through replace.
        if(success){
        	ContentValues values = new ContentValues();
        	values.put("RecordID", record.recordId);
        	values.put("Type", record.type);
        	values.put("RestaurantID", record.restaurantId);
        	values.put("Version", record.version);
        	return db.replace("DeleteRecord", null, values) != -1L;
        }else {
        	return false;
        }
	}
    
    /**
     * Reads the DeleteRecords array the same way, counting each record tried in deleteRecordCount
     * on top of the table counter bumped inside.
     */
    private boolean readDeleteRecords(JsonReader jreader, SQLiteDatabase db) throws IOException {
    	boolean suc = true;
    	jreader.beginArray();
    	while(suc && jreader.hasNext()){
    		suc = readDeleteRecord(jreader, db);
    		deleteRecordCount++;
    	}
    	while (jreader.hasNext()) jreader.skipValue();
    	jreader.endArray();
    	return suc;
	}

	/**
	 * Imports data.json and the pictures it names from the zip file f into db. Returns false when
	 * a row could not be written or an entry was rejected. Parse errors and missing required
	 * fields throw.
	 */
	public final boolean importData(SQLiteDatabase db, File f) throws IOException {
		
		// Starts true, so a data.json with no known sections writes nothing and still returns
		// true.
		boolean success = true;
		// Opened before the try, so if construction fails there is nothing to close.
		ZipArchive zip = new ZipArchive(f);
		
		InputStream dataJson = null;
		JsonReader reader = null;
		
		Restaurant restaurant = host.getRestaurant();
		
		try{
			// data.json is the only entry read as text. Pictures are pulled from the same archive
			// by the element readers.
			dataJson = zip.getEntryStream("data.json");
			// No charset is named, so the platform default decodes the text. On Android that
			// default is UTF-8.
			reader = new JsonReader(new InputStreamReader(dataJson));
			// The document must be a JSON object. Anything else makes beginObject throw
			// IllegalStateException, which is unchecked and leaves this method.
			reader.beginObject();
			
			// Top-level fields are handled in document order. The loop stops at the first reader
			// that returns false, and later fields are skipped. A missing required field throws
			// NullPointerException out of this method instead of returning false.
			while (success && reader.hasNext()) {
				String field = reader.nextName();
				if (field.equals("Restaurant")) {
					// A section that occurs twice is read twice, and replace lets the later rows
					// win.
					success = readRestaurant(reader, db);
				} else if (field.equals("RestaurantPhotos")) {
					success = readRestaurantPhotos(reader, zip, db);
				} else if (field.equals("DinningTables")) {
					success = readDinningTables(reader, db);
				} else if (field.equals("MenuCategories")) {
					success = readMenuCategories(reader, db);
				} else if (field.equals("Menus")) {
					success = readMenus(reader, zip, db);
				} else if (field.equals("Devices")){
					success = readDevices(reader, db);
				} else if (field.equals("DeleteRecords")){
					success = readDeleteRecords(reader, db);
				} else if (field.equals("MiscList")){
					success = readMiscList(reader, db);
				} else if (field.equals("LastVersion")){
					// LastVersion is only ever raised, never lowered. restaurant was read before
					// this file's Restaurant entry was applied, so the comparison uses the stored
					// value from before the import. With a null where clause, every Restaurant row
					// is updated.
					int lastVersion = reader.nextInt();
					// For example, with 10 stored and 12 in the pack, every row gets 12. With 8 in
					// the pack nothing changes, and with no stored restaurant the value is
					// skipped.
					if(restaurant != null &&
							restaurant.getLastVersion() < lastVersion){
						ContentValues values = new ContentValues();
						values.put("LastVersion", lastVersion);
						if(db.update("Restaurant", values, null, null) == -1){
							// A failed update ends the loop like any reader's false.
							success = false;
						}
					}
				}
				else {
					// Unknown top-level names are skipped together with their whole value, nested
					// arrays included.
					reader.skipValue();
				}
			}
			// After a reader returned false the rest is skipped, so false comes back, not a throw.
			while (reader.hasNext()) reader.skipValue();
			reader.endObject();
		}
		finally{
			// JsonReader.close also closes the InputStreamReader and the entry stream beneath it.
			// The separate close of dataJson covers a failure before the reader was built.
			if(reader != null)
				reader.close();
			if(dataJson != null)
				dataJson.close();
			
			// The zip closes last, after the stream that was read from it.
			zip.close();
		}
		// true only if every section reader and the LastVersion update succeeded.
		return success;
	}

}
