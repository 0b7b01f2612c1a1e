/*
 * Restricts socket data to a set of network hosts. It keeps the host array for display and
 * serialization, plus a SocketFilter derived from it for matching. Both constructors finish by
 * calling filterHosts on a fresh SocketFilter, so an element read back from a stream matches
 * exactly like the one that was written. The stream layout is a version, a host count, then a name
 * and an address for each host.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;

import java.io.IOException;
import java.util.Arrays;

public final class FilterByNetworkHost implements SocketFilterElement {
  private static final String TAG = "filter by network hosts";
  private static final int VERSION = 0;
  private final NetworkHost[] hosts;
  private final SocketFilter filter;
  
  public FilterByNetworkHost(final NetworkHost[] hosts) {
    this.hosts = hosts;
    filter = new SocketFilter();
    filter.filterHosts(hosts);
  }

  public FilterByNetworkHost(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    
    // The count written by write sizes the array. Each entry is then rebuilt name first and
    // address second; Java evaluates constructor arguments left to right, so the reads happen in
    // the written order.
    hosts = new NetworkHost[reader.readInt32()];
    for (int i = 0; i < hosts.length; i++) {
      hosts[i] = new NetworkHost(reader.readString(), IpAddressUtil.read(reader));
    }
    
    filter = new SocketFilter();
    filter.filterHosts(hosts);
  }
  
  public NetworkHost[] getHosts() {
    return hosts;
  }

  public SocketFilter getFilter() {
    return filter;
  }
  
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterByNetworkHost)) {
      return false;
    }
    
    final FilterByNetworkHost other = (FilterByNetworkHost)obj;
    // Compares the derived filters rather than the host arrays, because Java arrays only compare
    // by identity.
    return other.filter.equals(filter);
  }

  @Override
  public int hashCode() {
    return filter.hashCode();
  }

  @Override
  public String toString() {
    return "a filter by network hosts: " + Arrays.toString(hosts);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(hosts.length);
    for (NetworkHost host : hosts) {
      // Host name first, then address; the reading constructor expects exactly this order for
      // every entry.
      writer.writeStringSafe(host.getHostname());
      IpAddressUtil.write(writer, host.getAddress());
    }
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
