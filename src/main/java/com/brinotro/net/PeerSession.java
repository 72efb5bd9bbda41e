/*
 * Wraps a socket with its streams and a 10-second read timeout, and sends a file as a header
 * packet followed by the raw bytes. sendFile appends the size and digest that FileHasher.hash
 * reports to the caller's packet, writes that packet, then streams the file in 4 KiB chunks.
 * SocketClient.downloadFile reads exactly that many bytes and checks an MD5 digest against the
 * hash it is given.
 */
package com.brinotro.net;

import com.brinotro.archive.FileHasher;
import com.brinotro.archive.ValueHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PeerSession
{
    public final Socket       socket;
    public       InputStream  input;
    public       OutputStream output;

    public PeerSession(Socket socket) throws IOException
    {
        assert socket != null;
        this.socket = socket;
        // Reads on this socket throw after 10000 ms without data.
        this.socket.setSoTimeout(10000);
        this.input = this.socket.getInputStream();
        this.output = this.socket.getOutputStream();
    }
    
    public final void close()
    {
        try {
            if (this.output != null) {
                this.output.close();
            }
            if (this.input != null) {
                this.input.close();
            }
            this.socket.close();
        } catch (IOException ex) { // do nothing.
        }
    }
    
    /**
     * 发送文件。
     * 
     * @param pktHead 文件信息。
     * @param file 文件。
     * @return 成功返回true，失败返回false。
     */
    public final boolean sendFile(Packet pktHead, File file)
    {
        ValueHolder<byte[]> holder = new ValueHolder<byte[]>(); // 文件摘要
        int fileSize;
        try {
            // hash returns the file size and fills holder with the digest; any exception ends the
            // send before anything is written.
            fileSize = FileHasher.hash(file, holder);
        } catch (Exception e) { // do nothing.
            return false;
        }
        // A size of zero or less returns false without sending the header.
        if (fileSize > 0) {
            pktHead.writeInt(fileSize); // 文件体积
            // The digest goes out without a length prefix, so the receiver must know its length.
            pktHead.writeBytes(holder.value); // 文件摘要
            if (pktHead.writeTo(this.output)) { // 发送信息
                FileInputStream fileIn = null;
                try {
                    byte[] rawData = new byte[4096]; // 每次读取4k
                    int bytesRead;
                    fileIn = new FileInputStream(file);
                    // 从文件读出并写入网络的外发OutputStream缓存
                    do {
                        // The loop ends when read returns -1 at end of file.
                        if ((bytesRead = fileIn.read(rawData)) > 0) {
                            this.output.write(rawData, 0, bytesRead);
                        }
                    } while(bytesRead > 0);
                    // The socket stays open; closing it is left to the caller.
                    return true;
                } catch (Exception e) { // do nothing.
                } finally {
                    if (fileIn != null) {
                        try {
                            fileIn.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                }
            }
        }

        return false;
    }
}
