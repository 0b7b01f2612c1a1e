package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.Locale;

/**
 * Renderer Theme API to get the theme spec, color and tool information.
 */
public interface RendererTheme {
	
	/**
	 * @return the renderer theme specification for cell renderer provider
	 * @see RendererThemeSpec
	 */
	RendererThemeSpec getSpec();

	/**
	 * Gets the color for the given id
	 * @param colorID
	 * @return the requested color
	 */
	int getColor(String colorID);
	
	/**
	 * Decorates the given node, highlighting the search string.
	 * 
	 * @param searchString string to search and highlight
	 * @param viewer the viewer
	 * @param node the node to decorate
	 * @return the decorated node
	 */
	RendererNode decorate(String searchString, ModelViewer viewer, RendererNode node);

	/**
	 * Decorates the given node, highlighting the search string in the given value.
	 * 
	 * @param searchString string to search and highlight
	 * @param viewer the viewer
	 * @param node the node to decorate
	 * @param orgValue the original value
	 * @return the decorated node
	 */
	RendererNode decorate(String searchString, ModelViewer viewer,RendererNode node, String orgValue);
	
	/**
	 * @return the number locale
	 * @see Locale
	 */
	Locale getNumberLocale();
	
	/**
	 * @return the style spec for search result highlights
	 */
	HighlightSpec getHighlightSpec();
	
	/**
	 * @return additional space to be added between lines of text
	 */
	int getAdditionalLeading();
	
	/**
	 * @return additional ascent for the vertical alignment of text
	 */	
	int getAdditionalAscent();
		
	/**
	 * @return additional descent for the vertical alignment of text
	 */	
	int getAdditionalDescent();
}
