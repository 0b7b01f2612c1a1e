/*
 * Wraps one child renderer node so that it is measured and drawn with the italic flag forced on or
 * off, while the other requested style flags are kept. Every measurement method and render follow
 * the same steps: read the GC's current font, install a FontChange with the adjusted style, ask
 * the child, then restore the original font before returning. Nested style nodes therefore
 * combine, because each starts from the font its parent installed.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.ChangeItalicsNode;

import org.eclipse.swt.SWT;

public final class SWTChangeItalicsNode extends ChangeItalicsNode<SWTRendererNode> implements SWTRendererNode
{
    public SWTChangeItalicsNode(boolean isItalics, SWTRendererNode child)
    {
        super(isItalics, child);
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
        // With SWT.BOLD (1) requested and italics on, 1 | SWT.ITALIC (2) gives 3. With italics
        // off, 3 & ~2 leaves 1, so bold survives either way.
        int style = oldFont.getRequestedStyle();
        if (isItalics())
        {
            style |= SWT.ITALIC;
        }
        else
        {
            style &= ~SWT.ITALIC;
        }
        // The zero is where the font-size node passes its increment, leaving the size as it is.
        FontChange fontChange = new FontChange(oldFont, 0, style);
        gc.setFont(fontChange);
        int result = getChild().getBaseLine(gc);
        // Restoring before returning keeps a measurement free of side effects, so a parent can
        // measure several children in turn against the same font.
        gc.setFont(oldFont);
        return result;
    }

    @Override
    public int getDescent(VirtualGC gc)
    {
        FontProxy oldFont = gc.getFont();
        int style = oldFont.getRequestedStyle();
        if (isItalics())
        {
            style |= SWT.ITALIC;
        }
        else
        {
            style &= ~SWT.ITALIC;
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
        if (isItalics())
        {
            style |= SWT.ITALIC;
        }
        else
        {
            style &= ~SWT.ITALIC;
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
        if (isItalics())
        {
            style |= SWT.ITALIC;
        }
        else
        {
            style &= ~SWT.ITALIC;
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
        // Render precondition: some of the node remains after skipLeft is applied, and
        // availableWidth is positive.
        assert getWidth(gc) - skipLeft > 0;
        assert availableWidth > 0;

        FontProxy oldFont = gc.getFont();
        int style = oldFont.getRequestedStyle();
        if (isItalics())
        {
            style |= SWT.ITALIC;
        }
        else
        {
            style &= ~SWT.ITALIC;
        }
        FontChange fontChange = new FontChange(oldFont, 0, style);
        gc.setFont(fontChange);
        int usedWidth = getChild().render(gc, x, y, skipLeft, availableWidth, underlined, ctx);
        gc.setFont(oldFont);

        assert usedWidth <= availableWidth;
        assert usedWidth > 0;
        // The check uses the italic width, because getWidth swaps the font again. With width 50
        // and skipLeft 10, availableWidth 60 means at least 40 must be used.
        assert usedWidth >= Math.min(getWidth(gc) - skipLeft, availableWidth);
        return usedWidth;
    }
}
