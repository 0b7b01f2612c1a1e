/*
 * Represents one accepted stream connection: the listening and new file descriptors, a unique
 * socket id, the accepting thread and stack trace indexes, a timestamp, and the local and remote
 * address and port. The reader constructor parses these fields in wire order, resolves the socket
 * id and registers the event with the shared MappingInformation. write emits the same order back.
 * Subclasses supply only isIPv4, which picks the address class and the write code, 637 or 638.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.SocketAcceptEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * An event of a socket acceptance. Takes care of properly setting up the
 * connected sockets with unique socket identifiers.
 *
 */
public abstract class SocketAcceptEventBase extends ProfilingPacketImpl implements SocketAcceptEvent {
  
  private final int serverFd;
  private final int fd;
  private final long id;
  private final char threadIndex;
  private final int stackTraceIndex;
  private final long timestamp;
  private final IpAddress localAddress;
  private final char localPort;
  private final IpAddress remoteAddress;
  private final char remotePort;
  
  /**
   * Calls the overridable isIPv4 before any subclass constructor runs, so overrides must return a
   * constant. The read order must match write exactly.
   */
  protected SocketAcceptEventBase(ResourceReader reader, MappingInformation mapInfo) throws IOException {
    threadIndex = reader.readUint16();
    stackTraceIndex = reader.readStackTraceIndex();
    timestamp = reader.readInt64();
    serverFd = reader.readInt32();
    fd = reader.readInt32();
    // The local and remote addresses are read through the same IPv4 or IPv6 choice, so one event
    // never mixes versions.
    localAddress = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
    localPort = NetworkTraceUtils.readPort(reader);
    remoteAddress = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
    remotePort = NetworkTraceUtils.readPort(reader);
    // A stored id of -1 means none was recorded, so mapInfo creates a fresh one. Any other value
    // is used as it is.
    long tmp = reader.readUniqueSocketId();
    id = (tmp == -1L) ? mapInfo.createUniqueSocketId() : tmp;
    // Registers only after every field, id included, has been set, because mapInfo receives this
    // object before the subclass constructor finishes.
    mapInfo.addSocketOpenEvent(this);
  }

  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.SOCKET_ACCEPT_EVENT;
  }
  
  @Override
  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.formatln("File descriptor  : %d", getFd());
    stream.formatln("Id               : %d", getId());
    stream.formatln("Server FD        : %d", getServerFd());
    // The cast to int makes the char index format as a number.
    stream.formatln("Thread           : %*T", (int)getThreadIndex());
    stream.formatln("Stack trace      : %*S", getStackTraceIndex());
    stream.formatln("Timestamp        : %d", getTimeStamp());
    stream.println("IP version       : " + (isIPv4() ? "4" : "6"));
    stream.println("Local IP address : " + localAddress.getAddress());
    stream.println("Local port       : " + Integer.toString(localPort));
    stream.println("Remote IP address: " + remoteAddress.getAddress());
    stream.println("Remote port      : " + Integer.toString(remotePort));
  }
  
  @Override
  public int getServerFd() {
    return serverFd;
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
  public boolean isStreamSocket() {
    // Fixed to true, with isDatagramSocket fixed to false.
    return true;
  }
  
  @Override
  public boolean isDatagramSocket() {
    return false;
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
  public IpAddress getRemoteAddress() {
    return remoteAddress;
  }
  
  @Override
  public char getRemotePort() {
    return remotePort;
  }
  
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket(isIPv4() ? (short) 637 : (short) 638);
    writer.writeUint16(getThreadIndex());
    writer.writeInt32(getStackTraceIndex());
    writer.writeInt64(getTimeStamp());
    writer.writeInt32(getServerFd());
    writer.writeInt32(getFd());
    localAddress.write(writer);
    NetworkTraceUtils.writePort(writer, localPort);
    remoteAddress.write(writer);
    NetworkTraceUtils.writePort(writer, remotePort);
    // Writes the resolved id last. A packet read back carries it, and when it is not -1 no new id
    // is created.
    writer.writeInt64(getId());
    writer.finalizePacket();
  }

  @Override
  public String getPacketName() {
    return "socket accept event";
  }
}
