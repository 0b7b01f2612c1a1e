/*
 * Holds a per-package statistic of TimeAndDist values, either read back from a stored resource or
 * computed from the performance values of the named resource. The protected constructor sets a
 * PackageNameColumn key, two TimeAndDistColumnImpl value columns and the value serializer, shared
 * by both paths. The reading constructor fills rows from a ResourceReader. create fills a fresh
 * instance through CalledMethodStatisticByPackageCreator. write saves it under its own progress
 * message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledMethodStatisticByPackageImpl
  extends SelfAndTotalValueStatisticImpl<PackageName, TimeAndDist>
  implements CalledMethodStatisticByPackage {

  protected CalledMethodStatisticByPackageImpl(ResourceName resourceName) {
    // Package names need no session to build their column, unlike classes and methods; each value
    // column gets its own instance.
    super(resourceName, new PackageNameColumn(), new TimeAndDistColumnImpl(),
        new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }

  public CalledMethodStatisticByPackageImpl(
      ResourceReader reader,
      ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);
    read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"), reporter);
  }

  public static CalledMethodStatisticByPackageImpl create(
      ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    // Iterators are obtained before the instance exists, so a failing getIterators throws
    // IOException without building anything.
    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(resourceName, reporter,
            I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
    CalledMethodStatisticByPackageImpl impl =
        new CalledMethodStatisticByPackageImpl(resourceName);
    new CalledMethodStatisticByPackageCreator<TimeAndDist>().fillInStatistic(impl,
        performanceValueIterators);
    return impl;

  }

  @Override
  public void write(ResourceWriter writer,
      ProgressReporter reporter) throws IOException {
    // Calls the inherited overload that takes the message before the reporter; it is not a
    // recursive call to this method.
    write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
  }

}
