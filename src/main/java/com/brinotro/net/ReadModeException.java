/*
 * Thrown when a read method is called on a write-mode Packet; buffer holds that packet.
 */
package com.brinotro.net;

/**
 * Packet读模式错误。
 * 
 */
public final class ReadModeException extends Exception
{
    final Packet buffer;

    /**
     * Packet读模式错误的构造函数。
     * 
     * @param buffer 发生错误的Packet。
     */
    public ReadModeException(Packet buffer)
    {
        super();
        this.buffer = buffer;
    }

}
