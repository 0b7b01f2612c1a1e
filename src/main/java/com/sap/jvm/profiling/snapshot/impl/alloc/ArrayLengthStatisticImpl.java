package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.ArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IntegerColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation of the statistic of array lengths.
 *
 * The index columns are:
 * <ul>
 * <li>length of the array</li>
 * </ul>
 *
 * The value columns are
 * <ul>
 * <li>number of arrays</li>
 * <li>number of bytes</li>
 * </ul>
 */
public class ArrayLengthStatisticImpl
extends ValueStatisticImpl<Integer,BytesAndObjects>
implements ArrayLengthStatistic {

  /**
   * Base constructor for partially initialized objects.
   */
  protected ArrayLengthStatisticImpl(ResourceName name) {
    // The key is the plain integer array length, giving one row per distinct length.
    super(name,
          new IntegerColumn(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }

  /**
   * Create a statistic object from the given data.
   *
   * @param reader
   *  to use for reading the data of the statistic resource
   *
   * @param name
   *  of the statistic resource
   *
   * @param reporter
   *  to be used for reporting progress
   *
   * @throws IOException
   */
  public ArrayLengthStatisticImpl(ResourceReader    reader,
                                  ResourceName      name,
                                  ProgressReporter  reporter)
    throws IOException {

    // The columns must exist before read fills them.
    this(name);
    read(reader,I18n.___2("Reading the array length statistic ... (<%> %)"),
         reporter);
  }

  /**
   * This method creates a new array length statistic and stores
   * it under the given resource name.
   *
   * An allocation profile or a sampling profile with events is
   * required for calculation.
   *
   * @param name
   *  of the allocation profile resource
   *
   * @param reporter
   *  to be used to report progress
   *
   * @return
   *  the newly created statistic
   *
   *  @throws IOException
   */
  public static ArrayLengthStatisticImpl create(ResourceName     name,
                                                ProgressReporter reporter)
    throws IOException {

    // This walks the individual allocation events of the profile and reports progress with the
    // given text while iterating.
    AllocationValueIterator it =
      AllocationValueIterator.getEventIterator(name,reporter,
                                               I18n.___2("Creating the array length statistic ... (<%> %)"));

    ArrayLengthStatisticImpl result = new ArrayLengthStatisticImpl(name);

    // Records the resource the iterator reads from as the one this statistic depends on.
    result.setDependent(it.getDependent());
    ValueStatisticCollector<Integer,BytesAndObjects> collector =
      new ValueStatisticCollector<Integer,BytesAndObjects>(it.getEmptyValue());
    while(it.next()) {
      AllocationEvent event   = it.getAllocEvent();
      ClassObject     clazz   = event.getClassObject();
      // Only array allocations are counted. Other allocations affect neither the per-length rows
      // nor the overall value.
      if (clazz.isArrayClass()) {
        // The length is read only once the class is known to be an array class.
        Integer         length  = event.getLength();
        BytesAndObjects val     = it.getValue();
        collector.add(length,val);
        // The same value is also added to the overall value, so the overall value covers exactly
        // the arrays counted per length.
        collector.add(val);
      }
    }
    collector.fillStatistic(result);

    return result;
  }

  /**
   * Write the contained statistic in the array length statistic format
   * to the given resource.
   *
   * The progress is reported using the given progress reporter.
   *
   * @param writer
   *  to use for writing the data to the resource
   *
   * @param reporter
   *  to use for reporting the progress
   *
   * @throws IOException
   *  thrown by the resource manager in case of a problem with the resource
   */
  public void write(ResourceWriter    writer,
                    ProgressReporter  reporter)
    throws IOException {

    write(writer,I18n.___2("Writing the array length statistic ... (<%> %)"),
          reporter);
  }
}
