/*
 * Collects one packet at a time in a 64 KiB buffer and writes it to the stream behind a 4-byte
 * big-endian header holding the type and the total size. startPacket must come before any writes,
 * and finishPacket ends the packet; a type of -1 marks that no packet is open. Content that would
 * fill the buffer is sent early with the top bit of the type set, and the same type is then
 * reopened.
 */
package com.sap.jvm.util.persistence;

import java.io.IOException;
import java.io.OutputStream;

public class TypedPacketWriter extends AbstractTypedWriter{
	
	private final OutputStream os;
	private final byte[] buffer;
  private int type;
  private int size;
	
	public TypedPacketWriter(OutputStream os){
		this.os = os;
		this.type = -1;
		this.buffer = new byte[64*1024];
	}
	
	public void startPacket(int newType) throws IOException{
		if(newType < 0 || newType >= 32768){
		  throw new IOException("Invalid type " + newType);
		}
    if(type != -1){
      throw new IOException("Already packet active with type " + type);
    }
    // leave room for the 4 byte header (type and size)
    this.size = 4;
		this.type = newType;
	}

  public void finishAndFlushPacket() throws IOException{
      finishPacket();
      // Follows the packet with an empty packet of type 3.
      startPacket(3);
      finishPacket();
  }
	
	public void finishPacket() throws IOException{
	  if(type == -1) throw new IOException("No active packet");
	  assert size < 65536;
	  assert size >= 4;
    buffer[0] = (byte) ((type >> 8) & 0xff);
    buffer[1] = (byte) (type & 0xff);
    buffer[2] = (byte) ((size >> 8) & 0xff);
    buffer[3] = (byte) (size & 0xff);
    // Cleared before the write, so a failing write still leaves no packet open.
    type = -1;
    os.write(buffer, 0, size);
    os.flush();
	}
	
	@Override
	public void writeBytes(byte[] in, int offset, int len) throws IOException{
	  if(type < 0) throw new IOException("No active packet");
	  if(size + len >= buffer.length){
	      // send the current content as a continued packet
	      int oldType = type;
	      // For example, type 0x24 goes out as 0x8024. startPacket accepts oldType because it
	      // checks the unmarked value, and type is -1 again after finishPacket.
	      type |= 0x8000;
	      finishPacket();
	      startPacket(oldType);
	  }
    // After the restart size is 4, so this fails only when len alone is 65532 bytes or more.
    if(size + len >= buffer.length){
	      throw new IOException("Content too large");
	  }
	  System.arraycopy(in, offset, buffer, size, len);
	  size += len;
	}

  public void close() throws IOException {
        os.close();
    }
}
