/*
 * GcSnapshotImpl is a snapshot kind that adds GC summary properties and a GC trace configuration
 * to the generic snapshot fields. The summary properties cover totals, first and last GC ids, full
 * and concurrent GC ids, and the GC type. Serialization appends a format version, the properties
 * and the trace configuration after the base fields. Data read in format 1 has its properties
 * rebuilt by scanning the event stream. Lookups by GC number or by time scan the events through
 * GcStatisticValueIterator. The statistic accessor is created on first need through the resource
 * manager and cached in the accessor field.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.gc.Elements;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticAccessor;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the actual implementation of the {@link GcSnapshot}.
 * 
 * The {@link GcSnapshotImpl} holds the additional meta-data of a {@link GcSnapshot} compared to a
 * generic snapshot: the {@link GcTraceConfiguration} and the actual GC statistics, which
 * collectively describe the GCs which took place in the underlying snapshot.
 * 
 * Hence this class extends the class {@link SnapshotImpl}.
 */
public class GcSnapshotImpl extends SnapshotImpl implements GcSnapshot {

  /**
   * write emits this value, and read accepts versions from 1 up to this value. Data at version 1
   * gets its properties recomputed instead of trusted.
   */
  private final static int VERSION = 2;

  private final ResourceName resourceName;
  private GcSnapshotProperties props;

  private GcTraceConfiguration config;

  private GcStatisticAccessor accessor;

  public static GcSnapshotImpl read(
      final ResourceName snapshotName,
      final ResourceReader reader,
      final SnapshotStore<Snapshot> store,
      final ProgressReporter reporter)
      throws IOException {

    // Fields are consumed in a fixed order. The version, properties and trace configuration reads
    // at the end must stay in step with the order used by write.
    final int id = reader.readInt32();
    final String name = reader.readString();
    final Bookmark start = reader.getSession().readBookmark(reader);
    final Bookmark end = reader.getSession().readBookmark(reader);
    final long startCollectionTimeStamp = reader.readInt64();
    final long stopCollectionTimeStamp = reader.readInt64();
    final boolean isVirtual = reader.readBoolean();
    final int parentId = reader.readInt32();
    final int version = reader.readVersion(1, VERSION);
    final GcSnapshotProperties properties = new GcSnapshotProperties(reader, version);

    // readGcTraceConfig consumes no bytes, and writeGcTraceConfig writes none, so the stream stays
    // aligned between the two.
    final GcTraceConfiguration traceConfig = readGcTraceConfig(reader);

    // The parent object is passed as null here, and the parent is linked only by id through
    // setParentId below.
    final GcSnapshotImpl gcSnapshot = new GcSnapshotImpl(id, snapshotName, name,
        reader.getSession(),
        start, end, traceConfig,
        startCollectionTimeStamp,
        stopCollectionTimeStamp,
        properties,
        isVirtual,
        null);
    gcSnapshot.setParentId(parentId);
    gcSnapshot.setSnapshotStore(store);
    // For version 1 the properties just read are discarded. Setting props to null makes
    // computeProperties start from fresh initial properties and rebuild them from the events,
    // after the store has been attached.
    if (version < 2) {
      gcSnapshot.props = null;
      gcSnapshot.computeProperties(reporter);
    }

    return gcSnapshot;
  }

  public GcSnapshotImpl(final int id,
      final ResourceName resourceName,
      final String name,
      final ProfilingSession session,
      final Bookmark start,
      final Bookmark end,
      final GcTraceConfiguration config,
      final long startCollectionTimeStamp,
      final long endCollectionTimeStamp,
      final GcSnapshotProperties props,
      final boolean isVirtual,
      final GcSnapshot parent) {

    super(SnapshotType.GC_SNAPSHOT, id, name, start, end,
        startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
    this.config = config;

    this.resourceName = resourceName;

    this.props = props;
  }

  public GcSnapshotImpl(final int id,
      final ResourceName resourceName,
      final String name,
      final ProfilingSession session,
      final Bookmark start,
      final Bookmark end,
      final GcTraceConfiguration config,
      final long startCollectionTimeStamp,
      final long endCollectionTimeStamp,
      final GcType gcType,
      final boolean isVirtual,
      final GcSnapshot parent,
      final ProgressReporter reporter) {

    // This constructor starts from initial properties for the given GC type and fills them at once
    // by scanning the events.
    this(id, resourceName, name,
        session, start, end,
        config,
        startCollectionTimeStamp, endCollectionTimeStamp,
        new GcSnapshotProperties(gcType),
        isVirtual,
        parent);

    try {
      // A failure here is logged and not thrown, so the snapshot is still constructed, possibly
      // with properties that were never filled.
      computeProperties(reporter);
    } catch (final IOException ex) {
      Trace.error("Failed to compute GC snapshot properties", ex);
    }

  }

  @Override
  public ResourceName asResourceName() {
    return resourceName;
  }

  /**
   * The method only fills properties that are still initial, so calling it again does not count
   * events twice. An IOException from creating the iterator propagates to the caller. A failure
   * during iteration is only logged, leaving the properties partly updated.
   */
  public void computeProperties(final ProgressReporter reporter) throws IOException {
    if (props == null) {
      props = new GcSnapshotProperties((GcType) null);
    }
    if (!props.isInitial()) {
      return;
    }

    final GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(),
        reporter, I18n.___2("Analyzing the GC events ... (<%> %)"));

    try {
      while (it.next()) {
        final GcStatistic event = it.getEvent();
        props.update(event);
      }
    } catch (final IOException ex) {
      Trace.error("Failed to analyze the GC events", ex);
    }

  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeVersion(VERSION);

    // After the version, write emits the properties and then the trace configuration; read expects
    // exactly this order.
    props.write(writer);

    writeGcTraceConfig(writer);
  }

  @Override
  public GcTraceConfiguration getTraceConfiguration() {
    return config;
  }

  private void writeGcTraceConfig(final ResourceWriter writer) throws IOException {
  }

  private static GcTraceConfiguration readGcTraceConfig(final ResourceReader reader)
      throws IOException {
    GcTraceConfiguration retValue = new GcTraceConfiguration();

    return retValue;

  }

  public GcSnapshotProperties getProperties() {
    return props;
  }

  public long getDurationTotal() {
    return props.getDurationTotal();
  }

  public int getNrOfGcsTotal() {
    return props.getNrOfGcsTotal();
  }

  public long getFirstGcId() {
    return props.getFirstGcId();
  }

  public long getLastGcId() {
    return props.getLastGcId();
  }

  public List<Long> getFullGcIds() {
    return props.getFullGcIds();
  }

  public List<Long> getConcGcIds() {
    return props.getConcGcIds();
  }

  public GcType getGcType() {
    return props.getGcType();
  }

  /**
   * The lookup is delegated to the cached accessor, which is created on the first call through
   * checkAccessor.
   */
  public GcStatistic getGcInfo(final long gcNr, final ProgressReporter reporter) {
    checkAccessor(reporter);
    return accessor.getGcStatistic(this, gcNr);
  }

  /**
   * The requested numbers are answered with one scan that merges the sorted numbers against the
   * event stream. Results are placed back in the caller's order through positions. Numbers with no
   * matching event, or not reached before a cancel or error, leave a null slot.
   */
  public GcStatistic[] getGcInfos(final long[] gcNumbers, final ProgressReporter reporter) {
    checkAccessor(reporter);

    final GcStatistic[] result = new GcStatistic[gcNumbers.length];
    final long[] sortedGcNumbers = gcNumbers.clone();
    Arrays.sort(sortedGcNumbers);

    // positions maps an index in the sorted array to the caller's index. For input {7, 3, 5}, the
    // sorted array is {3, 5, 7} and positions is {1, 2, 0}, so the event for 7 lands in result[0].
    final int[] positions = new int[gcNumbers.length];
    for (int i = 0; i < gcNumbers.length; i++) {
      positions[Arrays.binarySearch(sortedGcNumbers, gcNumbers[i])] = i;
    }
    // An empty request returns the empty array without opening an iterator.
    if (sortedGcNumbers.length == 0) {
      return result;
    }

    try {
      final GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(),
          reporter, I18n.___2("Scanning the GC events ... (<%> %)"));

      int findNr = 0;
      long gcNrToFind = sortedGcNumbers[findNr];

      while (it.next()) {
        final GcStatistic gcStatistic = it.getEvent();

        if (gcStatistic != null) {
          final long gcNr2 = gcStatistic.getGcNr();
          // The merge relies on events arriving in ascending GC number order; a mismatch means the
          // event is either ahead of or behind the number being sought.
          if (gcNr2 != gcNrToFind) {
            // skip requested numbers that have no event
            while (gcNr2 > gcNrToFind && findNr < sortedGcNumbers.length) {
              result[positions[findNr]] = null;
              findNr++;
              if (findNr == sortedGcNumbers.length) {
                break;
              }
              gcNrToFind = sortedGcNumbers[findNr];
            }
          }
          // After skipping, the same event may now match the next requested number, so equality is
          // tested again here.
          if (findNr < sortedGcNumbers.length && gcNr2 == gcNrToFind) {
            result[positions[findNr]] = gcStatistic;
            findNr++;
            if (findNr == sortedGcNumbers.length) {
              // Scanning stops once every requested number has been matched, rather than reading
              // the rest of the stream.
              break;
            }
            gcNrToFind = sortedGcNumbers[findNr];
          }
        }
      }

    } catch (final OperationCanceledException ex) { /* ignore */ } catch (final IOException ex) {
      // On cancel or error, the partly filled array is still returned, and slots not yet reached
      // stay null.
      Trace.error("Failed to analyze the GC events", ex);
    }

    return result;
  }

  /**
   * This overload collects the events whose timestamp lies in the closed range from fromTimestamp
   * to toTimestamp. It stops at the first event past toTimestamp, which relies on ascending
   * timestamps. For from=100 and to=200, timestamps 50, 150, 200, 250 yield 150 and 200, and the
   * scan ends at 250.
   */
  public GcStatistic[] getGcInfos(final long fromTimestamp, final long toTimestamp,
      final ProgressReporter reporter) {
    checkAccessor(reporter);

    final ArrayList<GcStatistic> result = new ArrayList<GcStatistic>();
    try {
      final GcStatisticValueIterator it = new GcStatisticValueIterator(this, asResourceName(),
          reporter, I18n.___2("Scanning the GC events ... (<%> %)"));

      while (it.next()) {
        final GcStatistic stat = it.getEvent();
        if (stat.getTimestamp() > toTimestamp) {
          break;
        }
        if (stat.getTimestamp() >= fromTimestamp) {
          result.add(stat);
        }
      }

    } catch (final OperationCanceledException ex) { /* ignore */ } catch (final IOException ex) {
      Trace.error("Failed to analyze the GC events", ex);
    }

    // On cancel or error, the events gathered up to that point are returned.
    return result.toArray(new GcStatistic[result.size()]);
  }

  public GcStatisticAccessor getGcAccessor() {
    // A reporter of its own is created for the accessor lookup and finished once the accessor has
    // been obtained.
    final ProgressReporter reporter = new ProgressReporter();
    checkAccessor(reporter);
    reporter.finish();

    return accessor;
  }

  /**
   * The accessor is cached after the first success. On failure the error is logged and the field
   * stays null, so the next call tries again.
   */
  private void checkAccessor(final ProgressReporter reporter) {
    if (accessor == null) {
      try {
        accessor = getStatisticAccessor(resourceName, reporter);
      } catch (final IOException ex) {
        Trace.error("Could not get the GC statistic accessor", ex);
      }
    }
  }

  private static GcStatisticAccessor getStatisticAccessor(final ResourceName base,
      final ProgressReporter reporter) throws IOException {
    // The accessor is obtained by appending a CreateGcStatisticAccessor element to the snapshot's
    // resource name and asking the resource manager for that derived resource.
    final ResourceName link = base.addElement(new Elements.CreateGcStatisticAccessor());
    return (GcStatisticAccessor) base.getResourceManager().get(link, reporter);
  }
}
