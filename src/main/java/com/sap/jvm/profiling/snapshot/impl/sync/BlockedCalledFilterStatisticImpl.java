/*
 * Builds, reads and writes a table of blocked-synchronization time and count keyed by
 * FilterEntity, grouping called frames by the filters carried in the resource name. create streams
 * the synchronization events for the name through a CalledFrameCombiner built from those filters,
 * and CalledFilterStatisticCreator fills an empty instance with the result. The reader constructor
 * instead loads a stored instance. Both paths start from the protected constructor, which sets the
 * key column, the two TimeAndCount columns and the value serializer before any data arrives.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.FilterEntityColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedCalledFilterStatisticImpl
  extends SelfAndTotalValueStatisticImpl<FilterEntity, TimeAndCount>
  implements BlockedCalledFilterStatistic
{
  /**
   * Creates an empty statistic; reading and creating both need these columns and the serializer in
   * place before rows are added.
   */
  protected BlockedCalledFilterStatisticImpl(ResourceName name)
  {
    super(name,
        new FilterEntityColumn(),
        new TimeAndCountColumnImpl(),
        new TimeAndCountColumnImpl(),
        new TimeAndCountSerializer());
  }

  public BlockedCalledFilterStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) 
      throws IOException
  {
    this(name);
    // Fills the empty instance from the stored resource, passing the reporter along with this
    // statistic's reading message.
    read(reader, I18n.___2("Reading the component statistic ... (<%> %)"), reporter);
  }

  public static BlockedCalledFilterStatisticImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // A single iterator over the synchronization events selected by name; the creator takes an
    // array, so the iterator is wrapped in a one-element array.
    SynchronizationEventIteratorImpl[] its = 
        new SynchronizationEventIteratorImpl[] { new SynchronizationEventIteratorImpl(name,
            reporter,
            I18n.___2("Creating the component statistic ... (<%> %)"),
            false) };
    BlockedCalledFilterStatisticImpl result = new BlockedCalledFilterStatisticImpl(name);
    // The last element of the name must be a CreateBlockedCalledFilterStatistic; any other element
    // type makes this cast throw ClassCastException.
    Elements.CreateBlockedCalledFilterStatistic filterElement = (Elements.CreateBlockedCalledFilterStatistic)name.getLastElement();
    CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
    new CalledFilterStatisticCreator<TimeAndCount>(combiner).fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Stores the statistic through the inherited write under its own progress message.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    write(writer, I18n.___2("Writing the component statistic ... (<%> %)"), reporter);
  }
}
