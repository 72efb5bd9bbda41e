/*
 * Serializes an order to a JSON object string with Gson's streaming JsonWriter. It writes waiter,
 * optional phone and address, from and type, then a detail value written by BillItem.writeItems.
 * BillClient.createOrder sends this string as its order payload.
 */
package com.brinotro.diandian.bll.bills;

import com.brinotro.diandian.model.BillItem;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public final class OrderJsonWriter {
    private int from;
    private String phone;
    private String address;
    private int type;
    private String waiter;
    private List items;

    public OrderJsonWriter(String waiter, List items, String phone, String address, int from, int type) {
        this.waiter = waiter;
        this.items = items;
        this.phone = phone;
        this.address = address;
        this.from = from;
        this.type = type;
    }

    /**
     * Returns null if writing fails; the writer is closed in every case. With no phone or address
     * the keys are simply absent, giving an object like {"waiter":…,"from":1,"type":2,"detail":…}.
     */
    public String toJson() {
        StringWriter json = new StringWriter(4096);
        JsonWriter writer = new JsonWriter(json);
        try {
            writer.beginObject();
            //waiter
            writer.name("waiter").value(waiter);
            //phone
            if (phone != null) {
                writer.name("phone").value(phone);
            }
            // Like phone, a null address omits the key entirely instead of writing a JSON null.
            if (address != null) {
                writer.name("address").value(address);
            }
            //from
            writer.name("from").value(from);
            //type
            writer.name("type").value(type);
            //detail
            writer.name("detail");
            // BillItem.writeItems must emit exactly one JSON value here, since the name "detail"
            // has just been written and endObject follows.
            BillItem.writeItems(writer, items);
            writer.endObject();
            // Flushed before reading the StringWriter so everything buffered in the JsonWriter is
            // included in the returned string.
            writer.flush();
            return json.toString();
        } catch (IOException ex) {
        } finally {
            try {
                writer.close();
            } catch (IOException ex) {
            }
        }
        return null;
    }
}
