package com.sap.jvm.profiling.viewer.tree;

/**
 * A tree item showing only text; both tree iterators skip it when advancing.
 */
public interface PlaceholderItem extends TreeModelItem
{
	/** returns the text of the placeholder item */
	String getText();
}
