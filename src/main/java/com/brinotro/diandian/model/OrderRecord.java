/*
 * Extends a stored LocalBill with the Order parsed from its data, so callers get the bill's
 * columns and its item list together. fromCursor first reads the base bill from the cursor. It
 * then rebuilds it as an OrderRecord, whose constructor loads merged item states from the
 * LocalStore and parses the order.
 */
package com.brinotro.diandian.model;

import android.database.Cursor;

import com.brinotro.diandian.dao.LocalStore;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;

/** LocalBill 的反序列化，用于访问 order.
 */
public final class OrderRecord extends LocalBill {
  
  private Order order;
  
  private OrderRecord(String id, String restaurantId, String tableName, String data, String remark,
      Date createTime, Integer state, Integer version, String deviceId,
      Integer type, LocalStore store)
      throws IOException, JSONException 
  {
    super(id, restaurantId, tableName, data, remark, createTime, state, version, deviceId,
        type);
    // The order is parsed from the same data the bill holds, with item states from
    // store.loadMergedBills(id).
    this.order = new Order(data, store.loadMergedBills(id));
  }

  /**
   * Returns null instead of throwing when parsing the order data or loading merged bills fails
   * with an IOException or JSONException.
   */
  public static OrderRecord fromCursor(Cursor cur, LocalStore store) {
    // Resolves to LocalBill's one-argument fromCursor, which reads the cursor's current row.
    LocalBill localBill = fromCursor(cur);
    try {
      return new OrderRecord(
          localBill.id, localBill.restaurantId, localBill.tableName, localBill.data, localBill.remark,
          localBill.createTime, localBill.state, localBill.version, localBill.deviceId,
          localBill.type, store);
    } catch (IOException | JSONException e) {
      return null;
    }
  }

  public final Order getOrder() {
    return order;
  }
  
}
