package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import org.eclipse.swt.graphics.GC;

/**
 * Executes Chart node painting and processes different cases like first paint or resize.
 * 
 */
public class SWTChartNodePaintContext<N extends RendererNode> 
{
    private boolean initialized;
    private int lastWidth;
    private int lastHight;

    /**
     * Paints the node, initializing on the first call and resizing when the bounds changed.
     */
    int draw(GC gc, int x, int y, int width, int height, N node)
    {
        //initialize on the first paint
        if (!initialized)
        {
            // The flag is set before init runs, so init is called at most once per context.
            initialized = true;
            this.init(node);
        }
        
        //check for resizes
        boolean resized = (lastWidth != width) || (lastHight != height);
        // The stored size starts at 0x0. Any first paint with a non-zero size therefore goes
        // through resize rather than repaint.
        lastWidth = width;
        lastHight = height;
        if (resized)
        {
            return this.resize(gc, x, y, width, height, node);
        }

        return this.repaint(gc, x, y, width, height, node);
    }

    /**
     * Called once before the first resize or repaint. It does nothing by default.
     */
    protected void init(N node)
    {

    }

    /**
     * Returns the width used, like repaint.
     */
    protected int resize(GC gc, int x, int y, int width, int height, N node)
    {
        return 10; // should be overwritten by subclasses
    }

    protected int repaint(GC gc, int x, int y, int width, int height, N node)
    {
        return 10; // should be overwritten by subclasses
    }
}
