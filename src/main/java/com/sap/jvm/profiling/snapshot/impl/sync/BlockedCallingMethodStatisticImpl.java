/*
 * Builds and stores a flat statistic keyed by method, with self and total TimeAndCount values for
 * blocked synchronization. Entries come either from create, which runs the synchronization events
 * through a calling method statistic creator, or from the reader constructor, which loads what
 * write stored. Both routes start at the protected constructor, which sets the columns and the
 * serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class BlockedCallingMethodStatisticImpl extends SelfAndTotalValueStatisticImpl<MethodObject, TimeAndCount>
        implements BlockedCallingMethodStatistic {

  protected BlockedCallingMethodStatisticImpl(ResourceName name) {
    // The method column is bound to the session of the resource name, and the two TimeAndCount
    // columns give the statistic's two value columns.
    super(name, new MethodColumn(name.getSession()), new TimeAndCountColumnImpl(), new TimeAndCountColumnImpl(),
        new TimeAndCountSerializer());
  }

  public BlockedCallingMethodStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    // Statistics take the message before the reporter, unlike the tree classes, whose read takes
    // the reporter first.
    read(reader, I18n.___2("Reading the method statistic ... (<%> %)"), reporter);
  }

  public static BlockedCallingMethodStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    // Wrapped in an array because the creator accepts several iterators; only one is used here.
    SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(name, reporter,
        I18n.___2("Creating the method statistic ... (<%> %)"), false) };
    BlockedCallingMethodStatisticImpl result = new BlockedCallingMethodStatisticImpl(name);
    new CallingMethodStatisticCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    super.write(writer, I18n.___2("Writing the method statistic ... (<%> %)"), reporter);
  }

}
