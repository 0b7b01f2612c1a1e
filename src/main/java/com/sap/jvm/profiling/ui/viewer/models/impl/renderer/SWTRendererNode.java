/*
 * The contract for SWT renderer nodes: they are measured against a VirtualGC, render returns the
 * width it used, and they can give accessible text.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public interface SWTRendererNode extends RendererNode {
	int getHeight(VirtualGC gc);
	int getBaseLine(VirtualGC gc);
	int getDescent(VirtualGC gc);
	int getWidth(VirtualGC gc);

	int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx);

	String asAccessibleString();
}
