package com.sap.jvm.profiling.snapshot.impl.net;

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
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of a {@link CalledFilterTree}.
 */
public final class CalledFilterTreeImpl extends SelfAndTotalValueTreeImpl<FilterEntity, NetworkOperations> implements CalledFilterTree {
  
  protected CalledFilterTreeImpl(ResourceName resourceName) {
    // A tree needs only key and value serializers, no columns.
    super(resourceName, new FilterEnititySerializer(), new NetworkOperationsSerializer());
  }
  
  /**
   * Constructor
   * 
   * @param reader the resource reader to read the data from
   * @param resourceName the resource name
   * @param reporter the progress reporter
   * 
   * @throws IOException in case of an IO failure
   */
  public CalledFilterTreeImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
    this(resourceName);
    // The tree's read takes the reporter before the text, the reverse of the statistics' read.
    read(reader, reporter, I18n.___2("Reading the component tree ... (<%> %)"));
  }
  
  /**
   * Creates a {@link CalledFilterTreeImpl} for the given {@link ResourceName}
   * 
   * @param resourceName the resource name
   * @param reporter the progress reporter to check for cancels
   * 
   * @throws IOException in case of an IO failure
   * 
   * @return the created tree
   */
  public static CalledFilterTreeImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    // This uses several iterators, as the filter statistic does.
    NetworkValueIterator[] its = NetworkValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the component tree ... (<%> %)"), false);  
    // The last element of the resource name must be a CreateCalledFilterTree. Any other element
    // throws ClassCastException.
    Elements.CreateCalledFilterTree filterElement = (Elements.CreateCalledFilterTree)resourceName.getLastElement();
    // The combiner is built from that element's filters, so the tree groups frames by the same
    // entities the element names.
    CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
    
    CalledFilterTreeImpl tree = new CalledFilterTreeImpl(resourceName);
    // The creator fills the tree from all iterators through the combiner.
    new CalledFilterTreeCreator<NetworkOperations>(combiner).fillIn(tree, null, its);
    
    return tree;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    // This calls the inherited write, which takes the reporter before the text.
    super.write(writer, reporter, I18n.___2("Writing the component tree ... (<%> %)"));
  }
}
