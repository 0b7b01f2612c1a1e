package com.sap.jvm.profiling.presentation.tree;

/**
 * An item representing all hidden children.
 */
public interface OtherChildrenItem extends MultiItem {

}
