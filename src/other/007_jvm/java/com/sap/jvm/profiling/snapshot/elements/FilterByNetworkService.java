/*
 * Restricts socket data to a set of network services, each described by a name, a port, a
 * connection side and a stream flag. The service array is kept for display and serialization, and
 * a SocketFilter built from it through filterServices is used for matching. Both constructors
 * build that filter the same way, so a deserialized element behaves like the one that was written.
 * The stream holds a version, a count, and one fixed-order record per service.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkService;

import java.io.IOException;
import java.util.Arrays;

public final class FilterByNetworkService implements SocketFilterElement {
  private static final String TAG = "filter by network services";
  private static final int VERSION = 0;
  private final NetworkService[] services;
  private final SocketFilter filter;
  
  public FilterByNetworkService(final NetworkService[] services) {
    this.services = services;
    filter = new SocketFilter();
    filter.filterServices(services);
  }

  public FilterByNetworkService(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    
    // Each record is read as the service name, an unsigned 16-bit port, an 8-bit side code and a
    // stream flag. Argument evaluation runs left to right, which keeps these reads in step with
    // write.
    services = new NetworkService[reader.readInt32()];
    for (int i = 0; i < services.length; i++) {
      // NetworkConnectionSideType.get turns the stored byte back into the side type whose getValue
      // produced it in write.
      services[i] = new NetworkService(reader.readString(), reader.readUint16(), 
          NetworkConnectionSideType.get(reader.readInt8()), reader.readBoolean());
    }
    
    filter = new SocketFilter();
    filter.filterServices(services);
  }
  
  public NetworkService[] getServices() {
    return services;
  }

  public SocketFilter getFilter() {
    return filter;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterByNetworkService)) {
      return false;
    }
    
    final FilterByNetworkService other = (FilterByNetworkService)obj;
    // Equality rests on the derived SocketFilter, not on the arrays, which would only compare by
    // identity.
    return other.filter.equals(filter);
  }

  @Override
  public int hashCode() {
    return filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by network services: " + Arrays.toString(services);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(services.length);
    for (NetworkService service : services) {
      writer.writeStringSafe(service.getServiceName());
      writer.writeUint16(service.getPort());
      // The side type is stored as its numeric value, which is what the reading constructor maps
      // back.
      writer.writeInt8(service.getSideType().getValue());
      writer.writeBoolean(service.isStream());
    }
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
