/*
 * Runs a background thread that pulls restaurant data from peers holding a newer version and
 * imports it into the LocalStore. Callers push candidates with addPeer, and the loop takes them
 * one at a time through pollPeer. pollPeer also refreshes the restaurant that fetchData reads, so
 * fetchData must always follow pollPeer. Failed peers are requeued at the back and retried after a
 * one-second pause; the loop runs until stop is called.
 */
package com.brinotro.diandian.bll;

import com.brinotro.diandian.dao.LocalStore;
import com.brinotro.diandian.model.Restaurant;
import com.brinotro.net.Packet;
import com.brinotro.net.SocketClient;

import java.io.File;
import java.util.LinkedList;

public final class PeerDataFetcher implements Runnable {
    private final File dataDir;
    private final LocalStore session;
    private final LinkedList peers;
    private Restaurant restaurant;
    private boolean stopped = false;

    private PeerDataFetcher(LocalStore session, File dataDir) {
        this.dataDir = dataDir;
        this.session = session;
        peers = new LinkedList();
    }

    /**
     * Peers whose weight is not above the local last version are dropped from the queue for good.
     * With last version 7, a peer of weight 7 is discarded and one of weight 8 is returned.
     */
    private synchronized Peer pollPeer() {
        restaurant = session.getRestaurant();
        if (restaurant == null)
            return null;
        Peer peer = null;
        do {
            peer = (Peer) peers.poll();
            //Only fetch from a peer with a newer version.
            if (peer != null && peer.getWeight() > restaurant.getLastVersion())
                break;
        } while (peer != null);
        return peer;
    }

    /**
     * The only way to build a fetcher; its thread starts before the instance is returned, so
     * addPeer may be called right away.
     */
    public static PeerDataFetcher start(LocalStore session, File dataDir) {
        PeerDataFetcher fetcher = new PeerDataFetcher(session, dataDir);
        new Thread(fetcher).start();
        return fetcher;
    }

    /**
     * Sends command 5 with the restaurant id and its last version, and expects a reply of data
     * length plus a 16-byte hash. It then downloads that many bytes into a temp zip in dataDir and
     * imports it as a backup.
     */
    private boolean fetchData(Peer peer) {
        boolean result = true;
        SocketClient client = new SocketClient();
        try {
            if (!client.connect(peer.getHost(), peer.getPort()))
                return false;
            Packet command = new Packet((byte) 1, (byte) 5);
            command.writeString(restaurant.getId());
            command.writeInt(restaurant.getLastVersion());
            if (!client.send(command)) {
                return false;
            }
            command = client.receive();
            if (command == null) {
                return false;
            }
            try {
                int dataLength = command.readInt();
                byte[] hash = command.readBytes(16);
                // A length of zero or less means there is nothing to fetch, and it counts as
                // success, so that peer is not requeued.
                if (dataLength <= 0)
                    return result;
                File packFile = File.createTempFile("data", ".zip", dataDir);
                if (!client.downloadFile(packFile, hash, dataLength))
                    return false;
                return session.importBackup(packFile);
            } catch (Exception ex) {
            }
        } finally {
            client.close();
        }
        return false;
    }

    public synchronized void addPeer(Peer peer) {
        // Added at the front, so the most recently announced peer is tried first, while failed
        // peers wait at the back.
        peers.addFirst(peer);
    }

    synchronized void stop() {
        stopped = true;
    }

    public void run() {
        while (!stopped) {
            Peer peer = pollPeer();
            if (peer == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                continue;
            }
            boolean success = fetchData(peer);
            if (!success) {
                synchronized (this) {
                    peers.addLast(peer);
                }
                try { // tried again after a pause, not in a tight loop
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
