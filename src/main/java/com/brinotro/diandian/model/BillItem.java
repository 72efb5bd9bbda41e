/*
 * Holds one line of a bill and converts it to and from the JSON used for orders. parse reads one
 * item's fields from a JsonReader that is already inside the item's object, and calls
 * Garnish.parse for each entry of the garnishes array. writeItems and toJson write a list of items
 * back as a JSON array with the same key names. Order calls parse and then may overwrite the
 * package-visible state field, so state can differ from what the item's JSON carried. Equality and
 * hashing depend on itemId alone.
 */
package com.brinotro.diandian.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个账单的一个条目
 */
public final class BillItem implements Serializable {

  /**
   * Package-visible so Order can look up merged states by this ID.
   */
  String itemId;
  private String name;
  private String waiter;
  private Double price;
  private String unit;
  private Boolean isInputAmount;
  private Boolean isCurrentPrice;
  private Double amount;
  /**
   * Package-visible so Order can replace it after parsing; getStateValue keeps only its low 16
   * bits.
   */
  Integer state;
  private String remark;
  /**
   * Raw list whose elements writeItems casts to Garnish; parse always supplies a list, possibly
   * empty.
   */
  private List garnishes;

  public BillItem(String itemId, String name, String waiter, Double price, String unit,
      Boolean isInputAmount, Boolean isCurrentPrice, Double amount, Integer state, String remark,
      List garnishes) {
    super();
    this.itemId = itemId;
    this.name = name;
    this.waiter = waiter;
    this.price = price;
    this.unit = unit;
    this.isInputAmount = isInputAmount;
    this.isCurrentPrice = isCurrentPrice;
    this.amount = amount;
    this.state = state;
    this.remark = remark;
    this.garnishes = garnishes;
  }
  
  /**
   * Reads the fields of one item. The caller calls beginObject() before and endObject() after, as
   * Order does. A missing unit defaults to "份", missing flags to false.
   */
  public static BillItem parse(JsonReader reader) throws IOException {
    String itemId = null;
    String name   = null;
    String waiter = null;
    String remark = null;
    Double price  = null;
    String unit   = "份";
    Boolean isInputAmount = false;
    Boolean isCurrentPrice = false;
    Double amount = null;
    Integer state = null;
    // Starts empty, so an item without a garnishes key gets an empty list rather than null.
    List garnishes = new ArrayList();

    // Reads name/value pairs until the enclosing object ends. Keys are matched case-sensitively,
    // so IsInputAmount and IsCurrentPrice need their capital I, and any other key is skipped.
    while (reader.hasNext()) {
      String name2 = reader.nextName();
      if ( name2.equals("id") ) {
        itemId = reader.nextString();
      } else if ( name2.equals("name") ) {
        name = reader.nextString();
      } else if ( name2.equals("waiter") ) {
        waiter = reader.nextString();
      } else if ( name2.equals("remark") ) {
        remark = reader.nextString();
      } else if ( name2.equals("price") ) {
        price = reader.nextDouble();
      } else if ( name2.equals("unit") ) {
        unit = reader.nextString();
      } else if ( name2.equals("IsInputAmount") ) {
        isInputAmount = reader.nextBoolean();
      } else if ( name2.equals("IsCurrentPrice") ) {
        isCurrentPrice = reader.nextBoolean();
      } else if ( name2.equals("amount") ) {
        amount = reader.nextDouble();
      } else if ( name2.equals("state") ) {
        state = reader.nextInt();
      } else if ( name2.equals("garnishes") ) {
        reader.beginArray();
        while (reader.hasNext()) {
          garnishes.add(Garnish.parse(reader));
        }
        reader.endArray();
      } else {
        reader.skipValue();
      }
    }
    
    // waiter, remark and state may be absent, but these four may not. For example, an item with id
    // "111" but no price fails with a message naming ID(111).
    if ( itemId == null || name == null || price == null || amount == null ) {
      throw new NullPointerException(String.format(
          "BillItem ID(%s), name, price, amount not be null", itemId));
    }
    return new BillItem(itemId,name,waiter,price,unit,isInputAmount,
        isCurrentPrice,amount,state,remark,garnishes);
  }
  
  /**
   * Serializes the list through a StringWriter with an initial capacity of 4096. On an IOException
   * it returns null instead of throwing, and the JsonWriter is closed in every case.
   */
  public static String toJson(List items) {
    StringWriter sw = new StringWriter(4096);
    JsonWriter jsw = new JsonWriter(sw);
    try {
      BillItem.writeItems(jsw, items);
      jsw.flush();
      return sw.toString();
    } catch (IOException e) {
      return null;
    } finally {
      try { jsw.close(); } catch (IOException e) {}
    }
  }
  
  /**
   * Writes a JSON array of item objects; the caller owns jsw and must flush it. Every element must
   * be a BillItem, and isInputAmount and isCurrentPrice are unboxed, so they must be non-null, as
   * parse ensures.
   */
  public static void writeItems(JsonWriter jsw, List items) throws IOException {
    jsw.beginArray();
    for (BillItem item : (List<BillItem>) items) {
      // "id":"111","name":"菜name","waiter","price","unit","IsInputAmount",
      // "IsCurrentPrice","amount","state","remark","garnishes"
      jsw.beginObject();
      jsw.name("id").value(item.itemId);
      jsw.name("name").value(item.name);
      // Optional fields are omitted when null rather than written as JSON null, so parse reads
      // them as absent and keeps its defaults.
      if ( item.waiter != null ) jsw.name("waiter").value(item.waiter);
      jsw.name("price").value(item.price);
      jsw.name("unit").value(item.unit);
      jsw.name("amount").value(item.amount);
      jsw.name("IsInputAmount").value(item.isInputAmount.booleanValue());
      jsw.name("IsCurrentPrice").value(item.isCurrentPrice.booleanValue());
      if ( item.remark != null ) jsw.name("remark").value(item.remark);
      if ( item.state != null ) jsw.name("state").value(item.state);
      
      List gmss = item.garnishes;
      // The garnishes key is left out for a null or empty list, which parse reads back as an empty
      // list.
      if ( gmss != null && gmss.size() > 0 ) {
        jsw.name("garnishes"); jsw.beginArray();
        for (Object gmsObj : gmss) {
          jsw.beginObject();
          Garnish gms = (Garnish) gmsObj;
          // Only name, price and amount are written for each garnish, the same three keys
          // Garnish.parse requires.
          jsw.name("name").value(gms.name);
          jsw.name("price").value(gms.price);
          jsw.name("amount").value(gms.amount);
          jsw.endObject();
        }
        jsw.endArray();
      }
      
      jsw.endObject();
    }
    jsw.endArray();
  }

  public final String getItemId() {
    return itemId;
  }

  public final void setWaiter(String waiter) {
    this.waiter = waiter;
  }

  public final String getName() {
    return name;
  }

  public final Double getPrice() {
    return price;
  }

  public final List<Garnish> getGarnishes() {
    return garnishes;
  }

  public final Boolean getIsInputAmount() {
    return isInputAmount;
  }
  
  /**
   * Two items are equal when their IDs match, whatever their price, amount or state; an object of
   * another type goes to Object.equals.
   */
  @Override
  public final boolean equals(final Object other) {
    if ( other == null ) return false;
    if ( this == other ) return true;
    if ( other instanceof BillItem ) {
      return this.itemId.equals(((BillItem) other).itemId);
    }
    return super.equals(other);
  };

  @Override
  public final int hashCode() {
    // By ID alone, as equals.
    return itemId != null ? itemId.hashCode() : 0;
  }

  public final Double getAmount() {
    return amount;
  }

  public final Integer getState() {
    return state;
  }
  
  /** 状态的低 16 位 */
  public final Integer getStateValue() {
    // Masks off the upper bits: a state of 0x10003 (65539) yields 3, and a null state yields null.
    return state != null ? (state & 0xffff) : null;
  }

  public final String getRemark() {
    return remark;
  }
  
}
