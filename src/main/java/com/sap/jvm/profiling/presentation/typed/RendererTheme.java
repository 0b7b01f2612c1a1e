package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * The renderer theme interface is implemented by the various
 * renderers that form the visual presentation of a 
 * typed profiler resource or snapshot.
 */
public interface RendererTheme {

    /**
     * Decorate a renderer.
     * @param decorator the decorator
     * @param viewer type viewer for the given type of data
     * @param renderer the node to decorate
     * @return a node that decorates the passed-in node.
     */
    public RendererNode decorate(String decorator, ModelViewer viewer, RendererNode renderer);

    /**
     * Decorate a renderer, falling back to a default color role.
     * @param decorator the decorator or null if default color should be applied
     * @param viewer type viewer for the given type of data
     * @param renderer the node to decorate
     * @param defaultColorRole the default color to apply if the requested color is not available
     * @return a node that decorates the passed-in node.
     */
    public RendererNode decorate(String decorator, ModelViewer viewer, RendererNode renderer, String defaultColorRole);

    
    /**
     * Get the color associated with the given role.
     * @param colorName the color name
     * @return the color
     */
    public int getColor(String colorName);

    /**
     * Get a color gradient associated with the given role.
     * @param gradientName the color gradient name
     * @return the colors (part of the gradient)
     */
    public int[] getColors(String gradientName);

    /**
     * Get the spec from which the renderer theme is generated.
     * @return the spec
     */
    public RendererThemeSpec getSpec();
    
    /** Obtain additional leading in pixel */
    public int getAdditionalLeading();
    
    /** Obtain additional baseline ascent in pixel */
    public int getAdditionalAscent();
    
    /** Obtain additional baseline descent in pixel */
    public int getAdditionalDescent();
    
    /** Retrieve the spec used for highlighting rectangles that are at the edge drawing area. */
    public HighlightSpec getHighlightSpec();
}
