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

/**
 * Abstract base class for {@link SelfAndTotalValueStatistic} implementations.
 * It holds a column of keys and the corresponding columns of self and total
 * values, together with the total of all values.
 *
 * @param <K>
 *          The generic description key class.
 * @param <V>
 *          The generic value class representing the amount of resource that was
 *          consumed.
 */
public abstract class SelfAndTotalValueStatisticImpl<K, V extends Value<V>>
    extends AbstractDependentResource implements SelfAndTotalValueStatistic<K, V> {

  /**
   * The version of the serialized format.
   */
  private static final int VERSION = 1;

  /**
   * The keys of the {@link SelfAndTotalValueStatistic}.
   */
  private final SerializableColumn<K> keys;

  /**
   * The self values of the {@link SelfAndTotalValueStatistic}.
   */
  private final SerializableColumn<V> selfs;

  /**
   * The total values of the {@link SelfAndTotalValueStatistic}.
   */
  private final SerializableColumn<V> totals;

  /**
   * The serializer of the total and all values.
   */
  private final Serializer<V> valueSerializer;

  /**
   * The total V value.
   */
  private V total;

  /**
   * @param name
   *          The name of the {@link SelfAndTotalValueStatistic}.
   * @param keys
   *          The serializable column containing the keys of the statistic.
   * @param selfs
   *          The serializable column containing the self values of the
   *          statistic.
   * @param totals
   *          The serializable column containing the total values of the
   *          statistic.
   * @param valueSerializer
   *          The serializer that can write and read the value elements and the
   *          total value as a single element.
   */
  public SelfAndTotalValueStatisticImpl (final ResourceName name, final SerializableColumn<K> keys,
      final SerializableColumn<V> selfs, final SerializableColumn<V> totals, final Serializer<V> valueSerializer)
  {
    super(name);
    this.keys = keys;
    this.selfs = selfs;
    this.totals = totals;
    this.valueSerializer = valueSerializer;
  }

  /**
   * The block is read in the order write produces it: version, entry count, overall total, then
   * the keys, selfs and totals. Changing one side requires changing the other.
   */
  public void read (final ResourceReader reader, final String progressReportRequest, final ProgressReporter progressReporter) throws IOException
  {
    reader.readVersion(VERSION);
    final int size = reader.readInt32();
    // The count read from the stream sizes the reported work before any column is read.
    progressReporter.addWork(progressReportRequest, this.keys.getWork(size) + this.selfs.getWork(size) + this.totals.getWork(size));
    this.total = this.valueSerializer.read(reader);
    this.keys.read(reader, progressReporter);
    this.selfs.read(reader, progressReporter);
    this.totals.read(reader, progressReporter);
  }

  /**
   * The layout is version, size(), overall total, then the key, self and total columns.
   */
  protected void write (final ResourceWriter writer, final String progressReportRequest, final ProgressReporter progressReporter) throws IOException
  {
    writer.writeVersion(VERSION);
    // size() is the length of the key column. The self and total columns are written by their own
    // columns, so all three are expected to have that many entries.
    writer.writeInt32(size());
    progressReporter.addWork(progressReportRequest, this.keys.getWork(this.size()) + this.selfs.getWork(this.size()) + this.totals.getWork(this.size()));
    this.valueSerializer.write(this.total, writer);
    this.keys.write(writer, progressReporter);
    this.selfs.write(writer, progressReporter);
    this.totals.write(writer, progressReporter);
  }

  @Override
  public V getSelf (final int index)
  {
    return this.selfs.get(index);
  }

  @Override
  public V getTotal (final int index)
  {
    return this.totals.get(index);
  }

  @Override
  public V getTotal ()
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
    // This is one unit per entry and column, so 100 entries give 300.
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
   * @param selfs
   *          The list of the self values (the serializer will be used to write
   *          them when persisting the snapshot).
   * @param totals
   *          The list of the total values (the serializer will be used to write
   *          them when persisting the snapshot).
   * @param total
   *          The total of all the values (as a single object).
   */
  public void initSelfAndTotal (final List<K> keys, final List<V> selfs, final List<V> totals, final V total)
  {
    // Each passed list is emptied after its column is filled from it, so callers cannot reuse the
    // contents. The three lists should have equal length, since size() follows the keys.
    this.keys.fromList(keys);
    keys.clear();
    this.selfs.fromList(selfs);
    selfs.clear();
    this.totals.fromList(totals);
    totals.clear();
    this.total = total;
  }

  @Override
  public ObjectColumn<V> getSelfColumn ()
  {
    return this.selfs;
  }

  @Override
  public ObjectColumn<V> getTotalColumn ()
  {
    return this.totals;
  }

  @Override
  public ObjectColumn<K> getKeyColumn ()
  {
    return this.keys;
  }
}
