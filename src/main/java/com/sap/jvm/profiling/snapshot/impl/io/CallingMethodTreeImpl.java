/*
 * Same tree as CalledMethodTreeImpl, built with CallingMethodTreeCreator instead of
 * CalledMethodTreeCreator: it is keyed by method location with IOOperations values and is read
 * back from a resource, built whole by create(), or expanded one node at a time. It reuses
 * CalledMethodTreeImpl.TreePruner, so both trees drop nodes by the same byte thresholds.
 */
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

public final class CallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, IOOperations>
                                         implements CallingMethodTree {

    /**
     * Sets up only the serializers; contents come from read() or a creator.
     */
    protected CallingMethodTreeImpl(final ResourceName name) {
        super(name, new MethodLocationSerializer(), new IOOperationsSerializer());
    }

    public CallingMethodTreeImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
        throws IOException {
        // The serializers must exist before read() decodes stored entries, hence this(name) first.
        this(name);
        this.read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
    }

    public static CallingMethodTreeImpl create(final ResourceName name, final ProgressReporter reporter)
        throws IOException {
        // Several iterators over the same resource are opened together and all passed to fillIn.
        final IOValueIterator[]                   its     = IOValueIterator.getIterators(name, reporter, I18n.___2("Creating the method tree ... (<%> %)"), false);
        final CallingMethodTreeImpl               tree    = new CallingMethodTreeImpl(name);
        final CallingMethodTreeCreator<IOOperations> creator = new CallingMethodTreeCreator<IOOperations>();

        // The called tree's pruner is reused, so nodes below 1/10000 of the total or 1/128 of the
        // parent are dropped in both read and written bytes here as well.
        creator.fillIn(tree, new CalledMethodTreeImpl.TreePruner(), its);

        return tree;
    }

    @Override public void createChildren(final SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, final ProgressReporter reporter)
        throws IOException {
        // Precondition: the node reports children that have not been created yet.
        assert node.hasChildren();
        assert !node.hasCreatedChildren();

        // Each expansion rescans the resource with its own new iterator.
        final IOValueIterator                     it      = new IOValueIterator(this.getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"));
        final CallingMethodTreeCreator<IOOperations> creator = new CallingMethodTreeCreator<IOOperations>();

        // The cast assumes nodes of this tree are SelfAndTotalValueTreeNodeImpl; any other type
        // throws ClassCastException.
        creator.setChildren(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, IOOperations>) node, it);
    }

    @Override public void createSubNodes(final SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, final ProgressReporter reporter)
        throws IOException {
        assert node.hasSubNodes();
        // Precondition: the node reports sub-nodes that have not been created yet.
        assert !node.hasCreatedSubNodes();

        final IOValueIterator                     it      = new IOValueIterator(this.getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"));
        final CallingMethodTreeCreator<IOOperations> creator = new CallingMethodTreeCreator<IOOperations>();

        // Same pruner and cast as createChildren, but the creator fills sub-nodes instead of
        // children.
        creator.setSubNodes(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, IOOperations>) node, it);
    }

    @Override public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
        // Delegates to the base writer with the write progress message.
        super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
    }
}
