/*
 * Holds a statistic keyed by PackageName, with two TimeAndDist value columns per key. It is loaded
 * from a stored resource by the reading constructor, or built by create, which fetches an array of
 * performance-value iterators and lets a by-package creator fill an empty instance. Both paths
 * begin in the protected constructor, which creates a PackageNameColumn, two TimeAndDist columns
 * and the serializer. The write method stores the same layout back, and progress texts call it the
 * method statistic by package.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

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
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;

import java.io.IOException;

/**
 * Only the called view is implemented; keys are package names.
 */
public class CalledMethodStatisticByPackageImpl extends SelfAndTotalValueStatisticImpl<PackageName, TimeAndDist> implements CalledMethodStatisticByPackage {

  /**
   * Creates an empty statistic whose key column holds PackageName values and needs no session.
   */
  protected CalledMethodStatisticByPackageImpl(final ResourceName name) {
    super(name, 
          new PackageNameColumn(), 
          new TimeAndDistColumnImpl(), 
          new TimeAndDistColumnImpl(),
          new TimeAndDistSerializer());
  }
  
  public CalledMethodStatisticByPackageImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    this(name);
    // Must follow this(name), because it fills the columns created there.
    read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"), progressReporter);
  }

  public static CalledMethodStatisticByPackageImpl create(ResourceName name,
                                                  ProgressReporter progessReporter) throws IOException {
    // Collects every iterator for the resource before building the result.
    PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, 
                                                                           progessReporter,
                                                                           I18n.___2("Creating the method statistic by package ... (<%> %)"),
                                                                           false);
    final CalledMethodStatisticByPackageImpl result = new CalledMethodStatisticByPackageImpl(name);
    // The by-package creator aggregates the iterator values into the empty result in place.
    new CalledMethodStatisticByPackageCreator<TimeAndDist>().fillInStatistic(result, its);
    return result;
  }

  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
    // Writes through the base class with the by-package progress text.
    write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), progressReporter);
  }

}
