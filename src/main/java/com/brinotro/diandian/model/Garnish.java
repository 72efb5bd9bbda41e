/*
 * Describes one garnish added to a bill item, as a name, unit price and amount. It is built either
 * from a JSON object through parse, which BillItem.parse calls for each entry of an item's
 * garnishes array, or from a FoodOption. BillItem.writeItems reads the package-visible fields back
 * when writing JSON.
 */
package com.brinotro.diandian.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Serializable;

/**
 * 小料
 */
public final class Garnish implements Serializable {
  
  /**
   * Package-visible so BillItem.writeItems can read them directly.
   */
  String name;
  double price;
  double amount;

  private Garnish(String name, double price, double amount) {
    super();
    this.name = name;
    this.price = price;
    this.amount = amount;
  }

  public Garnish(FoodOption gobj) {
    super();
    this.name = gobj.name;
    this.price = gobj.price;
    this.amount = Integer.valueOf(gobj.quantity);
  }

  public static Garnish parse(JsonReader reader) throws IOException {
    String name = null;
    Double price = null;
    // Boxed so that a key missing from the JSON can be told apart from a value of 0.
    Double amount = null;
    
    // Unlike BillItem.parse, this calls beginObject() and endObject() itself, so the caller must not.
    reader.beginObject();
    while (reader.hasNext()) {
      String name2 = reader.nextName();
      if ( name2.equals("name") ) {
        name = reader.nextString();
      } else if ( name2.equals("price") ) {
        price = reader.nextDouble();
      } else if ( name2.equals("amount") ) {
        amount = reader.nextDouble();
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    
    // All three keys are required; if one is missing, this throws NullPointerException after the
    // whole object has been consumed.
    if ( name == null || price == null || amount == null ) {
      throw new NullPointerException(String.format("Garnish name, price, amount not be null"));
    }
    return new Garnish(name, price, amount);
  }

  public final double getAmount() {
    return amount;
  }

  public final String getName() {
    return name;
  }

  public final double getPrice() {
    return price;
  }
}
