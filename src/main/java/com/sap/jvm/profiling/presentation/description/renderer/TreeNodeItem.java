/*
 * Holds one node of a renderer tree: the rendered cells of its columns, plus child nodes of the
 * same type that nest below it.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class TreeNodeItem {

	private final RendererNode[] columns;
	private final TreeNodeItem[] children;

	/**
	 * Keeps the passed arrays themselves, not copies.
	 */
	public TreeNodeItem(RendererNode[] columns, TreeNodeItem[] children) {
		this.columns = columns;
		this.children = children;
	}

	public RendererNode[] getColumns() {
		return columns;
	}

	public TreeNodeItem[] getChildren() {
		return children;
	}

}
