/*
 * Builds, loads and saves a method statistic that maps each package, given as a PackageName, to
 * two BytesAndObjects values in SelfAndTotalValueStatisticImpl columns. The reading constructor
 * prepares the columns and then fills them from a resource. create gathers all allocation
 * iterators for the resource name and lets CalledMethodStatisticByPackageCreator aggregate them
 * into a fresh instance. write saves the rows through the base class.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation for CalledMethodStatisticByPackage.
 */
public class CalledMethodStatisticByPackageImpl
  extends SelfAndTotalValueStatisticImpl<PackageName, BytesAndObjects>
  implements CalledMethodStatisticByPackage {

  /**
   * Empty statistic with a PackageNameColumn key, two BytesAndObjects value columns and a
   * BytesAndObjectsSerializer; both public entry points start here.
   */
  protected CalledMethodStatisticByPackageImpl(ResourceName name) {
    super(name, 
          new PackageNameColumn(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }

  /**
   * Reads CalledMethodStatisticByPackageImpl from resource.
   */
  public CalledMethodStatisticByPackageImpl(ResourceReader reader, 
                                            ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    // Runs after this(name) so the package and value columns exist before rows arrive.
    read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"), reporter);
  }

  /**
   * Creates CalledMethodStatisticByPackageImpl from calling application lifecycle calls. 
   */
  public static CalledMethodStatisticByPackageImpl create(ResourceName name, 
                                                          ProgressReporter reporter) throws IOException {
    AllocationValueIterator[] its =
      AllocationValueIterator.getIterators(name,
                                           reporter,
                                           I18n.___2("Creating the method statistic by package ... (<%> %)"),
                                           false);
    
    CalledMethodStatisticByPackageImpl result = new CalledMethodStatisticByPackageImpl(name);
    
    // Fills result in place from every iterator, grouping allocation values by package.
    new CalledMethodStatisticByPackageCreator<BytesAndObjects>().fillInStatistic(result, its);
    
    return result;
  }

  /**
   * Writes CalledMethodStatisticByPackage to resource.
   */
  public void write(ResourceWriter writer, 
                    ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
  }
}
