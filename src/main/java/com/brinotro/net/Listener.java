package com.brinotro.net;

import java.net.Socket;

/**
 * BroadcastPeer的监听类
 * 
 */
public interface Listener
{
    /**
     * 接受到一个包时的处理过程。
     * 
     * @param pkt 发送的包。
     * @param peerIp 发送的ip。
     * @param peerPort 发送的port。
     */
    public void onPacket(Packet pkt, String peerIp, int peerPort);

    /**
     * 有一个连接接入时的处理过程。
     * 
     * @param s 新的连接。
     */
    public void onConnection(Socket s);

}
