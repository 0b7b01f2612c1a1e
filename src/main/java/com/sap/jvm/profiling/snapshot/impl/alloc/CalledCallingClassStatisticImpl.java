package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledClassStatistic;
import com.sap.jvm.profiling.snapshot.alloc.CallingClassStatistic;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfAndTotalStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation of a called and calling class statistic based on the
 * called and calling interface.
 * 
 * The statistic collects total and self numbers of allocations
 * and bytes allocated for each key which is a {@link ClassObject}.
 */
public class CalledCallingClassStatisticImpl
  extends SelfAndTotalValueStatisticImpl<ClassObject,BytesAndObjects>
  implements CalledClassStatistic,CallingClassStatistic {
  
  /**
   * Creator for this statistic 
   */
  private static class Creator
    extends SelfAndTotalStatisticCreator<ClassObject,BytesAndObjects> {

    /**
     * Fills the collector directly from the allocation iterator,
     * using the class of each allocation as key.
     */
    @SuppressWarnings("unchecked")
    @Override
      protected SelfAndTotalValueStatisticCollector<ClassObject,BytesAndObjects>
      getCollector(ValueIterator<BytesAndObjects> rawIt)
      throws IOException {
      
      // The cast requires fillInStatistic to pass only AllocationValueIterators; create below
      // passes the result of AllocationValueIterator.getIterators.
      AllocationValueIterator it = (AllocationValueIterator) rawIt;
      
      // New entries start from BytesAndObjects.EMPTY rather than from an empty value supplied by
      // the iterator.
      SelfAndTotalValueStatisticCollector<ClassObject,BytesAndObjects> collector =
        new SelfAndTotalValueStatisticCollector<ClassObject,BytesAndObjects>(BytesAndObjects.EMPTY);
      while(it.next()) {
        BytesAndObjects value = it.getValue();
        // Every allocation is counted here, not only arrays, and its key is the allocated class.
        ClassObject     clazz = it.getClassObject();
        collector.addTotal(clazz,value);
        // The overall value gathers each allocation once, whether or not it has a self root.
        collector.add(value);
        // The self side is limited to allocations with a self root, while the total side receives
        // all of them.
        if (it.hasSelfRoot()) {
          collector.addSelf(clazz,value);
        }
      }
      return collector;
    }
  }  
  
  /**
   * Base constructor for partially initialized objects.
   */
  protected CalledCallingClassStatisticImpl(ResourceName name) {
    // The class column is built from the session of this resource name, so the keys belong to that
    // session.
    super(name,
          new ClassColumn(name.getSession()),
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
  public CalledCallingClassStatisticImpl(ResourceReader    reader,
                                         ResourceName      name,
                                         ProgressReporter  reporter)
    throws IOException {

    // The columns must exist before read fills them.
    this(name);
    read(reader,I18n.___2("Reading the class statistic ... (<%> %)"),
         reporter);
  }

  /**
   * This method creates a new class statistic and stores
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
   * @throws IOException is thrown in case of problems with the resource manager
   */
  public static CalledCallingClassStatisticImpl create(ResourceName name,
                                                       ProgressReporter reporter)
    throws IOException {
    
    // Unlike the array length statistics, this uses an array of iterators, and the whole array is
    // handed to the Creator.
    AllocationValueIterator[] its =
      AllocationValueIterator.getIterators(name,
                                           reporter,
                                           I18n.___2("Creating the class statistic ... (<%> %)"),
                                           false);
    
    // The statistic is created first and then filled by the Creator through getCollector.
    CalledCallingClassStatisticImpl result = new CalledCallingClassStatisticImpl(name);
    (new Creator()).fillInStatistic(result,its);
    
    return result;
  }

  /**
   * Write the contained statistic in the class statistic format 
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
    write(writer,I18n.___2("Writing the class statistic ... (<%> %)"),
          reporter);
  }

}
