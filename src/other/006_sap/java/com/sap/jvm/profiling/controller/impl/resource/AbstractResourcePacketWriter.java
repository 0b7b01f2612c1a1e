package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.PacketResourceWriter;

import java.io.IOException;

/**
 * Forwards all primitives to a ProfilingEventBuffer, tracks whether a packet is open and counts
 * finalized packets. Object references are written as their int32 index, with -1 for null.
 */
public abstract class AbstractResourcePacketWriter implements PacketResourceWriter {

  private ProfilingEventBuffer eventBuffer;
  private long nrOfWrittenPackets;
  private ProfilingSession session;
  private boolean inInitialize;
  private boolean closed;
  
  public AbstractResourcePacketWriter(PacketWriterDestination writer, ProfilingSession session, boolean writeThreadInfo) throws IOException {
    super();
    this.session = session;

    this.eventBuffer = new com.sap.jvm.profiling.controller.impl.resource.ProfilingEventBuffer(writer, session, writeThreadInfo);

    this.inInitialize = false;
    this.closed = false;
  }

  /**
   * @return Indicates, whether the packet, which is currently being composed was finalized
   */
  @Override
  public boolean isFinalized() {
    return !this.inInitialize;
  }

  /**
   * Prepares the event buffer for a new packet
   */
  @Override
  public void beforeNewPacket() throws IOException {
    // After close the buffer is null. The NullPointerException is swallowed so this call does
    // nothing on a closed writer; other writes are not guarded this way.
    try {this.eventBuffer.beforeNewPacket(); } catch (NullPointerException e) { /* Writer already closed.*/ }
  }

  /**
   * Initializes the packet with the given typeId
   * 
   * @param typeId
   *          Typeid of the packet
   */
  @Override
  public void initializePacket(short typeId) throws IOException {
    this.eventBuffer.initializePacket(typeId);
    this.inInitialize = true;
  }

  /**
   * Finalizes a Packet
   */
  @Override
  public void finalizePacket() throws IOException {
    this.eventBuffer.finalizePacket();
    this.inInitialize = false;
    // Only finalized packets are counted; one initialized but never finalized is not.
    this.nrOfWrittenPackets++;
  }

  /**
   * Writes the given boolean
   */
  @Override
  public void writeBoolean(boolean value) throws IOException {
    // One byte, 1 or 0.
    if (!value) {
      writeInt8(0);
      return;
    }

    writeInt8(1);
  }

  /**
   * Writes the given bytes
   */
  @Override
  public void writeBytes(byte[] bytes) throws IOException {
    this.eventBuffer.writeBytes(bytes);
  }

  /**
   * Writes the given partial bytes
   */
  @Override
  public void writeBytes(byte[] bytes, int offset, int length) throws IOException {
    this.eventBuffer.writeBytes(bytes, offset, length);
  }

  /**
   * Writes the given double
   */
  @Override
  public void writeDouble(double value) throws IOException {
    this.eventBuffer.writeDouble(value);
  }

  /**
   * Writes the given float
   */
  @Override
  public void writeFloat(float value) throws IOException {
    this.eventBuffer.writeFloat(value);
  }

  /**
   * Writes the given int16
   */
  @Override
  public void writeInt16(short value) throws IOException {
    this.eventBuffer.writeInt16(value);
  }

  /**
   * Writes the given unsigned int16
   */
  @Override
  public void writeUint16(char value) throws IOException {
    this.eventBuffer.writeUint16(value);
  }

  /**
   * Writes the given int32
   */
  @Override
  public void writeInt32(int value) throws IOException {
    this.eventBuffer.writeInt32(value);
  }

  /**
   * Writes the given compressed int32
   * @param value Written as int16 if in range 0..Short.MAX_VALUE, otherwise as a 0xffff marker followed by the int32.
   */
  @Override
  public void writeCompressedInt32(int value) throws IOException {
    // E.g. 100 takes 2 bytes, while 40000 or -1 take 6 (2-byte marker plus int32). The marker
    // cannot be confused with a short value because 0..Short.MAX_VALUE never produces 0xffff.
    if (value >= 0 && value <= Short.MAX_VALUE) {
      writeInt16((short) value);
    } else {
      writeUint16(Character.MAX_VALUE);
      writeInt32(value);
    }
  }

  /**
   * Writes the given version as int32
   */
  @Override
  public void writeVersion(int version) throws IOException {
    this.eventBuffer.writeInt32(version);
  }

  /**
   * Writes the given int64
   */
  @Override
  public void writeInt64(long value) throws IOException {
    this.eventBuffer.writeInt64(value);
  }

  /**
   * Writes the given int8
   */
  @Override
  public void writeInt8(int value) throws IOException {
    this.eventBuffer.writeInt8(value);
  }

  /**
   * Writes the given string
   */
  @Override
  public void writeString(String value) throws IOException {
    this.eventBuffer.writeString(value);
  }

  /**
   * Writes the given big string
   * 
   */
  @Override
  public void writeBigString(String value) throws IOException {
    this.eventBuffer.writeBigString(value);
  }

  @Override
  public void writeStringSafe(String value) throws IOException {
    // Null becomes the empty string, so readers always get a string.
    if (value == null)
      this.eventBuffer.writeString(""); //$NON-NLS-1$
    else
      this.eventBuffer.writeString(value);
  }

  /**
   * Writes the given UTF8 string
   * 
   */
  @Override
  public void writeUTF(UTF8String value) throws IOException {
    this.eventBuffer.writeUTF(value.getBytes());
  }

  /**
   * Writes the given UTF8 string
   */
  @Override
  public void writeUTF(byte[] value, int offset, int length) throws IOException {
    this.eventBuffer.writeUTF(value, offset, length);
  }

  /**
   * Writes the given UTF8 string
   */
  @Override
  public void writeUTF(byte[] value) throws IOException {
    this.eventBuffer.writeUTF(value, 0, value.length);
  }

  @Override
  public void writeMethodLocation(MethodLocation location) throws IOException {
    writeInt32(location.getIndex());
  }

  @Override
  public void writePackageName(PackageName name) throws IOException {
    writeUTF(name.getName());
    writeBoolean(name.includesSubPackages());
  }

  @Override
  public void writeClassLoaderObject(ClassLoaderObject classLoaderObject) throws IOException {
    writeInt32((classLoaderObject == null) ? -1 : classLoaderObject.getIndex());
  }

  @Override
  public void writeClassObject(ClassObject classObject) throws IOException {
    writeInt32((classObject == null) ? -1 : classObject.getIndex());
  }

  @Override
  public void writeMethodObject(MethodObject methodObject) throws IOException {
    writeInt32((methodObject == null) ? -1 : methodObject.getIndex());
  }

  @Override
  @SuppressWarnings("deprecation")
  public void writeThreadFilter(ThreadFilter threadFilter) throws IOException {

    // Without a user pattern only "**" is written. Otherwise "user=" is followed by the length and
    // each char as uint16. E.g. "ab" gives "user=", 2, 'a', 'b'.
    String userPattern = threadFilter.getUserFilter();
    if (userPattern == null) {
      writeString("**");
      return;
    }
    writeString("user=");
    writeInt32(userPattern.length());
    for (int i = 0; i < userPattern.length(); i++) {
      writeUint16(userPattern.charAt(i));
    }
  }

  /*
   * Writes the thread filter in its string form.
   */
  public void writeNewThreadFilter(ThreadFilter threadFilter) throws IOException {
    writeString(threadFilter.asString());
  }

  @Override
  public void writeMethodParameterSpec(MethodParameterSpec spec) throws IOException {
    // The session encodes these and writes back through this writer.
    this.session.writeMethodParameterSpec(spec, this);
  }

  @Override
  public void writeMethodToTrace(MethodParameterMethodToTraceEvent methodToTrace) throws IOException {
    this.session.writeMethodToTrace(methodToTrace, this);
  }

  @Override
  public void flush() throws IOException {
    this.eventBuffer.dump(true);
  }

  @Override
  public void close() throws IOException {
    // A second close is caught only with assertions enabled; otherwise it fails on the null
    // buffer.
    assert (!this.closed);

    // An open packet is finalized before the buffer closes, which also counts it.
    if (this.inInitialize) {
      finalizePacket();
    }

    this.eventBuffer.close();
    // Later writes then fail with NullPointerException, which beforeNewPacket relies on.
    this.eventBuffer = null;

    this.closed = true;
  }

  /**
   * @return Indicates, whether the writer was closed
   */
  @Override
  public boolean isClosed() {
    return this.closed;
  }
  
  @Override
  public long getNrOfWrittenPackets() {
    return this.nrOfWrittenPackets;
  }
  
  public ProfilingSession getSession(){
    return session;
  }
}
