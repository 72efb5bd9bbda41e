/*
 * Thrown when a Packet read asks for a negative count or would pass the packet's length.
 */
package com.brinotro.net;

/**
 * Packet数据溢出异常。
 * 
 */
public final class EndOfDataException extends Exception
{
    final Packet buffer;

    /**
     * Packet数据溢出异常的构造函数。
     * 
     * @param buffer 溢出的Packet。
     */
    public EndOfDataException(Packet buffer)
    {
        super();
        this.buffer = buffer;
    }
}
