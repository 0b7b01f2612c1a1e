package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Represents a paragraph in a text rendering environment.
 * This class may be ignored for models that are not meant to be 
 * displayed as text.
 */
public class ParagraphNode<T extends RendererNode> implements RendererNode {
	
	/**
	 * Content of the paragraph. It must not be null, because asString calls a method on it.
	 */
	private final T child;
	
	public ParagraphNode(final T child) {
		
		this.child = child;
	}
	
	public final T getChild() {
		
		return this.child;
	}
	
	public String asString() {

		return this.child.asString();
	}
}
