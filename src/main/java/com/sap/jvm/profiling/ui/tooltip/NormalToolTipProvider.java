package com.sap.jvm.profiling.ui.tooltip;

import org.eclipse.swt.graphics.Point;

/**
 * A source for normal tool tip texts.
 */
public interface NormalToolTipProvider {
    /**
     * Returns the normal tool tip text that should be displayed for a widget at the given mouse
     * position.
     * 
     * @param mousePos the position of the mouse inside the widget
     * @return the text that should be displayed in a normal tool tip
     */
    public String getText(Point mousePos);
}
