/*
 * Holds a restaurant photo record whose image is kept as a file rather than as bytes. fromCursor
 * reads the ID, restaurant and version columns. When the Photo column holds a blob, it hands the
 * bytes to LocalStore.writeCacheFile, so building a Photo from a cursor writes to storage as a
 * side effect.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import com.brinotro.diandian.dao.LocalStore;

import java.io.File;
import java.io.Serializable;

/** Photo 对象
 */
public final class Photo implements Serializable {
  
  private String id;
  private String restaurantId;
  /**
   * The file the image blob was written to, or null when the row had no image.
   */
  private File photo;
  private Integer version;
  
  public Photo() {
    super();
  }

  public Photo(String id, String restaurantId, File photo, Integer version) {
    super();
    this.id = id;
    this.restaurantId = restaurantId;
    this.photo = photo;
    this.version = version;
  }

  public final String getId() {
    return id;
  }

  public final String getRestaurantId() {
    return restaurantId;
  }

  public final File getPhoto() {
    return photo;
  }

  public final Integer getVersion() {
    return version;
  }
  
  public static Photo fromCursor(LocalStore store, Cursor cur) {
    // Columns are found by name in the cursor's current row, which the caller positions.
    int idx_ID = cur.getColumnIndex("ID");
    int idx_Restaurant = cur.getColumnIndex("RestaurantID");
    int idx_Photo = cur.getColumnIndex("Photo");
    int idx_Version = cur.getColumnIndex("Version");

    // ID
    String id = cur.isNull(idx_ID) ? null : cur.getString(idx_ID);
    // Restaurant ID
    String restaurantId = cur.isNull(idx_Restaurant) ? null : cur.getString(idx_Restaurant);
    // Photo
    File photo;
    if ( cur.isNull(idx_Photo) ) {
      photo = null;
    } else {
      // The cache file name is the ID plus .jpg, so rows with the same ID share one name;
      // String.valueOf turns a null ID into null.jpg.
      photo = store.writeCacheFile(cur.getBlob(idx_Photo), String.valueOf(id)+".jpg");
    }
    // version
    Integer version = cur.isNull(idx_Version) ? null : cur.getInt(idx_Version);
    
    return new Photo(id, restaurantId, photo, version);
  }
  
}
