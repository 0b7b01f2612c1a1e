package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.CallingArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IntegerColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation of a statistic of the array lengths in an allocation profile
 * keeping track of the self and total values of the keys.
 */
public class CalledCallingArrayLengthStatisticImpl
  extends SelfAndTotalValueStatisticImpl<Integer,BytesAndObjects>
  implements CalledArrayLengthStatistic,CallingArrayLengthStatistic {
  /**
   * Base constructor for partially initialized objects.
   */
  protected CalledCallingArrayLengthStatisticImpl(ResourceName name) {
    // The key is the integer array length, and there are separate self and total value columns.
    super(name,
          new IntegerColumn(),
          new BytesAndObjectsColumnImpl(),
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
  public CalledCallingArrayLengthStatisticImpl(ResourceReader    reader,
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
  public static CalledCallingArrayLengthStatisticImpl create(ResourceName     name,
                                                             ProgressReporter reporter)
    throws IOException {
    
    AllocationValueIterator it =
      AllocationValueIterator.getEventIterator(name,reporter,
                                               I18n.___2("Creating the array length statistic ... (<%> %)"));
    
    CalledCallingArrayLengthStatisticImpl result =
      new CalledCallingArrayLengthStatisticImpl(name);

    SelfAndTotalValueStatisticCollector<Integer,BytesAndObjects> collector =
      new SelfAndTotalValueStatisticCollector<Integer,BytesAndObjects>(it.getEmptyValue());
    while(it.next()) {
      AllocationEvent event   = it.getAllocEvent();
      ClassObject     clazz   = event.getClassObject();
      // Non-array allocations are skipped entirely and never reach the self, total or overall
      // values.
      if (clazz.isArrayClass()) {
        BytesAndObjects value   = it.getValue();
        Integer         length  = event.getLength();
        // The total side receives every array allocation of this length.
        collector.addTotal(length,value);
        // The overall value counts each array allocation once, whether or not it has a self root.
        collector.add(value);
        // The self side only gathers allocations with a self root, so it receives a subset of what
        // the total side receives.
        if (it.hasSelfRoot()) {
          collector.addSelf(length,value);
        }
      }
    }
    collector.fillStatistic(result);
    // Records the resource the iterator reads from as the one this statistic depends on.
    result.setDependent(it.getDependent());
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
