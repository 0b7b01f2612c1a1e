package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledMethodStatisticByPackage} interface which is created through an aggregation from the read
 * synchronization blocking events.
 * 
 */
public class BlockingCalledMethodStatisticByPackageImpl extends SelfAndTotalValueStatisticImpl<PackageName, TimeAndCount> implements
    BlockingCalledMethodStatisticByPackage {
  
  /**
   * Sets up an empty statistic keyed by package name, with separate self and total time-and-count
   * columns. The package column needs no session.
   */
  protected BlockingCalledMethodStatisticByPackageImpl(ResourceName name) {
    super(name, new PackageNameColumn(), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
  }
  
  public BlockingCalledMethodStatisticByPackageImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    // Columns must exist before read fills them, so this call stays first.
    this(name);
    read(reader, I18n.___2("Reading the blocking method statistic by package ... (<%> %)"), reporter);
  }

  /**
   * Create a statistic by a {@link ResourceName} and a {@link ProgressReporter}.
   * 
   * @param name the resource name
   * @param reporter the progress reporter which will be used to show the progress
   * @return the created statistic
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledMethodStatisticByPackageImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // One iterator in an array, the form the creator takes.
    final SynchronizationBlockingEventIteratorImpl[] its = new SynchronizationBlockingEventIteratorImpl[] { new SynchronizationBlockingEventIteratorImpl(
        name, reporter, I18n.___2("Creating the blocking method statistic by package ... (<%> %)")) };
    final BlockingCalledMethodStatisticByPackageImpl result = new BlockingCalledMethodStatisticByPackageImpl(name);
    // Fills the result in place. It is handed back only after the creator has consumed all events,
    // and an IOException leaves nothing partial behind.
    new CalledMethodStatisticByPackageCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * The message goes before the reporter, the argument order of the statistic base class.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the blocking method statistic by package ... (<%> %)"), reporter);
  }
}
