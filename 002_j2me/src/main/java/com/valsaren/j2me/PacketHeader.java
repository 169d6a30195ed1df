/*
 * Groups a packet's version, flags, kind, data bytes and length, set only by the constructor and
 * read back through getters.
 */
package com.valsaren.j2me;

public class PacketHeader
{

	private byte version;

	private byte flags;

	private byte kind;

	private byte[] data;

	private short length;

	/**
	 * Arguments run data, length, flags, kind, version, which differs from the field order, so
	 * callers must follow this sequence.
	 */
	public PacketHeader(byte[] data, short length, byte flags, byte kind, byte version)
	{
		this.data = data;
		this.length = length;
		this.flags = flags;
		this.kind = kind;
		this.version = version;
	}

	public byte getVersion()
	{
		return version;
	}

	public byte getFlags()
	{
		return flags;
	}

	public byte getKind()
	{
		return kind;
	}

	public byte[] getData()
	{
		return data;
	}

	public short getLength()
	{
		return length;
	}
}
