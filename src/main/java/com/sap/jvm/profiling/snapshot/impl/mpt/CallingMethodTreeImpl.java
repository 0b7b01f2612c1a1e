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
 * This class represents the resource of an invocation tree.
 */
public class CallingMethodTreeImpl
    extends
      SelfAndTotalValueTreeImpl<MethodLocation, InvocationsAndTime>
    implements CallingMethodTree
{
  /**
   * The two serializers fix the binary form of node keys and values used by read and write.
   */
  protected CallingMethodTreeImpl(final ResourceName name)
  {
    super(name, new MethodLocationSerializer(),
        new InvocationsAndTimeSerializer());
  }

  /**
   * Constructs a method tree from an input stream, which has the binary form
   * that results from the
   * {@link CallingMethodTreeImpl#write(ResourceWriter, ProgressReporter)}
   * method.
   * 
   * @param resourceReader
   *          An input stream, which contains a binary representation of a
   *          method tree.
   * @param name
   *          A resource name.
   * @param reporter
   *          A progress reporter,
   * @throws IOException
   *           When reading the tree from the resource reader fails.
   */
  public CallingMethodTreeImpl(
      final ResourceReader resourceReader,
      final ResourceName name,
      final ProgressReporter reporter)
      throws IOException
  {
    this(name);

    this.read(
        resourceReader,
        reporter,
        I18n.___2("Reading the method tree ... (<%> %)"));
  }

  /**
   * Creates the method tree for the given resource name.
   * 
   * @param name
   *          A resource name.
   * @param reporter
   *          A progress reporter,
   * @throws IOException
   *           When reading the items of the snapshot fails.
   * @return The method tree.
   */
  public static CallingMethodTreeImpl create(
      final ResourceName name,
      final ProgressReporter reporter)
      throws IOException
  {
    // A new pass over the snapshot's samples. The creator fills the tree from it.
    final MptInvocationAndTimeIterator it = MptInvocationAndTimeIterator.get(
        name,
        reporter,
        I18n.___2("Creating the method tree ... (<%> %)"));
    final CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);

    // Create the invocation tree from the stack information.
    final CallingMethodTreeCreator<InvocationsAndTime> creator = new CallingMethodTreeCreator<>();
    creator.fillIn(tree, null, it);

    return tree;
  }

  /**
   * @see SelfAndTotalValueTree#createChildren(SelfAndTotalValueTreeNode,
   *      ProgressReporter)
   */
  @Override
  public void createChildren(
      final SelfAndTotalValueTreeNode<MethodLocation, InvocationsAndTime> node,
      final ProgressReporter reporter) throws IOException
  {
    // Children are built lazily, once per node, by scanning the samples again.
    assert node.hasChildren();
    assert !node.hasCreatedChildren();

    // Each expansion opens its own iterator, so the cost grows with the snapshot size on every
    // call.
    MptInvocationAndTimeIterator it = MptInvocationAndTimeIterator.get(
        this.getResourceName(),
        reporter,
        I18n.___2("Creating the children ... (<%> %)"));
    // The cast requires that the node belongs to a tree built by CallingMethodTreeCreator.
    new CallingMethodTreeCreator<InvocationsAndTime>().setChildren(
        null,
        (SelfAndTotalValueTreeNodeImpl<MethodLocation, InvocationsAndTime>) node,
        it);
  }

  /**
   * @see SelfAndTotalValueTree#createSubNodes(SelfAndTotalValueTreeNode,
   *      ProgressReporter)
   */
  @Override
  public void createSubNodes(
      final SelfAndTotalValueTreeNode<MethodLocation, InvocationsAndTime> node,
      final ProgressReporter reporter) throws IOException
  {
    // Like createChildren, sub nodes are built once per node, by another scan of the samples.
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();

    MptInvocationAndTimeIterator it = MptInvocationAndTimeIterator.get(
        this.getResourceName(),
        reporter,
        I18n.___2("Creating the children ... (<%> %)"));
    new CallingMethodTreeCreator<InvocationsAndTime>().setSubNodes(
        null,
        (SelfAndTotalValueTreeNodeImpl<MethodLocation, InvocationsAndTime>) node,
        it);
  }

  /**
   * Writes the method tree to the resource writer.
   * 
   * @param resourceWriter
   *          The resource writer.
   * @param reporter
   *          A progress reporter.
   * @throws IOException
   *           Something went wrong while writing the items to the resource
   *           writer.
   */
  @Override
  public void write(
      final ResourceWriter resourceWriter,
      final ProgressReporter reporter) throws IOException
  {
    super.write(
        resourceWriter,
        reporter,
        I18n.___2("Writing the method tree ... (<%> %)"));
  }
}
