package com.brinotro.diandian.model;

import com.a.a.b.a_2;
import com.brinotro.diandian.model.state.ItemState;
import com.brinotro.diandian.model.state.ItemStateMap;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** 订单. 如果不给 aderSipStates 字段，则不会默认给菜状态.
 */
public final class Order implements Serializable {

  private String      orderNo;
  private String      waiter;
  private String      phone;
  private String      address;
  private int source;
  private List items; //{ <BillItem> }

  /**
   * Parses an order JSON object. With aderSipStates, each item's state is taken from it by item
   * ID, and an item absent from the map gets state 1. With null, items keep the state from their
   * own JSON.
   */
  public Order(String orderJsonData, ItemStateMap aderSipStates) throws IOException {
    a_2 reader = new a_2(new StringReader(orderJsonData));
    this.items = new ArrayList();
    try {
      String name;
      this.orderNo = null;
      this.phone   = null;
      this.address = null;
      // A missing "from" key leaves source at 0.
      this.source  = 0;
      reader.c();
      while (reader.e()) {
        name = reader.f();
        if ( name.equals("order_no") ) {
          this.orderNo = reader.g();
        } else if ( name.equals("waiter") ) {
          this.waiter = reader.g();
        } else if ( name.equals("phone") ) {
          this.phone = reader.g();
        } else if ( name.equals("address") ) {
          this.address = reader.g();
        } else if ( name.equals("from") ) {
          this.source = reader.k();
        } else if ( name.equals("detail") ) {
          reader.a();
          BillItem item;
          while (reader.e()) {
            // BillItem.parse does not call these itself, so each item is wrapped here.
            reader.c();
            item = BillItem.parse(reader);
            if ( aderSipStates != null ) {
              ItemState ass = (ItemState) aderSipStates.states.get(item.itemId);
              item.state = ( ass != null ? ass.state : 1 );
            }
            this.items.add(item);
            reader.d();
          }
          reader.b();
        } else {
          reader.l();
        }
      }
    } finally {
      // The reader is closed even when parsing throws. A failure while closing is ignored so it
      // cannot replace the original exception.
      try { reader.close(); } catch (IOException e) {}
    }
  }
  
  public final List getItems() {
    return items;
  }

}
