/*
 * Holds an array of alternative child nodes and a mutable index that picks the one whose text is
 * shown; setSelected can switch that choice later.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class AlternateNode<T extends RendererNode> implements RendererNode {
	private int selected;
	private final T[] alternatives;
	
	public AlternateNode(final T[] nodes, final int selected) {
		this.alternatives = nodes;
		this.selected = selected;
	}
	
	public final int getIndex() {
		return selected;
	}
	
	/**
	 * The index is not bounds-checked, so an index outside the array makes this and asString throw
	 * ArrayIndexOutOfBoundsException.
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
