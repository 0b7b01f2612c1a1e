/*
 * Supplies the root nodes of a tree and, for each parent node, the children to show.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import java.util.List;

public interface TreeContentProvider {
	   public List<Node> getRootNodes();
	   public List<Node> getVisibleChildren(Node parent);
}
