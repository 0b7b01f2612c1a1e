/*
 * Draws a 16-pixel-wide triangular expand/collapse arrow that points down when expanded and right
 * when collapsed. While hovered, the arrow grows and records the mouse position; a press inside it
 * triggers a callback. Render reads hover and press state from the RendererContext, fills the
 * triangle through a reused coordinate buffer, and posts the click action to the current SWT
 * display. Height, baseline and descent are reported as zero, so the row height comes from other
 * nodes.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.swt.widgets.Display;

public final class SWTExpandNode implements SWTRendererNode
{
    private final boolean expanded;
    private final Runnable clickRunnable;
    private final RecordedMousePosition recordedMousePos;
    /**
     * Holds three x/y pairs and is reused by every render instead of allocating a new array.
     */
    private int[] coords;

    public SWTExpandNode(boolean expanded, Runnable clickRunnable, RecordedMousePosition recordedMousePos)
    {
        this.expanded = expanded;
        this.clickRunnable = clickRunnable;
        this.recordedMousePos = recordedMousePos;
        coords = new int[6];
    }

    @Override
    public String asAccessibleString()
    {
        return expanded ? I18n._s(" (expanded [press 'E' to collapse])")
                : I18n._s(" (not expanded [press 'E' to expand])");
    }

    @Override
    public int getBaseLine(VirtualGC gc)
    {
        return 0;
    }

    @Override
    public int getDescent(VirtualGC gc)
    {
        return 0;
    }

    @Override
    public int getHeight(VirtualGC gc)
    {
        return 0;
    }

    @Override
    public int getWidth(VirtualGC gc)
    {
        return 16;
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, int availableWidth, boolean underlined, RendererContext ctx)
    {
        int width = 16;
        int displayWidth = 8;

        // draw expand arrow
        // cut size in half, so we can enlarge on mouse over
        int x1 = x + (width / 4);
        // Both offsets start at 16/4 = 4 pixels into the box. Hovering raises displayWidth from 8
        // to 12 and moves the start back by 2 along the arrow's base, so the larger triangle keeps
        // the same centre.
        int y1 = y + (width / 4);
        // check if we are hovering over node -> enlarge
        if (ctx.mouseIsInRect(x, y, width, ctx.getHeight()))
        {
            displayWidth += 4;
            recordedMousePos.setMousePosition(ctx.getMousePos(), expanded);
            if (expanded)
            {
                x1 -= 2;
            }
            else
            {
                y1 -= 2;
            }
        }

        if (expanded)
        {
            // Expanded at x = y = 0 without hover: (4,4), (12,4), (8,8), a downward triangle. With
            // hover it becomes (2,4), (14,4), (8,10).
            coords[0] = x1;
            coords[1] = y1;
            coords[2] = x1 + displayWidth;
            coords[3] = y1;
            coords[4] = x1 + (displayWidth / 2);
            coords[5] = y1 + (displayWidth / 2);
        }
        else
        {
            // Collapsed at x = y = 0 without hover: (4,4), (4,12), (8,8), a triangle pointing
            // right.
            coords[0] = x1;
            coords[1] = y1;
            coords[2] = x1;
            coords[3] = y1 + displayWidth;
            coords[4] = x1 + (displayWidth / 2);
            coords[5] = y1 + (displayWidth / 2);
        }
        gc.fillPolygon(coords);

        // check for click
        if (ctx.mousePressedInRect(x, y, width, ctx.getHeight()) && clickRunnable != null)
        {
            // asyncExec queues the action on the UI thread, so it does not run in the middle of
            // this render.
            Display.getCurrent().asyncExec(clickRunnable);
        }

        // skipLeft only trims the returned width. For example, skipLeft 6 with 100 available
        // returns 10, while the arrow is drawn at its full position.
        return Math.min(width - skipLeft, availableWidth);
    }

    public String asValueString()
    {
        return asString();
    }

    @Override
    public String asString()
    {
        return "";
    }
}
