/*
 * Extends the self-and-total statistic with a fourth column of other values and an overall other
 * value. read and write wrap the parent's layout: first their own version and row count, then the
 * full parent layout, then the overall other value and the others column. initOther must be called
 * alongside initSelfAndTotal for a complete state, since each fills only its own columns.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.List;

public abstract class SelfTotalAndOtherValueStatisticImpl<K, V extends Value<V>, O extends Value<O>>
    extends SelfAndTotalValueStatisticImpl<K, V> implements SelfTotalAndOtherValueStatistic<K, V, O> {
    private final SerializableColumn<O> others;
    private final Serializer<O> otherValueSerializer;
    private O totalOther;
    private static final int VERSION = 1;

    public SelfTotalAndOtherValueStatisticImpl(ResourceName resourceName, SerializableColumn<K> keys, SerializableColumn<V> selfs,
        SerializableColumn<V> totals, Serializer<V> valueSerializer, SerializableColumn<O> others, Serializer<O> otherValueSerializer) {
        super(resourceName, keys, selfs, totals, valueSerializer);
        this.others = others;
        this.otherValueSerializer = otherValueSerializer;
    }

    public void read(ResourceReader reader, String progressString, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        int size = reader.readInt32();
        // Registers this column's work before super.read adds the work for the other three
        // columns.
        reporter.addWork(progressString, others.getWork(size));
        super.read(reader, progressString, reporter);
        totalOther = otherValueSerializer.read(reader);
        others.read(reader, reporter);
    }

    @Override
    protected void write(ResourceWriter writer, String progressString, ProgressReporter reporter) throws IOException {
        // Work is announced before any bytes are written, as in read; the outer row count repeats
        // the one that super writes.
        reporter.addWork(progressString, others.getWork(size()));
        writer.writeVersion(VERSION);
        writer.writeInt32(size());
        super.write(writer, progressString, reporter);
        otherValueSerializer.write(totalOther, writer);
        others.write(writer, reporter);
    }

    @Override
    public long calculateWriteWork() {
        // Four units per row, one per column, e.g. 10 rows give 40.
        return size() * 4;
    }

    public O getOther() {
        return totalOther;
    }

    public O getOther(int i) {
        return others.get(i);
    }

    /**
     * The list is emptied after loading and should have size() entries so that row i matches the
     * parent columns.
     */
    public void initOther(List<O> others, O totalOther) {
        this.others.fromList(others);
        others.clear();
        this.totalOther = totalOther;
    }

    public ObjectColumn<O> getOtherColumn() {
        return others;
    }
}
