package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledMethodStatisticByClass} interface which is created through an aggregation from the read
 * synchronization blocking events.
 * 
 */
public class BlockingCalledMethodStatisticByClassImpl extends SelfAndTotalValueStatisticImpl<ClassObject, TimeAndCount> implements
    BlockingCalledMethodStatisticByClass {
  
  /**
   * The class key column is built from the session of the resource name, unlike the thread name,
   * class loader and package keys. The name therefore has to carry its session before any reading
   * or creating starts.
   */
  protected BlockingCalledMethodStatisticByClassImpl(ResourceName name) {
    super(name, new ClassColumn(name.getSession()), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
  }
  
  public BlockingCalledMethodStatisticByClassImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    // Columns must exist before read fills them.
    this(name);
    read(reader, I18n.___2("Reading the blocking method statistic by class ... (<%> %)"), reporter);
  }
  
  /**
   * Create a statistic by a {@link ResourceName} and a {@link ProgressReporter}.
   * 
   * @param name the resource name
   * @param reporter the progress reporter which will be used to show the progress
   * @return the created statistic
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledMethodStatisticByClassImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // The creator expects an array; this one always holds a single iterator.
    final SynchronizationBlockingEventIteratorImpl[] its = new SynchronizationBlockingEventIteratorImpl[] { new SynchronizationBlockingEventIteratorImpl(
        name, reporter, I18n.___2("Creating the blocking method statistic by class ... (<%> %)")) };
    final BlockingCalledMethodStatisticByClassImpl result = new BlockingCalledMethodStatisticByClassImpl(name);
    // Fills the result in place. An IOException here leaves no partial statistic for the caller.
    new CalledMethodStatisticByClassCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Message before reporter, the argument order used by the statistic base class.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the blocking method statistic by class ... (<%> %)"), reporter);
  }
}
