/*
 * Holds a tree keyed by PackageName whose nodes carry TimeAndDist values, either read back from a
 * stored resource or computed from the performance values of the named resource. The protected
 * constructor fixes the key and value serializers used by both paths. The reading constructor
 * fills the tree from a ResourceReader. create passes the iterators to a
 * CalledMethodStatisticByPackageTreeCreator. write stores the tree under its own progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledMethodStatisticByPackageTreeImpl
  extends SelfAndTotalValueTreeImpl<PackageName, TimeAndDist>
  implements CalledMethodStatisticByPackageTree {

  protected CalledMethodStatisticByPackageTreeImpl(ResourceName resourceName) {
    super(resourceName, new PackageNameSerializer(), new TimeAndDistSerializer());
  }

  public CalledMethodStatisticByPackageTreeImpl(ResourceReader reader,
      ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);
    // It shares the reading message with the flat package statistic, but tree reads take the
    // reporter before the message.
    read(reader, reporter, I18n.___2("Reading the method statistic by package ... (<%> %)"));
  }

  public static CalledMethodStatisticByPackageTreeImpl create(ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(resourceName, reporter,
            I18n.___2("Creating the method statistic by package ... (<%> %)"), false);
    CalledMethodStatisticByPackageTreeImpl impl =
        new CalledMethodStatisticByPackageTreeImpl(resourceName);
    // Null is passed in the slot where CalledMethodTreeImpl passes a TreePruner.
    new CalledMethodStatisticByPackageTreeCreator<TimeAndDist>().fillIn(impl, null,
        performanceValueIterators);
    return impl;
  }

  @Override
  public void write(ResourceWriter writer,
      ProgressReporter reporter) throws IOException {
    // super is needed here because the tree base's overload has the same first two parameters but
    // takes the reporter before the message.
    super.write(writer, reporter, I18n.___2("Writing the method statistic by package ... (<%> %)"));
  }

}
