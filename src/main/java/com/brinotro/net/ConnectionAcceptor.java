/*
 * Runs the TCP accept loop for a BroadcastPeer, handing each accepted socket to the owner's
 * listener until the owner is stopped.
 */
package com.brinotro.net;

import java.io.IOException;
import java.net.Socket;

/**
 * 接受连接任务。
 * 
 */
final class ConnectionAcceptor implements Runnable
{
    final BroadcastPeer owner; // 拥有此接受任务的BroadcastPeer

    /**
     * 接受连接任务的构造函数。
     * 
     * @param owner 拥有此接受任务的BroadcastPeer。
     */
    ConnectionAcceptor(BroadcastPeer owner)
    {
        this.owner = owner;
    }

    /**
     * 接受连接任务。
     */
    public final void run()
    {
        Socket s;
        while (!owner.stopped) {
            try {
                // After close this throws; the exception is swallowed and the loop exits at the
                // next stopped check.
                s = owner.serverSocket.accept();
                if (owner.listener != null) {
                    owner.listener.onConnection(s);
                }
            } catch (IOException e) {
                // timeout or closed.
            }
        }
    }
}
