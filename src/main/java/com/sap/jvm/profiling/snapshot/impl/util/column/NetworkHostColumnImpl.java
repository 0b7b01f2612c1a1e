/*
 * Stores host rows as two parallel columns, a StringColumn of host names and a
 * NetworkIpAddressColumn of addresses, with no long columns of its own. fromList splits each
 * NetworkHost into both columns, and get pairs the entries at one index. read and write handle a
 * version number, then the names, then the addresses, in that order. The row count comes from the
 * name column.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkHostColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NetworkHostColumnImpl implements SerializableColumn<NetworkHost>, NetworkHostColumn {
    private static final int VERSION = 1;
    
    private final StringColumn hostnameColumn;
    private final NetworkIpAddressColumn addressColumn;
    
    public NetworkHostColumnImpl() {
        hostnameColumn = new StringColumn();
        addressColumn = new NetworkIpAddressColumn();
    }
    
    @Override
    public void fromList(final List<NetworkHost> list) {
        final int nrOfRows = list.size();

        // Both lists are sized to the row count and filled in the same loop, so entry i of each
        // column belongs to row i.
        List<String> hostnames = new ArrayList<String>(nrOfRows);
        List<IpAddress> addresses = new ArrayList<IpAddress>(nrOfRows);
        
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            hostnames.add(list.get(rowIndex).getHostname());
            addresses.add(list.get(rowIndex).getAddress());
        }
        
        hostnameColumn.fromList(hostnames);
        addressColumn.fromList(addresses);
    }

    @Override
    public NetworkHost get(int index) {
        return new NetworkHost(hostnameColumn.get(index), addressColumn.get(index));
    }

    @Override
    public void read(ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
        resourceReader.readVersion(VERSION);
        hostnameColumn.read(resourceReader, progressReporter);
        addressColumn.read(resourceReader, progressReporter);
    }
    
    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        hostnameColumn.write(resourceWriter, progressReporter);
        addressColumn.write(resourceWriter, progressReporter);
    }

    @Override
    public long getWork(int nrOfRows) {
        // The total is the sum of both sub-columns' work for the same row count, because write and
        // read process both columns.
        return hostnameColumn.getWork(nrOfRows) + addressColumn.getWork(nrOfRows);
    }
    
    @Override
    public StringColumn getHostnameColumn() {
        return this.hostnameColumn;
    }

    @Override
    public ObjectColumn<IpAddress> getAddressColumn() {
        return this.addressColumn;
    }

    @Override
    public int size() {
        // The two columns are filled and read together, so their sizes should match. The assert
        // only checks this when assertions are enabled.
        assert this.hostnameColumn.size() == this.addressColumn.size();
        return this.hostnameColumn.size();
    }
}
