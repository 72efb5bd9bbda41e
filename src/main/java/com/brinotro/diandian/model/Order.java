/*
 * Parses one order JSON string in the constructor into an order number, waiter, contact details, a
 * source code and a list of BillItem objects. For each element of the detail array it opens the
 * object, lets BillItem.parse read the fields and closes the object itself. It then optionally
 * replaces the item's state with the flags of the matching MergedField. getItems exposes the
 * parsed items.
 */
package com.brinotro.diandian.model;

import com.google.gson.stream.JsonReader;
import com.brinotro.diandian.model.local.MergedBills;
import com.brinotro.diandian.model.local.MergedField;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** 订单. 如果不给 itemStates 字段，则不会默认给菜状态.
 */
public final class Order implements Serializable {

  private String      orderNo;
  private String      waiter;
  private String      phone;
  private String      address;
  /**
   * Holds the integer read from the JSON key from, or 0 when the key is absent.
   */
  private int source;
  /**
   * Non-null raw list of BillItem, in the order the items appear in detail.
   */
  private List items; //{ <BillItem> }

  /**
   * Parses an order JSON object. With itemStates, each item's state is taken from it by item
   * ID, and an item absent from the map gets state 1. With null, items keep the state from their
   * own JSON.
   */
  public Order(String orderJsonData, MergedBills itemStates) throws IOException {
    JsonReader reader = new JsonReader(new StringReader(orderJsonData));
    this.items = new ArrayList();
    try {
      String name;
      this.orderNo = null;
      this.phone   = null;
      this.address = null;
      this.source  = 0;
      // The top level must be a JSON object; keys other than those handled below are skipped.
      reader.beginObject();
      while (reader.hasNext()) {
        name = reader.nextName();
        if ( name.equals("order_no") ) {
          this.orderNo = reader.nextString();
        } else if ( name.equals("waiter") ) {
          this.waiter = reader.nextString();
        } else if ( name.equals("phone") ) {
          this.phone = reader.nextString();
        } else if ( name.equals("address") ) {
          this.address = reader.nextString();
        } else if ( name.equals("from") ) {
          this.source = reader.nextInt();
        } else if ( name.equals("detail") ) {
          reader.beginArray();
          BillItem item;
          while (reader.hasNext()) {
            // BillItem.parse expects the reader to be already inside the object and stops before
            // the closing brace, so the begin and end calls wrap it here.
            reader.beginObject();
            item = BillItem.parse(reader);
            if ( itemStates != null ) {
              // itemStates.fields is keyed by item ID. For example, if it holds flags 3 for ID
              // "111", that item's state becomes 3 whatever its JSON said.
              MergedField field = (MergedField) itemStates.fields.get(item.itemId);
              item.state = ( field != null ? field.getFlags() : 1 );
            }
            this.items.add(item);
            reader.endObject();
          }
          reader.endArray();
        } else {
          reader.skipValue();
        }
      }
    } finally {
      // The reader is closed even when parsing throws, and a failure on close is ignored.
      try { reader.close(); } catch (IOException e) {}
    }
  }
  
  public final List getItems() {
    return items;
  }

}
