package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;

import java.io.IOException;
import java.util.Arrays;

/**
 * Filter on socket connections. 
 */
public final class FilterBySocketConnection implements SocketFilterElement {
    private static final String TAG = "filter by socket connections";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * The connections are kept beside the derived filter because write() and toString() work from
     * this array, not from the SocketFilter.
     */
    private final NetworkConnection connections[];

    private final SocketFilter filter;

    /** Create new empty filter element. */
    public FilterBySocketConnection() {
        this(new NetworkConnection[0]);
    }

    /**
     * Creates the most concrete filter possible
     * 
     * @param connections connections to filter on
     */
    public FilterBySocketConnection(NetworkConnection connections[]) {
        // The array is stored without copying. write() and toString() read it later, so the caller
        // should leave it unchanged.
        this.connections = connections;
        this.filter = new SocketFilter();
        this.filter.filterConnections(connections);
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterBySocketConnection(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        this.connections = new NetworkConnection[reader.readInt32()];
        for (int i = 0; i < connections.length; i++) {
            // Java evaluates arguments left to right, so the read order is local address, local
            // port, remote address, remote port and then the stream flag. Ports are uint16 values.
            // write() must keep the same order.
            this.connections[i] = new NetworkConnection(IpAddressUtil.read(reader), reader.readUint16(), IpAddressUtil.read(reader), reader.readUint16(), reader.readBoolean());
        }
        this.filter = new SocketFilter();
        // The filter is rebuilt from the decoded connections and is never read from the stream.
        this.filter.filterConnections(connections);
    }

    /**
     * Returns the connections to filter on
     * 
     * @return the connections
     */
    public NetworkConnection[] getConnections() {
        return this.connections;
    }

    /** 
     * @see SocketFilterElement#getFilter() */
    public SocketFilter getFilter() {
        return this.filter;
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterBySocketConnection) {
            FilterBySocketConnection other = (FilterBySocketConnection) obj;
            // Equality and hash use only the derived filter, not the connections array.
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
        return "a filter by socket connections: " + Arrays.toString(connections);
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(connections.length);
        // Each connection is written in exactly the order the reader constructor decodes it.
        // Swapping the local and remote fields here would silently swap them on read.
        for (NetworkConnection connection : connections) {
            IpAddressUtil.write(writer, connection.getLocalAddress());
            writer.writeUint16(connection.getLocalPort());
            IpAddressUtil.write(writer, connection.getRemoteAddress());
            writer.writeUint16(connection.getRemotePort());
            writer.writeBoolean(connection.isStreamSocket());
        }
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
