package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;

import java.io.IOException;
import java.util.Arrays;

/**
 * Filter on network hosts. 
 */
public final class FilterByNetworkHost implements SocketFilterElement {
    private static final String TAG = "filter by network hosts";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * The hosts are kept beside the derived filter because write() and toString() work from this
     * array, not from the SocketFilter.
     */
    private final NetworkHost hosts[];

    private final SocketFilter filter;

    /**
     * Create new empty filter element.
     * <p>
     * Note: The 'empty' instantiation leads to an empty filter,
     * so it is accepted.
     * </p>
     */
    public FilterByNetworkHost() {
        this(new NetworkHost[0]);
    }

    /**
     * Creates the most concrete filter possible
     * 
     * @param hosts List of network hosts
     */
    public FilterByNetworkHost(NetworkHost hosts[]) {
        // The array is stored without copying. The caller should leave it unchanged, because
        // write() and toString() read it later.
        this.hosts = hosts;
        this.filter = new SocketFilter();
        this.filter.filterHosts(hosts);
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByNetworkHost(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        this.hosts = new NetworkHost[reader.readInt32()];
        for (int i = 0; i < hosts.length; i++) {
            // Each host is a hostname string followed by an address in IpAddressUtil format,
            // matching the order in write().
            this.hosts[i] = new NetworkHost(reader.readString(), IpAddressUtil.read(reader));
        }
        this.filter = new SocketFilter();
        this.filter.filterHosts(this.hosts);
    }

    /**
     * Returns the hosts to filter on
     * 
     * @return the hosts to filter on
     */
    public NetworkHost[] getHosts() {
        return hosts;
    }

    /** 
     * @see SocketFilterElement#getFilter() */
    public SocketFilter getFilter() {
        return this.filter;
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByNetworkHost) {
            FilterByNetworkHost other = (FilterByNetworkHost) obj;
            // Equality and hash use only the derived filter, not the hosts array.
            return other.filter.equals(this.filter);
        }
        return false;
    }

    /** @see Object#hashCode() */
    @Override
    public int hashCode() {
        return this.filter.hashCode();
    }

    /** @see Object#toString() */
    @Override
    public String toString() {
        return "a filter by network hosts: " + Arrays.toString(hosts);
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(hosts.length);
        // Each host is written as hostname then address. An int32 count comes first, so an empty
        // array writes only the version and 0.
        for (NetworkHost host : hosts) {
            writer.writeStringSafe(host.getHostname());
            IpAddressUtil.write(writer, host.getAddress());
        }
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
