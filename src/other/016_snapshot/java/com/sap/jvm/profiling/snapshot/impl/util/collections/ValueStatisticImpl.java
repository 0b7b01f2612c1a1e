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

/**
 * Abstract base class for {@link ValueStatistic} implementations, holding a
 * column of keys, a column of values and the total of all values.
 *
 * @param <K>
 *          The key class.
 * @param <V>
 *          The value class.
 */
public abstract class ValueStatisticImpl<K, V extends Value<V>> extends AbstractDependentResource implements ValueStatistic<K, V> {

  /**
   * This is written first in every block and expected back by readVersion on read.
   */
  private static final int VERSION = 1;

  private final SerializableColumn<K> keys;
  private final SerializableColumn<V> values;

  private V total;

  private final Serializer<V> valueSerializer;

  /**
   * @param name
   *          The name of the {@link ValueStatistic}.
   * @param keys
   *          The serializable column containing the keys of the statistic.
   * @param values
   *          The serializable column containing the values of the statistic.
   * @param valueSerializer
   *          The serializer that can write and read the value elements and the
   *          total value as a single element.
   */
  public ValueStatisticImpl (final ResourceName name, final SerializableColumn<K> keys, final SerializableColumn<V> values,
      final Serializer<V> valueSerializer)
  {
    super(name);
    this.keys = keys;
    this.values = values;
    this.valueSerializer = valueSerializer;
  }

  /**
   * The block is read in write's order: version, entry count, overall total, keys, values.
   */
  public void read (final ResourceReader reader, final String progressReportRequest, final ProgressReporter progressReporter) throws IOException
  {
    reader.readVersion(VERSION);
    final int size = reader.readInt32();
    // Work for both columns is reported from the stored count before they are read.
    progressReporter.addWork(progressReportRequest, this.keys.getWork(size) + this.values.getWork(size));
    this.total = this.valueSerializer.read(reader);
    this.keys.read(reader, progressReporter);
    this.values.read(reader, progressReporter);
  }

  protected void write (final ResourceWriter writer, final String progressReportRequest, final ProgressReporter progressReporter) throws IOException
  {
    writer.writeVersion(VERSION);
    // The count is the length of the key column. The value column is expected to match it.
    writer.writeInt32(size());
    progressReporter.addWork(progressReportRequest, this.keys.getWork(this.size()) + this.values.getWork(this.size()));
    this.valueSerializer.write(this.total, writer);
    this.keys.write(writer, progressReporter);
    this.values.write(writer, progressReporter);
  }

  @Override
  public V getValue (final int index)
  {
    return this.values.get(index);
  }

  @Override
  public V getValue ()
  {
    return this.total;
  }

  @Override
  public K getKey (final int index)
  {
    return this.keys.get(index);
  }

  @Override
  public int size ()
  {
    // The size is taken from the key column only.
    return this.keys.size();
  }

  @Override
  public long calculateWriteWork ()
  {
    return this.size() * 3;
  }

  @Override
  public boolean isModifiable ()
  {
    return false;
  }

  /**
   * Initializes the internal data structure.
   * @param keys
   *          The list of the keys (the serializer will be used to write
   *          them when persisting the snapshot).
   * @param values
   *          The list of the values (the serializer will be used to write
   *          them when persisting the snapshot).
   * @param total
   *          The total of all the values (as a single object).
   */
  public void initValues (final List<K> keys, final List<V> values, final V total)
  {
    // Each passed list is emptied after its column is filled from it, so callers must not expect
    // their contents afterwards. Both lists should have equal length, since size() follows the
    // keys.
    this.keys.fromList(keys);
    keys.clear();
    this.values.fromList(values);
    values.clear();
    this.total = total;
  }

  @Override
  public ObjectColumn<K> getKeyColumn ()
  {
    return this.keys;
  }

  @Override
  public ObjectColumn<V> getValueColumn ()
  {
    return this.values;
  }
}
