package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkService;

import java.io.IOException;
import java.util.Arrays;

/**
 * Filter on network services.
 */
public final class FilterByNetworkService implements SocketFilterElement {
    private static final String TAG = "filter by network services";

    /** Version of the file format. */
    private static final int VERSION = 0;

    /**
     * The services are kept beside the derived filter because write() and toString() work from
     * this array, not from the SocketFilter.
     */
    private final NetworkService services[];

    private final SocketFilter filter;

    /** Create new empty filter element. */
    public FilterByNetworkService() {
        this(new NetworkService[0]);
    }

    /**
     * Creates the most concrete filter possible
     * 
     * @param services List of network services 
     */
    public FilterByNetworkService(NetworkService services[]) {
        // The array is stored without copying. write() and toString() read it later, so the caller
        // should leave it unchanged.
        this.services = services;
        this.filter = new SocketFilter();
        this.filter.filterServices(services);
    }

    /**
     * Reads the filter from the given reader
     * 
     * @param reader Reader to read the filter from
     * @throws IOException in case the element could not be read
     */
    public FilterByNetworkService(ResourceReader reader) throws IOException {
        reader.readVersion(0, VERSION);
        this.services = new NetworkService[reader.readInt32()];
        for (int i = 0; i < services.length; i++) {
            // Java evaluates arguments left to right, so the read order is name, uint16 port, int8
            // side type (mapped by NetworkConnectionSideType.get) and then the stream flag.
            // write() must keep the same order.
            this.services[i] = new NetworkService(reader.readString(), reader.readUint16(), NetworkConnectionSideType.get(reader.readInt8()), reader.readBoolean());
        }
        this.filter = new SocketFilter();
        this.filter.filterServices(this.services);
    }

    /**
     * Return the services to filter on
     * 
     * @return the services
     */
    public NetworkService[] getServices() {
        return this.services;
    }

    /** 
     * @see SocketFilterElement#getFilter() */
    public SocketFilter getFilter() {
        return this.filter;
    }

    /** @see Object#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByNetworkService) {
            FilterByNetworkService other = (FilterByNetworkService) obj;
            // Equality and hash use only the derived filter, not the services array.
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
        return "a filter by network services: " + Arrays.toString(services);
    }

    /** @see FilterElement#write(ResourceWriter) */
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(this.services.length);
        // Fields are written in the order the reader constructor reads them. The port is an
        // unsigned 16-bit value (0 to 65535).
        for (NetworkService service : this.services) {
            writer.writeStringSafe(service.getServiceName());
            writer.writeUint16(service.getPort());
            writer.writeInt8(service.getSideType().getValue());
            writer.writeBoolean(service.isStream());
        }
    }

    /** @see ToolResultElement#getTag() */
    public String getTag() {
        return TAG;
    }

}
