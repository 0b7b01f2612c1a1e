/*
 * Holds a tree keyed by FilterEntity whose nodes carry TimeAndDist values, either read back from a
 * stored resource or computed from the performance values of the named resource. Both paths start
 * from the protected constructor, which fixes the key and value serializers. The reading
 * constructor then fills the tree from a ResourceReader. create instead feeds
 * PerformanceValueIterator arrays through a CalledFilterTreeCreator, whose frame combiner is built
 * from the filters in the resource name's last element. write stores the tree again under its own
 * progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.FilterEnititySerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledFilterTreeImpl
  extends SelfAndTotalValueTreeImpl<FilterEntity, TimeAndDist>
  implements CalledFilterTree {

  protected CalledFilterTreeImpl(ResourceName resourceName) {
    super(resourceName, new FilterEnititySerializer(), new TimeAndDistSerializer());
  }

  public CalledFilterTreeImpl(ResourceReader reader, ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);
    // Tree reads take the reporter before the message, the reverse of the argument order used by
    // the statistic classes' read.
    read(reader, reporter, I18n.___2("Reading the component tree ... (<%> %)"));
  }

  public static CalledFilterTreeImpl create(ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(resourceName, reporter,
            I18n.___2("Creating the component tree ... (<%> %)"), false);
    Elements.CreateCalledFilterTree createElement =
        (Elements.CreateCalledFilterTree) resourceName.getLastElement();
    CalledFrameCombiner<FilterEntity> combiner =
        new CalledFrameCombiner<FilterEntity>(FilterEntity.create(createElement.getFilters()));
    CalledFilterTreeImpl impl = new CalledFilterTreeImpl(resourceName);
    // Null goes in the slot where CalledMethodTreeImpl passes a TreePruner.
    new CalledFilterTreeCreator<TimeAndDist>(combiner).fillIn(
        impl, null, performanceValueIterators);
    return impl;
  }

  @Override
  public void write(ResourceWriter writer,
      ProgressReporter reporter) throws IOException {
    super.write(writer, reporter, I18n.___2("Writing the component tree ... (<%> %)"));
  }

}
