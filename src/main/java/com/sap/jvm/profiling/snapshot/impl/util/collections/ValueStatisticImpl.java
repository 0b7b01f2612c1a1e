/*
 * Keeps a table of keys with one value each, in two parallel columns, plus a single overall value,
 * and stores it as a versioned resource. Content comes from initValues or from read, which expects
 * the layout write produces: version, row count, overall value, key column, then value column.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractDependentResource;
import com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.List;

public abstract class ValueStatisticImpl<K, V extends Value<V>> extends AbstractDependentResource implements ValueStatistic<K, V> {

    private final SerializableColumn<K> keys;
    private final SerializableColumn<V> values;
    private final Serializer<V> valueSerializer;
    /**
     * Overall value returned by getValue(); null until read or initValues sets it.
     */
    private V total;
    private static final int VERSION = 1;

    public ValueStatisticImpl(ResourceName resourceName, SerializableColumn<K> keys, SerializableColumn<V> values,
        Serializer<V> valueSerializer) {
        super(resourceName);
        this.keys = keys;
        this.values = values;
        this.valueSerializer = valueSerializer;
    }

    public void read(ResourceReader reader, String progressString, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // Used only to size the progress work before the columns read their own data.
        int size = reader.readInt32();
        reporter.addWork(progressString, keys.getWork(size) + values.getWork(size));
        // Read order matches write: total before the key and value columns.
        total = valueSerializer.read(reader);
        keys.read(reader, reporter);
        values.read(reader, reporter);
    }

    protected void write(ResourceWriter writer, String progressString, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        // size() comes from the key column, so the value column is expected to have the same
        // length.
        writer.writeInt32(size());
        reporter.addWork(progressString, keys.getWork(size()) + values.getWork(size()));
        valueSerializer.write(total, writer);
        keys.write(writer, reporter);
        values.write(writer, reporter);
    }

    public V getValue(int i) {
        return values.get(i);
    }

    public V getValue() {
        return total;
    }

    public K getKey(int i) {
        return keys.get(i);
    }

    public int size() {
        return keys.size();
    }

    public long calculateWriteWork() {
        // Three units per row, e.g. 10 rows give 30.
        return size() * 3;
    }

    public boolean isModifiable() {
        return false;
    }

    /**
     * Both lists are emptied after being loaded, so the caller's lists end up empty; they should
     * be of equal length so that row i pairs a key with its value.
     */
    public void initValues(List<K> keys, List<V> values, V total) {
        this.keys.fromList(keys);
        keys.clear();
        this.values.fromList(values);
        values.clear();
        this.total = total;
    }

    public ObjectColumn<K> getKeyColumn() {
        return keys;
    }

    public ObjectColumn<V> getValueColumn() {
        return values;
    }
}
