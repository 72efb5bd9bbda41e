package com.brinotro.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;

/**
 * 网络连接客户端。
 * 
 */
public final class SocketClient
{
    private OutputStream out   = null; // 输出流
    private InputStream  in    = null; // 输入流
    /**
     * A java.net.Socket connects only once, so after close() a new SocketClient is needed.
     */
    private final Socket socket = new Socket();

    /**
     * SocketClient的构造函数。
     */
    public SocketClient()
    {
        try {
            // A 30-second read timeout applies to receive() and downloadFile(). A timeout shows up
            // as a failed result.
            this.socket.setSoTimeout(30000);
        } catch (SocketException e) { // do nothing
        }
    }

    /**
     * 接受从网络传来的消息。
     * 
     * @return 成功返回消息，失败返回null。
     */
    public final Packet receive()
    {
        // in stays null until connect succeeds, so calling this earlier returns null.
        return this.in == null ? null : Packet.read(this.in);
    }

    /**
     * 发送消息。
     * 
     * @param data 发送的消息。
     * @return 成功返回true，失败返回false。
     */
    public final boolean send(Packet data)
    {
        return this.out == null ? false : data.writeTo(this.out);
    }

    /**
     * 下载文件。
     * 
     * @param file 文件。
     * @param hash 文件hash。
     * @param size 文件大小。
     * @return 成功返回true，失败返回false。
     */
    public final boolean downloadFile(File file, byte[] hash, int size)
    {
        byte[] rawData = new byte[4096]; // 每次读取4k
        FileOutputStream fileOut = null;
        boolean result = false;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The file is truncated first. It stays on disk even when the size or hash check
            // fails.
            fileOut = new FileOutputStream(file, false);
            int bytesRead;
            // Reads until size bytes have arrived or the stream ends. For example, size 5000 reads
            // 4096 bytes and then 904. A read asks for no more than the bytes still due, so what the
            // peer sends after the file stays in the stream.
            while (size > 0 && (bytesRead = (this.in != null ? this.in.read(rawData, 0, Math.min(rawData.length, size)) : -1)) > 0) {
                md5.update(rawData, 0, bytesRead);
                size -= bytesRead;
                fileOut.write(rawData, 0, bytesRead);
            }
            // Succeeds only when exactly size bytes were read and their MD5 digest equals hash.
            if (size == 0) {
                result = MessageDigest.isEqual(md5.digest(), hash);
            }
        } catch (Exception e) { //
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    //
                }
            }
        }
        return result;
    }

    /**
     * 发出连接请求。
     * 
     * @param targetIp 目的地ip。
     * @param targetPort 目的地端口号。
     * @return 成功返回true，失败返回false。
     */
    public final boolean connect(String targetIp, int targetPort)
    {
        // Uses a 15-second connect timeout.
        return connectWithTimeout(targetIp, targetPort, 15000);
    }

    /**
     * 发出连接请求（带timeout机制）。
     * 
     * @param targetIp 目的地ip。
     * @param targetPort 目的地端口号。
     * @param timeout timeout时间长度。
     * @return 成功返回true，失败返回false。
     */
    public final boolean connectWithTimeout(String targetIp, int targetPort, int timeout)
    {
        boolean result = false;
        try {
            this.socket.connect(new InetSocketAddress(targetIp, targetPort), timeout);
            this.out = this.socket.getOutputStream();
            this.in = this.socket.getInputStream();
            result = true;
        } catch (IOException e) {
            if (this.out != null) {
                try {
                    this.out.close();
                } catch (IOException e1) {
                }
            }
            if (this.in != null) {
                try {
                    this.in.close();
                } catch (IOException e1) {
                }
            }
            // The streams are reset to null so that send() and receive() report failure after a
            // failed connect.
            this.out = null;
            this.in = null;
        }
        return result;
    }

    /**
     * 关闭连接。
     */
    public final void close()
    {
        try {
            if (this.out != null) {
                this.out.close();
            }
            if (this.in != null) {
                this.in.close();
            }
            this.socket.close();
        } catch (IOException ex) { // do nothing.
        }
    }
}
