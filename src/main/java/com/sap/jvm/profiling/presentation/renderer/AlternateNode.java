/*
 * Keeps an array of alternative nodes and a mutable index into it. Only the selected alternative
 * supplies text, and setSelected changes which one that is.
 */
package com.sap.jvm.profiling.presentation.renderer;

/**
 * Node holding several alternatives of which one is selected.
 */
public class AlternateNode<T extends RendererNode> implements RendererNode {
	
	private final T[] alternatives;
	
	private int selected;
	
	public AlternateNode(T[] nodes, int selected) {
		this.alternatives = nodes;
		this.selected = selected;
	}

	public final int getIndex() {
		return selected;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when selected lies outside the array, because neither
	 * the constructor nor setSelected checks the range.
	 */
	public final T getSelected() {
		return alternatives[selected];
	}
	
	public final void setSelected(int selected) {
		this.selected = selected;
	}

	public final T[] getNodes() {
		return alternatives;
	}

	public String asString() {
		return getSelected().asString();
	}
	
}
