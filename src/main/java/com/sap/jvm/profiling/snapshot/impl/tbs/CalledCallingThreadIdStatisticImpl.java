/*
 * Holds a self-and-total statistic of TimeAndDist values keyed by thread id and name, serving both
 * the called and the calling thread views. It is read from a ResourceReader, or built by create,
 * which feeds a performance value iterator through a creator into an empty instance. write stores
 * it back, and each of the three paths reports progress with its own localized text.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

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
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledCallingThreadIdStatisticImpl extends
    SelfAndTotalValueStatisticImpl<ThreadIdAndName, TimeAndDist>
    implements CalledThreadIdStatistic, CallingThreadIdStatistic {
  
  protected CalledCallingThreadIdStatisticImpl(ResourceName name) {
    // A key column of thread id and name plus two TimeAndDist value columns, with one serializer
    // for the values.
    super(name, new ThreadIdAndNameColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }
  
  public CalledCallingThreadIdStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    // Loads the rows once this(name) has set up the columns.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }
  
  public static CalledCallingThreadIdStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    PerformanceValueIterator it = PerformanceValueIterator
        .getEventIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
    CalledCallingThreadIdStatisticImpl result = new CalledCallingThreadIdStatisticImpl(name);
    // Aggregates the iterator's values per thread id and name into the new, still empty statistic.
    new CalledCallingThreadIdStatisticCreator<TimeAndDist>()
        .fillInStatistic(result, it);
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
  }

}
