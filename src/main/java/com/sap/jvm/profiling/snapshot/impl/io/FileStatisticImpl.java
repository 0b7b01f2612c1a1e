/*
 * Builds, reads and writes a statistic of IO operations keyed by file name. create streams the
 * session's IO values through an IOValueIterator into the private Creator. Creator's collector
 * records each value under its file name and also adds it once more without a key, starting from
 * IOOperations.EMPTY. The reading constructor and write pass a progress message to the base
 * class's read and write. Every path starts from the protected constructor, so the key column,
 * value column and serializer match.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ValueStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.FileStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class FileStatisticImpl
        extends ValueStatisticImpl<UTF8String, IOOperations>
        implements FileStatistic {

    /**
     * Both create and the reading constructor go through here, so a statistic written by write is
     * read back with the same UTF8String and IOOperations columns.
     */
    protected FileStatisticImpl(ResourceName name) {
        super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
    }

    public FileStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
            throws IOException {
        this(name);
        read(reader, I18n.___2("Reading the file statistic ... (<%> %)"), reporter);
    }

    public static FileStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        IOValueIterator it = new IOValueIterator(name, reporter, I18n.___2("Creating the file statistic ... (<%> %)"));
        
        FileStatisticImpl result = new FileStatisticImpl(name);
        // getCollector casts the iterator back to IOValueIterator, so only that type may be passed
        // in here.
        new Creator().fillInStatistic(result, it);

        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        write(writer, I18n.___2("Writing the file statistic ... (<%> %)"), reporter);
    }

    /** The class for creating file statistics.
     */
    private static class Creator extends ValueStatisticCreator<UTF8String, IOOperations> {

        @Override
        protected ValueStatisticCollector<UTF8String, IOOperations> getCollector(ValueIterator<IOOperations> rawIt)
                throws IOException{

            // Any other ValueIterator type would fail this cast with a ClassCastException.
            IOValueIterator it = (IOValueIterator) rawIt;
            
            ValueStatisticCollector<UTF8String, IOOperations> collector = new ValueStatisticCollector<UTF8String, IOOperations>(IOOperations.EMPTY);
                        
            while (it.next()) {
                collector.add(it.getFilename(), it.getValue());
                // The second call adds the same value with no file name, so besides one entry per
                // file the collector also sees every value once without a key.
                collector.add(it.getValue());
            }
            
            return collector;
        }

    }
}
