package com.sap.jvm.profiling.viewer.tree;

/** an item that summarizes other children, similar to {@link SkippedChildrenItem}, but out of different nodes */
public interface OtherChildrenItem extends MultiItem 
{
}
