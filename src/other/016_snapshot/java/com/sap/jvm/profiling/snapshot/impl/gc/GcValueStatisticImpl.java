package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcValueStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.GcStatisticValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.GcStatisticValuesSerializer;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.IOException;

/**
 * <p>
 * Statistic of GC statistic values, keyed by the GC number.
 * </p>
 */
public final class GcValueStatisticImpl
  extends ValueStatisticImpl<Long, GcStatisticValue> implements GcValueStatistic {

  /* the currently used storage version of this class */
  public static final int VERSION = 1;

  /**
   * Constructor.
   * @param name the name of this statistic
   */
  protected GcValueStatisticImpl(ResourceName name) {
    // Keys are GC numbers and values are GcStatisticValue rows.
    super(name, new LongColumn(), new GcStatisticValuesColumnImpl(), 
          new GcStatisticValuesSerializer());
  }
  
  // m------------------------------------------------------------------------

  /**
   * Constructor for reading an instance of this class from the given resource.
   * @param reader           the resource from which the data is read
   * @param name             the name of the resource from which the data is
   *                         read.
   * @param progressReporter progress reporter
   * @throws IOException     error reading the data
   */
  public GcValueStatisticImpl(ResourceReader       reader,
                              ResourceName         name,
                              ProgressReporter progressReporter) 
  throws IOException {
    this(name);
    
    // Storage layout is the version, then the column count, then the rows. It must stay in step
    // with write().
    reader.readVersion(VERSION);
    int numColumns = reader.readInt32();

    // The stored column count must equal the number of GcStatisticValueElement constants. Adding
    // or removing a constant makes earlier stored data fail with VersionMismatchException.
    if (GcStatisticValueElement.values().length != numColumns) {
      throw new VersionMismatchException(numColumns, 
                                         GcStatisticValueElement.values().length);
    }
    read(reader, I18n._s("Reading the GC statistic ... (<%> %)"), 
        progressReporter);
  }
  
  // m------------------------------------------------------------------------
  
  /**
   * Factory method.
   * 
   * @param name target path name
   * @param progressReporter a ProgressReporter
   * 
   * @return the created statistic
   * 
   * @throws IOException if an error occurs while accessing the blobs
   */
  public static GcValueStatisticImpl create(ResourceName name, 
                                            ProgressReporter progressReporter) 
  throws IOException {
    GcStatisticValueIterator iterator = new GcStatisticValueIterator(
        name, progressReporter, I18n._s("Creating the GC statistic ... (<%> %)"));

    SplitArrayObject<Long> keyObj = new SplitArrayObject<Long>(0);
    SplitArrayObject<GcStatisticValue> valueObj = new SplitArrayObject<GcStatisticValue>(0);
    // Running total over all values, starting from EMPTY. It is passed to initValues together with
    // the rows.
    GcStatisticValue sum = GcStatisticValue.EMPTY;
    
    int concurrencyGroup = 0;
    
    while (iterator.next()) {
      keyObj.add(iterator.getGcNr());
      GcStatisticValue value = iterator.getValue();
      valueObj.add(value);
      sum = sum.getSum(value);
      // GC type 3 opens a new concurrency group covering the preceding GCs
      // that happened after its first event
      if (value.getElementValue(GcStatisticValueElement.GC_TYPE) == 3L) {
        // Group numbers start at 1 and grow by one with each type-3 GC.
        concurrencyGroup++;
        GcEventBase eventBase[] = iterator.getEvent().getEvents();
        // The group starts at the first sub-event of this GC, or at the GC's own timestamp when it
        // has no sub-events.
        long startTime = 0;
        if (eventBase.length > 0) {
          startTime = eventBase[0].getTimestamp();
        } else {
          startTime = iterator.getEvent().getTimestamp();
        }
        // Walks backwards from the newest entry, which is this type-3 GC itself. It stops at the
        // first entry older than startTime, so only the trailing run in timestamp order is tagged.
        // Index 0 is never tagged. A later group overwrites entries an earlier one tagged.
        for (int i = valueObj.size() - 1; i > 0; i--) {
          GcStatisticValue currentValue = valueObj.get(i);
          if (currentValue.getElementValue(GcStatisticValueElement.TIME_STAMP) < startTime) {
            break;
          }
          currentValue.setConcurrencyGroup(concurrencyGroup);
        }
      }
    }

    GcValueStatisticImpl result = new GcValueStatisticImpl(name);
    result.initValues(keyObj.asList(), valueObj.asList(), sum);

    return result;
  }
  
  /**
   * Writes this statistic to a resource.
   * 
   * @param resourceWriter
   *          where to write the data
   * @param progressReporter
   *          a ProgressReporter
   * 
   * @throws IOException
   *           in case of an error writing to the target blobs
   */
  public void write(ResourceWriter resourceWriter, 
                    ProgressReporter progressReporter) 
  throws IOException {
    // The write order mirrors the reading constructor: version, column count, then rows.
    resourceWriter.writeVersion(VERSION);
    resourceWriter.writeInt32(GcStatisticValueElement.values().length);
    
    write(resourceWriter, I18n._s("Writing the GC statistic ... (<%> %)"), 
        progressReporter);
  }  
}
