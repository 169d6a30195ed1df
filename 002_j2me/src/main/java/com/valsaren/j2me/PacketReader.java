/*
 * Reads one framed packet from a DataInputStream: a 0xFF marker, a two-byte little-endian length,
 * then that many bytes into a fresh buffer, with the payload length set to length minus 5.
 * readPacket leaves command, sequence, flag and type untouched, as only their setters change them.
 * copyPayload relies on payloadLength, so it must follow readPacket.
 */
package com.valsaren.j2me;

import java.io.DataInputStream;

/**
 * 通讯包解析器
 */
public class PacketReader {
    public static final int MAX_PACKET_SIZE = 4096;/* 通讯包允许的最大长度 */

    private byte[] buffer;                /* 数据包缓冲区 */
    private int    length;                /* 包长度 */
    private int    command;               /* 功能号 */
    private int    sequence;              /* 顺序号 */
    private int    flag;                  /* 标志 */
    private int    type;                  /* 包类型 */

    private byte[] payload;                 // 用户数据内容缓冲区
    private int payloadLength;        // 用户数据内容长度

    /**
     * 读取数据包
     *
     * @param in 数据来源
     * @throws Exception 数据异常，协议错误
     */
    public void readPacket(DataInputStream in) throws Exception {
        // 首字节为协议标识0xFF，随后两字节为包长度（低位在前）
        byte b;
        b = in.readByte();
        // -1 is 0xFF as a signed byte; any other first byte aborts before the length is read.
        if (b != -1) throw new Exception("不支持的通讯协议：0x" + Integer.toHexString(b));

        b = in.readByte();
        // Negative bytes get 256 added to read them unsigned: low byte 0x10 with high byte 0x01
        // gives 16 + 256 = 272.
        length = b >= 0 ? (b) : 256 + b;
        b = in.readByte();
        if (b != 0) {
            length += (b > 0 ? (b << 8) : ((256 + b) << 8));
        }
        // The minimum of 5 keeps payloadLength from going negative; high byte 0x10 with low 0
        // gives 4096 and passes, one more fails.
        if (length < 5 || length > MAX_PACKET_SIZE) throw new Exception("通讯包长度不合法：" + length);
        // Three spare bytes past length stay zero; a stream that ends early makes readFully throw
        // EOFException.
        buffer = new byte[length + 3];
        in.readFully(buffer, 0, length);

        payloadLength = length - 5;
    }

    /* 取PACKET类型 */
    public int getType() {
        return type;
    }

    /* 取标志 */
    public int getFlag() {
        return flag;
    }

    /* 取PACKET顺序号 */
    public int getSequence() {
        return sequence;
    }

    /* 取命令号 */
    public int getCommand() {
        return command;
    }

    public void setCommand(int c) {
        command = c;
    }

    public void setSequence(int i) {
        sequence = i;
    }

    public void setFlag(int i) {
        flag = i;
    }

    public void setType(int i) {
        type = i;
    }

    public void copyPayload(byte[] buffer) {
        payload = new byte[payloadLength];
        // Skips the first 5 bytes of the given array, which must hold at least payloadLength + 5
        // bytes.
        System.arraycopy(buffer, 5, payload, 0, payloadLength);
    }

    /* 取用户数据长度 */
    public int getPayloadLength() {
        return payloadLength;
    }

    /* 数据包的长度 */
    public int getLength() {
        return length;
    }

    /* 取用户数据内容 */
    public byte[] getPayload() {
        return payload;
    }

    /* 取数据包原始byte数组 */
    public byte[] getBuffer() {
        return buffer;
    }
}
