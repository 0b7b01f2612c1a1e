/*
 * Builds, loads and saves a tree keyed by method location whose values are IOOperations byte and
 * call totals. A tree is either read back from a resource through the reader constructor, or built
 * by create(), which opens a set of IOValueIterators over the named resource and lets a
 * CalledMethodTreeCreator fill the tree. Nodes can also be expanded on demand: createChildren and
 * createSubNodes each open one fresh iterator and let the creator fill in a single node. Every
 * build path passes a TreePruner, which decides which nodes are dropped.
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
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, IOOperations>
                                        implements CalledMethodTree {

    /**
     * Only wires the key and value serializers; the tree stays empty until read() or a creator
     * fills it.
     */
    protected CalledMethodTreeImpl(final ResourceName name) {
        super(name, new MethodLocationSerializer(), new IOOperationsSerializer());
    }

    public CalledMethodTreeImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
        throws IOException {
        // Must run first so the serializers exist before read() decodes stored entries.
        this(name);
        this.read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
    }

    public static CalledMethodTreeImpl create(final ResourceName name, final ProgressReporter reporter)
        throws IOException {
        // Several iterators are opened at once over the same resource and handed together to
        // fillIn.
        final IOValueIterator[]           its     = IOValueIterator.getIterators(name, reporter, I18n.___2("Creating the method tree ... (<%> %)"), false);
        final CalledMethodTreeImpl        tree    = new CalledMethodTreeImpl(name);
        final CalledMethodTreeCreator<IOOperations> creator = new CalledMethodTreeCreator<IOOperations>();

        // TreePruner has no fields, so a new instance behaves the same as any other.
        creator.fillIn(tree, new TreePruner(), its);

        return tree;
    }

    @Override public void createChildren(final SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, final ProgressReporter reporter)
        throws IOException {
        // Precondition: the node reports children that have not yet been created.
        assert node.hasChildren();
        assert !node.hasCreatedChildren();

        // Each expansion opens its own iterator over the whole resource instead of reusing one
        // from create().
        final IOValueIterator it = new IOValueIterator(this.getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"));
        final CalledMethodTreeCreator<IOOperations> creator = new CalledMethodTreeCreator<IOOperations>();

        // The cast assumes every node of this tree is a SelfAndTotalValueTreeNodeImpl; any other
        // node type throws ClassCastException here.
        creator.setChildren(new TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, IOOperations>) node, it);
    }

    @Override public void createSubNodes(final SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, final ProgressReporter reporter)
        throws IOException {
        assert node.hasSubNodes();
        assert !node.hasCreatedSubNodes();

        final IOValueIterator it = new IOValueIterator(this.getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"));
        final CalledMethodTreeCreator<IOOperations> creator = new CalledMethodTreeCreator<IOOperations>();

        creator.setSubNodes(new TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, IOOperations>) node, it);
    }

    @Override public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
        super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
    }

    /**
     * Shared by both method trees, so the called and calling trees drop nodes by the same rule.
     */
    public static class TreePruner implements Pruner<IOOperations> {
        //~ Methods --------------------------------------------------------------------------------
        public boolean shouldPrune(final IOOperations value, final IOOperations parentValue, final IOOperations totalValue) {
            // prune if the value is negligible relative to the total, or less than 1/128 of the parent

            final double fraction = 1.0 / 10000.0;

            // Both byte counts must be at most 1/10000 of the total. Example: total read 1,000,000
            // gives a limit of 100, so a value reading 50 bytes passes the read test; it is pruned
            // only if its written bytes are also under total written / 10000. A value with zero
            // reads and zero writes is always pruned here when the totals are not negative.
            if ((fraction * totalValue.getReadBytes() >= value.getReadBytes())
                                && (fraction * totalValue.getWrittenBytes() >= value.getWrittenBytes())) {
                return true;
            }

            // Shifting left by 7 multiplies by 128. Example: a child with 10 read bytes gives
            // 1280, so a parent with at least 1280 read bytes meets the read side of the rule.
            final int scale = 7;

            final long show_read  = value.getReadBytes() << scale;
            final long show_write = value.getWrittenBytes()
                                    << scale;

            // Pruned only when both the read and the written side hold, so a child with 1/100 of
            // the parent's reads is kept even if its writes are tiny.
            return (parentValue.getReadBytes() >= show_read) && (parentValue.getWrittenBytes() >= show_write);
        }

    } // end class TreePruner
} // end class CalledMethodTreeImpl
