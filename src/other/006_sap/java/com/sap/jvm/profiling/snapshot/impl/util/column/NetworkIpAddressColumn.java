/*
 * Holds an array of IP addresses, filled from a list or a resource stream, and writes a version,
 * the count and then each address through IpAddressUtil, reporting one progress step per address
 * on both read and write.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public class NetworkIpAddressColumn implements SerializableColumn<IpAddress> {

    private static final int VERSION = 0;

    private IpAddress[] addresses;

    /**
     * Starts empty, so size is 0 and write emits a count of 0 before any fromList or read.
     */
    public NetworkIpAddressColumn() {
        addresses = new IpAddress[0];
    }

    @Override
    public void fromList(final List<IpAddress> list) {
        addresses = list.toArray(new IpAddress[list.size()]);

    }

    @Override
    public IpAddress get(final int index) {
        return addresses[index];
    }

    @Override
    public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The count written by write sizes the array before each address is read back in order.
        addresses = new IpAddress[reader.readInt32()];

        for(int i=0;i<addresses.length;i++) {
            reporter.reportNextOrThrow();
            addresses[i] = IpAddressUtil.read(reader);
        }
    }

    @Override
    public int size() {
        return addresses.length;
    }

    @Override
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(addresses.length);
        for(IpAddress addr : addresses) {
            reporter.reportNextOrThrow();
            IpAddressUtil.write(writer,addr);
        }
    }

    @Override
    public long getWork(int size) {
        // One unit per address, matching one reportNextOrThrow call each.
        return size;
    }
}
