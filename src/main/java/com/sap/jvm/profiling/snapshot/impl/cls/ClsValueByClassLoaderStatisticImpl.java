/*
 * Builds and persists a class statistic keyed by class loader id, together with six summary
 * counts. create walks every class value from a ClsValueIterator and wraps each in a
 * ClassLoaderValueImpl. It hands each wrapper to a collector twice, once under its loader's id and
 * once without a key. It then fills a new statistic from the collector and copies the iterator's
 * snapshot-wide and in-view counts into it. The reading constructor and write handle the keyed
 * table first, then the six counts in the same fixed order.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderValueColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ClassLoaderValuesSerializer;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;

import java.io.IOException;

/**
 * Class statistic grouped by class loader
 */
public final class ClsValueByClassLoaderStatisticImpl extends ValueStatisticImpl<Long, ClassLoaderValue>
    implements ClsClassLoaderStatistic {

  /**
   * Counts over the whole snapshot; the three fields below hold the iterator's in-view counts.
   */
  private long allClasses;
  private long allInstances;
  private long allBytes;

  private long nrFilteredClasses = 0;
  private long nrFilteredInstances = 0;
  private long nrFfilteredBytes = 0;

  /**
   * Shared by create and the reading constructor; the columns and serializer define how the keyed
   * table is stored.
   */
  protected ClsValueByClassLoaderStatisticImpl(ResourceName name) {
    super(name, new LongColumn(), new ClassLoaderValueColumn(), new ClassLoaderValuesSerializer());
  }

  private void setSnapshotSummaryData(final long allClasses, final long allInstances, final long allBytes,
      final long nrFilteredClasses, final long nrFilteredInstances, final long nrFfilteredBytes) {
    this.allClasses = allClasses;
    this.allInstances = allInstances;
    this.allBytes = allBytes;

    this.nrFilteredClasses = nrFilteredClasses;
    this.nrFilteredInstances = nrFilteredInstances;
    this.nrFfilteredBytes = nrFfilteredBytes;
  }

  public ClsValueByClassLoaderStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    this.read(reader, I18n._s("Reading the class statistic dump statistic ... (<%> %)"), reporter);

    // The summary counts are optional in the stream; if they are absent, all six stay zero.
    if (reader.hasNext()) {
      this.allClasses = reader.readInt64();
      this.allInstances = reader.readInt64();
      this.allBytes = reader.readInt64();

      this.nrFilteredClasses = reader.readInt64();
      this.nrFilteredInstances = reader.readInt64();
      this.nrFfilteredBytes = reader.readInt64();
    }
  }

  /**
   * Writes the table, then the six counts in the order the reading constructor expects.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    this.write(writer, I18n._s("Writing the class statistic ... (<%> %)"), reporter);

    writer.writeInt64(this.allClasses);
    writer.writeInt64(this.allInstances);
    writer.writeInt64(this.allBytes);

    writer.writeInt64(this.nrFilteredClasses);
    writer.writeInt64(this.nrFilteredInstances);
    writer.writeInt64(this.nrFfilteredBytes);
  }

  public static ClsValueByClassLoaderStatisticImpl create(final ResourceName name, ProgressReporter reporter)
      throws IOException {

    // Each value the iterator yields is one class's statistic; its delegate supplies the class
    // loader id used as key.
    ClsValueIterator it = new ClsValueIterator(name, reporter, I18n._s("Creating the class statistic ... (<%> %)"));
    ValueStatisticCollector<Long, ClassLoaderValue> collector = new ValueStatisticCollector<>(
        ClassLoaderValueImpl.create(null));
    while (it.next()) {
      ClsValue val = it.getValue();
      ClassLoaderValueImpl temp = new ClassLoaderValueImpl(val);
      collector.add(Long.valueOf(val.getDelegate().getClassLoader().getId()), temp);
      collector.add(temp);
    }

    // The summary counts are taken from the iterator only after the loop has exhausted it.
    ClsValueByClassLoaderStatisticImpl result = new ClsValueByClassLoaderStatisticImpl(name);
    collector.fillStatistic(result);

    // Set values
    result.setSnapshotSummaryData(it.getNrOfClassesBelongingToSnapshot(), it.getNrOfObjectsBelongingToSnapshot(),
        it.getNrOfBytesBelongingToSnapshot(), it.getNrOfClassesInView(), it.getNrOfObjectsInView(),
        it.getNrOfBytesInView());
    return result;
  }

  /**
   * These getters return zero unless the counts were set by create or read from the stream.
   */
  @Override
  public long getNrOfClassesBelongingToSnapshot() {
    return this.allClasses;
  }

  @Override
  public long getNrOfObjectsBelongingToSnapshot() {
    return this.allInstances;
  }

  @Override
  public long getNrOfBytesBelongingToSnapshot() {
    return this.allBytes;
  }

  @Override
  public long getNrOfClassesInView() {
    return this.nrFilteredClasses;
  }

  @Override
  public long getNrOfObjectsInView() {
    return this.nrFilteredInstances;
  }

  @Override
  public long getNrOfBytesInView() {
    return this.nrFfilteredBytes;
  }
}
