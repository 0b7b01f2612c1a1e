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

/**
 * Abstract base class for {@link SelfTotalAndOtherValueStatistic} implementations.
 * In addition to the self and total values it holds a column of other values
 * together with their total.
 *
 * @param <K>
 *          The generic description key class.
 * @param <V>
 *          The generic value class representing the amount of resource that was
 *          consumed.
 * @param <O>
 *          The generic class for the other values.
 */
public abstract class SelfTotalAndOtherValueStatisticImpl<K, V extends Value<V>, O extends Value<O>>
    extends SelfAndTotalValueStatisticImpl<K, V> implements SelfTotalAndOtherValueStatistic<K, V, O> {

  /**
   * The version of the serialized format.
   */
  private static final int VERSION = 1;

  /**
   * the 'other' values of the {@link SelfAndTotalValueStatistic}.
   */
  private final SerializableColumn<O> others;

  /**
   * The total of the other values.
   */
  private O totalOther;

  /**
   * The serializer for the other element.
   */
  private final Serializer<O> otherValueSerializer;

  /**
   * @param name
   *          The name of the resource.
   * @param keys
   *          The serializable reader/writer for the description keys of the
   *          statistic.
   * @param selfs
   *          The serializable reader/writer for the self measured values of the
   *          statistic.
   * @param totals
   *          The serializable reader/writer for the total measured values of
   *          the statistic.
   * @param valueSerializer
   *          The serializer for the value.
   * @param others
   *          The serializable reader/writer for the other values.
   * @param otherValueSerializer
   *          The serializer for the value of the other statistic.
   */
  public SelfTotalAndOtherValueStatisticImpl (final ResourceName name, final SerializableColumn<K> keys,
      final SerializableColumn<V> selfs, final SerializableColumn<V> totals, final Serializer<V> valueSerializer,
      final SerializableColumn<O> others, final Serializer<O> otherValueSerializer)
  {
    super(name, keys, selfs, totals, valueSerializer);
    this.others = others;
    this.otherValueSerializer = otherValueSerializer;
  }

  @Override
  public void read (final ResourceReader reader, final String progressReportRequest, final ProgressReporter progressReporter) throws IOException
  {
    // This block wraps the superclass block: its own version and count, then the superclass data,
    // then the other total and the other column, matching write.
    reader.readVersion(VERSION);
    int size = reader.readInt32();
    // This count repeats the superclass's count and here only sizes the work for the other column.
    progressReporter.addWork(progressReportRequest, this.others.getWork(size));

    // the work is already reported by the super class.
    super.read(reader, progressReportRequest, progressReporter);
    this.totalOther = this.otherValueSerializer.read(reader);
    this.others.read(reader, progressReporter);
  }

  @Override
  protected void write (final ResourceWriter writer, final String progressReportRequest, final ProgressReporter progressReporter) throws IOException
  {
    // Work for the other column is reported before anything is written, while read reports it
    // after reading the count. Both add the same amount.
    progressReporter.addWork(progressReportRequest, others.getWork(size()));
    writer.writeVersion(VERSION);
    writer.writeInt32(size());

    // the work is already reported by the super class.
    super.write(writer, progressReportRequest, progressReporter);
    this.otherValueSerializer.write(this.totalOther, writer);
    this.others.write(writer, progressReporter);
  }

  @Override
  public long calculateWriteWork ()
  {
    // This is one unit per entry for each of keys, selfs, totals and others, so 100 entries give
    // 400.
    return this.size() * 4;
  }

  @Override
  public O getOther ()
  {
    return totalOther;
  }

  @Override
  public O getOther (int index)
  {
    return this.others.get(index);
  }

  /**
   * Initializes the internal data structure of the others.
   *
   * @param others
   *          The values for the others (the serializer will be used to write
   *          them when persisting the snapshot).
   * @param totalOther
   *          The total of the other values.
   */
  public void initOther (final List<O> others, final O totalOther)
  {
    // The passed list is emptied after the column is filled. It should have one value per key,
    // since size() follows the key column.
    this.others.fromList(others);
    others.clear();
    this.totalOther = totalOther;
  }

  @Override
  public ObjectColumn<O> getOtherColumn ()
  {
    return this.others;
  }
}
