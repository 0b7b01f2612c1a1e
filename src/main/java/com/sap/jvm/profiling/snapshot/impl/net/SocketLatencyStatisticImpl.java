/*
 * Builds, reads and writes a statistic of network latencies in which every kept sample becomes its
 * own entry, keyed by a NetworkLatencyId. The reading constructor loads entries through the
 * inherited read. create instead walks a NetworkLatenciesIterator, and its private Creator numbers
 * each sample that has any read-write or write-read latency, adds it under a fresh id and adds it
 * to the total. Samples with no latencies are left out of both the entries and the total.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkLatenciesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkLatencyIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkLatenciesSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;
import com.sap.jvm.profiling.snapshot.net.SocketLatencyStatistic;
import com.sap.jvm.profiling.snapshot.resource.NetworkLatencyId;

import java.io.IOException;

public final class SocketLatencyStatisticImpl
extends ValueStatisticImpl<NetworkLatencyId, NetworkLatencies>
implements SocketLatencyStatistic {
    
    /**
     * Sets up only the empty statistic with id column, latency column and serializer; both public
     * paths go through it before filling.
     */
    protected SocketLatencyStatisticImpl(final ResourceName name) {
        super(name, 
              new NetworkLatencyIdColumn(), 
              new NetworkLatenciesColumnImpl(), 
              new NetworkLatenciesSerializer());
    }
    
    public SocketLatencyStatisticImpl(final ResourceReader   reader, 
                                      final ResourceName     name, 
                                      final ProgressReporter reporter) 
    throws IOException {
        this(name);
        // read runs after this(name) so that the columns it fills already exist.
        read(reader, I18n.___2("Reading the socket latency statistic ... (<%> %)"), reporter);
    }
    
    public static SocketLatencyStatisticImpl create(final ResourceName     name,
                                                    final ProgressReporter reporter) 
    throws IOException {
        final NetworkLatenciesIterator it;
        it = new NetworkLatenciesIterator(name, 
                                          reporter, 
                                          I18n.___2("Creating the socket latency statistic ... (<%> %)"));
        final SocketLatencyStatisticImpl result = new SocketLatencyStatisticImpl(name);
        // getCollector casts this iterator back, so it must stay a NetworkLatenciesIterator.
        new Creator().fillInStatistic(result, it);
        return result;
    }
    
    public void write(final ResourceWriter   writer,
                      final ProgressReporter reporter) 
    throws IOException {
        write(writer, I18n.___2("Writing the socket latency statistic ... (<%> %)"), reporter);
    }
    
    private static class Creator 
    extends ValueStatisticCreator<NetworkLatencyId, NetworkLatencies> {

        @Override
        protected ValueStatisticCollector<NetworkLatencyId, NetworkLatencies>
        getCollector(final ValueIterator<NetworkLatencies> rawIt) 
        throws IOException {
            final NetworkLatenciesIterator it;
            // Safe cast only because create hands in a NetworkLatenciesIterator; other iterators
            // would fail with ClassCastException.
            it = (NetworkLatenciesIterator)rawIt;
            
            final ValueStatisticCollector<NetworkLatencyId, NetworkLatencies> collector;
            collector = new ValueStatisticCollector<NetworkLatencyId, NetworkLatencies>(NetworkLatencies.EMPTY);
        
            // Counts kept samples only, starting at 0, so ids are dense: samples with counts
            // (0,0), (2,0), (0,1) get no id, id 0 and id 1.
            long id = 0;
            while (it.next()) {
                final NetworkLatencies value;
                value = it.getValue();
                
                // A sample with both counts at zero is skipped entirely and does not consume an
                // id.
                if (value.getReadWriteLatencyCount() > 0 || 
                    value.getWriteReadLatencyCount() > 0) {
                    final long nextId;
                    nextId = id++;
                    // Pairing the running id with the sample's timestamp makes each key distinct,
                    // so samples are never merged into one entry even when timestamps repeat.
                    collector.add(new NetworkLatencyId(nextId, it.getTimestamp()), value);
                    // The total sums only the kept samples, matching the entries above.
                    collector.add(value);
                }
            }
            
            return collector;
        }
    }
}
