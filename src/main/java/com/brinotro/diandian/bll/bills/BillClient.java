/*
 * Talks to one peer's bill service on port 13114 over a SocketClient. connect must be called
 * first, because every request method uses the connection it creates. Each request builds a
 * version-3 packet with a command code and its arguments, followed by the list of local devices.
 * It then checks the reply's version byte, reads a result, and downloads a hash-checked JSON pack
 * that is imported into the LocalStore. The result is returned only if both the download and the
 * import succeed. Otherwise the methods return -1, false or null.
 */
package com.brinotro.diandian.bll.bills;

import android.util.Pair;

import com.brinotro.diandian.bll.Peer;
import com.brinotro.diandian.bll.error.HighVersionException;
import com.brinotro.diandian.bll.error.LowVersionException;
import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.BillItem;
import com.brinotro.diandian.model.OrderRecord;
import com.brinotro.net.EndOfDataException;
import com.brinotro.net.Packet;
import com.brinotro.net.ReadModeException;
import com.brinotro.net.SocketClient;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class BillClient {
    private boolean connected = false;
    private final Peer peer;
    /**
     * Fixed at 13114 for every peer; the peer's own advertised port is not used here.
     */
    private final int port;
    private final LocalStore store;
    public SocketClient connection;

    public BillClient(LocalStore store, Peer peer) {
        this.store = store;
        this.peer = peer;
        port = 13114;
    }

    /**
     * Money values go over the wire as whole hundredths. 12.5 becomes 1250, and rounding rather
     * than casting keeps a product that lands a hair below a whole number from losing one unit.
     */
    public int payBill(OrderRecord order, String platform, double amount, int areaNo, double prizeNo, double tax) throws HighVersionException, LowVersionException {
        Packet command = new Packet((byte) 3, (byte) 108);
        command.writeString(order.getId());
        command.writeInt(order.getVersion());
        command.writeString(platform);
        command.writeInt((int) Math.round(amount * 100));
        command.writeInt(areaNo);
        command.writeInt((int) Math.round(prizeNo * 100));
        command.writeInt((int) Math.round(tax * 100));
        //append the online devices.
        List<Pair<String, Integer>> clients = store.getLocalDevicePairs();
        // The device list is written as a count followed by that many string and int pairs; every
        // request in this class uses the same layout.
        command.writeInt(clients.size());
        for (Pair<String, Integer> client : clients) {
            command.writeString(client.first);
            command.writeInt(client.second);
        }
        if (connection.send(command)) {
            command = connection.receive();
            // No reply is treated the same as a peer on an older protocol, so it raises
            // HighVersionException rather than returning -1.
            if (command == null)
                throw new HighVersionException();
            // The reply's first byte is the peer's protocol version. Above 3 means this client is
            // too old (LowVersionException), and below 3 means the peer is too old
            // (HighVersionException).
            if (command.data[0] > 3)
                throw new LowVersionException();
            if (command.data[0] < 3)
                throw new HighVersionException();
            try {
                byte result = command.readByte();
                int packSize = command.readInt();
                byte[] hash = command.readBytes(16);
                File packFile = File.createTempFile("Bills", null, store.context.getCacheDir());
                // The pack file is only marked for removal when the VM exits; it stays in the
                // cache directory after import.
                packFile.deleteOnExit();
                // The result byte is passed back only when the pack downloads with a matching hash
                // and imports, so a peer-side success can still surface as -1.
                return connection.downloadFile(packFile, hash, packSize) && store.importJson(packFile) ? result : -1;
            } catch (ReadModeException | EndOfDataException | IOException ex) {
            }
        }
        return -1;
    }

    /**
     * Every item's waiter is overwritten in the caller's list before serializing, so the change
     * stays visible after the call. If BillItem.toJson returns null, nothing is sent and -1 is
     * returned.
     */
    public int submitOrder(String tableNo, String waiterId, String waiter, List<BillItem> items)
            throws HighVersionException, LowVersionException {
        for (BillItem item : items) {
            item.setWaiter(waiter);
        }
        String orders = BillItem.toJson(items);
        if (orders != null) {
            Packet command = new Packet((byte) 3, (byte) 104);
            command.writeString(tableNo);
            command.writeString(waiterId);
            command.writeString(orders);
            List<Pair<String, Integer>> clients = store.getLocalDevicePairs();
            command.writeInt(clients.size());
            for (Pair<String, Integer> client : clients) {
                command.writeString(client.first);
                command.writeInt(client.second);
            }
            if (connection.send(command)) {
                command = connection.receive();
                if (command == null)
                    throw new HighVersionException();
                if (command.data[0] > 3)
                    throw new LowVersionException();
                if (command.data[0] < 3)
                    throw new HighVersionException();
                try {
                    byte result = command.readByte();
                    int packSize = command.readInt();
                    byte[] hash = command.readBytes(16);
                    File packFile = File.createTempFile("Bills", null, store.context.getCacheDir());
                    packFile.deleteOnExit();
                    return connection.downloadFile(packFile, hash, packSize) && store.importJson(packFile) ? result : -1;
                } catch (ReadModeException | EndOfDataException | IOException ex) {
                }
            }
        }
        return -1;
    }

    /**
     * The timestamp and sign strings are appended only when success is true. Otherwise the packet
     * ends after the device list, and those two arguments are ignored.
     */
    public int reportTransaction(boolean success, String trxnId, String remark, double amount, String timestamp, String sign)
            throws HighVersionException, LowVersionException {
        Packet command = new Packet((byte) 3, (byte) 102);
        command.writeByte((byte) (success ? 1 : 0));
        command.writeString(trxnId);
        command.writeString(remark);
        command.writeInt((int) Math.round(100 * amount));
        //append the online devices.
        List<Pair<String, Integer>> clients = store.getLocalDevicePairs();
        command.writeInt(clients.size());
        for (Pair<String, Integer> client : clients) {
            command.writeString(client.first);
            command.writeInt(client.second);
        }
        //append paystub if paid.
        if (success) {
            command.writeString(timestamp);
            command.writeString(sign);
        }
        if (connection.send(command)) {
            command = connection.receive();
            if (command == null)
                throw new HighVersionException();
            if (command.data[0] > 3)
                throw new LowVersionException();
            if (command.data[0] < 3)
                throw new HighVersionException();
            try {
                byte result = command.readByte();
                int packSize = command.readInt();
                byte[] hash = command.readBytes(16);
                File packFile = File.createTempFile("Bills", null, store.context.getCacheDir());
                packFile.deleteOnExit();
                return connection.downloadFile(packFile, hash, packSize) && store.importJson(packFile) ? result : -1;
            } catch (ReadModeException | EndOfDataException | IOException ex) {
            }
        }
        return -1;
    }

    /**
     * Unlike the other requests, the reply carries a string result, and failure is reported as
     * null instead of -1.
     */
    public String createOrder(String name, String waiterID, String waiterName, String phone, String address, int from, int type, List<BillItem> items)
            throws HighVersionException, LowVersionException {
        String billJson = new OrderJsonWriter(waiterName, items, phone, address, from, type).toJson();
        if (billJson != null) {
            Packet command = new Packet((byte) 3, (byte) 100);
            command.writeString(name);
            command.writeString(waiterID);
            command.writeString(billJson);
            List<Pair<String, Integer>> clients = store.getLocalDevicePairs();
            command.writeInt(clients.size());
            for (Pair<String, Integer> client : clients) {
                command.writeString(client.first);
                command.writeInt(client.second);
            }
            if (connection.send(command)) {
                command = connection.receive();
                if (command == null)
                    throw new HighVersionException();
                if (command.data[0] > 3)
                    throw new LowVersionException();
                if (command.data[0] < 3)
                    throw new HighVersionException();
                try {
                    // Reading a string here, where the other commands read a byte, means the reply
                    // layout for command 100 differs from the others.
                    String result = command.readString();
                    int packSize = command.readInt();
                    byte[] hash = command.readBytes(16);
                    File packFile = File.createTempFile("Bills", null, store.context.getCacheDir());
                    packFile.deleteOnExit();
                    return connection.downloadFile(packFile, hash, packSize) && store.importJson(packFile) ? result : null;
                } catch (ReadModeException | EndOfDataException | IOException ex) {
                }
            }
        }
        return null;
    }

    /**
     * Returns true at once once a connection has succeeded. After a failed attempt, each later
     * call creates a new SocketClient and tries again.
     */
    public boolean connect() {
        if (connected)
            return true;
        connection = new SocketClient();
        connected = connection.connect(peer.getHost(), port);
        return connected;
    }

    /**
     * The reply has no result byte. It goes straight to pack size and hash, and success means only
     * that the pack downloaded and imported.
     */
    public boolean queryBill(String trxnNo, String orderno) throws HighVersionException, LowVersionException {
        Packet command = new Packet((byte) 3, (byte) 110);
        command.writeString(trxnNo);
        command.writeString(orderno);
        List<Pair<String, Integer>> clients = store.getLocalDevicePairs();
        command.writeInt(clients.size());
        for (Pair<String, Integer> client : clients) {
            command.writeString(client.first);
            command.writeInt(client.second);
        }
        if (connection.send(command)) {
            command = connection.receive();
            if (command == null)
                throw new HighVersionException();
            if (command.data[0] > 3)
                throw new LowVersionException();
            if (command.data[0] < 3)
                throw new HighVersionException();
            try {
                int packSize = command.readInt();
                byte[] hash = command.readBytes(16);
                File packFile = File.createTempFile("Bills", null, store.context.getCacheDir());
                packFile.deleteOnExit();
                return connection.downloadFile(packFile, hash, packSize) && store.importJson(packFile);
            } catch (ReadModeException | EndOfDataException | IOException ex) {
            }
        }
        return false;
    }

    public int getBillStatus(String guid, String lrno) throws HighVersionException, LowVersionException {
        Packet command = new Packet((byte) 3, (byte) 112);
        command.writeString(guid);
        command.writeString(lrno);
        // The fixed values 1 and Integer.MIN_VALUE are always sent in these two slots, after the
        // guid and lrno strings.
        command.writeInt(1);
        command.writeInt(Integer.MIN_VALUE);
        List<Pair<String, Integer>> clients = store.getLocalDevicePairs();
        command.writeInt(clients.size());
        for (Pair<String, Integer> client : clients) {
            command.writeString(client.first);
            command.writeInt(client.second);
        }
        if (connection.send(command)) {
            command = connection.receive();
            if (command == null)
                throw new HighVersionException();
            if (command.data[0] > 3)
                throw new LowVersionException();
            if (command.data[0] < 3)
                throw new HighVersionException();
            try {
                byte result = command.readByte();
                int packSize = command.readInt();
                byte[] hash = command.readBytes(16);
                File packFile = File.createTempFile("Bills", null, store.context.getCacheDir());
                packFile.deleteOnExit();
                return connection.downloadFile(packFile, hash, packSize) && store.importJson(packFile) ? result : -1;
            } catch (ReadModeException | EndOfDataException | IOException ex) {
            }
        }
        return -1;
    }
}
