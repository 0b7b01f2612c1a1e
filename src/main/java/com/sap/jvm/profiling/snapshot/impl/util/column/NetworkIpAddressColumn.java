/*
 * Holds IP addresses in a plain array, filled from a list or read from a stream through
 * IpAddressUtil. write stores a version number, a 32-bit count and then each address in turn.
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
    
    /**
     * Starts as an empty array, so size is 0 and write emits a count of 0 before any fill.
     */
    private IpAddress[] addresses = new IpAddress[0];
    
    @Override
    public void fromList(List<IpAddress> addresses) {
        // toArray copies the references into a new array, so later changes to the list do not
        // alter this column.
        this.addresses = addresses.toArray(new IpAddress[addresses.size()]);
    }

    @Override
    public IpAddress get(int index) {
        return addresses[index];
    }

    @Override
    public void read(ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
        resourceReader.readVersion(VERSION);
        this.addresses = new IpAddress[resourceReader.readInt32()];
        for (int i = 0; i < addresses.length; ++i) {
            // One progress step per address matches getWork's one unit per row.
            progressReporter.reportNextOrThrow();
            this.addresses[i] = IpAddressUtil.read(resourceReader);
        }
    }

    @Override
    public int size() {
        return this.addresses.length;
    }

    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        resourceWriter.writeInt32(this.addresses.length);
        
        for (IpAddress address : this.addresses) {
            progressReporter.reportNextOrThrow();
            IpAddressUtil.write(resourceWriter, address);
        }
    }

    @Override
    public long getWork(int nrOfRows) {
        return nrOfRows;
    }
}
