package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.ThreadNameStatistic;

import java.io.IOException;

/**
 * Maps UTF8String keys, held in a UTF8String column, to NetworkOperations values, held in a
 * network operations column, with one serializer shared by reading and writing.
 */
public final class ThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, NetworkOperations> implements ThreadNameStatistic {

    @SuppressWarnings("unchecked")
    protected ThreadNameStatisticImpl(ResourceName name) {
        super(name, new UTF8StringColumn(), new NetworkOperationsColumnImpl(), new NetworkOperationsSerializer());
    }

    /** The constructor used to read a serialized thread statistic */
    public ThreadNameStatisticImpl(ResourceReader in, ResourceName name, ProgressReporter reporter) throws IOException {
        // The columns and serializer must exist before read fills them, so this(name) has to run
        // first.
        this(name);
        read(in, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
    }

    /**
     * The create method. Creates the thread statistic by iterating the network values of the resource.
     *
     * @param name     The name of the resource
     * @param reporter the {@link ProgressReporter} used to report progress and handle cancel requests
     * @throws IOException if an error occurs while reading the input stream
     */
    public static ThreadNameStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        // The iterator is created before the empty statistic; the creator then fills that
        // statistic from every value the iterator yields.
        NetworkValueIterator it = new NetworkValueIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));

        ThreadNameStatisticImpl res = new ThreadNameStatisticImpl(name);
        new ThreadNameStatisticCreator<NetworkOperations>().fillInStatistic(res, it);
        return res;
    }

    /**
     * Writes through the serializer set up in the constructor, the same one the reading
     * constructor relies on.
     */
    public void write(ResourceWriter out, ProgressReporter reporter) throws IOException {
        write(out, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
    }
}
