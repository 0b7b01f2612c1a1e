/*
 * Holds a tree of method locations whose self and total values are invocation counts and times,
 * built from the snapshot's invocation and time events. create fills in a new tree through a
 * creator fed by one iterator. createChildren and createSubNodes expand a single node later, each
 * opening a new iterator over the same resource, so nodes can be filled in when first needed. The
 * reader constructor loads a stored tree, and write stores it. Both use the serializers set in the
 * protected constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptInvocationAndTimeIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationsAndTimeSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.mpt.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * See {@link CallingMethodTree}
 */
public class CallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, InvocationsAndTime> implements CallingMethodTree {

    protected CallingMethodTreeImpl(ResourceName name) {
        // The method location serializer handles the node keys and the invocations-and-time
        // serializer handles the values; reading and writing both depend on this pair.
        super(name, new MethodLocationSerializer(), new InvocationsAndTimeSerializer());
    }

    public CallingMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
        throws IOException {
        this(name);
        this.read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
    }

    public static CallingMethodTreeImpl create(
            ResourceName name,
            ProgressReporter reporter) throws IOException {
        // The creator takes an array of iterators; here it holds exactly one, opened on the named
        // resource.
        MptInvocationAndTimeIterator[] its = new MptInvocationAndTimeIterator[] {
                MptInvocationAndTimeIterator.get(name, reporter, I18n.___2("Creating the method tree ... (<%> %)"))
        };
        CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);
        new CallingMethodTreeCreator<MptInvocationAndTimeIterator, MethodLocation, InvocationsAndTime,
                SelfAndTotalValueTreeNodeImpl<MethodLocation, InvocationsAndTime>>()
                .fillIn(tree, null, its);
        return tree;
    }

    public void createChildren(
            SelfAndTotalValueTreeNode<MethodLocation, InvocationsAndTime> node, ProgressReporter reporter) throws IOException {
        // Precondition: the node reports children that have not been created yet. Each call opens
        // a new iterator over the whole resource for the creator.
        assert node.hasChildren();
        assert !node.hasCreatedChildren();
        MptInvocationAndTimeIterator[] its = new MptInvocationAndTimeIterator[] {
                MptInvocationAndTimeIterator.get(getResourceName(), reporter,
                        I18n.___2("Creating the children ... (<%> %)"))
        };
        // The cast requires the node to be a SelfAndTotalValueTreeNodeImpl, as the creator builds
        // them; any other node type fails with a ClassCastException.
        new CallingMethodTreeCreator<MptInvocationAndTimeIterator, MethodLocation, InvocationsAndTime,
                SelfAndTotalValueTreeNodeImpl<MethodLocation, InvocationsAndTime>>()
                .setChildren(null, (SelfAndTotalValueTreeNodeImpl<MethodLocation, InvocationsAndTime>)node, its);
    }

    public void createSubNodes(
            SelfAndTotalValueTreeNode<MethodLocation, InvocationsAndTime> node,
            ProgressReporter reporter) throws IOException {
        // Precondition: the node reports sub nodes that have not been created yet. The same
        // single-iterator setup as createChildren is used, but the creator fills in sub nodes
        // instead of children.
        assert node.hasSubNodes();
        assert !node.hasCreatedSubNodes();
        MptInvocationAndTimeIterator[] its = new MptInvocationAndTimeIterator[] {
                MptInvocationAndTimeIterator.get(getResourceName(), reporter,
                        I18n.___2("Creating the children ... (<%> %)"))
        };
        new CallingMethodTreeCreator<MptInvocationAndTimeIterator, MethodLocation, InvocationsAndTime,
                SelfAndTotalValueTreeNodeImpl<MethodLocation, InvocationsAndTime>>()
                .setSubNodes(null, (SelfAndTotalValueTreeNodeImpl<MethodLocation, InvocationsAndTime>)node, its);
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the superclass with the serializers chosen in the constructor.
        super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
    }

}
