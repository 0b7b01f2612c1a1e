/*
 * Packs typed values into length-prefixed packets inside a 1 MiB in-memory buffer, and flushes
 * that buffer to a file as deflate-compressed chunks. Callers bracket each packet with
 * initializePacket and finalizePacket and write fields in between, while packetStart, currentIndex
 * and activePacketType track the open packet. initializePacket calls dump when the space left
 * might not hold a maximum-size packet. Multi-byte values are written big-endian.
 */
package com.sap.jvm.profiling.impl.core;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.util.zip.Deflater;

public final class ProfilingBuffer
{
  public static final int BUFFER_SIZE = 0x100000;
  public static final int MAX_PACKET_SIZE = 0xFFFF;
  private static final int COMPRESSION_LEVEL = 6;
  private static final int DEFLATER_BUFFER_SIZE = 0x10000;
  /**
   * Header holds a two-byte header size, a four-byte packet count and an eight-byte end offset: 2
   * + 4 + 8 = 14.
   */
  private static final short CHUNK_HEADER_SIZE = 14;

  private byte[] rawData;
  /**
   * Offset of the open packet's 4-byte type and size header; it equals currentIndex between
   * packets.
   */
  private int packetStart;
  private int currentIndex;
  /**
   * Zero means no packet is open; the asserts in initializePacket and finalizePacket rely on this.
   */
  private short activePacketType;
  private int nrOfPackets;
  private byte[] deflaterBuffer;
  private RandomAccessFile file;

  public ProfilingBuffer(RandomAccessFile file)
  {
    this.file = file;
    this.rawData = new byte[BUFFER_SIZE];

    this.deflaterBuffer = new byte[DEFLATER_BUFFER_SIZE];
  }

  public void initializePacket(short type)
    throws IOException
  {
    assert (this.activePacketType == 0);
    // Dumps when a full MAX_PACKET_SIZE packet might not fit. With packetStart at 1,000,000,
    // 1,000,000 + 65,535 = 1,065,535 is not below 1,048,576, so the buffer is flushed and the
    // packet starts at offset zero.
    if (this.packetStart + MAX_PACKET_SIZE >= this.rawData.length) {
      dump();
    }

    assert (this.packetStart == this.currentIndex);
    // Reserves four bytes for the type and size header, which finalizePacket fills in once the
    // size is known.
    this.currentIndex += 4;

    this.activePacketType = type;

    this.nrOfPackets += 1;
  }

  public void finalizePacket()
    throws IOException
  {
    assert (this.activePacketType > 0);
    // The size covers the 4-byte header plus the payload. The header is written back at
    // packetStart by temporarily rewinding currentIndex, which is then restored so later packets
    // append after this one.
    short size = (short)(this.currentIndex - this.packetStart);
    int tmpCurrentIndex = this.currentIndex;
    this.currentIndex = this.packetStart;
    writeInt16(this.activePacketType);
    writeInt16(size);
    this.currentIndex = tmpCurrentIndex;

    this.packetStart = this.currentIndex;
    this.activePacketType = 0;
  }

  public void dump()
    throws IOException
  {
    if (this.currentIndex == 0)
      return;
    // The header is written with a zero placeholder for the end offset, because that offset is
    // only known after the compressed data has been written.
    long chunkStartOffset = this.file.getFilePointer();

    this.file.writeShort(CHUNK_HEADER_SIZE);
    this.file.writeInt(this.nrOfPackets);
    this.file.writeLong(0L);

    Deflater deflater = new Deflater(COMPRESSION_LEVEL);
    deflater.setInput(this.rawData, 0, this.currentIndex);
    deflater.finish();

    int deflated = 0;
    // Each deflate call fills at most the 64 KiB scratch buffer, so the loop repeats until all
    // input has been compressed and written to the file.
    while (!deflater.finished()) {
      deflated = deflater.deflate(this.deflaterBuffer);

      if (deflated > 0) {
        this.file.write(this.deflaterBuffer, 0, deflated);
      }
    }

    long chunkEndOffset = this.file.getFilePointer();

    // patch the chunk end offset into the header after the short and the int
    this.file.seek(chunkStartOffset + 6L);
    this.file.writeLong(chunkEndOffset);

    // Returns to the end of the chunk so the next dump appends after it instead of overwriting
    // data.
    this.file.seek(chunkEndOffset);

    this.nrOfPackets = 0;
    this.currentIndex = 0;
    this.packetStart = 0;
  }

  public void writeInt8(int n)
    throws IOException
  {
    int maxBytesLeft = getMaxBytesLeftInPacket();
    if (maxBytesLeft < 1)
    {
    }

    writeInt8(this.rawData, this.currentIndex, n);
    this.currentIndex += 1;
  }

  public void writeInt16(short n)
    throws IOException
  {
    // Near the packet limit, the value is serialized into a temporary array and copied through
    // writeBytesAndInc, which bounds the copy by the bytes left in the packet.
    if (getMaxBytesLeftInPacket() < 2) {
      byte[] tmp = new byte[2];
      writeInt16(tmp, 0, n);
      writeBytesAndInc(tmp);
    } else {
      writeInt16(this.rawData, this.currentIndex, n);
      this.currentIndex += 2;
    }
  }

  public void writeInt32(int n)
    throws IOException
  {
    if (getMaxBytesLeftInPacket() < 4) {
      byte[] data = new byte[4];
      writeInt32(data, 0, n);
      writeBytesAndInc(data);
    } else {
      writeInt32(this.rawData, this.currentIndex, n);
      this.currentIndex += 4;
    }
  }

  public void writeInt64(long n)
    throws IOException
  {
    if (getMaxBytesLeftInPacket() < 8) {
      byte[] tmp = new byte[8];
      writeInt64(tmp, 0, n);
      writeBytesAndInc(tmp);
    } else {
      writeInt64(this.rawData, this.currentIndex, n);
      this.currentIndex += 8;
    }
  }

  public void writeFloat(float n)
    throws IOException
  {
    writeInt32(Float.floatToIntBits(n));
  }

  public void writeDouble(double n)
    throws IOException
  {
    writeInt64(Double.doubleToLongBits(n));
  }

  public void writeString(String n)
    throws IOException
  {
    // First pass computes the modified UTF-8 length the way DataOutputStream.writeUTF does: one
    // byte for 1-127, two for 0 and 128-2047, and three above that, so "é" (233) counts 2.
    int strlen = n.length();
    int utflen = 0;
    int count = 0;

    for (int i = 0; i < strlen; i++) {
      int c = n.charAt(i);
      if ((c >= 1) && (c <= 127))
        utflen++;
      else if (c > 2047)
        utflen += 3;
      else {
        utflen += 2;
      }
    }

    // The length prefix is two bytes, so more than 65535 encoded bytes cannot be represented.
    if (utflen > 65535) {
      throw new UTFDataFormatException(new StringBuilder().append("encoded string too long: ").append(utflen).append(" bytes").toString());
    }

    byte[] bytearr = new byte[utflen + 2];

    bytearr[(count++)] = (byte)(utflen >>> 8 & 0xFF);
    bytearr[(count++)] = (byte)(utflen >>> 0 & 0xFF);

    int i = 0;

    for (i = 0; i < strlen; i++) {
      int c = n.charAt(i);
      if ((c < 1) || (c > 127))
        break;
      bytearr[(count++)] = (byte)c;
    }

    for (; i < strlen; i++) {
      int c = n.charAt(i);
      if ((c >= 1) && (c <= 127)) {
        bytearr[(count++)] = (byte)c;
      }
      else if (c > 2047) {
        bytearr[(count++)] = (byte)(0xE0 | c >> 12 & 0xF);
        bytearr[(count++)] = (byte)(0x80 | c >> 6 & 0x3F);
        bytearr[(count++)] = (byte)(0x80 | c >> 0 & 0x3F);
      } else {
        // Two-byte form: for 233, 0xC0 | (233 >> 6) gives 0xC3 and 0x80 | (233 & 0x3F) gives 0xA9.
        bytearr[(count++)] = (byte)(0xC0 | c >> 6 & 0x1F);
        bytearr[(count++)] = (byte)(0x80 | c >> 0 & 0x3F);
      }

    }

    writeBytes(bytearr);
  }

  public void writeBytes(byte[] bytes)
    throws IOException
  {
    writeBytesAndInc(bytes);
  }

  private int getMaxBytesLeftInPacket()
  {
    // Measured from packetStart, so the 4-byte header reserved by initializePacket counts against
    // MAX_PACKET_SIZE.
    return MAX_PACKET_SIZE - (this.currentIndex - this.packetStart);
  }

  private void writeBytesAndInc(byte[] data)
  {
    int leftInBuffer = getMaxBytesLeftInPacket();
    if (leftInBuffer >= data.length) {
      for (int i = 0; i < data.length; i++)
        this.rawData[(this.currentIndex + i)] = data[i];
      this.currentIndex += data.length;
    } else {
      for (int i = 0; i < leftInBuffer; i++) {
        this.rawData[(this.currentIndex + i)] = data[i];
      }
      this.currentIndex += leftInBuffer;
    }
  }

  private static void writeInt8(byte[] data, int offset, int value)
  {
    data[offset] = (byte)value;
  }

  private static void writeInt16(byte[] data, int offset, short value)
  {
    data[offset] = (byte)(value >>> 8 & 0xFF);
    data[(offset + 1)] = (byte)(value >>> 0 & 0xFF);
  }

  private static void writeInt32(byte[] data, int offset, int value)
  {
    data[offset] = (byte)(value >>> 24 & 0xFF);
    data[(offset + 1)] = (byte)(value >>> 16 & 0xFF);
    data[(offset + 2)] = (byte)(value >>> 8 & 0xFF);
    data[(offset + 3)] = (byte)(value >>> 0 & 0xFF);
  }

  private static void writeInt64(byte[] data, int offset, long value)
  {
    data[offset] = (byte)(int)(value >>> 56);
    data[(offset + 1)] = (byte)(int)(value >>> 48);
    data[(offset + 2)] = (byte)(int)(value >>> 40);
    data[(offset + 3)] = (byte)(int)(value >>> 32);
    data[(offset + 4)] = (byte)(int)(value >>> 24);
    data[(offset + 5)] = (byte)(int)(value >>> 16);
    data[(offset + 6)] = (byte)(int)(value >>> 8);
    data[(offset + 7)] = (byte)(int)(value >>> 0);
  }
}
