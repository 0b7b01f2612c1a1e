package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import org.eclipse.swt.graphics.Point;

/**
 * A <code>RecordedMousePosition</code> object represents a mouse position 
 * in {@link SWTRenderedTreeModel}'s coordinate system.
 * A reset-operation must be called between two subsequent recordings.
 *
 */
public final class RecordedMousePosition {
    /**
     * This is null before the first recording and after reset, and getMousePos returns null then.
     * Reset does not clear expanded, which keeps its last value.
     */
    private Point mousePos;
    private boolean expanded;
    
    /**
     * Resets the previously recorded mouse position.
     */
    public void reset() {
        mousePos = null;
    }
    
    /**
     * Records a mouse position. This mouse position must be transformed
     * to {@link SWTRenderedTreeModel}'s coordinate system.
     * 
     * @param mousePos the recorded mouse position
     * @param expanded if the item beyond this mouse position should be
     *        considered as expanded.
     */
    public void setMousePosition(Point mousePos, boolean expanded) {
        // Null is rejected only with assertions enabled; use reset to clear the position.
        assert mousePos != null;
        this.mousePos = mousePos;
        this.expanded = expanded;
    }
    
    /**
     * @return the recorded mouse position in {@link SWTRenderedTreeModel}'s 
     *         coordinate system.
     */
    public Point getMousePos() {
        return mousePos;
    }
    
    /**
     * @return if the item beyond this mouse position should be considered as expanded.
     */
    public boolean isExpanded() {
        return expanded;
    }
}
