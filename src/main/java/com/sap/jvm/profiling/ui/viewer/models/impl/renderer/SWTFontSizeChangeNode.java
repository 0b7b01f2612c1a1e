/*
 * Wraps a child node so that it is measured and drawn with the current font resized by an
 * increment, keeping the requested style. Each method except the accessible string builds a
 * FontChange from the GC's current font, the increment and that style, installs it, delegates to
 * the child and restores the old font. Nested size and style nodes combine, since each starts from
 * whatever font its parent installed.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.FontSizeChangeNode;

public final class SWTFontSizeChangeNode extends FontSizeChangeNode<SWTRendererNode> implements SWTRendererNode
{
    public SWTFontSizeChangeNode(int increment, SWTRendererNode child)
    {
        super(increment, child);
    }

    @Override
    public String asAccessibleString()
    {
        return getChild().asAccessibleString();
    }

    @Override
    public int getBaseLine(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        // The requested style is passed on unchanged, so bold or italics from an enclosing node
        // survive the size change.
        FontChange fontChange = new FontChange(oldFont, getIncrement(), oldFont.getRequestedStyle());
        gc.setFont(fontChange);
        int result = getChild().getBaseLine(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int getDescent(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        FontChange fontChange = new FontChange(oldFont, getIncrement(), oldFont.getRequestedStyle());
        gc.setFont(fontChange);
        int result = getChild().getDescent(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int getHeight(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        FontChange fontChange = new FontChange(oldFont, getIncrement(), oldFont.getRequestedStyle());
        gc.setFont(fontChange);
        int result = getChild().getHeight(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int getWidth(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        FontChange fontChange = new FontChange(oldFont, getIncrement(), oldFont.getRequestedStyle());
        gc.setFont(fontChange);
        int result = getChild().getWidth(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx)
    {
        assert getWidth(gc) - skipLeft > 0;
        assert availableWidth > 0;

        FontProxy oldFont = gc.getFont();
        FontChange fontChange = new FontChange(oldFont, getIncrement(), oldFont.getRequestedStyle());
        gc.setFont(fontChange);
        // availableWidth is passed through as is; a different font size only changes the child's
        // own width. The asserts below check that width through getWidth, which applies the same
        // increment.
        int usedWidth = getChild().render(gc, x, y, skipLeft, availableWidth, underlined, ctx);
        gc.setFont(oldFont);

        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        assert usedWidth >= Math.min(getWidth(gc) - skipLeft, availableWidth);
        return usedWidth;
    }
}
