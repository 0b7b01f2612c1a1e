/*
 * Steps through a byte array, reading big-endian values and moving the position forward by the
 * number of bytes read. Nothing checks bounds: a read past the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.sap.jvm.debugging.impl.decompiler;

/**
 * Reader for a byte code stream
 */
public class ByteCodeReader
{
	private final byte[] code;
	private int pos;

	public ByteCodeReader(byte[] code, int pos)
	{
		this.code = code;
		this.pos = pos;
	}

	public boolean isFinished()
	{
		return this.pos >= this.code.length;
	}

	public void skip(int bytesToSkip)
	{
		// This may move past the end; isFinished then returns true.
		this.pos += bytesToSkip;
	}

	public int readUint8()
	{
		int result = this.code[this.pos] & 0xff;
		this.pos++;
		return result;
	}

	public int readInt8()
	{
		// No mask here, so bytes 0x80 to 0xFF come out as -128 to -1.
		int result = this.code[this.pos];
		this.pos++;
		return result;
	}

	public int readUint16()
	{
		int result = ((this.code[this.pos] & 0xff) << 8)
				| (this.code[this.pos + 1] & 0xff);
		this.pos += 2;
		return result;
	}

	public int readInt16()
	{
		// Casting the shifted high byte to short sign-extends it, and the low byte is OR-ed in
		// unsigned. Example: bytes 0xFF 0xFE give (short)0xFF00 = -256, then OR 0xFE = -2.
		int result = (short) ((this.code[this.pos] & 0xff) << 8)
				| (this.code[this.pos + 1] & 0xff);
		this.pos += 2;
		return result;
	}

	public int readInt32()
	{
		int result = ((this.code[this.pos] & 0xff) << 24)
				| ((this.code[this.pos + 1] & 0xff) << 16)
				| ((this.code[this.pos + 2] & 0xff) << 8)
				| (this.code[this.pos + 3] & 0xff);
		this.pos += 4;
		return result;
	}
}
