/*
 * Represents one cached row: a JSON payload plus its type, version, restaurant and referer.
 * fromCursor builds it from the current row of a Cursor whose columns are named ID, DataJson,
 * Type, Version, RestaurantID and Referer.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import java.io.Serializable;

/** 缓存记录
 */
public final class CacheRecord implements Serializable {
  
  /**
   * Package-visible, unlike the other fields.
   */
  String id;
  String dataJson;
  private Integer type;
  private Integer version;
  private String restaurantId;
  private String referer;
  
  public CacheRecord(String id, String dataJson, Integer type, Integer version, String restaurantId,
      String referer) {
    super();
    this.id = id;
    this.dataJson = dataJson;
    this.type = type;
    this.version = version;
    this.restaurantId = restaurantId;
    this.referer = referer;
  }
  
  /**
   * Reads only the row the cursor is currently on; the caller positions the cursor and closes it.
   */
  public static CacheRecord fromCursor(Cursor cur) {
    // Columns are found by name, so their order in the query does not matter.
    int idx_ID = cur.getColumnIndex("ID");
    int idx_DataJson = cur.getColumnIndex("DataJson");
    int idx_Type = cur.getColumnIndex("Type");
    int idx_Version = cur.getColumnIndex("Version");
    int idx_RestaurantID = cur.getColumnIndex("RestaurantID");
    int idx_referer = cur.getColumnIndex("Referer");
    
    // ID
    String id = cur.isNull(idx_ID) ? null : cur.getString(idx_ID);
    // DataJson
    String dataJson = cur.isNull(idx_DataJson) ? null : cur.getString(idx_DataJson);
    // Type
    Integer type = cur.isNull(idx_Type) ? null : cur.getInt(idx_Type);
    // Version
    Integer version = cur.isNull(idx_Version) ? null : cur.getInt(idx_Version);
    // RestaurantID
    String restaurantId = cur.isNull(idx_RestaurantID) ? null : cur.getString(idx_RestaurantID);
    // Referer
    String referer = cur.isNull(idx_referer) ? null : cur.getString(idx_referer);
    
    // Every NULL column, text or integer, becomes a null field rather than a default such as 0 or
    // an empty string.
    return new CacheRecord(id, dataJson, type, version, restaurantId, referer);
  }

  public final String getId() {
    return id;
  }

  public final String getDataJson() {
    return dataJson;
  }

  public final Integer getType() {
    return type;
  }

  public final Integer getVersion() {
    return version;
  }

  public final String getRestaurantId() {
    return restaurantId;
  }

  public final String getReferer() {
    return referer;
  }

}
