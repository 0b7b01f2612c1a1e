/*
 * Holds a statistic keyed by UTF8String thread names, with two TimeAndDist value columns per key.
 * It is loaded from a stored resource by the reading constructor, or aggregated from events by
 * create through a single event iterator. Both paths use the protected constructor, which sets up
 * empty columns and the serializer. Its progress texts are identical to those of the thread-id
 * statistic, so messages alone do not tell the two apart.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.performance.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;

import java.io.IOException;

/**
 * A single class serves both the called and the calling thread-name views.
 */
public class CalledCallingThreadNameStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, TimeAndDist> implements
CalledThreadNameStatistic, CallingThreadNameStatistic {

  /**
   * Creates an empty statistic whose keys are plain UTF8String names rather than id-and-name
   * pairs.
   */
  protected CalledCallingThreadNameStatisticImpl(final ResourceName name) {
    super(name, 
          new UTF8StringColumn(), 
          new TimeAndDistColumnImpl(), 
          new TimeAndDistColumnImpl(),
          new TimeAndDistSerializer());
  }

  public CalledCallingThreadNameStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) 
  throws IOException {
    this(name);
    // Reading fills the columns set up by this(name), so it has to come second.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), progressReporter);
  }

  
  public static CalledCallingThreadNameStatisticImpl create(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    // Events arrive through one iterator; progress is reported under the creating text.
    final PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, progressReporter, 
              I18n.___2("Creating the thread statistic ... (<%> %)"));
    final CalledCallingThreadNameStatisticImpl result = new CalledCallingThreadNameStatisticImpl(name);
    // The creator populates the empty result in place, then the same object is returned.
    new CalledCallingThreadNameStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
    return result;
  }

  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
    // Writes through the base class using the writing progress text.
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), progressReporter);
  }

}
