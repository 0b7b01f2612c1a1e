/*
 * Holds a statistic keyed by ClassLoaderObject, with two TimeAndDist value columns per key. It is
 * loaded from a stored resource by the reading constructor, or built by create, which fetches an
 * array of performance-value iterators and lets a by-class-loader creator fill an empty instance.
 * Both paths begin in the protected constructor, which creates the key column, the two value
 * columns and the serializer. The write method stores this layout again, and progress texts call
 * it the method statistic by class loader.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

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
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;

import java.io.IOException;

/**
 * Only the called view is implemented; keys are class loaders.
 */
public class CalledMethodStatisticByClassLoaderImpl extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, TimeAndDist> implements CalledMethodStatisticByClassLoader {

  /**
   * Creates an empty statistic; unlike the by-class variant, its key column needs no session.
   */
  protected CalledMethodStatisticByClassLoaderImpl(final ResourceName name) {
    super(name, 
          new ClassLoaderColumn(), 
          new TimeAndDistColumnImpl(), 
          new TimeAndDistColumnImpl(),
          new TimeAndDistSerializer());
  }
  
  public CalledMethodStatisticByClassLoaderImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    this(name);
    // Reading comes after this(name), because it fills the columns set up there.
    read(reader, I18n.___2("Reading the method statistic by class loader ... (<%> %)"), progressReporter);
  }

  public static CalledMethodStatisticByClassLoaderImpl create(ResourceName name,
                                                  ProgressReporter progessReporter) throws IOException {
    // All iterators for the resource are obtained up front, with progress reported under the
    // creating text.
    PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, 
                                                                           progessReporter,
                                                                           I18n.___2("Creating the method statistic by class loader ... (<%> %)"),
                                                                           false);
    final CalledMethodStatisticByClassLoaderImpl result = new CalledMethodStatisticByClassLoaderImpl(name);
    // The creator aggregates into the empty result in place; the same instance is then returned.
    new CalledMethodStatisticByClassLoaderCreator<TimeAndDist>().fillInStatistic(result, its);
    return result;
  }

  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
    // Delegates to the base write with the by-class-loader progress text.
    write(writer, I18n.___2("Writing the method statistic by class loader ... (<%> %)"), progressReporter);
  }

}
