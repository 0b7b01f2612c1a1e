/*
 * Wraps one child node and places it left, right or centered in the width a renderer grants.
 * Baseline, descent, height and width pass straight through to the child, so alignment only
 * changes where render draws it. Render picks a branch from the sign of the alignment. It turns
 * the surplus or shortfall between the child's width and the available width into a left offset or
 * a left skip.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.AlignNode;

/**
 * 
 *
 * A {@link SWTRendererNode} implementation of the {@link AlignNode}.
 *
 */
public final class SWTAlignNode extends AlignNode<SWTRendererNode> implements SWTRendererNode {
    
    /**
     * Create a new alignment node that aligns the child.
     * 
     * @param alignment the alignment of the node. A negative value for left alignment, a positive value for
     *        right alignment and {@code 0} for center alignment.
     * @param child the node that should be aligned.
     */
    public SWTAlignNode(int alignment, SWTRendererNode child) {
        super(alignment, child);
    }
    
    @Override
    public int getBaseLine(VirtualGC gc) {
        return  this.getChild().getBaseLine(gc);
    }

    @Override
    public int getDescent(VirtualGC gc) {
        return  this.getChild().getDescent(gc);
    }

    @Override
    public int getHeight(VirtualGC gc) {
        return this.getChild().getHeight(gc);
    }

    @Override
    public int getWidth(VirtualGC gc) {
        return this.getChild().getWidth(gc);
    }
    
    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth,
                      boolean underlined, RendererContext ctx) {
        assert getWidth(gc)-skipLeft >= 0;
        assert availableWidth > 0;
        // A negative alignment draws the child at x with the caller's skip and width unchanged,
        // and returns its result as is.
        if (getAlignment() < 0) {
            int usedWidth = getChild().render(gc, x, y, skipLeft, availableWidth, underlined, ctx);
            assert usedWidth <= availableWidth;
            assert usedWidth >= 0;
            assert usedWidth >= Math.min(getWidth(gc)-skipLeft, availableWidth);
            return usedWidth;
        } else {
            int neededWidth = getWidth(gc);
            if (getAlignment() > 0) {
                // Example: a child 40 wide in 100 available gives -60, so the child starts at x+60
                // with nothing skipped and 40 pixels left. A child 120 wide gives 20, so its 20
                // leftmost pixels are skipped.
                int currSkipLeft = neededWidth - availableWidth;

                // If the line begins inside a highlighted area, the empty gap before the child is
                // filled with highlight so the band stays unbroken. With no gap the width is 0.
                if (ctx.startsInHighlighted()) {
                    gc.drawHighlighted(x, y, Math.max(0, -currSkipLeft), ctx.getHeight(), false, false);
                }
                
                int usedWidth = getChild().render(gc, x + Math.max(0, -currSkipLeft), y, Math.max(0, currSkipLeft), 
                        availableWidth - Math.max(0, -currSkipLeft), underlined, ctx);
                assert usedWidth <= availableWidth;
                assert usedWidth >= 0;
                assert usedWidth >= Math.min(getWidth(gc)-skipLeft, availableWidth);
                return usedWidth;
            } else {
                assert getAlignment() == 0;
                // The difference is split evenly: a child 40 wide in 100 available gives -30, so
                // drawing starts at x+30. A child 120 wide gives 10 skipped pixels. Integer
                // division truncates toward zero.
                int currSkipLeft = (neededWidth - availableWidth)/2;
    
                if (ctx.startsInHighlighted()) {
                    gc.drawHighlighted(x, y, Math.max(0, -currSkipLeft), ctx.getHeight(), false, false);
                }
                int usedWidth = getChild().render(gc, x + Math.max(0, -currSkipLeft), y, Math.max(0, currSkipLeft), 
                		availableWidth, underlined, ctx);
                
                assert usedWidth <= availableWidth;
                assert usedWidth >= 0;
                assert usedWidth >= Math.min(getWidth(gc)-skipLeft, availableWidth);
                return usedWidth;
            }
        }
    }
    
    @Override
    public String asAccessibleString() {
        return getChild().asAccessibleString();
    }

}
