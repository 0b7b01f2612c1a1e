/*
 * Holds one reverse host lookup result (an optional host name, an IP address and a duration) and
 * reads, writes and prints it in one packet layout. Subclasses fix two flags, hasHostName and
 * isIPv4. Those flags pick the packet type, which fields are read and written, the address class
 * used for parsing and the write code, which keeps reading and writing symmetric.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.net.event.NetworkLookupEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Common base class for reverse host lookup event implementations.
 *
 */
public abstract class ReverseHostLookupEventBase extends ProfilingPacketImpl implements NetworkLookupEvent {
  
  private final UTF8String hostname;
  private final IpAddress address;
  private final long duration;
  
  /**
   * Calls the overridable hasHostName and isIPv4 before any subclass constructor runs, so
   * overrides must return constants without touching subclass fields. The read order here must
   * match write exactly.
   */
  protected ReverseHostLookupEventBase(ResourceReader reader) throws IOException {
    hostname = hasHostName() ? reader.readUTF() : null;
    address = isIPv4() ? IpAddressV4Impl.read(reader) : IpAddressV6Impl.read(reader);
    duration = reader.readInt64();
  }
  
  protected ReverseHostLookupEventBase(UTF8String hostname, IpAddress address, long duration) {
    this.hostname = hostname;
    this.address = address;
    this.duration = duration;
  }
  
  protected abstract boolean hasHostName();

  @Override
  public ProfilingPacketType getType() {
    return hasHostName() ? ProfilingPacketType.REVERSE_HOST_LOOKUP_EVENT : ProfilingPacketType.REVERSE_HOST_LOOKUP_FAILURE_EVENT;
  }
  
  @Override
  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    // Failure events carry no host name, so this line is left out for them.
    if (hasHostName()) {
      stream.println("Host name       : " + getHostName());
    }
    stream.println("IP address      : " + address.getAddress());
    stream.formatln("Duration         : %d", getDuration());
  }
  
  public UTF8String getHostName() {
    return hostname;
  }

  @Override
  public IpAddress getAddress() {
    return address;
  }

  public long getDuration() {
    return duration;
  }
  
  @Override
  public boolean isIPv6() {
    return !isIPv4();
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // Successful lookups use 780 (IPv4) / 781 (IPv6), failures 782 (IPv4) / 783 (IPv6)
    writer.initializePacket(hasHostName() ? (isIPv4() ? (short) 780 : (short) 781) : (isIPv4() ? (short) 782 : (short) 783));
    if (hasHostName()) {
      writer.writeUTF(getHostName());
    }
    address.write(writer);
    // The duration goes last, after the variable-length host name and the address.
    writer.writeInt64(getDuration());
    writer.finalizePacket();
  }

  @Override
  public String getPacketName() {
    // Tests for a null host name rather than calling hasHostName. The failure subclasses always
    // pass null or skip reading the name, so they give "reverse host lookup failure event".
    return "reverse host lookup " + (getHostName() == null ? "failure " : "") + "event";
  }
}
