/*
 * Builds, reads and writes a statistic of network operations and latencies keyed by network
 * service. The columns and serializer passed to ValueStatisticImpl decide how keys and values are
 * stored and written. The statistic is filled in one of two ways: the reading constructor loads it
 * from a ResourceReader, or create walks a NetOperationsAndLatenciesIterator over the named
 * resource. In create, the private Creator folds every record into a collector, and the inherited
 * fillInStatistic copies that collector into the result. The progress texts are passed straight to
 * the inherited read and write.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsAndLatenciesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkServiceColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsAndLatenciesSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.snapshot.net.ServiceStatistic;

import java.io.IOException;

public final class ServiceStatisticImpl
extends ValueStatisticImpl<NetworkService, NetworkOperationsAndLatencies>
implements ServiceStatistic {
    
    /**
     * Sets up only an empty statistic with its key column, value column and serializer; both
     * public ways of filling it start here.
     */
    protected ServiceStatisticImpl(final ResourceName name) {
        super(name, 
              new NetworkServiceColumnImpl(), 
              new NetworkOperationsAndLatenciesColumnImpl(), 
              new NetworkOperationsAndLatenciesSerializer());
    }
    
    public ServiceStatisticImpl(final ResourceReader reader, 
                                final ResourceName    name, 
                                final ProgressReporter reporter) 
    throws IOException {
        this(name);
        // Must follow this(name), because read fills the columns that the protected constructor
        // creates.
        read(reader, I18n.___2("Reading the service statistic ... (<%> %)"), reporter);
    }
    
    public static ServiceStatisticImpl create(final ResourceName     name,
                                              final ProgressReporter reporter) 
    throws IOException {
        final NetOperationsAndLatenciesIterator it;
        it = new NetOperationsAndLatenciesIterator(name, 
                                                   reporter, 
                                                   I18n.___2("Creating the service statistic ... (<%> %)"));
        final ServiceStatisticImpl result = new ServiceStatisticImpl(name);
        // Creator receives the same iterator it later casts back in getCollector, so the
        // iterator's concrete type must stay NetOperationsAndLatenciesIterator.
        new Creator().fillInStatistic(result, it);
        return result;
    }
    
    public void write(final ResourceWriter   writer,
                      final ProgressReporter reporter) 
    throws IOException {
        write(writer, I18n.___2("Writing the service statistic ... (<%> %)"), reporter);
    }
    
    private static class Creator 
    extends ValueStatisticCreator<NetworkService, NetworkOperationsAndLatencies> {

        @Override
        protected ValueStatisticCollector<NetworkService, NetworkOperationsAndLatencies>
        getCollector(final ValueIterator<NetworkOperationsAndLatencies> rawIt) 
        throws IOException {
            final NetOperationsAndLatenciesIterator it;
            // The cast holds only because create passes a NetOperationsAndLatenciesIterator; any
            // other ValueIterator would throw ClassCastException here.
            it = (NetOperationsAndLatenciesIterator)rawIt;
            
            final ValueStatisticCollector<NetworkService, NetworkOperationsAndLatencies> collector;
            collector = new ValueStatisticCollector<NetworkService, NetworkOperationsAndLatencies>
                        (NetworkOperationsAndLatencies.EMPTY);
        
            // Each record is added twice, once under its service and once to the grand total, so
            // the total equals the sum of every record seen; an empty iterator leaves both at the
            // collector's starting value.
            while (it.next()) {
                collector.add(it.getNetworkService(), it.getValue()); // per service
                collector.add(it.getValue()); // total
            }
            
            return collector;
        }
    }
}
