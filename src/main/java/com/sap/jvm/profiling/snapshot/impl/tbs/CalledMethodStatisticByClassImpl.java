/*
 * Holds a per-class statistic of TimeAndDist values, either read back from a stored resource or
 * computed from the performance values of the named resource. The protected constructor sets the
 * key column, two value columns and the value serializer that both paths share. The reading
 * constructor then fills rows from a ResourceReader. create fills a fresh instance through
 * CalledMethodStatisticByClassCreator. write saves it back under its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledMethodStatisticByClassImpl
  extends SelfAndTotalValueStatisticImpl<ClassObject, TimeAndDist>
  implements CalledMethodStatisticByClass {

  protected CalledMethodStatisticByClassImpl(ResourceName resourceName) {
    // The class column is built from the resource name's session, and the two value columns are
    // separate TimeAndDistColumnImpl instances rather than one shared object.
    super(resourceName, new ClassColumn(resourceName.getSession()), new TimeAndDistColumnImpl(),
        new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }

  public CalledMethodStatisticByClassImpl(
      ResourceReader reader,
      ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);
    read(reader, I18n.___2("Reading the method statistic by class ... (<%> %)"), reporter);
  }

  public static CalledMethodStatisticByClassImpl create(ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(resourceName, reporter,
            I18n.___2("Creating the method statistic by class ... (<%> %)"), false);
    // The empty instance is made only after getIterators has returned, so an IOException from it
    // leaves nothing half built.
    CalledMethodStatisticByClassImpl impl = new CalledMethodStatisticByClassImpl(resourceName);
    new CalledMethodStatisticByClassCreator<TimeAndDist>().fillInStatistic(impl,
        performanceValueIterators);
    return impl;
  }

  @Override
  public void write(ResourceWriter writer,
      ProgressReporter reporter) throws IOException {
    // This resolves to the inherited overload that takes the message before the reporter, not to
    // this method, so it does not recurse.
    write(writer, I18n.___2("Writing the method statistic by class ... (<%> %)"), reporter);
  }

}
