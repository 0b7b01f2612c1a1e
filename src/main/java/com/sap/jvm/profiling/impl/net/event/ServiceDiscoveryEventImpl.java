/*
 * Records one service discovery result (service name, port, and TCP or UDP socket type) and moves
 * it between packet form, printed form and accessors. The reader constructor and write use the
 * same field order: name, 16-bit port, then a boolean TCP flag. write tags the packet with code
 * 417.
 */
package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.net.event.ServiceDiscoveryEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * An event of service discovery, carrying service name, port and socket type.
 *
 */
public final class ServiceDiscoveryEventImpl extends ProfilingPacketImpl implements ServiceDiscoveryEvent {
  
  private final String name;
  private final char port;
  private final boolean isTcp;
  
  public ServiceDiscoveryEventImpl(ResourceReader reader) throws IOException {
    // Converts the read UTF8String to a String once, so getServiceName returns a plain String.
    name = reader.readUTF().toString();
    port = NetworkTraceUtils.readPort(reader);
    isTcp = reader.readBoolean();
  }
  
  public ServiceDiscoveryEventImpl(String name, char port, boolean isTcp) {
    this.name = name;
    this.port = port;
    this.isTcp = isTcp;
  }
  
  @Override
  public ProfilingPacketType getType() {
    return ProfilingPacketType.NETWORK_SERVICE_DISCOVERY_EVENT;
  }
  
  @Override
  public void print(ProfilingPrintStream stream) {
    stream.printlnPacketHeader(this);
    stream.println("Service name : " + getServiceName());
    // Integer.toString widens the char to its numeric value, so a port of 8080 prints as 8080, not
    // as a character.
    stream.println("Service port : " + Integer.toString(port));
    stream.println("Socket type  : " + (isTcp ? "TCP/IP" : "UDP/IP"));
  }
  
  @Override
  public String getServiceName() {
    return name;
  }

  @Override
  public char  getPort() {
    return port;
  }
  
  @Override
  public boolean isStream() {
    return isTcp;
  }

  @Override
  public boolean isDatagram() {
    // Derived from the single flag, so exactly one of isStream and isDatagram is true.
    return !isStream();
  }
  
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    writer.initializePacket((short) 417);
    writer.writeStringSafe(getServiceName());
    NetworkTraceUtils.writePort(writer, port);
    writer.writeBoolean(isTcp);
    writer.finalizePacket();
 }

  @Override
  public String getPacketName() {
    return "service discovery event";
  }
}
