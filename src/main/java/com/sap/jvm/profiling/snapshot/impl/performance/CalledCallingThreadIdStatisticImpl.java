/*
 * Holds a statistic keyed by ThreadIdAndName, with two TimeAndDist value columns per key. It is
 * loaded from a stored resource by the reading constructor, or built from events by create. Both
 * paths go through the protected constructor, which creates empty columns and the serializer. The
 * write method stores the same layout back through the base class. Progress texts are fixed
 * translated strings that are shared with the thread-name statistic.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.performance.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

/**
 * Serves both the called and the calling thread-id views with one implementation and one data
 * layout.
 */
public class CalledCallingThreadIdStatisticImpl extends SelfAndTotalValueStatisticImpl<ThreadIdAndName, TimeAndDist> implements
CalledThreadIdStatistic, CallingThreadIdStatistic {

  /**
   * Produces an empty instance whose key column holds ThreadIdAndName values; it is filled
   * afterwards by read or by a creator.
   */
  protected CalledCallingThreadIdStatisticImpl(final ResourceName name) {
    super(name, 
          new ThreadIdAndNameColumnImpl(), 
          new TimeAndDistColumnImpl(), 
          new TimeAndDistColumnImpl(),
          new TimeAndDistSerializer());
  }

  public CalledCallingThreadIdStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) 
  throws IOException {
    this(name);
    // Must run after this(name), since reading fills the columns created there; I/O failures
    // propagate as IOException.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), progressReporter);
  }

  
  public static CalledCallingThreadIdStatisticImpl create(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    // Aggregation reads events through a single iterator over the resource's performance values.
    final PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, progressReporter, 
              I18n.___2("Creating the thread statistic ... (<%> %)"));
    final CalledCallingThreadIdStatisticImpl result = new CalledCallingThreadIdStatisticImpl(name);
    // The creator adds values to the empty result in place; nothing is copied afterwards.
    new CalledCallingThreadIdStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
    return result;
  }

  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
    // Delegates to the base write, passing the localized progress text and the reporter.
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), progressReporter);
  }

}
