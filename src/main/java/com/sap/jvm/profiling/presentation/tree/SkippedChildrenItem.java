package com.sap.jvm.profiling.presentation.tree;

/**
 * An item representing all children of the filtered tree that belong to nodes that were skipped when filtering.
 */
public interface SkippedChildrenItem extends MultiItem {

}
