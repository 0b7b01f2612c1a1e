/*
 * Holds a self-and-total statistic of TimeAndDist values keyed by thread name, serving both the
 * called and the calling thread views. It is read from a ResourceReader, or built by create, which
 * feeds a performance value iterator through a creator into an empty instance. write stores it
 * back, and each of the three paths reports progress with its own localized text.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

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
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledCallingThreadNameStatisticImpl extends
    SelfAndTotalValueStatisticImpl<UTF8String, TimeAndDist>
    implements CalledThreadNameStatistic, CallingThreadNameStatistic {
  
  protected CalledCallingThreadNameStatisticImpl(ResourceName name) {
    // A UTF8String key column for the thread name plus two TimeAndDist value columns, with one
    // serializer for the values.
    super(name, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }

  public CalledCallingThreadNameStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    // Loads the rows once this(name) has set up the columns.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }

  public static CalledCallingThreadNameStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    PerformanceValueIterator it = PerformanceValueIterator
        .getEventIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
    CalledCallingThreadNameStatisticImpl result = new CalledCallingThreadNameStatisticImpl(name);
    // Aggregates the iterator's values per thread name into the new, still empty statistic.
    new CalledCallingThreadNameStatisticCreator<TimeAndDist>()
        .fillInStatistic(result, it);
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
  }

}
