/*
 * Holds the state of a mouse press on a graph for each button: where the left and right buttons
 * went down, which action code the press started, and a legend item picked on press. A press
 * records its position, resets that button's action to MOUSE_DOWN_NOTHING (0) and raises a refresh
 * block; a release only clears the block. Callers set the action code after the press and read it
 * back later. Both buttons share one refresh flag, so releasing either button clears it even while
 * the other is still held.
 */
package com.sap.jvm.profiling.ui.graph.mouse;

import com.sap.jvm.profiling.ui.graph.legend.LegendItem;

public class AbstractMouseActionController {

	/**
	 * Action code of the current left press, one of the MOUSE_DOWN_* values; each new left press
	 * resets it to 0.
	 */
	private int downLAction;
	private int downRAction;

	private int downLeftXPos;
	private int downLeftYPos;
	private int downRightXPos;
	private int downRightYPos;

	/**
	 * Action codes 0 to 16 shared by all graph types; subclasses add their own codes above this
	 * range.
	 */
	public static final int MOUSE_DOWN_NOTHING = 0;

	public static final int MOUSE_DOWN_REC_SELECTION = 1; // First rectangle
	// selection
	public static final int MOUSE_DOWN_REC_SELECTED = 2; // Rectangle is already
	// selected
	public static final int MOUSE_DOWN_HOR_SELECTION = 3; // Horizontal selection
	public static final int MOUSE_DOWN_HOR_SELECTED = 4; // Horizontal is already
	// selected

	// selected rectangle
	public static final int MOUSE_DOWN_SELECTION_MIN_BORDER = 5; // Change min horizontal rectangle border
	public static final int MOUSE_DOWN_SELECTION_MAX_BORDER = 6; // Change max horizontal rectangle border
	public static final int MOUSE_DOWN_ON_SELECTION = 7; // Change horizontal rectangle

	// Move grap
	public static final int MOUSE_DOWN_MOVE = 8;

	// Quick View
	public static final int MOUSE_DOWN_QUICK_VIEW = 9;

	public static final int MOUSE_DOWN_LEGEND = 10;

	public static final int MOUSE_DOWN_VALUEBAR = 11;
	public static final int MOUSE_DOWN_VALUEBAR_CLOSE = 12;

	public static final int MOUSE_DOWN_VALUE = 13;

	public static final int MOUSE_DOWN_PIECE = 14;
	public static final int MOUSE_DOWN_BAR = 15;
	public static final int MOUSE_DOWN_ANNOTATION = 16;

	/**
	 * Not reset by a press, so it keeps the last item set until a caller replaces it.
	 */
	private LegendItem downLegendItem;

	/**
	 * True from any press until the next release of either button.
	 */
	private boolean refreshBlocked;


	public void mouseDownLeft(int x, int y) {
		downLeftXPos = x;
		downLeftYPos = y;
		downLAction = 0;

		refreshBlocked = true;
	}

	public void mouseDownRight(int x, int y) {
		downRightXPos = x;
		downRightYPos = y;
		downRAction = 0;

		refreshBlocked = true;
	}

	public void mosuseUpLeft() {
		refreshBlocked = false;
	}

	public void mosuseUpRight() {
		refreshBlocked = false;
	}

	public boolean isRefreshBlocked() {
		return refreshBlocked;
	}

	public void setLeftAction(int action) {
		downLAction = action;
	}

	public void setRightAction(int action) {
		downRAction = action;
	}

	public int getLeftAction() {
		return downLAction;
	}

	public int getRightAction() {
		return downRAction;
	}

	public int getDownLeftX() {
		return downLeftXPos;
	}

	public int getDownLeftY() {
		return downLeftYPos;
	}

	public int getDownRightX() {
		return downRightXPos;
	}

	public int getDownRightY() {
		return downRightYPos;
	}

	public void setMouseDownLegendItem(LegendItem item) {
		downLegendItem = item;
	}

	public LegendItem getMouseDownLegendItem() {
		return downLegendItem;
	}

}
