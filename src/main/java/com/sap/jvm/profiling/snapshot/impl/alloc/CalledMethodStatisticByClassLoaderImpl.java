/*
 * Builds, loads and saves a method statistic that maps each class loader, given as a
 * ClassLoaderObject, to two BytesAndObjects values. The reading constructor sets up empty columns
 * and then reads the rows from a resource. create opens all allocation iterators for the resource
 * name and passes them to CalledMethodStatisticByClassLoaderCreator, which fills a fresh instance.
 * write saves the rows with the same column and serializer setup.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation for CalledMethodStatisticByClassLoader.
 */
public class CalledMethodStatisticByClassLoaderImpl
  extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, BytesAndObjects>
  implements CalledMethodStatisticByClassLoader {

  /**
   * Empty statistic with a ClassLoaderColumn key, two BytesAndObjects value columns and a
   * BytesAndObjectsSerializer.
   */
  protected CalledMethodStatisticByClassLoaderImpl(ResourceName name) {
    super(name, 
          new ClassLoaderColumn(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }

  /**
   * Reads CalledMethodStatisticByClassLoaderImpl from resource.
   */
  public CalledMethodStatisticByClassLoaderImpl(ResourceReader reader, 
                                                ResourceName name, 
                                                ProgressReporter reporter) throws IOException {
    this(name);

    // Must follow this(name), since rows are read into the columns that constructor made.
    read(reader, I18n.___2("Reading the method statistic by class loader ... (<%> %)"), reporter);
  }

  /**
   * Creates CalledMethodStatisticByClassLoaderImpl from calling application lifecycle calls. 
   */
  public static CalledMethodStatisticByClassLoaderImpl create(ResourceName name,
                                                              ProgressReporter reporter) throws IOException {
    // The array of iterators is consumed as a whole by the creator below; false is forwarded
    // unchanged.
    AllocationValueIterator[] its = 
      AllocationValueIterator.getIterators(name,
                                           reporter,
                                           I18n.___2("Creating the method statistic by class loader ... (<%> %)"),
                                           false);

    CalledMethodStatisticByClassLoaderImpl result = new CalledMethodStatisticByClassLoaderImpl(name);

    // Fills result in place, grouping allocation values by class loader.
    new CalledMethodStatisticByClassLoaderCreator<BytesAndObjects>().fillInStatistic(result, its);
    
    return result;
  }
 
  /**
   * Writes CalledMethodStatisticByClassLoader to resource.
   */
  public void write(ResourceWriter writer, 
                    ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the method statistic by class loader ... (<%> %)"), reporter);
    
  }
}
