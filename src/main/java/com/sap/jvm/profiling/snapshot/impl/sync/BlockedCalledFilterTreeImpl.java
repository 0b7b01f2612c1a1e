/*
 * Builds, reads and writes a tree of blocked-synchronization time and count whose nodes are
 * FilterEntity values derived from the filters in the resource name. create runs the
 * synchronization events for the name through a CalledFrameCombiner over those filters, and
 * CalledFilterTreeCreator fills an empty tree. The reader constructor loads a stored tree instead.
 * Unlike the flat statistic, the tree is set up only with a key serializer and a TimeAndCount
 * serializer, and its inherited read and write take the reporter before the message.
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
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.FilterEnititySerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledFilterTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedCalledFilterTreeImpl
  extends SelfAndTotalValueTreeImpl<FilterEntity, TimeAndCount>
  implements BlockedCalledFilterTree
{
  /**
   * Empty tree; both the reader constructor and create start from here.
   */
  protected BlockedCalledFilterTreeImpl(ResourceName name)
  {
    super(name,
        new FilterEnititySerializer(),
        new TimeAndCountSerializer());
  }

  public BlockedCalledFilterTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException
  {
    this(name);
    // Loads the stored tree into the empty instance.
    read(reader, reporter, I18n.___2("Reading the component tree ... (<%> %)"));
  }

  public static BlockedCalledFilterTreeImpl create(ResourceName name,  ProgressReporter reporter)
      throws IOException
  {
    // Exactly one event iterator, wrapped in an array because the creator accepts several.
    SynchronizationEventIteratorImpl[] its = new SynchronizationEventIteratorImpl[] {
        new SynchronizationEventIteratorImpl(name,
                                             reporter,
                                             I18n.___2("Creating the component tree ... (<%> %)"),
                                             false) };
    // The cast throws ClassCastException when the last name element is not a
    // CreateBlockedCalledFilterTree.
    Elements.CreateBlockedCalledFilterTree filterElement = (Elements.CreateBlockedCalledFilterTree)name.getLastElement();
    CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
    BlockedCalledFilterTreeImpl tree = new BlockedCalledFilterTreeImpl(name);
    new CalledFilterTreeCreator<TimeAndCount>(combiner).fillIn(tree, null, its);
    return tree;
  }

  /**
   * Delegates to the inherited tree write with this tree's progress message.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    super.write(writer, reporter, I18n.___2("Writing the component tree ... (<%> %)"));
  }
}
