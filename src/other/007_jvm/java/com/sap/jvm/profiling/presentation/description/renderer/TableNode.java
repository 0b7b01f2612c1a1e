/*
 * Holds the layout of a table: column headings and relative widths, border and grid flags, an
 * alignment code and a two-level array of cell nodes. The arrays are stored and returned as the
 * same references, so later changes to them show through the getters.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.Arrays;

public class TableNode<T extends RendererNode> implements RendererNode {

	private final String[] headings;

	private final double[] relativeWidths;

	private final boolean showBorder;

	private final boolean showGrid;

	private final int alignment;

	private final RendererNode[][] content;

	public TableNode(final String[] headings, final double[] relativeWidths,
			final boolean showBorder, final boolean showGrid,
			final int alignment, final RendererNode[][] content) {

		this.headings = headings;
		this.relativeWidths = relativeWidths;
		this.showBorder = showBorder;
		this.showGrid = showGrid;
		this.alignment = alignment;
		this.content = content;
	}

	public String[] getHeadings() {

		return this.headings;
	}

	public final RendererNode[][] getContent() {

		return this.content;
	}

	public final double[] getRelativeWidths() {

		return this.relativeWidths;
	}

	public final boolean showBorder() {

		return this.showBorder;
	}

	public final boolean showGrid() {

		return this.showGrid;
	}

	public final int getAlignment() {

		return this.alignment;
	}

	/**
	 * Arrays.deepToString prints each cell through its toString, not asString. For example, two
	 * rows with cells a, b and c give "[[a, b], [c]]".
	 */
	public String asString() {

		return Arrays.deepToString(this.content);
	}
}
