/*
 * Frames, checksums and scrambles outgoing packets and reverses the same steps on incoming ones,
 * keeping all cipher state in static fields. writePacket builds the packet as a 0xFF start byte, a
 * two-byte low-first length, then the checksum, header and data. It makes the body bytes sum to
 * zero, maps each byte through ENCRYPT_TABLE with a rolling offset, then XORs 4-byte blocks with a
 * key that is re-derived after each block from that block's output. The first packet after reset()
 * generates the key, seeds both directions with it and interleaves it into the body. Because
 * offsets and keys advance with every byte and block, packets must pass through in wire order.
 */
package com.valsaren.j2me;

import java.io.DataOutputStream;

/**
 * 网络数据编解码器。提供网络数据包的加密发送和解码。
 */
public class PacketCodec
{
    /**
     * 累计收发的数据字节数。
     */
    public static int sentByteCount;
    /**
     * 最大缓冲区。
     */
    public static final short BUFFER_SIZE = 4096;
    /**
     * 包头长度。
     */
    public static final short HEADER_SIZE = 8;
    /**
     * 每一个块的长度。
     */
    public static final short BLOCK_SIZE = 4;
    /**
     * 包前缀长度（起始标志和包长度）。
     */
    public static final short PAD_STEP = 3;
    /**
     * 对齐长度。
     */
    public static final short ALIGN = BLOCK_SIZE;
    /**
     * 已发送数据包数量。第一个包需要附带客户端生成的密钥，格式需要特殊处理。
     */
    private static int sendCount = 0;
    /**
     * 加密字节时使用的偏移量。
     */
    private static byte inIndex = 0;
    /**
     * 解码字节时使用的偏移量。
     */
    private static byte outIndex = 0;
    /**
     * 发包加密信息。
     */
    private static int sendKey = 0;
    /**
     * 收包加密信息。
     */
    private static int recvKey = 0;
    /**
     * 生成密钥时使用的异或掩码。
     */
    private static final int KEY_SEED = 0xa55aa55a;
    /**
     * 加密表。
     */
    private static byte[] ENCRYPT_TABLE = {112, 47, 64, 95, 68, -114, 110, 69, 126, -85, 44, 31, -76, -84, -99, -111, 13, 54,
            -101, 11, -44, -60, 57, 116, -65, 35, 22, 20, 6, -21, 4, 62, 18, 92, -117, -68, 97, 99, -10, -91, -31, 101,
            -40, -11, 90, 7, -16, 19, -14, 32, 107, 74, 36, 89, -119, 100, -41, 66, 106, 94, 61, 10, 119, -32, -128, 39,
            -72, -59, -116, 14, -6, -118, -43, 41, 86, 87, 108, 83, 103, 65, -24, 0, 26, -50, -122, -125, -80, 34, 40,
            77, 63, 38, 70, 79, 111, 43, 114, 58, -15, -115, -105, -107, 73, -124, -27, -29, 121, -113, 81, 16, -88,
            -126, -58, -35, -1, -4, -28, -49, -77, 9, 93, -22, -100, 52, -7, 23, -97, -38, -121, -8, 21, 5, 60, -45,
            -92, -123, 46, -5, -18, 71, 59, -17, 55, 127, -109, -81, 105, 12, 113, 49, -34, 33, 117, -96, -86, -70, 124,
            56, 2, -73, -127, 1, -3, -25, 29, -52, -51, -67, 27, 122, 42, -83, 102, -66, 85, 51, 3, -37, -120, -78, 30,
            78, -71, -26, -62, -9, -53, 125, -55, 98, -61, -90, -36, -89, 80, -75, 75, -108, -64, -110, 76, 17, 91, 120,
            -39, -79, -19, 25, -23, -95, 28, -74, 50, -103, -93, 118, -98, 123, 109, -102, 48, -42, -87, 37, -57, -82,
            -106, 53, -48, -69, -46, -56, -94, 8, -13, -47, 115, -12, 72, 45, -112, -54, -30, 88, -63, 24, 82, -2, -33,
            104, -104, 84, -20, 96, 67, 15};
    /**
     * 解码表。
     */
    private static byte[] DECRYPT_TABLE = {81, -95, -98, -80, 30, -125, 28, 45, -23, 119, 61, 19, -109, 16, 69, -1, 109, -55,
            32, 47, 27, -126, 26, 125, -11, -49, 82, -88, -46, -92, -76, 11, 49, -105, 87, 25, 52, -33, 91, 65, 88, 73,
            -86, 95, 10, -17, -120, 1, -36, -107, -44, -81, 123, -29, 17, -114, -99, 22, 97, -116, -124, 60, 31, 90, 2,
            79, 57, -2, 4, 7, 92, -117, -18, 102, 51, -60, -56, 89, -75, 93, -62, 108, -10, 77, -5, -82, 74, 75, -13,
            53, 44, -54, 33, 120, 59, 3, -3, 36, -67, 37, 55, 41, -84, 78, -7, -110, 58, 50, 76, -38, 6, 94, 0, -108,
            96, -20, 23, -104, -41, 62, -53, 106, -87, -39, -100, -69, 8, -113, 64, -96, 111, 85, 103, -121, 84, -128,
            -78, 54, 71, 34, 68, 99, 5, 107, -16, 15, -57, -112, -59, 101, -30, 100, -6, -43, -37, 18, 122, 14, -40,
            126, -103, -47, -24, -42, -122, 39, -65, -63, 110, -34, -102, 9, 13, -85, -31, -111, 86, -51, -77, 118, 12,
            -61, -45, -97, 66, -74, -101, -27, 35, -89, -83, 24, -58, -12, -72, -66, 21, 67, 112, -32, -25, -68, -15,
            -70, -91, -90, 83, 117, -28, -21, -26, -123, 20, 72, -35, 56, 42, -52, 127, -79, -64, 113, -106, -8, 63, 40,
            -14, 105, 116, 104, -73, -93, 80, -48, 121, 29, -4, -50, -118, -115, 46, 98, 48, -22, -19, 43, 38, -71,
            -127, 124, 70, -119, 115, -94, -9, 114};

    /**
     * The class is used only through its static members.
     */
    private PacketCodec()
    {
    }

    /**
     * 重置相关数据。
     */
    public static void reset()
    {
        // With sendCount back at 0, the next writePacket generates a new key and embeds it; the
        // byte offsets also return to 0.
        sendCount = 0;
        inIndex = 0;
        outIndex = 0;
        sendKey = 0;
        recvKey = 0;
    }

    /**
     * 生成key。
     * @param seed short
     * 伪随机数种子。
     * @return int
     * key。
     */
    private static int mixKey(short seed)
    {
        // The seed is treated as unsigned 16-bit, so -1 becomes 65535. The int product may wrap,
        // and the unsigned shift keeps the result between 0 and 65535. For example, seed 0 gives
        // 2533101 >>> 16 = 38.
        int uShort = seed;
        if (uShort < 0)
        {
            uShort += 65536;
        }
        return ( (uShort * 241103 + 2533101) >>> 16);
    }

    /**
     * 加密一个字节。
     * @param hideCode byte
     * 要加密的字节。
     * @return byte
     * 加密后的值。
     */
    private static byte encryptByte(byte hideCode)
    {
        // The branches compute (unsigned hideCode + unsigned inIndex) mod 256. For example,
        // hideCode -1 (255) with inIndex 3 gives 258, reduced below to 2. The largest sum, 510,
        // needs only the one subtraction.
        int index = -1;

        if (hideCode < 0 && inIndex < 0)
        {
            index = 256 + hideCode + 256 + inIndex;
        }
        else if (hideCode < 0 && inIndex >= 0)
        {
            index = 256 + hideCode + inIndex;
        }
        if (hideCode >= 0 && inIndex < 0)
        {
            index = hideCode + (256 + inIndex);
        }
        if (hideCode >= 0 && inIndex >= 0)
        {
            index = hideCode + inIndex;
        }
        if (index > 255)
        {
            index -= 256;
        }
        byte result = ENCRYPT_TABLE[index];
        // inIndex grows by 3 per byte and wraps as a byte (127 + 3 becomes -126); the unsigned
        // handling above absorbs the wrap.
        inIndex += 3;
        return result;
    }

    /**
     * 解码一个字节。
     * @param originCode byte
     * 要解码的字节。
     * @return byte
     * 解码后的字节值。
     */
    private static byte decryptByte(byte originCode)
    {
        int index = originCode;
        if (index < 0)
        {
            index += 256;
        }
        // This mirrors encryptByte: the encoder adds the offset before the table lookup, and the
        // decoder subtracts it after. outIndex must advance in step with the sender's inIndex.
        byte result = (byte) (DECRYPT_TABLE[index] - outIndex);
        outIndex += 3;
        return result;
    }

    /**
     * 发送数据包。
     * @param packet PacketHeader
     * 要发送的数据包。
     * @param output DataOutputStream
     * 网络输出流。
     * @throws Exception
     */
    public static void writePacket(PacketHeader packet,
                                   DataOutputStream output) throws
        Exception
    {
        //---------------------------------------------------------------------
        // 首个数据包需要在包体中插入客户端生成的密钥。
        //---------------------------------------------------------------------
        //-------------------------------
        //把要发送的数据组成一个完整的包。
        //-------------------------------
        short dataLen = packet.getLength();
        // Data longer than 4091 bytes is rejected.
        if (dataLen > BUFFER_SIZE - 1 - 4)
        {
            throw new Exception("要发送的包太大！");
        }
        // For example, 12 data bytes give bodyLen 17, padCount 3 and a 27-byte buffer; 20 bytes
        // (17 + 3) are sent.
        short bodyLen = (short) (dataLen + 4 + 1); //数据长度 + Header + Checksum 。
        //--------------------------------
        // 该包不对齐时，需要多少个空格。
        //--------------------------------
        short padCount = 0;
        // Padding rounds the body up to a multiple of 4 so the XOR pass below works on whole
        // blocks.
        if (bodyLen % BLOCK_SIZE != 0)
        {
            padCount = (short) (BLOCK_SIZE - bodyLen % BLOCK_SIZE);
        }
        //末尾多留4个字节，供首个数据包插入密钥。
        byte[] buffer = new byte[BLOCK_SIZE - 1 + bodyLen + padCount + 4];
        buffer[0] = (byte) 255; //包起始标志。
        // The length is stored low byte first and counts the body only, not the three prefix
        // bytes.
        buffer[1] = (byte) (bodyLen & 0xff);
        buffer[2] = (byte) ( (bodyLen & 0xff00) >>> 8);
        int sendLen = bodyLen + PAD_STEP; //实际发送的字节数。
        buffer[3] = (byte) 0; //校验码，使包体各字节之和为0。
        buffer[4] = packet.getFlags();
        buffer[5] = packet.getKind();
        buffer[6] = packet.getVersion();
        buffer[7] = 0;
        //----------------------------
        // 把包头和包体数据组装成数据包。
        //----------------------------
        System.arraycopy(packet.getData(), 0, buffer, HEADER_SIZE, dataLen);
        //校验和
        byte checkSum = 0;
        int i;
        for (i = BLOCK_SIZE; i < bodyLen + PAD_STEP; i++)
        {
            checkSum += buffer[i];
        }
        buffer[3] = (byte) ( (byte) ~checkSum + 1);
        //加密处理
        for (i = PAD_STEP; i < bodyLen + PAD_STEP; i++)
        {
            // Only body bytes, including the checksum, go through the table; the start byte and
            // length stay readable.
            buffer[i] = encryptByte(buffer[i]);
        }
        //------------------------------
        //异或二重加密
        //------------------------------
        int rkey = KEY_SEED;
        int key = sendKey;
        // First packet: the low half of the key comes from mixKey of the squared clock cut to a
        // short, and the high half from mixKey of key >>> 16. The result, after XOR with KEY_SEED,
        // becomes the starting point for both directions.
        if (sendCount == 0)
        {
            //首个数据包：生成新的密钥。
            key = mixKey( (short) (System.currentTimeMillis() * System.currentTimeMillis()));
            key = key | mixKey( (short) (key >>> 16)) << 16;
            key ^= rkey;
            sendKey = key;
            recvKey = key;
        }
        int block;
        int point = PAD_STEP;
        // Padding bytes start at zero, so after XOR they equal the current key's bytes. They are
        // not sent, but they feed the key chain; readPacket rebuilds them from recvKey to reach
        // the same next key.
        for (block = 0; block < (bodyLen + padCount) / BLOCK_SIZE; block++)
        {
            byte keyByte0 = (byte) (key & 0xff);
            byte keyByte1 = (byte) ( (key & 0xff00) >>> 8);
            byte keyByte2 = (byte) ( (key & 0x00ff0000) >>> 16);
            byte keyByte3 = (byte) ( (key & 0xff000000) >>> 24);
            buffer[point] ^= keyByte0;
            buffer[point + 1] ^= keyByte1;
            buffer[point + 2] ^= keyByte2;
            buffer[point + 3] ^= keyByte3;
            // The next key is derived from this block's XORed output as two little-endian 16-bit
            // values, each passed through mixKey, combined and XORed with KEY_SEED.
            short keySeed0 = (short) ( (buffer[point] < 0 ? buffer[point] +
                                        256 : buffer[point]) +
                                      ( (buffer[point + 1] < 0 ?
                                         (buffer[point + 1] + 256) :
                                         buffer[point + 1]) <<
                                       8));
            short keySeed1 = (short) (buffer[point + 2] < 0 ? buffer[point + 2] +
                                      256 : buffer[point + 2]);
            int high1 = buffer[point + 3] < 0 ? (buffer[point + 3] + 256) :
                buffer[point + 3];
            keySeed1 += high1 << 8;
            key = (mixKey(keySeed0) | mixKey(keySeed1) << 16) ^ rkey;
            point += BLOCK_SIZE;
        }
        // The body shifts 4 bytes and the initial key bytes are placed at offsets 4, 6, 9 and 11,
        // giving b0 k0 b1 k1 b2 b3 k2 b4 k3 b5... sendKey still holds the initial key here because
        // it is updated only after this block.
        if (sendCount == 0)
        {
            //包体后移4个字节，并把密钥的4个字节穿插到包体前部。
            byte[] temp = new byte[bodyLen + padCount];
            System.arraycopy(buffer, PAD_STEP, temp, 0, temp.length);
            System.arraycopy(temp, 0, buffer, PAD_STEP + BLOCK_SIZE, temp.length);
            buffer[PAD_STEP] = buffer[PAD_STEP + BLOCK_SIZE];
            buffer[PAD_STEP + 1] = (byte) (sendKey & 0xff);
            buffer[PAD_STEP + 2] = buffer[PAD_STEP + BLOCK_SIZE + 1];
            buffer[PAD_STEP + 3] = (byte) ( (sendKey & 0xff00) >>> 8);
            buffer[PAD_STEP + 4] = buffer[PAD_STEP + BLOCK_SIZE + 2];
            buffer[PAD_STEP + 5] = buffer[PAD_STEP + BLOCK_SIZE + 3];
            buffer[PAD_STEP + 6] = (byte) ( (sendKey & 0x00ff0000) >>> 16);
            buffer[PAD_STEP + 7] = buffer[PAD_STEP + BLOCK_SIZE + 4];
            buffer[PAD_STEP + 8] = (byte) ( (sendKey & 0xff000000) >>> 24);
            sendLen = bodyLen + 4; //包长度增加4个字节
            buffer[1] = (byte) (sendLen & 0xff);
            buffer[2] = (byte) ( (sendLen & 0xff00) >>> 8);
            sendLen += PAD_STEP;
        }
        sendCount++;
        // Keeping the last derived key makes the next packet continue the same chain.
        sendKey = key;
        output.write(buffer, 0, sendLen);
        output.flush();
        sentByteCount += sendLen;
        // A fixed 54 is added per packet on top of the bytes actually written.
        sentByteCount += 18 * 3;
    }

    /**
     * 解码一个已接收的数据包，校验后解析包头。
     * @param packetReader PacketReader
     * 要填充数据的数据包包装类。
     * @throws Exception
     */
    public static void readPacket(PacketReader packetReader) throws Exception
    {
        // The buffer starts at the checksum byte and must have room for up to 3 bytes past
        // dataLen, because the last partial block is filled in place.
        byte[] buffer = packetReader.getBuffer();
        int dataLen = packetReader.getLength();
        int nLen0 = 0;
        if (dataLen % BLOCK_SIZE != 0)
        {
            nLen0 = BLOCK_SIZE - (dataLen % BLOCK_SIZE);
        }
        //统计下载总流量
        sentByteCount += dataLen;
        sentByteCount += 18 * 3;
        //去除异或掩码
        int rkey = KEY_SEED;
        int key = recvKey;
        int index = 0;
        for (int block = 0; block < (dataLen + nLen0) / BLOCK_SIZE; block++)
        {
            // Fills the last block's unsent bytes with the matching bytes of recvKey, the same
            // values the sender produced by XORing zero padding.
            if (dataLen % BLOCK_SIZE != 0 &&
                block == (dataLen + nLen0) / BLOCK_SIZE - 1)
            {
                //用当前密钥的字节填充最后一个不完整的块。
                byte[] padStub = new byte[BLOCK_SIZE];
                padStub[0] = (byte) (recvKey & 0xff);
                padStub[1] = (byte) ( (recvKey & 0xff00) >>> 8);
                padStub[2] = (byte) ( (recvKey & 0x00ff0000) >>> 16);
                padStub[3] = (byte) ( (recvKey & 0xff000000) >>> 24);
                int i = BLOCK_SIZE - nLen0;
                int k = 0;
                for (k = 0; k < nLen0; k++)
                {
                    buffer[dataLen + k] = padStub[i];
                    i++;
                }
            }
            //由当前块计算下一个密钥
            short keySeed0 = (short) ( (buffer[index] < 0 ? buffer[index] + 256 :
                                        buffer[index]) +
                                      ( (buffer[index + 1] < 0 ?
                                         (buffer[index + 1] + 256) :
                                         buffer[index + 1]) <<
                                       8));
            short keySeed1 = (short) (buffer[index + 2] < 0 ? buffer[index + 2] +
                                      256 : buffer[index + 2]);
            int high1 = buffer[index + 3] < 0 ? (buffer[index + 3] + 256) :
                buffer[index + 3];
            keySeed1 += high1 << 8;
            // The next key is computed from the still-XORed bytes, before the mask is removed,
            // mirroring the sender, which derived it after applying the mask.
            key = (mixKey(keySeed0) | mixKey(keySeed1) << 16) ^ rkey;
            //去除异或掩码
            byte keyByte0 = (byte) (recvKey & 0xff);
            byte keyByte1 = (byte) ( (recvKey & 0xff00) >>> 8);
            byte keyByte2 = (byte) ( (recvKey & 0x00ff0000) >>> 16);
            byte keyByte3 = (byte) ( (recvKey & 0xff000000) >>> 24);
            buffer[index] ^= keyByte0;
            buffer[index + 1] ^= keyByte1;
            buffer[index + 2] ^= keyByte2;
            buffer[index + 3] ^= keyByte3;
            // recvKey advances once per block, so after the loop it already holds the key for the
            // next incoming packet.
            recvKey = key;
            index += BLOCK_SIZE;
        }
        //解码并校验
        byte Chk = 0;
        int i = 0;
        for (; i < dataLen; i++)
        {
            buffer[i] = decryptByte(buffer[i]);
            Chk += buffer[i];
        }
        // A bad checksum dumps the decoded bytes in decimal and hex and then throws. The cipher
        // offsets and key have already advanced by this point.
        if (Chk != 0)
        {
            System.out.println("无法解析的数据包：效验码错误！包长度＝" +
                               packetReader.getLength());
            byte debugBuffer[] = packetReader.getBuffer();
            System.out.print("十进制数据：");
            for (i = 0; i < dataLen; i++)
            {
                System.out.print(Utils.toUnsigned(debugBuffer[i]) + " ");
            }
            System.out.println();
            System.out.print("十六进制数据：");
            for (i = 0; i < dataLen; i++)
            {
                System.out.print("0x" + Integer.toHexString(Utils.toUnsigned(debugBuffer[i])) +
                                 " ");
            }
            System.out.println();
            throw new Exception("发生致命数据效验错误！如果重新登陆此游戏室仍存在问题，请更换到其它游戏室游戏。");
        }
        //解析包头
        packetReader.setCommand(buffer[1]);
        packetReader.setSequence(buffer[2]);
        packetReader.setType(buffer[3]);
        packetReader.setFlag(buffer[4]);
        packetReader.copyPayload(buffer);
    }
}
