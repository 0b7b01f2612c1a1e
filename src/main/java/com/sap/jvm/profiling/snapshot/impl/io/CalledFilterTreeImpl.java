/*
 * Builds, loads and saves a component tree whose nodes are keyed by FilterEntity and carry
 * I/O-operation values. The protected constructor installs the filter-entity and I/O-operation
 * serializers. The reading constructor fills the tree from a stored resource. create builds the
 * tree from raw I/O values through a CalledFrameCombiner made from the filters in the resource
 * name's last element.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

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
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

public final class CalledFilterTreeImpl extends SelfAndTotalValueTreeImpl<FilterEntity,IOOperations> implements CalledFilterTree {

	protected CalledFilterTreeImpl(ResourceName resourceName) {
		super(resourceName, new FilterEnititySerializer(), new IOOperationsSerializer());
	}
	
	public CalledFilterTreeImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// this(resourceName) must run before super.read so the two serializers are in place when
		// the stored nodes are decoded.
		this(resourceName);
		super.read(resourceReader, reporter, I18n.___2("Reading the component tree ... (<%> %)"));
	}
	
	public static CalledFilterTreeImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// Opens the raw I/O value iterators for this resource, reporting progress under the
		// tree-creation label.
		IOValueIterator[] iterators = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the component tree ... (<%> %)"), false);
		// Requires the resource name to end in a CreateCalledFilterTree element; otherwise the
		// cast throws ClassCastException.
		Elements.CreateCalledFilterTree filterElement = (Elements.CreateCalledFilterTree) resourceName.getLastElement();
		com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
		CalledFilterTreeImpl tree = new CalledFilterTreeImpl(resourceName);
		CalledFilterTreeCreator<IOOperations> creator;
		creator= new CalledFilterTreeCreator<IOOperations>(combiner);
		// The null second argument means no pruner is supplied here, whereas the method tree
		// passes a TreePruner at this point.
		creator.fillIn(tree, null, iterators);
		return tree;
	}
	
	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		// Delegates to the base tree write with the component-tree progress label.
		super.write(resourceWriter, reporter, I18n.___2("Writing the component tree ... (<%> %)"));
	}
}
