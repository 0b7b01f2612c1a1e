package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledThreadNameStatistic} and {@link BlockingCallingThreadNameStatistic} interface which
 * is created through an aggregation from the read synchronization blocking events.
 * 
 */
public final class BlockingCalledCallingThreadNameStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, TimeAndCount> implements
    BlockingCalledThreadNameStatistic, BlockingCallingThreadNameStatistic {
  
  /**
   * Sets up an empty statistic keyed by thread name. It has two time-and-count value columns, one
   * for self and one for total, plus the serializer for those values. Both the reading constructor
   * and create start from this state.
   */
  protected BlockingCalledCallingThreadNameStatisticImpl(ResourceName name) {
    super(name, new UTF8StringColumn(), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
  }

  public BlockingCalledCallingThreadNameStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    // The columns must exist before read fills them from the reader, so this call has to stay
    // first.
    this(name);
    read(reader, I18n.___2("Reading the blocking thread statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Create a statistic by a {@link ResourceName} and a {@link ProgressReporter}
   * 
   * @param name the resource name
   * @param reporter the progress reporter which will be used to show the progress
   * @return the created statistic
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledCallingThreadNameStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // Unlike the other blocking statistics, this creator is handed a single iterator rather than
    // an array of them.
    final SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(name, reporter,
        I18n.___2("Creating the blocking thread statistic ... (<%> %)"));
    // One object serves as both the called and the calling thread name statistic. Nothing here
    // tells the two views apart.
    final BlockingCalledCallingThreadNameStatisticImpl result = new BlockingCalledCallingThreadNameStatisticImpl(name);
    new CalledCallingThreadNameStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
    // If building the iterator or filling in fails with an IOException, the half-built result
    // never reaches the caller.
    return result;
  }
  
  /**
   * The progress text goes before the reporter, matching the argument order of read in the
   * statistic base class.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the blocking thread statistic ... (<%> %)"), reporter);
  }
}
