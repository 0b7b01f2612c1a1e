package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.viewer.models.impl.ModifierKeyStateHolder;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;

/**
 *
 *
 * A <code>RendererContext</code> object is passed to the renderers and holds
 * the context of the render operation.
 */
public final class RendererContext {
    private final int height;
    private final int baseLine;
    private final int[] highlightFrom;
    private final int[] highlightTo;
    private final Point mousePressedPos;
    private final Point mousePos;
    private final ModifierKeyStateHolder keyState;
    private final Runnable linkClickedRunnable;
    /**
     * Created on the first addData; null means nothing has been added.
     */
    private ArrayList<Object> linkData;
    private boolean mouseOverLink;

    /**
     * Creates a new <code>RendererContext</code>.
     * 
     * @param height the height in pixel available for rendering
     * @param baseLine the expected base line
     * @param highlightFrom {@link SWTRendererNode}s may handle highlighting themselves,
     *        so they have to know the position within the current line.
     * @param highlightTo {@link SWTRendererNode}s may handle highlighting themselves,
     *        so they have to know the position within the current line.
     * @param mousePressedPos a mouse pressed operation may be recorded. Currently,
     *        <code>mousePressedPos</code> holds the position of such an recorded 
     *		  position. A <code>null</code> value represents no recorded position. 
     *        The origin of this position is the upper left corner of the master rendered 
     *        container.
     * @param mousePos the current mouse position.
     *        A <code>null</code> value represents no recorded position. The origin of this 
     *        position is the upper left corner of the master rendered container.
     * @param keyState modifier keys may influence the rendering. <code>keyState</code>
     *        represents the modifier key status during rendering.
     * @param linkClickedRunnable the runnable to be recorded if a link has been clicked
     */
    public RendererContext(int height, int baseLine, int[] highlightFrom, int[] highlightTo, 
                           Point mousePressedPos, Point mousePos, ModifierKeyStateHolder keyState,
                           Runnable linkClickedRunnable) {
        this.height = height;
        this.baseLine = baseLine;
        this.highlightFrom = highlightFrom;
        this.highlightTo = highlightTo;
        this.mousePressedPos = mousePressedPos;
        this.mousePos = mousePos;
        this.keyState = keyState;
        this.linkClickedRunnable = linkClickedRunnable;
    }

    /**
     * The height in pixel available for rendering.
     * 
     * @return the height in pixel.
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the expected base line.
     */
    public int getBaseLine(){
		return baseLine;
    }

    /**
     * @return the starting indices of highlighting areas.
     */
    public int[] getHighlightFrom() {
        return highlightFrom;
    }

    /**
     * @return the ending indices of highlighting areas.
     */
    public int[] getHighlightTo() {
        return highlightTo;
    }

    /**
     * @return whether modifier keys {@code Shift} and {@code Ctrl} are
     *         pressed.
     */
    public boolean isShiftAndCtrlPressed() {
        // keyState must be non-null here.
        return keyState.isCtrlPressed() &&
               keyState.isShiftPressed();
    }

    /**
     * @return whether modifier key {@code Ctrl} is pressed.
     */
    public boolean isCtrlPressed() {
        // keyState must be non-null here.
        return keyState.isCtrlPressed();
    }

    /**
     * @return if the first character is within a highlighted area.
     */
    public boolean startsInHighlighted() {
        // Indices are relative to the next character to render and are shifted by accountForChars.
        // A range covers the first character when it starts before 0 and ends after 0; for
        // example, from -3 to 2. highlightTo must be at least as long as highlightFrom.
        for (int i = 0; i < highlightFrom.length; i++) {
            if (highlightFrom[i] < 0 && highlightTo[i] > 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Test whether any of the characters before pos has to be highlighted. 
     * @param pos the number of characters to test.
     * @return whether a highlighted area overlaps the characters before pos.
     */
    public boolean isInHighlighted(int pos) {
        // This checks overlap with the half-open span [0, pos). For example, with from 5, to 8 and
        // pos 6 the result is true; with pos 5 it is false.
        for (int i = 0; i < highlightFrom.length; i++) {
            if (highlightTo[i] > 0 && highlightFrom[i] < pos) {
                return true;
            }
        }
        return false;
    }


    /**
     * Test whether the mouse dragging operation end is in the given rect.
     * 
     * @param x top-left corner
     * @param y top-left corner
     * @param width of rectangle
     * @param height of rectangle
     * @return whether the mouse dragging operation end is in the given rect.
     */
    public boolean mouseIsInRect(int x, int y, int width, int height) {
        return isPointInRect(mousePos, x, y, width, height);
    }

    /**
     * Test whether the mouse dragging operation start is in the given rect.
     * 
     * @param x top-left corner
     * @param y top-left corner
     * @param width of rectangle
     * @param height of rectangle
     * @return whether the mouse dragging operation start is in the given rect.
     */
    public boolean mousePressedInRect(int x, int y, int width, int height) {
        return isPointInRect(mousePressedPos, x, y, width, height);
    }

    /**
     * @return The current mouse position.
     */
    public Point getMousePos() {
        return mousePos;
    }

    /**
     * Marks the pressed position as consumed. No other node should expand this
     * particular node.
     */
    public void consumePressedPosition() {
        // Setting both coordinates to Integer.MIN_VALUE makes mousePressedInRect false for any
        // rect at realistic coordinates. This changes the Point object passed to the constructor,
        // so every holder of that Point sees it. With no recorded pressed position this throws.
        mousePressedPos.x = Integer.MIN_VALUE;
        mousePressedPos.y = Integer.MIN_VALUE;
    }

    /**
     * A {@link SWTRendererNode} has to call this if it has rendered <code>node.asString</code>.
     * When it is called, all <code>highlightFrom</code> and 
     * <code>highlightTo</code> values are adjusted to this new position.
     * 
     * @param node the {@link SWTRendererNode} that has been rendered.
     */
    public void accountForChars(SWTRendererNode node) {
        // Empty arrays have nothing to shift, and this also avoids building the node's string.
        if (highlightFrom.length == 0) {
            return;
        }
        
        // Subtracting the rendered length keeps the indices relative to the next node's first
        // character; for example, from 7 becomes 4 after rendering "abc". The arrays given to the
        // constructor are changed in place.
        int nChars = node.asString().length();
        for (int i = 0; i < highlightFrom.length; i++) {
            highlightFrom[i] -= nChars;
            highlightTo[i] -= nChars;
        }
    }
    
    /**
     * Records the link-clicked runnable, if any, as associated data.
     */
    public void linkedClicked() {
        if (linkClickedRunnable != null) {
            addData(linkClickedRunnable);
        }
    }
    
    /**
     * Check if mouse is over a node that linked.
     * @return if mouse is over a node that linked.
     */
    public boolean isMouseOverLink() {
        return mouseOverLink;
    }
    
    /**
     * Signal that mouse is over a node that linked
     * to the {@link RendererContext#isMouseOverLink()} method.
     */
    public void setMouseOverLink() {
        // Nothing in this class resets the flag once it is set.
        mouseOverLink = true;
    }
    
    /**
     * Add arbitrary data to be associated with linked nodes.
     * @param data associated with linked nodes
     */
    public void addData(Object data) {
        if (linkData == null) {
            linkData = new ArrayList<Object>();
        }
        linkData.add(data);
    }
    
    /**
     * get associated data.
     * @return associated data with linked nodes
     */
    public Object[] getData() {
        if (linkData != null) {
            // toArray returns a new array, so callers cannot change linkData through it. When
            // nothing was added, an empty array is returned instead of null.
            return linkData.toArray();
        }
        return new Object[0];
    }
    
    private static boolean isPointInRect(Point p, int x, int y, int width, int height) {
        if (p == null) {
            return false;
        }
        // The rect is half-open, so its right and bottom edges are excluded; with x 0 and width
        // 10, only x values 0 to 9 hit.
        return p.x >= x && p.y >= y && p.x < x+width && p.y < y+height;
    }
}
