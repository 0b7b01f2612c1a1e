/*
 * Keeps a table of keys, each with a self value and a total value, in three parallel columns, plus
 * one overall total, and stores it as a versioned resource. Data arrives either through
 * initSelfAndTotal, which loads caller lists into the columns, or through read, which restores the
 * layout that write emits: version, row count, overall total, then the key, self and total columns
 * in that order. Row i of every column describes the same entry, and the row count is taken from
 * the key column.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractDependentResource;
import com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.List;

public abstract class SelfAndTotalValueStatisticImpl<K, V extends Value<V>>
    extends AbstractDependentResource implements SelfAndTotalValueStatistic<K, V> {
    /**
     * Its length is what size() reports, so it sets the row count used for progress and for the
     * other columns.
     */
    private final SerializableColumn<K> keys;
    private final SerializableColumn<V> selfs;
    private final SerializableColumn<V> totals;
    private final Serializer<V> valueSerializer;
    /**
     * Overall total, kept apart from the per-row totals; null until read or initSelfAndTotal
     * assigns it.
     */
    private V total;
    private static final int VERSION = 1;

    public SelfAndTotalValueStatisticImpl(ResourceName resourceName, SerializableColumn<K> keys, SerializableColumn<V> selfs,
        SerializableColumn<V> totals, Serializer<V> valueSerializer) {
        super(resourceName);
        this.keys = keys;
        this.selfs = selfs;
        this.totals = totals;
        this.valueSerializer = valueSerializer;
    }

    public void read(ResourceReader reader, String progressString, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The count only sizes the progress work here; each column then reads its own contents.
        int size = reader.readInt32();
        reporter.addWork(progressString, keys.getWork(size) + selfs.getWork(size) + totals.getWork(size));
        // Must follow the order write uses: total first, then keys, selfs and totals.
        total = valueSerializer.read(reader);
        keys.read(reader, reporter);
        selfs.read(reader, reporter);
        totals.read(reader, reporter);
    }

    protected void write(ResourceWriter writer, String progressString, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(size());
        reporter.addWork(progressString, keys.getWork(size()) + selfs.getWork(size()) + totals.getWork(size()));
        valueSerializer.write(total, writer);
        keys.write(writer, reporter);
        selfs.write(writer, reporter);
        totals.write(writer, reporter);
    }

    public V getSelf(int i) {
        return selfs.get(i);
    }

    public V getTotal(int i) {
        return totals.get(i);
    }

    public V getTotal() {
        return total;
    }

    public K getKey(int i) {
        return keys.get(i);
    }

    public int size() {
        return keys.size();
    }

    public long calculateWriteWork() {
        // One unit per row for each of the three columns, e.g. 10 rows give 30.
        return size() * 3;
    }

    public boolean isModifiable() {
        return false;
    }

    /**
     * The three lists are expected to have equal length so that rows line up; each is emptied
     * after being loaded into its column.
     */
    public void initSelfAndTotal(List<K> keys, List<V> selfs, List<V> totals, V total) {
        this.keys.fromList(keys);
        keys.clear();
        this.selfs.fromList(selfs);
        selfs.clear();
        this.totals.fromList(totals);
        totals.clear();
        this.total = total;
    }

    public ObjectColumn<V> getSelfColumn() {
        return selfs;
    }

    public ObjectColumn<V> getTotalColumn() {
        return totals;
    }

    public ObjectColumn<K> getKeyColumn() {
        return keys;
    }

}
