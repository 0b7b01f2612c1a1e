/*
 * Implements a renderer node that draws one string on a VirtualGC and takes its width, height,
 * baseline and descent from the context's current font. Rendering takes one of two paths. When
 * nothing is skipped and the whole text fits, it draws directly. Otherwise it clips to the visible
 * rectangle and shifts the drawing left by skipLeft. Both paths walk the context's highlight
 * ranges, given as character offsets into this text. They draw plain gaps and highlighted parts in
 * turn, then add an optional underline and return the pixel width used.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.TextNode;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;

/**
 * The SWTTextNode is the smallest part needed to describe a String
 * that is drawn on a VirtualGC.
 * 
 * One special case is that the text can also be <code>null</code> to
 * describe parts that can change their content.
 *
 */
public final class SWTTextNode extends TextNode implements SWTRendererNode {

    /**
     * Constructor.
     * @param text The text this node needs to contain.
     */
    public SWTTextNode(String text) {
        super(text);
    }

    @Override
    public String asAccessibleString() {
        return getText();
    }

    @Override
    public int getBaseLine(final VirtualGC gc) {
        return gc.getBaseLine();
    }

    @Override
    public int getDescent(final VirtualGC gc) {
        return gc.getDescent();
    }

    @Override
    public int getHeight(final VirtualGC gc) {
        return gc.getFontHeight();
    }

    @Override
    public int getWidth(final VirtualGC gc) {
        final String text = getText();
        // Null text measures as zero width, which matches the empty string that render draws in
        // its place.
        return text == null ? 0 : gc.stringWidth(getText());
    }

    @Override
    public int render(final VirtualGC gc, final int x, final int y, final int skipLeft, final int availableWidth, final boolean underlined,
            final RendererContext ctx) {

        assert getWidth(gc)-skipLeft >= 0;
        assert availableWidth >= 0;

        int usedWidth = 0;
        final int height = ctx.getHeight();

        //Due to the font size: Draw baseline at ctx.baseLine
        final int textY = y+(ctx.getBaseLine()-gc.getBaseLine());
        
        // The simple path is kept only when skipLeft is zero and the full text width fits.
        // Example: a width of 50 with 40 available takes the clipped path. The else-if also stores
        // the full width in usedWidth.
        boolean useSimpleDraw = true;

        final String text = getText() == null ? "" : getText();
        if(skipLeft > 0) {
            useSimpleDraw = false;
            // When skipping, usedWidth holds the full text width here and is only reduced later on
            // the clipped path.
            usedWidth = getWidth(gc);
        } else if((usedWidth = getWidth(gc)) > availableWidth){
            useSimpleDraw = false;
        }

        // The two arrays are read as parallel start and end offsets with the same index. Offsets
        // are relative to this text, since they are used directly in substring.
        final int[] highlightFrom = ctx.getHighlightFrom();
        final int[] highlightTo = ctx.getHighlightTo();

        if(useSimpleDraw) { // Simple Draw Case

            // Without any highlight for this text's length, one plain drawString is enough.
            boolean inHighlighted = ctx.isInHighlighted(text.length());

            if(inHighlighted) {
                // lastHighlightPos is the character offset drawn so far. xOffset is the pixel
                // distance from x at which the next segment starts.
                int lastHighlightPos = 0;
                int xOffset = 0;
                final int textLength = text.length(); 
                for(int i=0; i<highlightFrom.length; i++) {
                    // The loop treats the ranges as ascending: it stops at the first one that
                    // starts at or after the text's end.
                    if(highlightFrom[i] >= textLength) {
                        break;
                    }
                    // For a range that starts inside the text, the plain gap from lastHighlightPos
                    // up to its start is drawn first, and then the highlighted part.
                    if(highlightFrom[i] >= lastHighlightPos) {
                        String part = text.substring(lastHighlightPos, highlightFrom[i]);
                        gc.drawString(part, x+xOffset, textY);
                        xOffset += gc.stringWidth(part);

                        // When the range reaches or passes the end, the rest of the text is
                        // highlighted. includesEnd is true only if the range closes exactly at
                        // this text's end and does not run on past it.
                        if(highlightTo[i] >= text.length()) {
                            boolean includesEnd = highlightTo[i] == textLength;
                            part = text.substring(highlightFrom[i]);
                            int partWidth = gc.stringWidth(part);
                            gc.drawHighlighted(x+xOffset, y, partWidth, height, true, includesEnd);
                            gc.drawHighlightedString(part, x+xOffset, textY);
                            lastHighlightPos = textLength;
                            break;
                        } else {
                            // Example: for text "profiler" and range 2 to 5, "pr" is drawn plain
                            // and "ofi" highlighted, and lastHighlightPos becomes 5. The tail
                            // "ler" is drawn after the loop.
                            part = text.substring(highlightFrom[i], highlightTo[i]);
                            int partWidth = gc.stringWidth(part);
                            gc.drawHighlighted(x+xOffset, y, partWidth, height, true, true);
                            gc.drawHighlightedString(part, x+xOffset, textY);
                            xOffset += partWidth;
                            lastHighlightPos = highlightTo[i];
                        }
                    } else if(highlightFrom[i] <= 0 && highlightTo[i] > 0) {
                        if(highlightTo[i] >= text.length()) {
                            boolean includesStart = highlightFrom[i] == 0;
                            boolean includesEnd = highlightTo[i] == textLength;
                            // The whole text is highlighted here, and usedWidth equals the full
                            // text width on this path.
                            gc.drawHighlighted(x+xOffset, y, usedWidth, height, includesStart, includesEnd);
                            gc.drawHighlightedString(text, x+xOffset, textY);
                            lastHighlightPos = textLength;
                            break;
                        } else {
                            String part = text.substring(0, highlightTo[i]);
                            int partWidth = gc.stringWidth(part);
                            boolean includesStart = highlightFrom[i] == 0;
                            gc.drawHighlighted(x+xOffset, y, partWidth, height, includesStart, true);
                            gc.drawHighlightedString(part, x+xOffset, textY);
                            xOffset += partWidth;
                            lastHighlightPos = highlightTo[i];
                        }
                    }
                }

                // Any text after the last highlighted range is drawn plain.
                if(lastHighlightPos < textLength) {
                    String part = text.substring(lastHighlightPos);
                    gc.drawString(part, x+xOffset, textY);
                }
            } else {
                gc.drawString(text, x, textY);
            }
            assert usedWidth <= availableWidth;
            assert usedWidth >= 0;
            assert usedWidth >= Math.min(this.getWidth(gc)-skipLeft, availableWidth);

            // The underline runs one pixel above the bottom of the line height and spans the used
            // width.
            if(underlined) {
                gc.drawLine(x, y+height-1, x+usedWidth, y+height-1);
            }
            return usedWidth;

        } else { // Difficult Draw Case because of missing space

            // The current clipping is saved into a new Region so it can be restored after drawing.
            // The Region is disposed afterwards because SWT resources need explicit disposal.
            Region oldClippingRegion = new Region();
            gc.getClipping(oldClippingRegion);

            // Example: a text width of 80, skipLeft 30 and 40 available give min(50, 40) = 40.
            usedWidth = Math.min(usedWidth-skipLeft, availableWidth);

            // Clipping to the visible rectangle hides both the skipped left part and anything past
            // the available width.
            gc.setClipping(new Rectangle(x,y,usedWidth,height));

            boolean inHighlighted = ctx.isInHighlighted(text.length());

            if(inHighlighted) {
                int lastHighlightPos = 0;
                // Starting xOffset at -skipLeft moves the text left, so the first skipLeft pixels
                // fall outside the clip.
                int xOffset = -skipLeft;
                final int textLength = text.length(); 
                for(int i=0; i<highlightFrom.length; i++) {
                    if(highlightFrom[i] >= textLength) {
                        break;
                    }
                    if(highlightFrom[i] >= lastHighlightPos) {
                        String part = text.substring(lastHighlightPos, highlightFrom[i]);
                        gc.drawString(part, x+xOffset, textY);
                        xOffset += gc.stringWidth(part);

                        if(highlightTo[i] >= text.length()) {
                            boolean includesEnd = highlightTo[i] == textLength;
                            part = text.substring(highlightFrom[i]);
                            int partWidth = gc.stringWidth(part);
                            gc.drawHighlighted(x+xOffset, y, partWidth, height, true, includesEnd);
                            gc.drawHighlightedString(part, x+xOffset, textY);
                            lastHighlightPos = textLength;
                            break;
                        } else {
                            part = text.substring(highlightFrom[i], highlightTo[i]);
                            int partWidth = gc.stringWidth(part);
                            gc.drawHighlighted(x+xOffset, y, partWidth, height, true, true);
                            gc.drawHighlightedString(part, x+xOffset, textY);
                            xOffset += partWidth;
                            lastHighlightPos = highlightTo[i];
                        }
                    } else if(highlightFrom[i] <= 0 && highlightTo[i] > 0) {
                        if(highlightTo[i] >= text.length()) {
                            boolean includesStart = highlightFrom[i] == 0;
                            boolean includesEnd = highlightTo[i] == textLength;
                            gc.drawHighlighted(x, y, usedWidth, height, includesStart, includesEnd);
                            gc.drawHighlightedString(text, x+xOffset, textY);
                            lastHighlightPos = textLength;
                            break;
                        } else {
                            String part = text.substring(0, highlightTo[i]);
                            int partWidth = gc.stringWidth(part);
                            boolean includesStart = highlightFrom[i] == 0;
                            gc.drawHighlighted(x+xOffset, y, partWidth, height, includesStart, true);
                            gc.drawHighlightedString(part, x+xOffset, textY);
                            xOffset += partWidth;
                            lastHighlightPos = highlightTo[i];
                        }
                    }
                }

                if(lastHighlightPos < textLength) {
                    String part = text.substring(lastHighlightPos);
                    gc.drawString(part, x+xOffset, textY);
                }
            } else {
                // Unhighlighted text is drawn shifted left by skipLeft, and the clip cuts it to
                // usedWidth.
                gc.drawString(text, x-skipLeft, textY);
            }

            // Restoring the saved clipping leaves the graphics context as the caller set it, for
            // the nodes rendered after this one.
            gc.setClipping(oldClippingRegion);
            oldClippingRegion.dispose();

            assert usedWidth <= availableWidth;
            assert usedWidth > 0;
            assert usedWidth >= Math.min(this.getWidth(gc)-skipLeft, availableWidth);

            if(underlined) {
                gc.drawLine(x, y+height-1, x+usedWidth, y+height-1);
            }

            return usedWidth;
        }
    }
}
