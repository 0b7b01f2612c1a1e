/*
 * Holds a tree of heap and stack allocation values keyed by method location, together with a
 * pruner that decides which child nodes to drop. create fills the tree through a creator using a
 * TreePruner. A node can report that it has children or sub-nodes that were not yet created.
 * createChildren and createSubNodes build those later, each fetching fresh allocation iterators
 * and applying the same pruning rule. The serializers set in the protected constructor are shared
 * by read and write.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Contains memory usage statistic for the methods the threads are currently running.
 * 
 */
public final class CalledMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, BytesAndObjects> implements
        CalledMethodTree {

    /**
     * A pruner for the method tree.
     */
    public static class TreePruner implements Pruner<BytesAndObjects> {

        /**
         * Returns true when any one of four tests holds, and only one needs to fire. The child's
         * heap plus stack bytes is at most 0.0001 of the total's, or its objects are. Or the
         * parent's objects or bytes are at least 128 times the child's. Example: with 1,000,000
         * total bytes the byte threshold is 100, so a child with 100 bytes is pruned. A child with
         * zero bytes is pruned whenever the total bytes are not negative.
         */
        @Override
        public boolean shouldPrune(BytesAndObjects child, BytesAndObjects parent, BytesAndObjects total) {
            // One ten-thousandth, the share of the total below which a child is dropped in both of
            // the next two tests.
            double fraction = 0.0001;

            // if the bytes or objects of the child are only a tiny fraction of the total, prune it
            if (fraction * (total.getHeapBytes() + total.getStackBytes()) >= (child.getHeapBytes() + child
                    .getStackBytes())) {
                return true;
            }

            // The same total-share test applied to objects; a child passing the byte test can
            // still be pruned here.
            if (fraction * (total.getHeapObjects() + total.getStackObjects()) >= (child.getHeapObjects() + child
                    .getStackObjects())) {
                return true;
            }

            // cut the nodes that are 2**7 times smaller than their parents
            int factor = 7;
            // Shifting left by 7 multiplies the child's object count by 128. Example: with 10
            // child objects this gives 1280.
            long childObjects = (child.getHeapObjects() + child.getStackObjects()) << factor;
            // Continuing the example: a parent with 1280 objects prunes the child (1280 >= 1280),
            // while a child with 11 objects yields 1408 and survives this test.
            if ((parent.getHeapObjects() + parent.getStackObjects()) >= childObjects) {
                return true;
            }
            // Same 128-fold comparison for bytes. Objects are checked first, so a child kept here
            // may already have been pruned above.
            long childBytes = (child.getHeapBytes() + child.getStackBytes()) << factor;
            if ((parent.getHeapBytes() + parent.getStackBytes()) >= childBytes) {
                return true;
            }

            // Reached only if none of the four conditions held, so the child is kept.
            return false;
        }
    }

    /**
     * Sets up only the resource name and the serializers.
     */
    protected CalledMethodTreeImpl(ResourceName resourceName) {
        // The key serializer encodes MethodLocation and the value serializer encodes
        // BytesAndObjects; read and write both rely on them.
        super(resourceName, new MethodLocationSerializer(), new BytesAndObjectsSerializer());
    }

    /**
     * Construction:
     * Reads the tree from disk.
     */
    public CalledMethodTreeImpl(ResourceReader resourceReader, ResourceName resourceName,
            ProgressReporter progressReporter) throws IOException {
        this(resourceName);
        // Progress reporter before message, as the tree base class expects. The chained
        // constructor must already have set the serializers.
        read(resourceReader, progressReporter, I18n.___2("Reading the method tree ... (<%> %)"));
    }

    /**
     * Construction:
     * Creates the tree from the data of the session.
     */
    public static CalledMethodTreeImpl create(ResourceName resourceName, ProgressReporter progressReporter)
            throws IOException {
        // Obtains one iterator per allocation source for this resource with the creation message;
        // the false flag is passed through.
        AllocationValueIterator[] allocationValueIterators = AllocationValueIterator.getIterators(resourceName,
                progressReporter, I18n.___2("Creating the method tree ... (<%> %)"), false);

        CalledMethodTreeImpl tree = new CalledMethodTreeImpl(resourceName);
        CalledMethodTreeCreator<BytesAndObjects> creator = new CalledMethodTreeCreator<BytesAndObjects>();

        // Unlike the package trees, a TreePruner is supplied here, so small children are dropped
        // while the tree is filled.
        creator.fillIn(tree, new TreePruner(), allocationValueIterators);

        return tree;
    }

    /**
     * Expands a node whose children exist but were not built. The asserts state this precondition,
     * and they only run when assertions are enabled.
     */
    @Override
    public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
            ProgressReporter progressReporter) throws IOException {
        assert (node.hasChildren());
        assert (!node.hasCreatedChildren());

        // New iterators are fetched on each call rather than kept from create, so every expansion
        // scans the allocation data again.
        AllocationValueIterator[] allocationValueIterators = AllocationValueIterator.getIterators(getResourceName(),
                progressReporter, I18n.___2("Creating the children ... (<%> %)"), false);
        CalledMethodTreeCreator<BytesAndObjects> creator = new CalledMethodTreeCreator<BytesAndObjects>();

        // The cast means the node must be a SelfAndTotalValueTreeNodeImpl, or a ClassCastException
        // follows. The same pruning rule as in create is applied to the new children.
        creator.setChildren(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, allocationValueIterators);
    }

    /**
     * Counterpart of createChildren for sub-nodes, with the same precondition that they exist but
     * are not yet created.
     */
    @Override
    public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
            ProgressReporter progressReporter) throws IOException {
        assert (node.hasSubNodes());
        assert (!node.hasCreatedSubNodes());

        // Again fresh iterators per call; the progress text is the same message createChildren
        // uses.
        AllocationValueIterator[] allocationValueIterators = AllocationValueIterator.getIterators(getResourceName(),
                progressReporter, I18n.___2("Creating the children ... (<%> %)"), false);
        CalledMethodTreeCreator<BytesAndObjects> creator = new CalledMethodTreeCreator<BytesAndObjects>();

        // Requires the node to be a SelfAndTotalValueTreeNodeImpl, and prunes the sub-nodes with a
        // new TreePruner, the same rule used for children.
        creator.setSubNodes(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, allocationValueIterators);
    }

    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        // Forwards to the base overload that takes a message, so this override does not call
        // itself.
        super.write(resourceWriter, progressReporter, I18n.___2("Writing the method tree ... (<%> %)"));
    }

}
