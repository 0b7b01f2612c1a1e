package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Interface for getting the renderer for an entry context.
 */
public interface TypedModelRenderer {

	/**
	 * Renderer and axis model are looked up by an entry's runtime class, not by the entry
	 * instance.
	 */
	public EntryRenderer getRenderer(Class<?> entryClass);
	
	public AxisModel getAxisModel(Class<?> entryClass);

    public RendererNode getRendererForPlaceholder(String placeholder);
	
	public ModelViewer getModelViewer();
	
	public RendererThemeSpec getThemeSpec();
	
	public RendererTheme getTheme();

	/**
	 * Releases the resources held by the entry renderers.
	 */
	public void dispose();
	
}
