/*
 * Builds, loads and saves a component tree whose nodes are keyed by FilterEntity and carry
 * BytesAndObjects values. It uses SelfAndTotalValueTreeImpl with a FilterEnititySerializer for
 * keys and a BytesAndObjectsSerializer for values. create reads the filters from a
 * CreateCalledFilterTree element at the end of the resource name and wraps them in a
 * CalledFrameCombiner. CalledFilterTreeCreator then fills the tree from all allocation iterators.
 * Reading and writing go through the tree base class, which takes the reporter before the message
 * text.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.FilterEnititySerializer;

import java.io.IOException;

/**
 * Implementation for CalledFilterTree.
 */
public final class CalledFilterTreeImpl
  extends SelfAndTotalValueTreeImpl<FilterEntity, BytesAndObjects>
  implements CalledFilterTree {

  /**
   * Empty tree; only serializers are given, with no columns as in the statistic classes.
   */
  protected CalledFilterTreeImpl(ResourceName name) {
    super(name,
          new FilterEnititySerializer(),
          new BytesAndObjectsSerializer());
  }
  
  /**
   * Reads CalledFilterTreeImpl from resource.
   */
  public CalledFilterTreeImpl(ResourceReader reader,
                              ResourceName name, 
                              ProgressReporter reporter) throws IOException {
    this(name);
    
    // The argument order is reader, reporter, message, the reverse of the statistic classes' read.
    read(reader, 
         reporter,
         I18n.___2("Reading the component tree ... (<%> %)"));
  }
  
  /**
   * Creates CalledFilterTreeImpl from calling application life cycle calls.
   */
  public static CalledFilterTreeImpl create(ResourceName name,
                                            ProgressReporter reporter) throws IOException {
    AllocationValueIterator[] its =
      AllocationValueIterator.getIterators(name,
                                           reporter,
                                           I18n.___2("Creating the component tree ... (<%> %)"),
                                           false);
    
    // A last name element of any other type than CreateCalledFilterTree makes this cast throw
    // ClassCastException.
    Elements.CreateCalledFilterTree filterElement = (Elements.CreateCalledFilterTree)name.getLastElement();
    CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<>(FilterEntity.create(filterElement.getFilters()));
    
    CalledFilterTreeImpl tree = new CalledFilterTreeImpl(name);
    
    // null takes the place where CalledJRubyMethodTreeImpl passes a TreePruner, so no pruner is
    // supplied for component trees.
    new CalledFilterTreeCreator<BytesAndObjects>(combiner).fillIn(tree, null, its);
    
    return tree;
  }
  
  /**
   * Writes CalledFilterTreeImpl to resource.
   */
  public void write(ResourceWriter writer, 
                    ProgressReporter reporter) throws IOException {
    super.write(writer,
                reporter,
                I18n.___2("Writing the component tree ... (<%> %)"));
  }

}
