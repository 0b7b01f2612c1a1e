/*
 * Common interface of every renderer tree node; asString gives the node's plain-text form.
 */
package com.sap.jvm.profiling.presentation.renderer;

public interface RendererNode {
	
	String asString();
	
}
