package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledMethodStatistic} interface which is created through an aggregation from the read synchronization
 * blocking events.
 * 
 */
public class BlockingCalledMethodStatisticImpl extends SelfAndTotalValueStatisticImpl<MethodObject, TimeAndCount> implements
    BlockingCalledMethodStatistic {
  
  /**
   * The method key column is built from the session of the resource name, as is the class column.
   * Self and total values each get a time-and-count column.
   */
  protected BlockingCalledMethodStatisticImpl(ResourceName name) {
    super(name, new MethodColumn(name.getSession()), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
  }
  
  public BlockingCalledMethodStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    // Columns must exist before read fills them from the reader.
    this(name);
    read(reader, I18n.___2("Reading the blocking method statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Create a statistic by a {@link ResourceName} and a {@link ProgressReporter}.
   * 
   * @param name the resource name
   * @param reporter the progress reporter which will be used to show the progress
   * @return the created statistic
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledMethodStatisticImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException {
    // One iterator in an array, the form the creator takes.
    final SynchronizationBlockingEventIteratorImpl[] its = new SynchronizationBlockingEventIteratorImpl[] { new SynchronizationBlockingEventIteratorImpl(
        name, reporter, I18n.___2("Creating the blocking method statistic ... (<%> %)")) };
    final BlockingCalledMethodStatisticImpl result = new BlockingCalledMethodStatisticImpl(name);
    // Fills the result in place. It is returned only after all events are consumed, so an
    // IOException leaves no partial statistic.
    new CalledMethodStatisticCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Message before reporter, matching the statistic base class.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the blocking method statistic ... (<%> %)"), reporter);
  }
}
