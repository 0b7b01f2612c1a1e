/*
 * Holds several alternative nodes and draws only the one chosen by index. Every size query takes
 * the maximum over all alternatives, so the layout reserves the same space whichever alternative
 * is selected.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.AlternateNode;

/**
 * A {@link SWTRendererNode} implementation of the {@link AlternateNode} class.
 *
 */
public final class SWTAlternateNode extends AlternateNode<SWTRendererNode> implements SWTRendererNode {
	
    /**
     * The selected index comes first here but second in the superclass constructor.
     */
    public SWTAlternateNode(int selected, SWTRendererNode[] alternatives) {
        super(alternatives, selected);
    }

    @Override
    public String asAccessibleString() {
        return getSelected().asAccessibleString();
    }

    @Override
    public int getBaseLine(VirtualGC gc) {
        // Starting at 0 keeps the result from going negative, and an empty alternatives array
        // yields 0. The other size queries below follow the same pattern.
        int maxBaseLine = 0;
        for (SWTRendererNode node: getNodes()) {
            maxBaseLine = Math.max(maxBaseLine,node.getBaseLine(gc));
        }
        return maxBaseLine;
    }

    @Override
    public int getDescent(VirtualGC gc) {
        int maxDescent = 0;
        for (SWTRendererNode node: getNodes()) {
            maxDescent = Math.max(maxDescent,node.getDescent(gc));
        }
        return maxDescent;
    }

    @Override
    public int getHeight(VirtualGC gc) {
        int maxHeight = 0;
        for (SWTRendererNode node: getNodes()) {
            maxHeight= Math.max(maxHeight, node.getHeight(gc));
        }
        return maxHeight;
    }

    @Override
    public int getWidth(VirtualGC gc) {
        int maxWidth  = 0;
        for (SWTRendererNode node: getNodes()) {
            maxWidth = Math.max(maxWidth, node.getWidth(gc));
        }
        return maxWidth;
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth,
    				  boolean underlined, RendererContext ctx) {
        assert getWidth(gc)-skipLeft > 0;
        assert availableWidth > 0;
        // The claimed width is based on the widest alternative, not the selected one. Example:
        // widest 80, skip 10, available 50 gives min(70, 50) = 50. The selected node gets that
        // width as its limit, and its own return value is ignored.
        int usedWidth = Math.min(getWidth(gc)-skipLeft,availableWidth);
        getSelected().render(gc, x, y, skipLeft, usedWidth, underlined, ctx);
        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        assert usedWidth >= Math.min(getWidth(gc)-skipLeft, availableWidth);
        return usedWidth;
    }
    
}
