/*
 * Builds or reloads a statistic of synchronization blocking, with time and count values keyed by
 * filter entities. The create path wraps the blocking events in an iterator and groups their
 * frames with a combiner built from the filters on the resource name's last element. A creator
 * then fills the statistic from those events. The reader constructor instead restores a written
 * statistic. Both paths start from the protected constructor, which sets up the columns and
 * serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.FilterEntityColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledFilterStatistic} interface which is created through an aggregation from the read
 * synchronization blocking events.
 * 
 */
public class BlockingCalledFilterStatisticImpl extends SelfAndTotalValueStatisticImpl<FilterEntity, TimeAndCount> implements
    BlockingCalledFilterStatistic {
  
  protected BlockingCalledFilterStatisticImpl(ResourceName name) {
    // One key column holds filter entities; two TimeAndCount value columns and a TimeAndCount
    // serializer are passed to the superclass.
    super(name, new FilterEntityColumn(), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
  }

  public BlockingCalledFilterStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    // Reading relies on the columns set up by this(name), so the delegating call must come first.
    read(reader, I18n.___2("Reading the blocking component statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Create a statistic by a {@link ResourceName} and a {@link ProgressReporter}
   * 
   * @param name the resource name
   * @param reporter the progress reporter which will be used to show the progress
   * @return the created statistic
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledFilterStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // The creator takes an array of iterators; here it holds only one event source.
    final SynchronizationBlockingEventIteratorImpl[] its = new SynchronizationBlockingEventIteratorImpl[] { new SynchronizationBlockingEventIteratorImpl(
        name, reporter, I18n.___2("Creating the blocking component statistic ... (<%> %)")) };
    final BlockingCalledFilterStatisticImpl result = new BlockingCalledFilterStatisticImpl(name);
    // The cast requires the name's last element to be a CreateBlockingCalledFilterStatistic; any
    // other element throws ClassCastException.
    final Elements.CreateBlockingCalledFilterStatistic filterElement = (Elements.CreateBlockingCalledFilterStatistic) name.getLastElement();
    final CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<>(FilterEntity.create(filterElement.getFilters()));
    // The statistic is filled in place from the events, and the filled object is what create
    // returns.
    new CalledFilterStatisticCreator<TimeAndCount>(combiner).fillInStatistic(result, its);
    return result;
  }
  
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the blocking component statistic ... (<%> %)"), reporter);
  }
}
