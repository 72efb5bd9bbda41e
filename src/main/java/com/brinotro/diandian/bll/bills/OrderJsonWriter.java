package com.brinotro.diandian.bll.bills;

import com.a.a.b.d;
import com.brinotro.diandian.model.BillItem;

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

    public String toJson() {
        StringWriter json = new StringWriter(4096);
        d writer = new d(json);
        try {
            writer.c();
            //waiter
            writer.a("waiter").b(waiter);
            //phone
            if (phone != null) {
                writer.a("phone").b(phone);
            }
            if (address != null) {
                writer.a("address").b(address);
            }
            //from
            writer.a("from").a(from);
            //type
            writer.a("type").a(type);
            //detail
            writer.a("detail");
            BillItem.writeItems(writer, items);
            writer.d();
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
