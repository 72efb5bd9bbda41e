/*
 * Binds a UDP socket and a TCP server socket to one port, trying 13115, 13116 and 13117 in turn,
 * then starts two threads. This object's run loop receives datagrams and hands them to the
 * listener, while a ConnectionAcceptor hands accepted TCP connections to the same listener.
 * broadcast sends a packet to all three ports, so every peer gets it whichever port it bound. The
 * volatile stopped flag is shared with the acceptor: close sets it and closes both sockets, which
 * makes pending receive and accept calls throw so both loops re-check the flag and exit.
 */
package com.brinotro.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 广播Peer
 * 
 */
public final class BroadcastPeer implements Runnable
{
    /**
     * Package-private so ConnectionAcceptor can call accept on it; assigned in bind before the
     * accept thread starts.
     */
    ServerSocket    serverSocket;

    private int                     port;          // 端口号
    private DatagramSocket          udpSocket;     // udp套接口（含监听）
    private Runnable                acceptTask;    // 连接Accept任务
    /**
     * Volatile because close writes it on one thread while the receive and accept threads poll it.
     */
    volatile boolean                stopped;       // 是否终止
    /**
     * May be null; both threads check it before each callback.
     */
    Listener                        listener;      // 监听事件的监听器

    /**
     * BroadcastPeer的构造函数，构造函数是私有的，通过create(Listener)方法创建BroadcastPeer实例。
     */
    private BroadcastPeer(Listener listener)
    {
        // The acceptor reads serverSocket only once its thread runs, and bind starts that thread
        // only after the socket is assigned.
        this.acceptTask = new ConnectionAcceptor(this);
        this.stopped = false;
        this.listener = listener;
    }

    /**
     * 创建一个新的BroadcastPeer对象。
     * 
     * @param listener 监听器。
     * @return 成功返回新建的BroadcastPeer，失败返回null。
     */
    public static BroadcastPeer create(Listener listener)
    {
        BroadcastPeer peer = new BroadcastPeer(listener);
        // The first port where both sockets bind wins; if all three fail the caller gets null and
        // no thread has been started.
        for (int i = 0; i < 3; ++i) {
            if (peer.bind(i + 13115)) {
                return peer;
            }
        }
        return null;
    }

    /**
     * 绑定到一个端口号。
     * 
     * @param port 端口号。
     * @return 成功返回true，失败返回false。
     */
    private boolean bind(int port)
    {
        boolean result = false;
        try {
            // UDP and TCP share the port number, so getPort gives callers the port for both kinds
            // of traffic.
            this.udpSocket = new DatagramSocket(port);
            this.udpSocket.setBroadcast(true);
            this.serverSocket = new ServerSocket(port);
            this.port = port;

            // Both threads start only after both sockets are bound, so neither loop sees a null
            // socket.
            new Thread(this).start();
            new Thread(this.acceptTask).start();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // The UDP socket of a port whose TCP bind failed is closed before the next port is tried.
            if (this.udpSocket != null)
                this.udpSocket.close();
        }
        return result;
    }

    /**
     * 发送信息到地址。
     * 
     * @param dest 目的地IP地址。
     * @param port 目的地端口号。
     * @param pkt 发送的消息。
     * @return 成功返回true，失败返回false。
     */
    private boolean sendTo(String dest, int port, Packet pkt)
    {
        // Any failure, including a host name that does not resolve, is swallowed and reported as
        // false.
        try {
            // 创建datagram packet
            DatagramPacket sendingPacket = new DatagramPacket(pkt.getData(), pkt.size(),
                    InetAddress.getByName(dest), port);

            // 发出packet
            this.udpSocket.send(sendingPacket);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取本机IP地址。
     * 
     * @return 本机IP地址。
     */
    private static InetAddress localAddress()
    {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order, or null
            // if there is none or the lookup throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet6Address) {
                        continue;
                    }
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            android.util.Log.e("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    /**
     * 关闭整个Peer。
     */
    public final boolean close()
    {
        // A second call does nothing and still returns true.
        if (!stopped) {
            stopped = true;
            udpSocket.close();
            try {
                serverSocket.close();
            } catch (IOException e) { /* ignore */
            }
        }
        return true;
    }

    /**
     * 发送广播消息。
     * 
     * @param pkt 发送的消息。
     * @return 成功返回true，失败返回false。
     */
    public final boolean broadcast(Packet pkt)
    {
        boolean success = false;
        for (int i = 0; i < 3; ++i) {
            // The target address can be replaced with the p2p.broadcast.address system property.
            // success holds only the outcome of the send to 13117, the last in the loop.
            success = sendTo(System.getProperty("p2p.broadcast.address", "255.255.255.255"), i + 13115, pkt);
        }
        return success;
    }

    /**
     * 获取Peer端口号。
     * 
     * @return Peer端口号。
     */
    public final int getPort()
    {
        return port;
    }

    /**
     * 接收信息监听线程。
     */
    public final void run()
    {
        // 信息包的最大长度
        final int MAX_PACKET_LEN = 1024 * 64;

        // The inner block on the same object is reentrant, so it never blocks this thread.
        synchronized (this) {
            DatagramPacket recvingPacket = new DatagramPacket(new byte[MAX_PACKET_LEN],
                    MAX_PACKET_LEN);
            Packet inPacket = null;
            while (!stopped) {
                try {
                    // receive shrinks the packet length to the last datagram's size; resetting it
                    // keeps a short datagram from capping the next receive.
                    recvingPacket.setLength(MAX_PACKET_LEN);
                    this.udpSocket.receive(recvingPacket);
                    // A datagram counts as our own broadcast only when both the source address and
                    // the source port match this peer.
                    InetAddress ownAddress = localAddress();
                    if (recvingPacket.getAddress().equals(ownAddress)
                            && recvingPacket.getPort() == this.port) {
                        // 跳过自己广播发出的数据包
                        continue;
                    }
                    // The Packet wraps the shared receive buffer without copying, so its bytes are
                    // overwritten by the next receive after onPacket returns.
                    inPacket = new Packet(recvingPacket.getData(), recvingPacket.getLength());
                    // The first tag byte is signed: only 0, 1 and negative values reach the
                    // listener.
                    if (inPacket.data[0] > 1) {
                        continue;
                    }

                    synchronized (this) {
                        if (this.listener != null) {
                            this.listener.onPacket(
                                    inPacket,
                                    recvingPacket.getAddress().getHostAddress(),
                                    recvingPacket.getPort());
                        }
                    }
                } catch (IOException e) {
                    // After close the receive throws here, and the loop ends on the next stopped
                    // check.
                    e.printStackTrace();
                }
            }
        }

    }
}
