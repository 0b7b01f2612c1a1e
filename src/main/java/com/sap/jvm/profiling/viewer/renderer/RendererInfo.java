package com.sap.jvm.profiling.viewer.renderer;

/**
 * Lets layout ask for the widest rendering of a node before drawing it.
 */
public interface RendererInfo {

	/**
	 * Returns the width the given node takes when rendered.
	 */
	int getWidth(RendererNode node);

}
