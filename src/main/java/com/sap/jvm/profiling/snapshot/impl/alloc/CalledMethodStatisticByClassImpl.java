/*
 * Builds, loads and saves a method statistic that maps each class, given as a ClassObject, to two
 * BytesAndObjects values in SelfAndTotalValueStatisticImpl columns. The reading constructor
 * prepares the columns and then reads the rows from a resource. create walks all allocation
 * iterators for the resource name and lets CalledMethodStatisticByClassCreator fill a fresh
 * instance. write stores the rows through the base class.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation for CalledMethodStatisticByClass.
 */
public class CalledMethodStatisticByClassImpl
  extends SelfAndTotalValueStatisticImpl<ClassObject, BytesAndObjects>
  implements CalledMethodStatisticByClass {

  /**
   * The ClassColumn is built with the session of the resource name, unlike the key columns of the
   * other statistics, which take no arguments. Two BytesAndObjects value columns and a
   * BytesAndObjectsSerializer complete the setup.
   */
  protected CalledMethodStatisticByClassImpl(ResourceName name) {
    super(name, 
          new ClassColumn(name.getSession()),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }

  /**
   * Reads CalledMethodStatisticByClassImpl from resource.
   */
  public CalledMethodStatisticByClassImpl(ResourceReader reader,
                                          ResourceName name, 
                                          ProgressReporter reporter) throws IOException {
    this(name);
    // Reading needs the columns from this(name), including the session-bound ClassColumn, to exist
    // first.
    read(reader, I18n.___2("Reading the method statistic by class ... (<%> %)"), reporter);
  }

  /**
   * Creates CalledMethodStatisticByClassImpl from calling application lifecycle calls. 
   */
  public static CalledMethodStatisticByClassImpl create(ResourceName name,
                                                        ProgressReporter reporter) throws IOException {
    // Each iterator in the array is handed to the creator, which aggregates them into one
    // statistic.
    AllocationValueIterator[] its =
      AllocationValueIterator.getIterators(name,
                                           reporter,
                                           I18n.___2("Creating the method statistic by class ... (<%> %)"),
                                           false);
    
    CalledMethodStatisticByClassImpl result = new CalledMethodStatisticByClassImpl(name);
    
    // Fills result in place, grouping allocation values by class.
    new CalledMethodStatisticByClassCreator<BytesAndObjects>().fillInStatistic(result, its);
    
    return result;
  }
  
  /**
   * Writes CalledMethodStatisticByClassImpl to resource.
   */
  public void write(ResourceWriter writer,
                    ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the method statistic by class ... (<%> %)"), reporter);
  }
}
