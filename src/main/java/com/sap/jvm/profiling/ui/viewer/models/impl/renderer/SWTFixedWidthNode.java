package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.FixedWidthNode;

/**
 * Reports the fixed width from the base class no matter how wide the child is. Height, baseline
 * and descent come from the child.
 */
public final class SWTFixedWidthNode extends FixedWidthNode<SWTRendererNode> implements SWTRendererNode
{
    public SWTFixedWidthNode(int width, SWTRendererNode child)
    {
        super(width, child);
    }

    @Override
    public String asAccessibleString()
    {
        return getChild().asAccessibleString();
    }

    @Override
    public int getBaseLine(VirtualGC gc)
    {
        return getChild().getBaseLine(gc);
    }

    @Override
    public int getDescent(VirtualGC gc)
    {
        return getChild().getDescent(gc);
    }

    @Override
    public int getHeight(VirtualGC gc)
    {
        return getChild().getHeight(gc);
    }

    @Override
    public int getWidth(VirtualGC gc)
    {
        return getWidth();
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx)
    {
        assert getWidth(gc) - skipLeft > 0;
        assert availableWidth > 0;

        // The child's limit is the fixed width minus the skipped part, capped by availableWidth, so the
        // child is measured against this node's own width and stays within the available area.
        int usedWidth = getChild().render(gc, x, y, skipLeft, Math.min(getWidth() - skipLeft, availableWidth), underlined, ctx);

        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        assert usedWidth >= Math.min(getWidth(gc) - skipLeft, availableWidth);
        return usedWidth;
    }
}
