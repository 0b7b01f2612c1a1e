package com.sap.jvm.util.persistence;

import com.sap.jvm.util.misc.SocketAdapter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link TypedPacketReader} uses {@link ContinuedPacketReader}
 * and splits up the total returned byte[] to get back
 * the correct number in the correct endianness as
 * written. After allocating an instance of this class, 
 * it is empty. To load the first byte[] use the 
 * {@link #nextPacket()} method. To skip flush
 * packets use {@link #nextNonFlushPacket()}.
 */
public class TypedPacketReader extends AbstractTypedReader {
  protected ContinuedPacketReader packetReader;
  private ContinuedPacketReader.BinaryPacket packet;
  private int type;

  public TypedPacketReader(ContinuedPacketReader packetReader) {
    this.packetReader = packetReader;
  }

  /**
   * Big-endian: the bytes 0x01 0x06 give 262.
   */
  private static int readUint16(InputStream is) throws IOException{
    int c1 = is.read();
    if(c1 < 0){
      throw new EOFException();
    }
    int c2 = is.read();
    if(c2 < 0){
      throw new EOFException();
    }
    return c1*256 + c2;
  }

  // The server version fields read below are skipped except for the
  // major version, which must be 1.
public static TypedPacketReader forProfilingConnection(SocketAdapter socket, boolean sendSystemInfo) throws IOException{
    TypedPacketWriter writer = new TypedPacketWriter(socket.getOutputStream());
    writer.startPacket(0x24); //LoginPacket starts with this
    writer.writeInt64(0x0l);
    writer.writeUint16((char)0x1); //LoginPacket major
    writer.writeUint16((char) 0x6); //LoginPacket minor
    writer.writeUint16((char) 0x0); //LoginPacket patch number
    writer.writeBoolean(sendSystemInfo);
    writer.finishPacket();
    // The reply is read raw from the socket before ProfilingInputStream wraps it, so these five
    // 16-bit values (10 bytes) are not inflated.
    InputStream is = socket.getInputStream();
    int serverMajor = readUint16(is);
    readUint16(is); //serverMinor
    readUint16(is); //serverPatch number
    readUint16(is); //serverBuild
    readUint16(is); //reserved;
    if (serverMajor!=1) throw new IOException("Unsupported server major version " + serverMajor);
    // Everything after the 10-byte reply is read through the inflater.
    return new TypedPacketReader(new ContinuedPacketReader(new ProfilingInputStream(is), true));
  }
  
  int nextPacketType() throws IOException {
      return packetReader.readPacketType();
  }
  
  public void close() {
      packetReader.close();
  }

  public boolean nextNonFlushPacket() throws IOException {
      while (nextPacket()){
          // Types 501 and 1000 are skipped as flush packets.
          if (type != 501 &&
                  type != 1000){
              return true;
          }
      }
      return false;
  }
  
  public boolean nextPacket() throws IOException {
      try {
          ContinuedPacketReader.BinaryPacket nextPacket = packetReader.readBinaryPacket();
          // A null packet ends the sequence, just as EOF does.
          if(nextPacket == null){
              return false;
          }
          setNextPacketData(nextPacket);
          return true;
      } catch (EOFException e) {
          //we reached end of stream, no more packets
          return false;
      }
  }
  
  public int getType(){
      return type;
  }
  

  @Override
  protected void ensureBytes(int nrOfBytes) throws EOFException {
    assert nrOfBytes <= 8;
    // A continuation is loaded only while the current packet is continued; otherwise nothing
    // changes.
    if(packet == null){
        return;
    }
    // Moves index from the old chunk onto the new one. For example, size 100 with index 97 gives
    // index 5, three below the start index 8 used in setNextPacketData, in line with the limit of
    // 8 asserted above.
    index -= (size - 8);
    data = packet.nextData();
    size = packet.getSize();
    // Keeps the packet only while more continuations follow.
    packet = packet.isContinued() ? packet : null;
  }

  private void setNextPacketData(ContinuedPacketReader.BinaryPacket binaryPacket){
    type = binaryPacket.getType();
    size = binaryPacket.getSize();
    data = binaryPacket.getData();
    packet = binaryPacket.isContinued() ? binaryPacket : null;
    index = 8;
  }
}
