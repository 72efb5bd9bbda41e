/*
 * Builds and parses one binary message layout: two tag bytes, a big-endian int total length at
 * offset 2, then fields. Write-mode packets, made with the tag constructor, append into a 64 KiB
 * buffer, and getData fills the length field from the current position. Read-mode packets wrap
 * received bytes and start reading at offset 6. Read methods throw ReadModeException on write-mode
 * packets and EndOfDataException when they would go past length. Strings travel as a 4-byte length
 * prefix followed by UTF-8 bytes.
 */
package com.brinotro.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 新的Packet。
 * 
 */
public final class Packet
{
    /**
     * Caps both the write buffer and any length that read accepts from a stream.
     */
    public final static int MAX_PACKET_LEN = 1024 * 64;
    public final byte      data[];        // 数据包的缓存空间
    private int            position;      // 数据包的缓存的空间点
    /**
     * Fixed by the constructor: writes return false in read mode, and reads throw in write mode.
     */
    private boolean        reading;       // 是否read模式
    /**
     * Used only in read mode; a write-mode packet's size is its position.
     */
    private int            length;

    /**
     * 新的Packet的构造函数（write模式）。
     * 
     */
    public Packet(byte tag1, byte tag2)
    {
        this.data = new byte[MAX_PACKET_LEN];
        this.position = 0;
        this.reading = false; // write模式
        this.writeByte(tag1);
        this.writeByte(tag2);
        // Reserves bytes 2 to 5 for the total length, which getData fills in; position is 6
        // afterwards.
        this.writeInt(0);  // 预留对应长度的空间
    }

    /**
     * 新的Packet的构造函数（read模式）。(从网络接收的Packet)
     * 
     * @param data 消息内容。
     * @param length 消息长度。
     */
    public Packet(byte[] data, int length)
    {
        this.data = data;
        this.length = length;
        this.reading = true; // read模式
        // Reading starts after the header, so the tags and length are reached only through data.
        this.position = 6;
    }

    /**
     * 从InputStream输入流读取Packet（read模式）。
     * 
     * @param in 输入流。
     */
    public static Packet read(InputStream in)
    {
        byte[] header = new byte[6];
        if (readFully(in, header, 0, 6)) {
            // Masking after each shift removes sign extension; header bytes 00 00 01 00 decode to
            // 256.
            int length = (header[2] << 24 & 0xFF000000) + (header[3] << 16 & 0x00FF0000)
                    + (header[4] << 8 & 0x0000FF00) + (header[5] & 0x000000FF);
            // A length under 6 cannot cover the header.
            if (length < 6 || length > MAX_PACKET_LEN) {
                return null;
            }
            byte[] data = new byte[length];
            // The header is copied in so the result holds the whole packet at its wire offsets.
            System.arraycopy(header, 0, data, 0, 6);
            if (readFully(in, data, 6, length - 6)) {
                return new Packet(data, length);
            }
        }
        return null;
    }

    private static boolean readFully(InputStream in, byte[] buff, int pos, int length)
    {
        // A read of zero or -1 and an IOException each count as one failure; the third failure
        // within a call returns false, so three end-of-stream reads give false.
        for (int failTimes = 0; length > 0;) {
            try {
                int bytesRead = in.read(buff, pos, length);
                if (bytesRead > 0) {
                    pos += bytesRead;
                    length -= bytesRead;
                } else {
                    if (++failTimes >= 3) {
                        return false;
                    }
                }
            } catch (IOException e) {
                if (++failTimes >= 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 向缓存空间写入一个byte。
     * 
     * @param b 写入的byte。
     * @return 正常写入返回true，不正常情况（如空间已满）返回false。
     */
    public final boolean writeByte(byte b)
    {
        if (!this.reading) {
            if (this.position + 1 <= MAX_PACKET_LEN) {
                this.data[this.position++] = b;
                return true;
            }
        }
        return false;
    }

    /**
     * 将一个int结构写入缓存中。
     * 
     * @param i 写入的int。
     * @return 正常写入返回true，不正常情况（如空间已满）返回false。
     */
    public final boolean writeInt(int i)
    {
        if (!this.reading) {
            if (this.position + 4 <= MAX_PACKET_LEN) {
                // Big-endian: 0x01020304 is stored as bytes 01 02 03 04.
                this.data[this.position++] = (byte) (i >> 24 & 0xFF);
                this.data[this.position++] = (byte) (i >> 16 & 0xFF);
                this.data[this.position++] = (byte) (i >> 8 & 0xFF);
                this.data[this.position++] = (byte) (i & 0xFF);
                return true;
            }
        }
        return false;
    }

    /**
     * 写到一个OutputStream输出流。
     * 
     * @param out 输出流。
     * @return 正常写入返回true，不正常情况（如空间已满）返回false。
     */
    public final boolean writeTo(OutputStream out)
    {
        try {
            // getData is called first so the length field holds the current size before the bytes
            // go out.
            out.write(this.getData(), 0, size());
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * 向缓存写入一个字符串。
     * 
     * @param s 写入的字符串。
     * @return 正常写入返回true，不正常情况（如空间已满）返回false。
     */
    public final boolean writeString(String s)
    {
        if (!this.reading) {
            byte[] temp;
            try {
                temp = s.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            // Room for the prefix and the bytes is checked before anything is written, so a
            // refused string leaves the buffer unchanged; "ab" needs 6 bytes.
            if (this.position + 4 + temp.length <= MAX_PACKET_LEN) {
                this.writeInt(temp.length);
                System.arraycopy(temp, 0, this.data, this.position, temp.length);
                this.position += temp.length;
                return true;
            }
        }
        return false;
    }

    /**
     * 向缓存写入一个byte数组。
     * 
     * @param temp 写入的byte数组。
     * @return 正常写入返回true，不正常情况（如空间已满）返回false。
     */
    public final boolean writeBytes(byte[] temp)
    {
        // No length prefix is written, so the reader must already know the count it passes to
        // readBytes.
        int tempLength = temp.length;
        if (!this.reading) {
            if (this.position + tempLength <= MAX_PACKET_LEN) {
                System.arraycopy(temp, 0, this.data, this.position, tempLength);
                this.position += tempLength;
                return true;
            }
        }
        return false;
    }

    /**
     * 取得完整的数据包。
     * 
     * @return 完整的数据包。
     */
    public final byte[] getData()
    {
        if (!this.reading) { // write模式
            // 修改总长度信息
            int endPos = this.position;
            // Position moves to 2 only for writeInt and then returns to the end. After the header
            // plus writeString("ab"), position 12 is stored as the total length.
            this.position = 2;
            this.writeInt(endPos);
            this.position = endPos;
            return this.data;
        } else { // read模式
            // The wrapped array may be longer than the packet, as with the 64 KiB UDP buffer; size
            // gives the valid count.
            return this.data;
        }
    }

    /**
     * 取得数据包的长度。
     * 
     * @return 数据包的长度。
     */
    public final int size()
    {
        return this.reading ? this.length : this.position;
    }

    /**
     * 从数据包中读取byte数组。
     * 
     * @param len byte数组长度。
     * @return byte数组。
     * @throws EndOfDataException 数据溢出。
     */
    public final byte[] readBytes(int len) throws EndOfDataException, ReadModeException
    {
        if (!this.reading) {
            // 返回错误，该包是写模式的，无法读
            throw new ReadModeException(this);
        }

        // A negative len is rejected along with any overrun.
        if (len < 0 || this.position + len > this.length) {
            // 返回错误，数据溢出
            throw new EndOfDataException(this);
        }

        byte[] temp = new byte[len];
        System.arraycopy(this.data, this.position, temp, 0, len);
        this.position += len;
        return temp;
    }

    /**
     * 从数据包中读取byte数据。
     * 
     * @return byte数据。
     * @throws EndOfDataException 数据溢出。
     */
    public final byte readByte() throws EndOfDataException, ReadModeException
    {
        if (!this.reading) {
            // 返回错误，该包是写模式的，无法读
            throw new ReadModeException(this);
        }

        if (this.position + 1 > this.length) {
            // 返回错误，数据溢出
            throw new EndOfDataException(this);
        }

        byte r = this.data[this.position];
        this.position += 1;
        return r;
    }

    /**
     * 从数据包中读取int数据。
     * 
     * @return int数据。
     * @throws EndOfDataException 数据溢出。
     */
    public final int readInt() throws EndOfDataException, ReadModeException
    {
        if (!this.reading) {
            // 返回错误，该包是写模式的，无法读
            throw new ReadModeException(this);
        }

        if (this.position + 4 > this.length) {
            // 返回错误，数据溢出
            throw new EndOfDataException(this);
        }

        // Same decode as the stream header; position advances by 4.
        int r = (this.data[this.position++] << 24 & 0xFF000000)
                + (this.data[this.position++] << 16 & 0x00FF0000)
                + (this.data[this.position++] << 8 & 0x0000FF00)
                + (this.data[this.position++] & 0x000000FF);

        return r;
    }

    /**
     * 从数据包中读取String数据。
     * 
     * @return String数据。
     * @throws EndOfDataException 数据溢出。
     */
    public final String readString() throws EndOfDataException, ReadModeException,
            UnsupportedEncodingException
    {
        if (!this.reading) {
            // 返回错误，该包是写模式的，无法读
            throw new ReadModeException(this);
        }

        String r;
        int len = this.readInt();
        // The prefix is checked against the bytes left; len 10 with 8 left throws, though the 4
        // prefix bytes are already consumed.
        if (len < 0 || len > this.length - this.position) {
            // 返回错误，数据溢出
            throw new EndOfDataException(this);
        }

        r = new String(this.data, this.position, len, "utf-8");
        this.position += len;
        return r;
    }
}
