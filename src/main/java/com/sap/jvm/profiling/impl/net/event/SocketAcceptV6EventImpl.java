package com.sap.jvm.profiling.impl.net.event;

import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation of a socket accept event in network trace data for an IPv6
 * address. The static {@linkplain #read(ResourceReader, NetworkEventHandler[], MappingInformation)}
 * method reads the event and passes it to the given handlers.
 *
 */
public class SocketAcceptV6EventImpl extends SocketAcceptEventBase {
  
  /**
   * Constructing registers the event with mapInfo; it then goes to each handler in array order. An
   * empty array just returns it.
   */
  public static SocketAcceptV6EventImpl read(
      ResourceReader reader, NetworkEventHandler[] handlers, MappingInformation mapInfo
      ) throws IOException {
    SocketAcceptV6EventImpl result = new SocketAcceptV6EventImpl(reader, mapInfo);
    for (NetworkEventHandler handler : handlers) {
      handler.handle(result);
    }
    return result;
  }
  
  protected SocketAcceptV6EventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
    super(reader, mapInfo);
  }
  
  @Override
  public boolean isIPv4() {
    return false;
  }
}
