/*
 * Represents the binding of one socket to a local address and port: file descriptor, unique socket
 * id, thread and stack trace indexes, timestamp, and the local endpoint. The reader constructor
 * parses the fields in wire order, resolves the id and registers the event with the shared
 * MappingInformation. write emits the same order with code 635 or 636, chosen by the subclass's
 * isIPv4.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * An event of socket binding. Takes care of properly adding a bound socket
 * with unique socket identifier.
 *
 */
public abstract class SocketBindEventBase extends ProfilingPacketImpl implements SocketBindEvent {
  
  private final int fd;
  private final long id;
  private final char threadIndex;
  private final int stackTraceIndex;
  private final long timestamp;
  private final IpAddress localAddress;
  private final char localPort;

  /**
   * Calls the overridable isIPv4 before any subclass constructor runs, so overrides must return a
   * constant. Unlike accept, there is no server descriptor or remote endpoint to read.
   */
  protected SocketBindEventBase(ResourceReader reader, MappingInformation mapInfo) throws IOException {
    threadIndex = reader.readUint16();
    stackTraceIndex = reader.readStackTraceIndex();
    timestamp = reader.readInt64();
    fd = reader.readInt32();
    localAddress = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
    localPort = NetworkTraceUtils.readPort(reader);
    long tmp = reader.readUniqueSocketId();
    // For a stored id of -1, asks mapInfo for the id tied to this fd instead of creating a new one
    // as the accept event does. This is why fd has to be read before the id.
    id = (tmp == -1L) ? mapInfo.getUniqueSocketId(fd) : tmp;
    // Registered only after the id is set, because mapInfo receives this object.
    mapInfo.addSocketBindEvent(this);
  }

  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.SOCKET_BIND_EVENT;
  }
  
  @Override
  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.formatln("File descriptor : %d", getFd());
    stream.formatln("Id              : %d", getId());
    stream.formatln("Thread          : %*T", (int)getThreadIndex());
    stream.formatln("Stack trace     : %*S", getStackTraceIndex());
    stream.formatln("Timestamp       : %d", getTimeStamp());
    stream.println("IP version      : " + (isIPv4() ? "4" : "6"));
    stream.println("Local IP address: " + localAddress.getAddress());
    stream.println("Local port      : " + Integer.toString(localPort));
  }
  
  @Override
  public int getFd() {
    return fd;
  }

  @Override
  public long getId() {
    return id;
  }
  
  @Override
  public char getThreadIndex() {
    return threadIndex;
  }
  
  @Override
  public int getStackTraceIndex() {
    return stackTraceIndex;
  }
  
  @Override
  public long getTimeStamp() {
    return timestamp;
  }
  
  @Override
  public boolean isIPv6() {
    return !isIPv4();
  }
  
  @Override
  public IpAddress getLocalAddress() {
    return localAddress;
  }
  
  @Override
  public char getLocalPort() {
    return localPort;
  }
  
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket(isIPv4() ? (short) 635 : (short) 636);
    writer.writeUint16(getThreadIndex());
    writer.writeInt32(getStackTraceIndex());
    writer.writeInt64(getTimeStamp());
    writer.writeInt32(getFd());
    localAddress.write(writer);
    NetworkTraceUtils.writePort(writer, localPort);
    // The resolved id goes last, mirroring the read order where it follows the port.
    writer.writeInt64(getId());
    writer.finalizePacket();
  }

  @Override
  public String getPacketName() {
    return "socket bind event";
  }
}
