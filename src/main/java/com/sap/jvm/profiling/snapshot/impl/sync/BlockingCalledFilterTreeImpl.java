package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.FilterEnititySerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledFilterTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledFilterTree} interface which is created through an aggregation from the read synchronization blocking events.
 * 
 */
public class BlockingCalledFilterTreeImpl extends SelfAndTotalValueTreeImpl<FilterEntity, TimeAndCount> implements
    BlockingCalledFilterTree {
  
  /**
   * A tree needs only serializers for the filter entity keys and the time-and-count values. It has
   * no columns like the flat statistics.
   */
  protected BlockingCalledFilterTreeImpl(ResourceName name) {
    super(name, new FilterEnititySerializer(), new TimeAndCountSerializer());
  }
  
  
  public BlockingCalledFilterTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    // For trees, read takes the reporter before the message, the reverse of the statistic classes.
    read(reader, reporter, I18n.___2("Reading the blocking component tree ... (<%> %)"));
  }
  
  /**
   * Create a tree by a {@link ResourceName} and a {@link ProgressReporter}.
   * 
   * @param name		the resource name
   * @param reporter	the progress reporter which will be used to show the progress
   * @return the created tree
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledFilterTreeImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException {
    // A one-element iterator array, as the tree creator expects an array.
    final SynchronizationBlockingEventIteratorImpl[] its = new SynchronizationBlockingEventIteratorImpl[] { new SynchronizationBlockingEventIteratorImpl(
        name, reporter, I18n.___2("Creating the blocking component tree ... (<%> %)")) };
    // Precondition: the last name element must be a CreateBlockingCalledFilterTree, not the
    // statistic element of the same name. Otherwise the cast throws ClassCastException.
    final Elements.CreateBlockingCalledFilterTree filterElement = (Elements.CreateBlockingCalledFilterTree) name.getLastElement();
    final CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<>(FilterEntity.create(filterElement.getFilters()));
    final BlockingCalledFilterTreeImpl tree = new BlockingCalledFilterTreeImpl(name);
    // The tree is filled in place; create returns it only after fillIn completes.
    new CalledFilterTreeCreator<TimeAndCount>(combiner).fillIn(tree, null, its);
    return tree;
  }
  
  /**
   * Delegates to the tree base class with the reporter ahead of the message.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    super.write(writer, reporter, I18n.___2("Writing the blocking component tree ... (<%> %)"));
  }
}
