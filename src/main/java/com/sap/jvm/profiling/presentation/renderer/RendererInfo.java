package com.sap.jvm.profiling.presentation.renderer;

/**
 * Lets layout ask for the widest rendering of a node before drawing it.
 */
public interface RendererInfo {

	/**
	 * Find out what the maximum length of a rendered content for the specified
	 * node will be.
	 */
	int getWidth(RendererNode node);

}
