/*
 * Stand-in for the restaurant's cashier program on the LAN, which can't be had here. Own code written from
 * the packets the app sends and reads (framing: tag1, tag2, big-endian int32 total length, then the body;
 * strings are an int32 byte count plus UTF-8). Loopback only: it announces itself over UDP (1/1) to
 * 127.0.0.1:13115-13117 from its TCP port, answers the 1/12 probe, keeps bills per table in memory and
 * serves 3/100 create, 3/104 add items, 3/102 cancel item and the 2/7 sync, each with a bills pack (a zip
 * holding data.json), and keeps the 1/10 command connection: it prints each 1/9 (the waiter call) and
 * pushes a 1/9 type 0 notice when an item is marked done. Run: java ... CashierPeer [port], then type
 * commands (bills | done <itemId> [text] | settle <billId> | quit).
 */
package com.brinotro.stubs.cashier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CashierPeer {
    /** This program's device id: its announcement's name and its one resource key in the tablets' LocalDevice. */
    private static final String DEVICE_ID = "CASHIER";

    private final ServerSocket server;
    private final DatagramSocket udp;
    private final Thread acceptor = new Thread(this::accept, "cashier-accept");
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    /** Command connections (1/10) by the token they said hello with. */
    private final Map<String, OutputStream> tablets = new ConcurrentHashMap<>();
    /** Bill rows as the pack carries them, "Data" kept as an object; by BillID. */
    private final Map<String, JsonObject> bills = new LinkedHashMap<>();
    private int version;
    private String restaurantId = "";
    private volatile boolean running = true;

    private CashierPeer(int tcpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket(tcpPort, 50, loopback);
        udp = new DatagramSocket(new InetSocketAddress(loopback, tcpPort));
    }

    public static CashierPeer start(int tcpPort) throws IOException {
        CashierPeer peer = new CashierPeer(tcpPort);
        peer.acceptor.setDaemon(true);
        peer.acceptor.start();
        Thread announcer = new Thread(peer::announce, "cashier-announce");
        announcer.setDaemon(true);
        announcer.start();
        return peer;
    }

    public void stop() {
        running = false;
        udp.close();
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Socket socket : open) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** The console's "done": marks the item made (state 3) and pushes a 1/9 type 0 notice with the text (default: the dish name). */
    public synchronized boolean completeItem(String itemId, String text) {
        for (JsonObject bill : bills.values()) {
            JsonObject item = item(bill, itemId);
            if (item != null) {
                item.addProperty("state", 3);
                bill.addProperty("Version", ++version);
                int n = push(bill.get("TableName").getAsString(), text != null ? text : item.get("name").getAsString());
                System.out.println("item " + itemId + " done, notice sent to " + n + " tablet(s)");
                return true;
            }
        }
        return false;
    }

    /** The console's "settle": the bill is paid (State 1); adding items to it is refused from then on. */
    public synchronized boolean settleBill(String billId) {
        JsonObject bill = bills.get(billId);
        if (bill == null) {
            return false;
        }
        bill.addProperty("State", 1);
        bill.addProperty("Version", ++version);
        return true;
    }

    public static void main(String[] args) throws Exception {
        CashierPeer peer = start(args.length > 0 ? Integer.parseInt(args[0]) : 13114);
        System.out.println("cashier on 127.0.0.1:" + peer.server.getLocalPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("bills")) {
                peer.printBills();
            } else if (w[0].equals("done") && w.length > 1) {
                if (!peer.completeItem(w[1], w.length > 2 ? w[2] : null)) System.out.println("no item " + w[1]);
            } else if (w[0].equals("settle") && w.length > 1) {
                System.out.println(peer.settleBill(w[1]) ? "bill " + w[1] + " settled" : "no bill " + w[1]);
            } else if (w[0].equals("quit")) {
                peer.stop();
                return;
            } else if (!w[0].isEmpty()) {
                System.out.println("commands: bills | done <itemId> [text] | settle <billId> | quit");
            }
        }
        peer.acceptor.join(); // stdin closed: serve until stopped
    }

    private synchronized void printBills() {
        for (JsonObject bill : bills.values()) {
            System.out.println(bill.get("BillID").getAsString() + " table " + bill.get("TableName").getAsString()
                    + (bill.get("State").getAsInt() == 0 ? " open" : " settled"));
            for (JsonElement e : detail(bill.getAsJsonObject("Data"))) {
                JsonObject item = e.getAsJsonObject();
                System.out.println("  " + item.get("id").getAsString() + " " + item.get("name").getAsString()
                        + " x" + item.get("amount").getAsString() + " state " + item.get("state").getAsInt());
            }
        }
    }

    private void announce() {
        while (running) {
            byte[] data = announcement();
            try {
                for (int port = 13115; port <= 13117; port++) {
                    udp.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
                }
            } catch (IOException e) {
            }
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }
    }

    /** 1/1: name, label, version, priority (tablets use 0), weight 0, region, then one pair (own id, bills version). */
    private synchronized byte[] announcement() {
        ByteBuffer p = packet(1, 1);
        put(put(p, DEVICE_ID), "Cashier").putInt(1).putInt(100).putInt(0);
        put(put(p, restaurantId).putInt(1), DEVICE_ID).putInt(version);
        return bytes(p);
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = server.accept();
                open.add(socket);
                new Thread(() -> serve(socket), "cashier-conn").start();
            } catch (IOException e) {
            }
        }
    }

    private void serve(Socket socket) {
        String token = null;
        OutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                ByteBuffer b = ByteBuffer.allocate(ByteBuffer.wrap(head).getInt(2) - 6);
                in.readFully(b.array());
                byte[] reply = null;
                switch (head[0] * 1000 + head[1]) {
                case 1010: // hello of the command connection; 1/11 heartbeats and 1/12 probes need nothing
                    token = str(b);
                    tablets.put(token, out);
                    break;
                case 1009:
                    byte type = b.get();
                    System.out.println("1/9 type " + type + " from " + str(b) + " [" + str(b) + "]: " + str(b));
                    break;
                case 3100:
                    reply = create(b);
                    break;
                case 3104:
                    reply = add(b);
                    break;
                case 3102:
                    reply = cancel(b);
                    break;
                case 2007:
                    reply = sync(b);
                    break;
                }
                if (reply != null) {
                    synchronized (out) {
                        out.write(reply);
                        out.flush();
                    }
                }
            }
        } catch (Exception e) {
            // the tablet closed the connection, or sent what this program does not read
        } finally {
            if (token != null) {
                tablets.remove(token, out);
            }
            open.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** 3/100: S client order id (the new BillID), S table id, S order JSON, pairs. Reply 3/101: S BillID + pack. */
    private synchronized byte[] create(ByteBuffer b) throws Exception {
        String id = str(b);
        String table = str(b);
        JsonObject order = JsonParser.parseString(str(b)).getAsJsonObject();
        int known = known(b);
        if (!bills.containsKey(id)) { // a retried order creates nothing twice
            order.addProperty("order_no", id);
            for (JsonElement item : detail(order)) {
                item.getAsJsonObject().addProperty("state", 1);
            }
            JsonObject bill = new JsonObject();
            bill.addProperty("BillID", id);
            bill.addProperty("TableName", table);
            bill.add("Data", order);
            bill.addProperty("CreateTime", System.currentTimeMillis());
            bill.addProperty("State", 0);
            bill.addProperty("Version", ++version);
            bill.addProperty("Type", 0);
            bills.put(id, bill);
            System.out.println("bill " + id + " for table " + table + ", " + detail(order).size() + " item(s)");
        }
        return reply(put(packet(3, 101), id), known);
    }

    /** 3/104: S client order id, S BillID, S items JSON array, pairs. Reply 3/105: B 0 added, 1 bill settled, -1 no such bill. */
    private synchronized byte[] add(ByteBuffer b) throws Exception {
        str(b);
        JsonObject bill = bills.get(str(b));
        JsonArray items = JsonParser.parseString(str(b)).getAsJsonArray();
        int known = known(b);
        int result = bill == null ? -1 : bill.get("State").getAsInt() != 0 ? 1 : 0;
        if (result == 0) {
            for (JsonElement item : items) {
                item.getAsJsonObject().addProperty("state", 1);
                detail(bill.getAsJsonObject("Data")).add(item);
            }
            bill.addProperty("Version", ++version);
            System.out.println("bill " + bill.get("BillID").getAsString() + ": " + items.size() + " item(s) added");
        }
        return reply(packet(3, 105).put((byte) result), known);
    }

    /** 3/102: B paid flag, S BillID, S item id, I amount x100, pairs. Reply 3/103: B 0 cancelled (state 5), 1 already made, -1 no such open item. */
    private synchronized byte[] cancel(ByteBuffer b) throws Exception {
        b.get();
        JsonObject bill = bills.get(str(b));
        String itemId = str(b);
        b.getInt(); // the whole item is cancelled
        int known = known(b);
        JsonObject item = bill == null || bill.get("State").getAsInt() != 0 ? null : item(bill, itemId);
        int result = -1;
        if (item != null) {
            int state = item.get("state").getAsInt();
            result = state >= 2 && state != 5 ? 1 : 0;
            if (state < 2) {
                item.addProperty("state", 5);
                bill.addProperty("Version", ++version);
                System.out.println("item " + itemId + " cancelled");
            }
        }
        return reply(packet(3, 103).put((byte) result), known);
    }

    /**
     * 2/7: S restaurant id, pairs, I m, m x (S BillID, S device id, I version) for the tablet's old open bills.
     * Reply 2/8: the ones this cashier issued and no longer holds (the tablet deletes them), then the pack.
     */
    private synchronized byte[] sync(ByteBuffer b) throws Exception {
        restaurantId = str(b);
        int known = known(b);
        List<String> gone = new ArrayList<>();
        for (int n = b.getInt(); n-- > 0;) {
            String id = str(b);
            String device = str(b);
            if (b.getInt() <= version && device.equals(DEVICE_ID) && !bills.containsKey(id)) {
                gone.add(id);
            }
        }
        ByteBuffer p = packet(2, 8).putInt(gone.size());
        for (String id : gone) {
            put(p, id);
        }
        return reply(p, known);
    }

    /** Reads the request's pairs (the tablet's known version per device) and keeps this cashier's version above its own. */
    private int known(ByteBuffer b) {
        int known = 0;
        for (int n = b.getInt(); n-- > 0;) {
            String id = str(b);
            int v = b.getInt();
            if (id.equals(DEVICE_ID)) {
                known = v;
            }
        }
        version = Math.max(version, known);
        return known;
    }

    /** Appends I size, 16-byte MD5 and sends the pack's bytes right after the packet. */
    private byte[] reply(ByteBuffer p, int known) throws Exception {
        byte[] zip = pack(known);
        byte[] head = bytes(p.putInt(zip.length).put(MessageDigest.getInstance("MD5").digest(zip)));
        byte[] all = Arrays.copyOf(head, head.length + zip.length);
        System.arraycopy(zip, 0, all, head.length, zip.length);
        return all;
    }

    /** The bills pack: data.json with this cashier's bills newer than what the tablet knows, at the current version. */
    private byte[] pack(int known) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonObject bill : bills.values()) {
            if (bill.get("Version").getAsInt() > known) {
                JsonObject row = bill.deepCopy();
                row.addProperty("Data", bill.get("Data").toString());
                rows.add(row);
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("DeviceID", DEVICE_ID);
        device.addProperty("LocalLastVersion", version);
        device.add("Bills", rows);
        JsonArray devices = new JsonArray();
        devices.add(device);
        JsonObject data = new JsonObject();
        data.addProperty("RestaurantID", restaurantId);
        data.add("DevicesBill", devices);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("data.json"));
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    /** 1/9 type 0 down every command connection: B type, S clientID (the table id), S groupID, S text. */
    private int push(String table, String text) {
        byte[] p = bytes(put(put(put(packet(1, 9).put((byte) 0), table), ""), text));
        int n = 0;
        for (OutputStream out : tablets.values()) {
            try {
                synchronized (out) {
                    out.write(p);
                    out.flush();
                }
                n++;
            } catch (IOException e) {
            }
        }
        return n;
    }

    private static JsonArray detail(JsonObject order) {
        return order.getAsJsonArray("detail");
    }

    private static JsonObject item(JsonObject bill, String itemId) {
        for (JsonElement e : detail(bill.getAsJsonObject("Data"))) {
            if (e.getAsJsonObject().get("id").getAsString().equals(itemId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static ByteBuffer packet(int tag1, int tag2) {
        return ByteBuffer.allocate(65536).put((byte) tag1).put((byte) tag2).putInt(0);
    }

    private static ByteBuffer put(ByteBuffer p, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return p.putInt(bytes.length).put(bytes);
    }

    private static byte[] bytes(ByteBuffer p) {
        p.putInt(2, p.position());
        return Arrays.copyOf(p.array(), p.position());
    }

    private static String str(ByteBuffer b) {
        byte[] bytes = new byte[b.getInt()];
        b.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
