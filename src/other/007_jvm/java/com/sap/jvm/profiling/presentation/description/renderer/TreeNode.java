/*
 * Holds an item tree with column headings, relative column widths and a grid flag. The arrays are
 * kept as the same references that were passed in. Only the number of roots goes into the
 * plain-text form.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Describes a tree of items with column headings.
 */
public class TreeNode<T extends RendererNode> implements RendererNode {

	private final String[] headings;

	private final double[] relativeWidths;

	private final boolean showGrid;

	private final TreeNodeItem[] roots;

	public TreeNode(final String[] headings, final double[] relativeWidths,
			final boolean showGrid, final TreeNodeItem[] roots) {

		this.headings = headings;
		this.relativeWidths = relativeWidths;
		this.showGrid = showGrid;
		this.roots = roots;
	}

	public String[] getHeadings() {

		return this.headings;
	}

	public final double[] getRelativeWidths() {

		return this.relativeWidths;
	}

	public final boolean showGrid() {

		return this.showGrid;
	}

	public final TreeNodeItem[] getRoots() {

		return this.roots;
	}

	/**
	 * For example, a roots array of length 3 fills {0} with 3 in the localized message.
	 */
	public String asString() {

		return I18n.___3("tree with {0} roots", this.roots.length); //$NON-NLS-1$
	}
}
