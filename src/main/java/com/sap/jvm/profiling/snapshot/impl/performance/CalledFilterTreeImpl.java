/*
 * Holds a tree of FilterEntity nodes, each with TimeAndDist values, instead of a flat statistic.
 * It is loaded from a stored resource by the reading constructor, or built by create from an array
 * of performance-value iterators. When building, a CalledFrameCombiner made from the filters of
 * the resource name's last element groups frames into filter entities. Persistence uses one
 * serializer for entities and one for values rather than columns. Progress texts call it the
 * component tree.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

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
import com.sap.jvm.profiling.snapshot.performance.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledFilterTree;

import java.io.IOException;

public class CalledFilterTreeImpl extends SelfAndTotalValueTreeImpl<FilterEntity, TimeAndDist> implements CalledFilterTree {

  /**
   * Creates an empty tree; nodes are added later by read or by the creator.
   */
  protected CalledFilterTreeImpl(final ResourceName name) {
    super(name, new FilterEnititySerializer(), new TimeAndDistSerializer());
  }

  public CalledFilterTreeImpl(final ResourceReader reader, 
                              final ResourceName name, 
                              final ProgressReporter progressReporter) throws IOException {
    this(name);
    // The tree base takes the reporter before the text, which is the opposite order to the
    // statistic classes' read.
    read(reader, progressReporter, I18n.___2("Reading the component tree ... (<%> %)"));
  }

  public static CalledFilterTreeImpl create(final ResourceName name,
                                            final ProgressReporter progessReporter) 
  throws IOException {
    // Iterators are fetched before the cast below, so a name with the wrong last element fails
    // only after they exist.
    PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, 
                                                                           progessReporter,
                                                                           I18n.___2("Creating the component tree ... (<%> %)"),
                                                                           false);
    // Precondition: the name's last element must be a CreateCalledFilterTree, otherwise this cast
    // throws ClassCastException.
    final CreateCalledFilterTree filterElement = (CreateCalledFilterTree) name.getLastElement();
    final CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
    CalledFilterTreeImpl tree = new CalledFilterTreeImpl(name);
    // The creator fills the tree in place, with null passed as its second argument.
    new CalledFilterTreeCreator<TimeAndDist>(combiner).fillIn(tree, null, its);
    return tree;
  }

  @Override
  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) 
  throws IOException {
    // Calls the base write explicitly, with the reporter passed before the progress text.
    super.write(writer, progressReporter, I18n.___2("Writing the component tree ... (<%> %)"));
  }

}
