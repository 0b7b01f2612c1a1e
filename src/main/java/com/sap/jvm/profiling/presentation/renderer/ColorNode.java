/*
 * Wraps another renderer node in seven color values that renderers read through the getters. The
 * text form is passed straight on to the child, so wrapping a node in a ColorNode never changes
 * the text output.
 */
package com.sap.jvm.profiling.presentation.renderer;

/**
 * Wraps one child with seven RGB color values, kept in the order given. The text form is the
 * child's text unchanged.
 */
public class ColorNode<T extends RendererNode> implements RendererNode {

	private final T child;

	private final int color1;
	private final int color2;
	private final int color3;
	private final int color4;
	private final int color5;
	private final int color6;
	private final int color7;

	public ColorNode(int color1, int color2, int color3, int color4, int color5, int color6, int color7, T child) {
		this.color1 = color1;
		this.color2 = color2;
		this.color3 = color3;
		this.color4 = color4;
		this.color5 = color5;
		this.color6 = color6;
		this.color7 = color7;
		// The child is stored as given and asString calls it directly, so a null child makes
		// asString throw a NullPointerException.
		this.child = child;
	}

	public final int getColor1() {
		return color1;
	}

	public final int getColor2() {
		return color2;
	}

	public final int getColor3() {
		return color3;
	}

	public final int getColor4() {
		return color4;
	}

	public final int getColor5() {
		return color5;
	}

	public final int getColor6() {
		return color6;
	}

	public final int getColor7() {
		return color7;
	}

	public final T getChild() {
		return child;
	}

	public String asString() {
		return child.asString();
	}

}
