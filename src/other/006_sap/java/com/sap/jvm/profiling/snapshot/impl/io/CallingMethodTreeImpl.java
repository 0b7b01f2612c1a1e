package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.io.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Implementation class for {@code CallingMethodTree}s.
 */
public final class CallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, IOOperations>
                                         implements CallingMethodTree {

	/**
	 * Creates a new, empty {@code CallingMethodTreeImpl} for a corresponding snapshot resource.
	 * 
	 * @param name
	 *            the name of the resource
	 */
	protected CallingMethodTreeImpl(final ResourceName name) {
		// The tree is keyed by MethodLocation, so it takes a serializer for locations and one for
		// IOOperations values rather than columns.
		super(name, new MethodLocationSerializer(), new IOOperationsSerializer());
	}

    /**
     * Reads this {@code CallingMethodTreeImpl} from a snapshot resource. Reporting of progress is
     * supported via a {@code reporter}. The method throws an {@code IOException} if the resource {@code reader}
     * is broken or if the instance could not be read completely.
     * 
     * @param reader
     *            the resource reader to read from
     * @param name
     *            the name of the resource to read from
     * @param reporter
     *            a progress monitor
     * @throws IOException
     *             if the corresponding resource is broken or if
     *             the statistic could not be read completely
     */
	public CallingMethodTreeImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
		// The tree must exist before read. As with the package tree, read takes the reporter
		// before the message text.
		this(name);
		read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
	}
	
	/**
	 * Creates a new {@code CallingMethodTreeImpl} that is based on a corresponding snapshot resource.
	 * Reporting of progress is supported via a {@code reporter}. The method throws an {@code IOException} if
	 * the corresponding resource is broken.
	 * 
	 * @param name
	 *            the name of the resource to read from
	 * @param reporter
	 *            a progress monitor
	 * @throws IOException
	 *             if the corresponding resource is broken
	 */
	public static CallingMethodTreeImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException {
		// The iterators are opened before the tree is built, so an IOException leaves nothing
		// behind.
		final IOValueIterator[] its = IOValueIterator.getIterators(name, reporter, I18n.___2("Creating the method tree ... (<%> %)"), false);
        final CallingMethodTreeImpl result = new CallingMethodTreeImpl(name);
        // The same TreePruner type is used here and in createChildren and createSubNodes, so nodes
        // built later are pruned the same way as the first build.
        new CallingMethodTreeCreator<IOOperations>().fillIn(result, new CalledMethodTreeImpl.TreePruner(), its);
        return result;
	}
	
    /**
     * Builds the children of one node on demand. Callers must pass a node that reports children
     * but has not yet created them. The asserts check this only when assertions are enabled.
     */
    public void createChildren(
               final SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, final ProgressReporter reporter) throws IOException {
        assert node.hasChildren();
        assert !node.hasCreatedChildren();
        
        // A single fresh iterator over this tree's resource is opened for each call, rather than
        // the set from getIterators.
        final IOValueIterator[] its = new IOValueIterator[]{
                new IOValueIterator(getResourceName(),
                                    reporter, I18n.___2("Creating the children ... (<%> %)"))};
        // The node must be a SelfAndTotalValueTreeNodeImpl, or the cast throws ClassCastException.
        new CallingMethodTreeCreator<IOOperations>().setChildren(new CalledMethodTreeImpl.TreePruner(),
                                                                 (SelfAndTotalValueTreeNodeImpl) node, its);
    }

	/**
	 * Builds the sub nodes of one node on demand. The node must report sub nodes that have not yet
	 * been created, and the asserts check this only with assertions enabled. The progress text is
	 * the same one used for children.
	 */
	public void createSubNodes(
	       final SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, final ProgressReporter reporter) throws IOException {
	    assert node.hasSubNodes();
        assert !node.hasCreatedSubNodes();
        
        final IOValueIterator[] its = new IOValueIterator[]{
                new IOValueIterator(getResourceName(),
                                    reporter, I18n.___2("Creating the children ... (<%> %)"))};
        // The same pruner type and cast rule apply as in createChildren.
        new CallingMethodTreeCreator<IOOperations>().setSubNodes(new CalledMethodTreeImpl.TreePruner(),
                                                                 (SelfAndTotalValueTreeNodeImpl) node, its);
	}
	
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
	    super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
	}
}
