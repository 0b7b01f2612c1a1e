/*
 * A tree item that stands for exactly one underlying node.
 */
package com.sap.jvm.profiling.viewer.tree;

public interface NormalItem extends TreeModelItem
{
	Object getNode();
}
