package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * This class represents a socket filter that can be created and evaluated re-using the same instance. If the filter is
 * currently not set up to filter anything, the applies method returns true.
 * 
 */
public final class SocketFilter {
  /**
   * Each collection is consulted only while its flag is set. A set flag with an empty collection
   * rejects every socket (ids excepted when the id is -1). A cleared flag's collection stays
   * empty, because only the filter methods set a flag and remove() clears both.
   */
  private HashSet<NetworkConnection> connections = new HashSet<NetworkConnection>();
  /**
   * Must stay in ascending order because contains() uses a binary search on it.
   */
  private ArrayList<Long> sortedIds = new ArrayList<Long>();
  private HashSet<NetworkService> services = new HashSet<NetworkService>();
  private HashSet<IpAddress> hosts = new HashSet<IpAddress>();
  private boolean filteringIds = false, filteringConnections = false;
  private boolean filteringServices = false, filteringHosts = false;

  /**
   * Returns a boolean indicating whether this filter is currently filtering anything
   * 
   * @return true in case it is filtering something and false in case not
   */
  public boolean isFiltering() {
    return this.filteringIds || this.filteringConnections || this.filteringServices || this.filteringHosts;
  }

  /**
   * Returns a boolean indicating whether this filter is currently filtering socket ids
   * 
   * @return true in case the list of socket ids is being filtered and false otherwise
   */
  public boolean isFilteringId() {
    return this.filteringIds;
  }

  /**
   * Returns a boolean indicating whether this filter is currently filtering socket connections
   * 
   * @return true in case the list of socket connections is being filtered and false otherwise
   */
  public boolean isFilteringConnections() {
    return this.filteringConnections;
  }

  /**
   * Returns a boolean indicating whether this filter is currently filtering network services
   * 
   * @return true in case the list of network services is being filtered and false otherwise
   */
  public boolean isFilteringServices() {
    return this.filteringServices;
  }

  /**
   * Returns a boolean indicating whether this filter is currently filtering network hosts
   * 
   * @return true in case the list of network hosts is being filtered and false otherwise
   */
  public boolean isFilteringHosts() {
    return this.filteringHosts;
  }

  /**
   * Returns an internal string representation to match this filter
   * 
   * @return the generator string representation
   */
  public String asString() {
    // Sections are appended directly one after another in the fixed order connections, ids,
    // services, hosts. The result is empty when nothing is filtered.
    final StringBuilder buffer = new StringBuilder();

    if (this.filteringConnections) {
      this.appendSocketConnections(buffer);
    }
    if (this.filteringIds) {
      this.appendSocketIds(buffer);
    }
    if (this.filteringServices) {
      this.appendNetworkServices(buffer);
    }
    if (this.filteringHosts) {
      this.appendNetworkHosts(buffer);
    }
    return buffer.toString();
  }

  /**
   * Returns a copy of this filter that does not change when adding or removing filters to the original one
   * 
   * @return the copy of this instance
   */
  public SocketFilter copy() {
    final SocketFilter result = new SocketFilter();

    // New collections are built so adding or removing filters on either instance does not affect
    // the other. The elements themselves are shared.
    result.connections = new HashSet<NetworkConnection>(this.connections);
    result.sortedIds = new ArrayList<Long>(this.sortedIds);
    result.services = new HashSet<NetworkService>(this.services);
    result.hosts = new HashSet<IpAddress>(this.hosts);
    result.filteringIds = this.filteringIds;
    result.filteringConnections = this.filteringConnections;
    result.filteringServices = this.filteringServices;
    result.filteringHosts = this.filteringHosts;
    return result;
  }

  /**
   * Narrows the contained filters to lists containing elements contained in both filters (the current and parameter
   * one). Filters that are not set up in each filter instance will not narrow the filter of the other
   * 
   * @param {@link
   *          SocketFilter} otherFilter the other filter to narrow
   */
  public void narrow(SocketFilter otherFilter) {
    // A criterion this filter lacks is taken over from the other filter. Its list is empty here,
    // so addAll adopts the other's list as is, already sorted. A criterion the other filter lacks
    // leaves this one unchanged.
    if (!this.filteringIds) {
      this.filteringIds = otherFilter.filteringIds;
      this.sortedIds.addAll(otherFilter.sortedIds);
    } else if (otherFilter.filteringIds) {
      // The intersection may be empty while the flag stays set, so the narrowed filter then
      // matches no socket with an id.
      final ArrayList<Long> tmpIds = new ArrayList<Long>();
      for (final long id : this.sortedIds) {
        if (otherFilter.contains(id)) {
          tmpIds.add(id);
        }
      }
      this.sortedIds = tmpIds;
      // Keeps the order binarySearch in contains() depends on.
      Collections.sort(this.sortedIds);
    }
    if (!this.filteringConnections) {
      this.filteringConnections = otherFilter.filteringConnections;
      this.connections.addAll(otherFilter.connections);
    } else if (otherFilter.filteringConnections) {
      final HashSet<NetworkConnection> tmpConnections = new HashSet<NetworkConnection>();
      for (final NetworkConnection connection : this.connections) {
        if (otherFilter.connections.contains(connection)) {
          tmpConnections.add(connection);
        }
      }
      this.connections = tmpConnections;
    }
    if (!this.filteringServices) {
      this.filteringServices = otherFilter.filteringServices;
      this.services.addAll(otherFilter.services);
    } else if (otherFilter.filteringServices) {
      final HashSet<NetworkService> tmpServices = new HashSet<NetworkService>();
      for (final NetworkService service : this.services) {
        if (otherFilter.services.contains(service)) {
          tmpServices.add(service);
        }
      }
      this.services = tmpServices;
    }
    if (!this.filteringHosts) {
      this.filteringHosts = otherFilter.filteringHosts;
      this.hosts.addAll(otherFilter.hosts);
    } else if (otherFilter.filteringHosts) {
      final HashSet<IpAddress> tmpHosts = new HashSet<IpAddress>();
      for (final IpAddress host : this.hosts) {
        if (otherFilter.hosts.contains(host)) {
          tmpHosts.add(host);
        }
      }
      this.hosts = tmpHosts;
    }
  }

  /**
   * Remove all filters and changes this filter to the initial state
   */
  public void remove() {
    this.filteringIds = false;
    this.filteringConnections = false;
    this.filteringServices = false;
    this.filteringHosts = false;
    // Fresh collections rather than clear(), so a copy made earlier never shares state with this
    // instance.
    this.connections = new HashSet<NetworkConnection>();
    this.sortedIds = new ArrayList<Long>();
    this.services = new HashSet<NetworkService>();
    this.hosts = new HashSet<IpAddress>();
  }

  /**
   * Sets up this filter to filter the specified socket connections
   * 
   * @param socketConnections
   *          the list of socket connections to filter with
   */
  public void filterConnections(final NetworkConnection[] socketConnections) {
    // Replaces any previous connection filter instead of adding to it. An empty array still turns
    // filtering on and matches no connection.
    this.connections.clear();
    for (NetworkConnection connection : socketConnections) {
      this.connections.add(connection);
    }
    this.filteringConnections = true;
  }

  /**
   * Sets up this filter to filter the specified socket ids
   * 
   * @param socketIds
   *          the list of socket ids to filter with
   */
  public void filterIds(final long[] socketIds) {
    // Duplicate ids are kept as separate entries.
    this.sortedIds.clear();
    for (int i = 0; i < socketIds.length; ++i) {
      this.sortedIds.add(socketIds[i]);
    }
    // Sorting is required for contains(). Without it the binary search could miss ids that are
    // present.
    Collections.sort(this.sortedIds);
    this.filteringIds = true;
  }

  /**
   * Set up this filter to filter the given list of network services
   * 
   * @param networkServices
   *          the list of network services to filter with
   */
  public void filterServices(final NetworkService[] networkServices) {
    this.services.clear();
    for (NetworkService service : networkServices) {
      this.services.add(service);
    }
    this.filteringServices = true;
  }

  /**
   * Set up this filter to filter the given list of network hosts
   * 
   * @param networkHosts
   *          the list of network hosts to filter with
   */
  public void filterHosts(final NetworkHost[] networkHosts) {
    // Only the address of each host is kept, so hosts are matched by address alone.
    this.hosts.clear();
    for (NetworkHost host : networkHosts) {
      this.hosts.add(host.getAddress());
    }
    this.filteringHosts = true;
  }

  /**
   * Returns a boolean indicating whether the given socket connection is contained in the list of socket connections or
   * socket ids. Only if the filter is currently set up to filter, returns true when this connection is contained and
   * false otherwise
   * 
   * @param localAddress
   *          the address of the client of this connection
   * @param localPort
   *          the port of the client of this connection
   * @param remoteAddress
   *          the address of the server of this connection
   * @param remotePort
   *          the port of the server of this connection
   * @param isStreamSocket
   *          indicates whether this connection is a stream socket connection (TCP) or a datagram socket connection
   * @param id
   *          the id of this socket connection or -1 in case no id exists
   * @param side
   *          the side for which the service should match
   * @param serviceName
   *          the name of the service to match against
   * @return true in case the socket connection or its id is contained in the lists of this filter and false otherwise
   */
  public boolean applies(final IpAddress localAddress, final char localPort, final IpAddress remoteAddress, final char remotePort,
                         final boolean isStreamSocket, final long id, final NetworkConnectionSideType side, final String serviceName) {
    // Check socket id
    if (this.filteringIds && id != -1) {
      // An id of -1 means the socket has none, so the id criterion is skipped for it rather than
      // rejecting it.
      if (!this.contains(id)) { return false; }
    }
    // Check socket connection
    if (this.filteringConnections) {
      // Matching relies on equals/hashCode of NetworkConnection over all five values, including
      // the stream/datagram kind.
      final NetworkConnection connection = new NetworkConnection(localAddress, localPort, remoteAddress, remotePort, isStreamSocket);

      if (!this.connections.contains(connection)) {
        return false;
      }
    }
    // Check network service
    if (this.filteringServices) {
      // The port is the service port on the given side: the local port for server and other sides,
      // the remote port when this side is the client. For example, a client on local port 50000
      // connecting to remote port 80 is matched as a service on port 80.
      final NetworkService service = new NetworkService(serviceName, (side != NetworkConnectionSideType.CLIENT) ? localPort : remotePort, side, isStreamSocket);

      if (!this.services.contains(service)) {
        return false;
      }
    }
    // Check host address / name
    if (this.filteringHosts) {
      // Only the remote end is compared against the host set; the local address is ignored.
      if (!this.hosts.contains(remoteAddress)) { return false; }
    }
    return true;
  }

  /**
   * Internal check for socket ids
   * 
   * @param socketId
   *          the id of a socket to query for in the sorted array list of socket ids
   * @return true in case the given socket id is contained in the established sorted list and false otherwise
   */
  private boolean contains(final long socketId) {
    // A non-negative binarySearch result means the id was found; a negative result means it is
    // absent.
    return Collections.binarySearch(this.sortedIds, socketId) >= 0;
  }

  /**
   * Returns the hash code of this filter
   * 
   * @return the hash code of all filter elements within this instance
   */
  @Override
  public int hashCode() {
    // The + binds tighter than ^, so the flag terms are summed with the hosts hash before the XOR.
    // Every input also takes part in equals, so equal filters still hash equally.
    return this.connections.hashCode() ^ this.sortedIds.hashCode() ^ this.services.hashCode() ^ this.hosts.hashCode() + (this.filteringIds ? 3 : 5)
           + (this.filteringConnections ? 7 : 11) + (this.filteringServices ? 13 : 17) + (this.filteringHosts ? 19 : 23);
  }

  /**
   * Returns the equality of this socket filter with the parameter
   * 
   * @param obj
   *          the obj to test equality with
   * @return true in case both objects filter the same thing and false in case not
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || !(obj instanceof SocketFilter)) {
      return false;
    } else {
      final SocketFilter tmpFilter = (SocketFilter)obj;
      // The id lists are compared in order, including duplicates. Both are kept sorted, so the
      // same ids in any input order compare equal.
      return this.connections.equals(tmpFilter.connections) && this.sortedIds.equals(tmpFilter.sortedIds) && this.services.equals(tmpFilter.services) && this.hosts.equals(tmpFilter.hosts)
             && this.filteringIds == tmpFilter.filteringIds && this.filteringConnections == tmpFilter.filteringConnections
             && this.filteringServices == tmpFilter.filteringServices && this.filteringHosts == tmpFilter.filteringHosts;
    }
  }

  /**
   * String representation of connections and socket ids used by the filter
   * 
   * @return the string representation of this instance
   */
  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();

    builder.append("Filter socket connections (");
    builder.append((this.filteringConnections) ? "X): " : " ): ").append(this.connections.toString());
    builder.append(", socket ids (");
    builder.append((this.filteringIds) ? "X): " : " ): ").append(this.sortedIds);
    builder.append(", network services (");
    builder.append((this.filteringServices) ? "X): " : " ): ").append(this.services);
    builder.append(", network hosts (");
    builder.append((this.filteringHosts) ? "X): " : " ): ").append(this.hosts);
    return builder.toString();
  }

  /**
   * Function that appends a string representation for all socket connections in the socket connection set
   * 
   * @param buffer
   *          the string buffer to append to
   */
  private void appendSocketConnections(final StringBuilder buffer) {
    if (this.connections.isEmpty()) {
      buffer.append("matching no socket connections");
      return;
    }
    boolean firstEntry = true;

    // Entries follow the hash set's iteration order, not any sorted order.
    for (NetworkConnection nextConnection : this.connections) {
      if (!firstEntry) {
        buffer.append(" || ");
      }
      buffer.append("local=").append(nextConnection.getLocalAddress());
      buffer.append(":").append(nextConnection.getLocalPort());
      buffer.append(",remote=").append(nextConnection.getRemoteAddress());
      buffer.append(":").append(nextConnection.getRemotePort());
      firstEntry = false;
    }
  }

  /**
   * Function that appends a string representation for all socket ids in the socket ids set
   * 
   * @param buffer
   *          the string buffer to append to
   */
  private void appendSocketIds(final StringBuilder buffer) {
    if (this.sortedIds.isEmpty()) {
      buffer.append("matching no socket id");
      return;
    }
    boolean firstEntry = true;

    for (final long id : this.sortedIds) {
      if (!firstEntry) {
        buffer.append(" || ");
      }
      buffer.append("id=").append(id);
      firstEntry = false;
    }
  }

  /**
   * Function that appends the string representation of all network services in the given set
   * 
   * @param buffer
   *          the string buffer to append to
   */
  private void appendNetworkServices(StringBuilder buffer) {
    if (this.services.isEmpty()) {
      buffer.append("matching no network services");
      return;
    }
    boolean firstEntry = true;

    for (final NetworkService nextService : this.services) {
      if (!firstEntry) {
        buffer.append(" || ");
      }
      buffer.append("service=").append(nextService.getServiceName());
      buffer.append(":").append(nextService.getPort());
      // Any side other than SERVER or CLIENT is shown as unconnected.
      if (nextService.getSideType() == NetworkConnectionSideType.SERVER) {
        buffer.append("[").append("server");
      } else if (nextService.getSideType() == NetworkConnectionSideType.CLIENT) {
        buffer.append("[").append("client");
      } else {
        buffer.append("[").append("unconnected");
      }
      buffer.append(",").append(nextService.isStream() ? "TCP" : "UDP").append("]");
      firstEntry = false;
    }
  }

  /**
   * Function that appends the string representation of all network hosts in the given set
   * 
   * @param buffer
   *          the string buffer to append to
   */
  private void appendNetworkHosts(StringBuilder buffer) {
    if (this.hosts.isEmpty()) {
      buffer.append("matching no network hosts");
      return;
    }
    boolean firstEntry = true;

    for (final IpAddress nextHost : this.hosts) {
      if (!firstEntry) {
        buffer.append(" || ");
      }
      buffer.append("address=").append(nextHost);
      firstEntry = false;
    }
  }
}
