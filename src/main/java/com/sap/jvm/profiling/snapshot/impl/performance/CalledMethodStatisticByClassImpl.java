/*
 * Holds a statistic keyed by ClassObject, with two TimeAndDist value columns per key. It is loaded
 * from a stored resource by the reading constructor, or built by create from an array of
 * performance-value iterators through a by-class creator. Both paths start from the protected
 * constructor. There the class column is bound to the session of the resource name, so the name
 * has to belong to a session. Progress texts call it the method statistic by class.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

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
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;

import java.io.IOException;

/**
 * Only the called view is implemented; keys are classes.
 */
public class CalledMethodStatisticByClassImpl extends SelfAndTotalValueStatisticImpl<ClassObject, TimeAndDist> implements CalledMethodStatisticByClass {

  /**
   * Unlike the other statistics here, the key column is tied to name.getSession(), so the name has
   * to provide its session before any data is read.
   */
  protected CalledMethodStatisticByClassImpl(final ResourceName name) {
    super(name, 
          new ClassColumn(name.getSession()), 
          new TimeAndDistColumnImpl(), 
          new TimeAndDistColumnImpl(),
          new TimeAndDistSerializer());
  }
  
  public CalledMethodStatisticByClassImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    this(name);
    // Must follow this(name), since it fills the session-bound columns created there.
    read(reader, I18n.___2("Reading the method statistic by class ... (<%> %)"), progressReporter);
  }

  public static CalledMethodStatisticByClassImpl create(ResourceName name,
                                                  ProgressReporter progessReporter) throws IOException {
    // Collects all iterators for the resource before the statistic object is created.
    PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, 
                                                                           progessReporter,
                                                                           I18n.___2("Creating the method statistic by class ... (<%> %)"),
                                                                           false);
    final CalledMethodStatisticByClassImpl result = new CalledMethodStatisticByClassImpl(name);
    // The creator aggregates the values from the iterators into the empty result in place.
    new CalledMethodStatisticByClassCreator<TimeAndDist>().fillInStatistic(result, its);
    return result;
  }

  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
    // Writes through the base class with the by-class progress text.
    write(writer, I18n.___2("Writing the method statistic by class ... (<%> %)"), progressReporter);
  }

}
