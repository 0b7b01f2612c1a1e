package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledMethodStatisticByClassLoader} interface which is created through an aggregation from the read
 * synchronization blocking events.
 * 
 */
public class BlockingCalledMethodStatisticByClassLoaderImpl extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, TimeAndCount> implements
    BlockingCalledMethodStatisticByClassLoader {
  
  /**
   * The class loader key column takes no session, unlike the class and method columns. Self and
   * total values each get their own time-and-count column. Both construction paths start from this
   * empty state.
   */
  protected BlockingCalledMethodStatisticByClassLoaderImpl(ResourceName name) {
    super(name, new ClassLoaderColumn(), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
  }
  
  public BlockingCalledMethodStatisticByClassLoaderImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    // Columns must be set up before read populates them from the reader.
    this(name);
    read(reader, I18n.___2("Reading the blocking method statistic by class loader ... (<%> %)"), reporter);
  }

  /**
   * Create a statistic by a {@link ResourceName} and a {@link ProgressReporter}.
   * 
   * @param name the resource name
   * @param reporter the progress reporter which will be used to show the progress
   * @return the created statistic
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledMethodStatisticByClassLoaderImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // A single iterator wrapped in an array, the form the creator expects.
    final SynchronizationBlockingEventIteratorImpl[] its = new SynchronizationBlockingEventIteratorImpl[] { new SynchronizationBlockingEventIteratorImpl(
        name, reporter, I18n.___2("Creating the blocking method statistic by class loader ... (<%> %)")) };
    final BlockingCalledMethodStatisticByClassLoaderImpl result = new BlockingCalledMethodStatisticByClassLoaderImpl(name);
    // The result is filled in place and returned only after all events are aggregated. Failures
    // propagate as IOException.
    new CalledMethodStatisticByClassLoaderCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Message before reporter, as the statistic base class expects.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the blocking method statistic by class loader ... (<%> %)"), reporter);
  }
}
