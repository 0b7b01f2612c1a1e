/*
 * Opens a profiling file through a FileController and processes it. Then, for each allocation
 * snapshot in the model's store, it fetches a called-method tree from the session's resource
 * manager and prints it depth-first. Every node prints two lines: the first is indented by depth
 * and shows the key with self and total heap objects and bytes, and the second, after a single
 * space, shows the same four figures for stack allocations. Children are created on demand before
 * they are visited. With "-line-nrs", each node's sub nodes are visited as well. The controller is
 * closed on both the empty-store and the normal path.
 */
package com.sap.jvm.profiling.tools.internal.alloctrace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ControllerFactory;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DisplayCalledMethodTree {

  public static void main(String[] args) throws FileNotFoundException, IOException {
    // Without a file argument, the usage is printed and main returns normally, with no exit status
    // set.
    if (args.length < 1) {
      System.out.println("DisplayCalledMethodTree <prf-file> [-line-nrs]");
      return;
    }

    FileController controller = ControllerFactory.create(args[0], ".", new File("."));
    controller.process(null);

    AllocationModel model = controller.getModelController().getAllocationModel();
    SnapshotStore<AllocationSnapshot> store = model.getSnapshotStore();
    if (store.size() < 1) {
      System.out.println("File must contain at least one allocation hotspot snapshot");
      controller.close(true);
      return;
    }

    for (int i = 0 ; i < store.size() ; ++i) {
      System.out.println("Snapshot Nr. " + i);
      AllocationSnapshot snapshot = store.get(i);
      // The tree is requested by name: the snapshot's resource name with a CreateCalledMethodTree
      // element appended, resolved by the manager and cast to CalledMethodTree.
      ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateCalledMethodTree());
      ProfilingSession session = controller.getProfilingSession();
      ResourceManager manager = session.getResourceManager();
      CalledMethodTree tree = (CalledMethodTree) manager.get(name, new ProgressReporter());
      // True only when a second argument is exactly "-line-nrs", as the usage says; anything else
      // leaves line numbers out.
      boolean includeLineNrs = args.length > 1 && args[1].equals("-line-nrs");
      printNodes(tree, tree.getRoots(), includeLineNrs);
    }
    controller.close(true);
  }

  /**
   * Recursive pre-order walk: a node's lines come before its children, and its whole child subtree
   * is printed before its sub nodes, which appear only when includeLineNrs is true.
   */
  private static void printNodes(CalledMethodTree tree, SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>[] nodes, boolean includeLineNrs) throws IOException {
    for (SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node : nodes) {
      int depth = node.getDepth();
      for (int i = 0 ; i < depth ; ++i) {
        System.out.print(' ');
      }
      System.out.print(node.getKey());
      System.out.print(' ');
      System.out.print(node.getSelf().getHeapObjects());
      System.out.print(' ');
      System.out.print(node.getSelf().getHeapBytes());
      System.out.print(' ');
      System.out.print(node.getTotal().getHeapObjects());
      System.out.print(' ');
      System.out.println(node.getTotal().getHeapBytes());
      System.out.print(' ');
      System.out.print(node.getSelf().getStackObjects());
      System.out.print(' ');
      System.out.print(node.getSelf().getStackBytes());
      System.out.print(' ');
      System.out.print(node.getTotal().getStackObjects());
      System.out.print(' ');
      System.out.println(node.getTotal().getStackBytes());
      // hasChildren can be true before the child nodes exist, so createChildren runs once before
      // getChildren is read, and hasCreatedChildren keeps it from running again.
      if (node.hasChildren()) {
        if (!node.hasCreatedChildren()) {
          tree.createChildren(node, new ProgressReporter());
        }
        printNodes(tree, tree.getChildren(node), includeLineNrs);
      }
      // Sub nodes follow the same lazy pattern as children but are created and printed only when
      // line numbers were requested.
      if (includeLineNrs && node.hasSubNodes()) {
        if (!node.hasCreatedSubNodes()) {
          tree.createSubNodes(node, new ProgressReporter());
        }
        printNodes(tree, tree.getSubNodes(node), includeLineNrs);
      }
    }
  }
}
