/*
 * Stores host entries as two parallel columns, hostnames and IP addresses, where row i of both
 * holds list element i. fromList splits the list into the two, get joins them back, and read and
 * write handle a version followed by the hostname column and then the address column in that
 * order.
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

public class NetworkHostColumnImpl implements SerializableColumn<NetworkHost>,
        NetworkHostColumn {

    private static final int VERSION = 1;

    private final StringColumn hostnameColumn = new StringColumn();
    private final NetworkIpAddressColumn addressColumn = new NetworkIpAddressColumn();

    @Override
    public void fromList(final List<NetworkHost> list) {
        final int nrOfRows = list.size();
        // Lists are sized up front to the row count; each row adds exactly one entry to both, so
        // they stay the same length.
        final List<String> hostnames = new ArrayList<String>(nrOfRows);
        final List<IpAddress> addresses = new ArrayList<IpAddress>(nrOfRows);
        for (int i = 0; i < nrOfRows; i++) {
            hostnames.add(list.get(i).getHostname());
            addresses.add(list.get(i).getAddress());
        }
        hostnameColumn.fromList(hostnames);
        addressColumn.fromList(addresses);
    }

    @Override
    public NetworkHost get(final int index) {
        return new NetworkHost(hostnameColumn.get(index), addressColumn.get(index));
    }

    @Override
    public void read(final ResourceReader reader,
            final ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        hostnameColumn.read(reader, reporter);
        addressColumn.read(reader, reporter);
    }

    @Override
    public void write(final ResourceWriter writer,
            final ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        hostnameColumn.write(writer, reporter);
        addressColumn.write(writer, reporter);
    }

    @Override
    public long getWork(int size) {
        // Each sub column reports its own work, so the total is their sum.
        return hostnameColumn.getWork(size) + addressColumn.getWork(size);
    }

    @Override
    public StringColumn getHostnameColumn() {
        return hostnameColumn;
    }

    @Override
    public ObjectColumn<IpAddress> getAddressColumn() {
        return addressColumn;
    }

    @Override
    public int size() {
        // The two columns are filled together in fromList and read, so they must have equal
        // length; the hostname count is returned.
        assert hostnameColumn.size() == addressColumn.size();
        return hostnameColumn.size();
    }
}
