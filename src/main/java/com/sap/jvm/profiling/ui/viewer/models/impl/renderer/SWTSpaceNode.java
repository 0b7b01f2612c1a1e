/*
 * Implements a renderer node that fills a fixed pixel width with blank space. The width comes from
 * the superclass value rather than from the graphics context. The node reports no height, baseline
 * or descent, so it never makes a line taller. Rendering paints only a highlight background, and
 * only when the context starts in a highlighted range; it then returns the width it used.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.SpaceNode;

/**
 * This node represents a placeholder of a given width.
 *
 */
public class SWTSpaceNode extends SpaceNode implements SWTRendererNode {

    /**
     * Constructor.
     * @param width The amount of space that needs to be filled (with whitespace).
     */
    public SWTSpaceNode(int width) {
        super(width);
    }

    @Override
    public String asAccessibleString() {
        // Any positive width reads as a single space for accessibility, however wide the gap is.
        if(getWidth() > 0) {
            return " ";
        }
        return "";
    }

    @Override
    public int getBaseLine(VirtualGC gc) {
        return 0;
    }



    @Override
    public int getDescent(VirtualGC gc) {
        return 0;
    }



    @Override
    public int getHeight(VirtualGC gc) {
        return 0;
    }



    @Override
    public int getWidth(VirtualGC gc) {
        return getWidth();
    }



    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, final int availableWidth, final boolean underlined,
            final RendererContext ctx) {
        assert getWidth()-skipLeft > 0;
        assert availableWidth > 0;
        
        // Example: width 10, skipLeft 4 and availableWidth 3 give min(6, 3) = 3.
        final int usedWidth = Math.min(getWidth()-skipLeft, availableWidth);
        
        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        
        if(ctx.startsInHighlighted()) {
            gc.drawHighlighted(x, y, usedWidth-skipLeft, ctx.getHeight(), false, false);
        }

        assert usedWidth >= Math.min(this.getWidth(gc)-skipLeft, availableWidth);
        return usedWidth;
    }
}
