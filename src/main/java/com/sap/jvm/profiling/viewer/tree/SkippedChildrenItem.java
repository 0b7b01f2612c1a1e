package com.sap.jvm.profiling.viewer.tree;

/** an item that encapsulates the skipped children in a tree: all children not having more than sum weight. */
public interface SkippedChildrenItem extends MultiItem
{
}
