/*
 * Builds, reads and writes a statistic of network operations and latencies keyed by network
 * connection (one entry per socket). The reading constructor fills it through the inherited read.
 * create walks a NetOperationsAndLatenciesIterator over the named resource, and the private
 * Creator adds every record both under its connection and to the grand total. The inherited
 * fillInStatistic then copies the collected values into the result, and write hands the serializer
 * its progress text.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkConnectionColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndLatenciesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndLatenciesSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.SocketStatistic;

import java.io.IOException;

public final class SocketStatisticImpl 
extends ValueStatisticImpl<NetworkConnection, NetworkOperationsAndLatencies> 
implements SocketStatistic {
    
    /**
     * Sets up only the empty statistic with connection column, value column and serializer;
     * callers fill it afterwards.
     */
    protected SocketStatisticImpl(final ResourceName name) {
        super(name, 
              new NetworkConnectionColumnImpl(), 
              new NetworkOperationsAndLatenciesColumnImpl(), 
              new NetworkOperationsAndLatenciesSerializer());
    }
    
    public SocketStatisticImpl(final ResourceReader   reader, 
                               final ResourceName     name, 
                               final ProgressReporter reporter) 
    throws IOException {
        this(name);
        // read must come after this(name), since it fills the columns created there.
        read(reader, I18n.___2("Reading the socket statistic ... (<%> %)"), reporter);
    }
    
    public static SocketStatisticImpl create(final ResourceName     name,
                                             final ProgressReporter reporter) 
    throws IOException {
        final NetOperationsAndLatenciesIterator it;
        it = new NetOperationsAndLatenciesIterator(name, 
                                                   reporter, 
                                                   I18n.___2("Creating the socket statistic ... (<%> %)"));
        final SocketStatisticImpl result = new SocketStatisticImpl(name);
        // Creator later casts this iterator back, so its concrete type must stay
        // NetOperationsAndLatenciesIterator.
        new Creator().fillInStatistic(result, it);
        return result;
    }
    
    public void write(final ResourceWriter   writer,
                      final ProgressReporter reporter) 
    throws IOException {
        write(writer, I18n.___2("Writing the socket statistic ... (<%> %)"), reporter);
    }
    
    private static class Creator 
    extends ValueStatisticCreator<NetworkConnection, NetworkOperationsAndLatencies> {

        @Override
        protected ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies>
        getCollector(final ValueIterator<NetworkOperationsAndLatencies> rawIt) 
        throws IOException {
            final NetOperationsAndLatenciesIterator it;
            // The cast relies on create passing a NetOperationsAndLatenciesIterator; any other
            // ValueIterator throws ClassCastException.
            it = (NetOperationsAndLatenciesIterator)rawIt;
            
            final ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies> collector;
            collector = new ValueStatisticCollector<NetworkConnection, NetworkOperationsAndLatencies>
                        (NetworkOperationsAndLatencies.EMPTY);
        
            // Each record lands under its connection and in the total, so records for the same
            // connection are combined by the collector while the total covers all records; the
            // loop stops when next returns false.
            while (it.next()) {
                collector.add(it.getNetworkConnection(), it.getValue()); // per socket
                collector.add(it.getValue()); // total
            }
            
            return collector;
        }
    }
}
