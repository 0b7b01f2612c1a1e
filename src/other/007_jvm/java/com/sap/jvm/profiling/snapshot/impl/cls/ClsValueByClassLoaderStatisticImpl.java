/*
 * Builds, reads and writes a statistic that counts classes per class loader, keyed by the loader's
 * display name. The static create method reads the generation filter from the last element of the
 * resource name, then walks every class value from a ClsValueIterator. It skips classes outside
 * the chosen generation and passes each remaining class to a ValueStatisticCollector as a
 * ClassLoaderValueImpl with a count of one. It then fills a fresh instance from that collector.
 * The reader constructor instead fills the instance from a stored resource.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderValueColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ClassLoaderValuesSerializer;

import java.io.IOException;

public final class ClsValueByClassLoaderStatisticImpl
    extends ValueStatisticImpl<String, ClassLoaderValue>
    implements ClsClassLoaderStatistic {

    protected ClsValueByClassLoaderStatisticImpl(ResourceName name) {
        super(name,new StringColumn(),new ClassLoaderValueColumn(),new ClassLoaderValuesSerializer());
    }

    /**
     * Builds the empty, column-configured instance first through the name-only constructor, then
     * loads its entries from the reader.
     */
    public ClsValueByClassLoaderStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
        throws IOException {
        this(name);
        read(reader,I18n.___2("Reading the class statistic dump statistic ... (<%> %)"),reporter);
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        write(writer,I18n.___2("Writing the class statistic ... (<%> %)"),reporter);
    }

    public static ClsValueByClassLoaderStatisticImpl create(ResourceName name, ProgressReporter reporter)
        throws IOException {
        // Each class value from the iterator is expected to be a ClsValueImpl, since the loop
        // casts to it to reach the generation and the wrapped class object.
        ClsValueIterator it = new ClsValueIterator(name,reporter,I18n.___2("Creating the class statistic ... (<%> %)"));
        // A null generation means no filter. For example, an OLD-generation element skips every
        // class whose generation is YOUNG or PERM, while the plain class-loader-value element
        // counts classes from all generations.
        ClassGeneration generation = null;
        ResourceNameElement createElement = name.getLastElement();
        if(createElement instanceof Elements.CreateClassStatisticByClassLoaderInPermGenerationStatistic  ) {
            generation = ClassGeneration.PERM;
        }else if(createElement instanceof Elements.CreateClassStatisticByClassLoaderInOldGenerationStatistic) {
            generation = ClassGeneration.OLD;
        }else if(createElement instanceof Elements.CreateClassStatisticByClassLoaderInYoungGenerationStatistic) {
            generation = ClassGeneration.YOUNG;
        }else if(createElement instanceof Elements.CreateClassStatisticClassLoaderValueStatistic) {
            generation = null;
        }else {
            // An unrecognised element fails here only when assertions are enabled; otherwise the
            // filter becomes UNKNOWN, so only classes recorded with UNKNOWN generation are
            // counted.
            assert false;
            generation = ClassGeneration.UNKNOWN;
        }
        ValueStatisticCollector<String,ClassLoaderValue> collector = new ValueStatisticCollector<String,ClassLoaderValue>(ClassLoaderValueImpl.EMPTY);
        while(it.next()) {
            ClsValueImpl val = (ClsValueImpl)it.getValue();
            if(generation != null) {
                if(val.getGeneration() != generation) continue;
            }
            // Each class contributes a value of one for its loader, filed under the loader's
            // display name; how entries under the same key are merged is left to the collector.
            collector.add(val.getDelegate().getClassLoader().getDisplayName(),new ClassLoaderValueImpl(val.getDelegate().getClassLoader(),1));
        }
        ClsValueByClassLoaderStatisticImpl result = new ClsValueByClassLoaderStatisticImpl(name);
        collector.fillStatistic(result);
        return result;
    }

}
