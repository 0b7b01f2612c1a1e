/*
 * Implements a renderer node that takes up no space. Every size query returns zero, rendering
 * draws nothing, and the accessible text is empty, so a layout can hold this node without it
 * moving or showing anything.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.viewer.renderer.SeparatorNode;

/**
 * A SeparatorNode is a whitespace-like node, but does not contain
 * any size.
 *
 */
public class SWTSeparatorNode extends SeparatorNode implements SWTRendererNode {

    @Override
    public String asAccessibleString() {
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
        return 0;
    }

    @Override
    public int render(VirtualGC gc, int x, int y, int skipLeft, final int availableWidth, final boolean underlined,
            final RendererContext ctx) {
        // Returning zero tells the caller that no horizontal space was used.
        return 0;
    }
}
