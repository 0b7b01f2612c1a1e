/*
 * Holds a tree of calling methods whose nodes carry the time and count of blocking synchronization
 * events, keyed by MethodLocation. A tree either comes back from a ResourceReader or is built by
 * create, which scans the blocking events of its resource and hands them to
 * CallingMethodTreeCreator with the TreePruner of BlockedCalledMethodTreeImpl. Nodes can be
 * expanded later: createChildren and createSubNodes open a fresh event iterator on the tree's own
 * resource name and rescan the events to fill one parent node. Every build or expansion therefore
 * rereads the events from the start instead of keeping them in memory.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Implementation of a blocking calling method tree. See
 * {@link BlockingCallingMethodTree} for more information.
 */
public final class BlockingCallingMethodTreeImpl extends
        SelfAndTotalValueTreeImpl<MethodLocation, TimeAndCount> implements
        BlockingCallingMethodTree {

    /**
     * Sets up the serializers for keys (MethodLocation) and values (TimeAndCount) that the
     * superclass uses on both read and write, so the reading constructor and create must both pass
     * through here to produce trees in the same format.
     */
    protected BlockingCallingMethodTreeImpl(ResourceName id) {
        super(id, new MethodLocationSerializer(), new TimeAndCountSerializer());
    }

    /**
     * Reads a blocking calling method tree from the given reader.
     */
    public BlockingCallingMethodTreeImpl(ResourceReader reader, 
            ResourceName id, ProgressReporter progress) throws IOException {
        // The delegation must come first because read decodes the stream with the serializers that
        // this(id) installs.
        this(id);
        read(reader, progress, I18n
                .___2("Reading the blocking calling method tree ... (<%> %)"));
    }

    /**
     * Creates a {@link BlockingCallingMethodTreeImpl} from the blocking events.
     * 
     * @param id
     *            the id of the blocking calling method tree
     * @param progress
     *            the progress reporter
     * @return the filled blocking calling method tree 
     * @throws IOException
     *             if any error occurs
     */
    public static BlockingCallingMethodTreeImpl create(ResourceName id, 
            ProgressReporter progress) throws IOException {
        // fillIn takes an array of iterators, so the single iterator is wrapped in a one-element
        // array; the iterator reads the events of id and reports progress with the given text.
        SynchronizationBlockingEventIteratorImpl[] eventIterators = { 
            new SynchronizationBlockingEventIteratorImpl(
                id,
                progress, 
                I18n.___2("Creating the blocking calling method tree ... (<%> %)"))
        };
        // The tree starts empty under the same id the events are read from; fillIn fills it in
        // place and the same object is returned.
        BlockingCallingMethodTreeImpl result = 
            new BlockingCallingMethodTreeImpl(id);
        
        // A new creator and a new pruner are made for each call, so no state carries over between
        // builds.
        new CallingMethodTreeCreator<TimeAndCount>().fillIn(
            result, 
            new BlockedCalledMethodTreeImpl.TreePruner(), 
            eventIterators);
        return result;
    }

    /**
     * The asserts state the precondition that parent has children still to be created; they are
     * checked only when assertions are enabled, and otherwise a second call on the same node is
     * not stopped here.
     */
    @Override
    public void createChildren(
        SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> parent,
        ProgressReporter progress) throws IOException {
        assert parent.hasChildren();
        assert !parent.hasCreatedChildren();
        // The iterator uses getResourceName() rather than a passed id, so the children come from
        // the same events this tree was built from.
        SynchronizationBlockingEventIteratorImpl[] eventIterators = { 
            new SynchronizationBlockingEventIteratorImpl(
                getResourceName(),
                progress, 
                I18n.___2("Creating the children ... (<%> %)"))
        };
        // The cast requires parent to be a SelfAndTotalValueTreeNodeImpl; a node of another
        // implementation fails with ClassCastException.
        new CallingMethodTreeCreator<TimeAndCount>().setChildren(
            new BlockedCalledMethodTreeImpl.TreePruner(),
            (SelfAndTotalValueTreeNodeImpl) parent,
            eventIterators);
    }

    /**
     * Works like createChildren but fills the parent's sub nodes through setSubNodes, with the
     * same precondition asserts and the same fresh scan of this tree's events.
     */
    @Override
    public void createSubNodes(
        SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> parent,
            ProgressReporter progress) throws IOException {
        assert parent.hasSubNodes();
        assert !parent.hasCreatedSubNodes();
        SynchronizationBlockingEventIteratorImpl[] eventIterators = { 
            new SynchronizationBlockingEventIteratorImpl(
                getResourceName(),
                progress, 
                I18n.___2("Creating the children ... (<%> %)"))
        };
        new CallingMethodTreeCreator<TimeAndCount>().setSubNodes(
            new BlockedCalledMethodTreeImpl.TreePruner(),
            (SelfAndTotalValueTreeNodeImpl) parent,
            eventIterators);
    }

    /**
     * Delegates to the superclass write with a fixed progress text; the output must stay readable
     * by the reading constructor, which uses the same serializers.
     */
    @Override
    public void write(ResourceWriter writer, 
            ProgressReporter progress) throws IOException {
        super.write(writer, progress, I18n
                        .___2("Writing the blocking calling method tree ... (<%> %)"));
    }
}
