/*
 * Loads a profiling file through a file controller and, for each allocation snapshot it contains,
 * builds that snapshot's called-method tree through the session's resource manager and prints it
 * to standard output. Each node prints as its key, self objects, self bytes, total objects and
 * total bytes, indented by one space per depth level. Child nodes are created on demand and
 * printed recursively beneath their parent.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class DisplayCalledMethodTree {

	/**
	 * Needs the file path as the first argument; returns after a usage line if it is missing, and
	 * after a message if the file holds no allocation snapshot.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException {
		if (args.length < 1) {
			System.out.println("DisplayCalledMethodTree <prf-file> [-line-nrs]");
			return;
		}
		FileController controller = ControllerFactory.create(args[0], ".");
		controller.process(null);
		AllocationModel model = controller.getModelController().getAllocationModel();
		SnapshotStore<AllocationSnapshot> store = model.getSnapshotStore();
		if (store.size() < 1) {
			System.out.println("File must contain at least one allocation hotspot snapshot");
			return;
		}
		for (int i = 0; i < store.size(); ++i) {
			System.out.println("Snapshot Nr. " + i);
			AllocationSnapshot snapshot = store.get(i);
			// The tree is requested by a resource name formed from the snapshot's name plus a
			// create-called-method-tree element, then fetched from the session's resource manager.
			ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateCalledMethodTree());
			ProfilingSession session = controller.getProfilingSession();
			ResourceManager manager = session.getResourceManager();
			CalledMethodTree tree = (CalledMethodTree) manager.get(name, new ProgressReporter());
			// Line-number sub nodes are printed only when the second argument is exactly
			// includeLineNrs.
			boolean includeLineNrs = args.length > 1 && args[1].equals("includeLineNrs");
			printNodes(tree, tree.getRoots(), includeLineNrs);
		}
	}

	/**
	 * Depth-first print: each node's line is followed by its children's subtree and then, if
	 * enabled, by its sub nodes' subtree.
	 */
	private static void printNodes(CalledMethodTree tree,
			SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>[] nodes, boolean includeLineNrs)
	throws IOException {
		for (SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node : nodes) {
			int depth = node.getDepth();
			for (int i = 0; i < depth; ++i) {
				System.out.print(' ');
			}
			System.out.print(node.getKey());
			System.out.print(' ');
			System.out.print(node.getSelf().getObjects());
			System.out.print(' ');
			System.out.print(node.getSelf().getBytes());
			System.out.print(' ');
			System.out.print(node.getTotal().getObjects());
			System.out.print(' ');
			System.out.println(node.getTotal().getBytes());
			
			if (node.hasChildren()) {
				// Children are built lazily, so they must be created before getChildren is asked
				// for them; sub nodes below follow the same rule.
				if (!node. hasCreatedChildren()) {
					tree.createChildren(node, new ProgressReporter());
				}
				printNodes(tree, tree.getChildren(node), includeLineNrs);
			} 
			if (includeLineNrs && node.hasSubNodes()) {
				if (!node.hasCreatedSubNodes()) {
					tree.createSubNodes(node, new ProgressReporter());
				}
				printNodes(tree, tree.getSubNodes(node), includeLineNrs);
			}
		}
	}
}
