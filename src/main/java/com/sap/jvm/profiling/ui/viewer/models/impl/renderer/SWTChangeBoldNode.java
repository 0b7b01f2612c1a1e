/*
 * Wraps one child renderer node so that it is measured and drawn with the bold flag forced on or
 * off, while the rest of the requested font style is kept. Each measurement method and render read
 * the VirtualGC's current FontProxy, install a FontChange with the adjusted style, delegate to the
 * child and then put the original font back. As a result, the caller and sibling nodes see the
 * GC's font unchanged. The accessible text is the child's, since boldness adds nothing to it.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.ChangeBoldNode;

import org.eclipse.swt.SWT;

public final class SWTChangeBoldNode extends ChangeBoldNode<SWTRendererNode> implements SWTRendererNode
{
    public SWTChangeBoldNode(boolean isBold, SWTRendererNode child)
    {
        super(isBold, child);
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
        // Starts from the requested style, so other flags such as italics pass through. With
        // SWT.ITALIC (2) requested and bold on, 2 | SWT.BOLD (1) gives 3; with bold off, 3 & ~1
        // gives 2.
        int style = oldFont.getRequestedStyle();
        if (isBold())
        {
            style |= SWT.BOLD;
        }
        else
        {
            style &= ~SWT.BOLD;
        }
        // Zero goes in the slot where the font-size node passes its increment, so only the style
        // changes here.
        FontChange fontChange = new FontChange(oldFont, 0, style);
        gc.setFont(fontChange);
        int result = getChild().getBaseLine(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int getDescent(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        int style = oldFont.getRequestedStyle();
        if (isBold())
        {
            style |= SWT.BOLD;
        }
        else
        {
            style &= ~SWT.BOLD;
        }
        FontChange fontChange = new FontChange(oldFont, 0, style);
        gc.setFont(fontChange);
        int result = getChild().getDescent(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int getHeight(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        int style = oldFont.getRequestedStyle();
        if (isBold())
        {
            style |= SWT.BOLD;
        }
        else
        {
            style &= ~SWT.BOLD;
        }
        FontChange fontChange = new FontChange(oldFont, 0, style);
        gc.setFont(fontChange);
        int result = getChild().getHeight(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int getWidth(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        int style = oldFont.getRequestedStyle();
        if (isBold())
        {
            style |= SWT.BOLD;
        }
        else
        {
            style &= ~SWT.BOLD;
        }
        FontChange fontChange = new FontChange(oldFont, 0, style);
        gc.setFont(fontChange);
        int result = getChild().getWidth(gc);
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx)
    {
        // Render precondition shared by these nodes: at least one pixel of the node is left after
        // skipLeft, and there is room to draw.
        assert getWidth(gc) - skipLeft > 0;
        assert availableWidth > 0;

        FontProxy oldFont = gc.getFont();
        int style = oldFont.getRequestedStyle();
        if (isBold())
        {
            style |= SWT.BOLD;
        }
        else
        {
            style &= ~SWT.BOLD;
        }
        FontChange fontChange = new FontChange(oldFont, 0, style);
        gc.setFont(fontChange);
        int usedWidth = getChild().render(gc, x, y, skipLeft, availableWidth, underlined, ctx);
        gc.setFont(oldFont);

        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        // This runs after the old font is back, but getWidth installs the bold font itself, so the
        // width is measured the same way as during drawing. For example, width 50, skipLeft 10 and
        // availableWidth 30 require exactly 30.
        assert usedWidth >= Math.min(getWidth(gc) - skipLeft, availableWidth);
        return usedWidth;
    }
}
