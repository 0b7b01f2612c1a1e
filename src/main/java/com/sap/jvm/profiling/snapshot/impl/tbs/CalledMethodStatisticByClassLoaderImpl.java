/*
 * Holds a per-class-loader statistic of TimeAndDist values, either read back from a stored
 * resource or computed from the performance values of the named resource. The protected
 * constructor sets the key column, two value columns and the serializer that both paths share. The
 * reading constructor fills rows from a ResourceReader. create fills a fresh instance through
 * CalledMethodStatisticByClassLoaderCreator. write saves it back under its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledMethodStatisticByClassLoaderImpl
  extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, TimeAndDist>
  implements CalledMethodStatisticByClassLoader {

  protected CalledMethodStatisticByClassLoaderImpl(ResourceName resourceName) {
    // Unlike the class and method columns in the sibling statistics, ClassLoaderColumn is built
    // without the session, and the two value columns are separate TimeAndDistColumnImpl instances.
    super(resourceName, new ClassLoaderColumn(), new TimeAndDistColumnImpl(),
        new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }

  public CalledMethodStatisticByClassLoaderImpl(
      ResourceReader reader,
      ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);
    // Statistic reads take the message before the reporter, the reverse of the tree classes' read.
    read(reader, I18n.___2("Reading the method statistic by class loader ... (<%> %)"), reporter);
  }

  public static CalledMethodStatisticByClassLoaderImpl create(
      ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(resourceName, reporter,
            I18n.___2("Creating the method statistic by class loader ... (<%> %)"), false);
    CalledMethodStatisticByClassLoaderImpl impl =
        new CalledMethodStatisticByClassLoaderImpl(resourceName);
    // The statistic creator takes only the instance and the iterators; no pruner or parent node is
    // involved.
    new CalledMethodStatisticByClassLoaderCreator<TimeAndDist>().fillInStatistic(impl,
        performanceValueIterators);
    return impl;
  }

  @Override
  public void write(ResourceWriter writer,
      ProgressReporter reporter) throws IOException {
    // Resolves to the inherited three-argument overload, message before reporter, so this method
    // does not call itself.
    write(writer, I18n.___2("Writing the method statistic by class loader ... (<%> %)"), reporter);
  }

}
