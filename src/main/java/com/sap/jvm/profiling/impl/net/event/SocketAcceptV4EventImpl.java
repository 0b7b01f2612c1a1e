package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of a socket accept event in network trace data for an IPv4
 * address. The static {@linkplain #read(ResourceReader, NetworkEventHandler[], MappingInformation)}
 * method reads the event and passes it to the given handlers.
 *
 */
public class SocketAcceptV4EventImpl extends SocketAcceptEventBase {
  
  /**
   * Constructing registers the event with mapInfo; it then goes to each handler in array order. An
   * empty array just returns it.
   */
  public static SocketAcceptV4EventImpl read(
      ResourceReader reader, NetworkEventHandler[] handlers, MappingInformation mapInfo
      ) throws IOException {
    SocketAcceptV4EventImpl result = new SocketAcceptV4EventImpl(reader, mapInfo);
    for (NetworkEventHandler handler : handlers) {
      handler.handle(result);
    }
    return result;
  }
  
  protected SocketAcceptV4EventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
    super(reader, mapInfo);
  }
  
  @Override
  public boolean isIPv4() {
    return true;
  }
}
