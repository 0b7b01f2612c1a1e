/*
 * Builds and stores a statistic with one TimeAndCount value per blocked synchronization episode,
 * keyed by SynchronizationEventId. create walks the synchronization events once and pairs each
 * enter event with the next entered event of the same thread index, so both values land under one
 * key. The reader constructor loads what write stored.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.SynchronizationEventIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.snapshot.sync.BlockedEventStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;

import java.io.IOException;

public class BlockedEventStatisticImpl extends ValueStatisticImpl<SynchronizationEventId, TimeAndCount> implements
    BlockedEventStatistic {

  protected BlockedEventStatisticImpl(ResourceName name) {
    super(name, new SynchronizationEventIdColumn(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
  }

  public BlockedEventStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    read(reader, I18n.___2("Reading the block event statistic ... (<%> %)"), reporter);
  }

  public static BlockedEventStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter,
        I18n.___2("Creating the block event statistic ... (<%> %)"), false);
    BlockedEventStatisticImpl result = new BlockedEventStatisticImpl(name);
    ValueStatisticCollector<SynchronizationEventId, TimeAndCount> collector = new ValueStatisticCollector<>(
        it.getEmptyValue());
    // open enter event per thread index, cleared when the matching entered event arrives
    SynchronizationEventId[] idsPerThread = new SynchronizationEventId[65536];
    // Counts enter events, so the first gets sequence number 1; pairing it with the event id keeps
    // keys distinct even when ids repeat.
    long currentIndex = 0;
    while (it.next()) {
      SyncEnterEvent enterEvent = it.getEnterEvent();
      SynchronizationEventId currentId;
      // Thread indexes are chars, so every index 0..65535 has a slot in idsPerThread.
      if (enterEvent != null) {
        long id = enterEvent.getId();
        currentIndex += 1;
        // A thread should have at most one open enter event; with assertions off, a second enter
        // replaces the key, and the earlier key then never gets its entered value.
        assert idsPerThread[enterEvent.getThreadIndex()] == null;
        // Example: the first enter on thread 5 with id 42 gets key (42, 1), stored in slot 5; the
        // entered event on thread 5 later reuses (42, 1) and clears the slot.
        currentId = new SynchronizationEventId(id, currentIndex);
        idsPerThread[enterEvent.getThreadIndex()] = currentId;
      } else {
        assert it.getEnteredEvent() != null;
        SyncEnteredEvent exitEvent = it.getEnteredEvent();
        // An entered event with no open enter on its thread is skipped and adds nothing, not even
        // to the overall value.
        if (idsPerThread[exitEvent.getThreadIndex()] == null) {
          continue;
        }
        assert idsPerThread[exitEvent.getThreadIndex()] != null;
        currentId = idsPerThread[exitEvent.getThreadIndex()];
        idsPerThread[exitEvent.getThreadIndex()] = null;
      }
      TimeAndCount val = it.getValue();
      collector.add(currentId, val);
      // Each value is added twice: once under its key and once more without a key.
      collector.add(val);
    }
    // Moves the collected values into the empty result made above.
    collector.fillStatistic(result);
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the block event statistic ... (<%> %)"), reporter);
  }

}
