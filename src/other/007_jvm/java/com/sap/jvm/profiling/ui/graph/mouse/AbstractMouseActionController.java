/*
 * Holds the state of a mouse press for the left and right buttons separately: where the press
 * happened, an action code from the MOUSE_DOWN_* constants, a legend item, and a flag that blocks
 * refreshes. A press sets the flag and a release of either button clears it, so releasing one
 * button unblocks refresh even while the other is held.
 */
package com.sap.jvm.profiling.ui.graph.mouse;

import com.sap.jvm.profiling.ui.graph.legend.LegendItem;

public class AbstractMouseActionController {

	private int downLAction;
	private int downRAction;
	private int downLeftXPos;
	private int downLeftYPos;
	private int downRightXPos;
	private int downRightYPos;
	
	/**
	 * Action codes 0 to 15 stored by setLeftAction and setRightAction; this class never checks
	 * that a stored value is in that range.
	 */
	public static final int MOUSE_DOWN_NOTHING = 0;
	public static final int MOUSE_DOWN_REC_SELECTION = 1;
	public static final int MOUSE_DOWN_REC_SELECTED = 2;
	public static final int MOUSE_DOWN_HOR_SELECTION = 3;
	public static final int MOUSE_DOWN_HOR_SELECTED = 4;
	public static final int MOUSE_DOWN_SELECTION_MIN_BORDER = 5;
	public static final int MOUSE_DOWN_SELECTION_MAX_BORDER = 6;
	public static final int MOUSE_DOWN_ON_SELECTION = 7;
	public static final int MOUSE_DOWN_MOVE = 8;
	public static final int MOUSE_DOWN_QUICK_VIEW = 9;
	public static final int MOUSE_DOWN_LEGEND = 10;
	public static final int MOUSE_DOWN_VALUEBAR = 11;
	public static final int MOUSE_DOWN_VALUE = 12;
	public static final int MOUSE_DOWN_PIECE = 13;
	public static final int MOUSE_DOWN_BAR = 14;
	public static final int MOUSE_DOWN_ANNOTATION = 15;
	
	private LegendItem downLegendItem;
	
	private boolean refreshBlocked;
	
	/**
	 * Resets the left action to MOUSE_DOWN_NOTHING, so a caller must call setLeftAction after this
	 * method, or the action it sets is lost.
	 */
	public void mouseDownLeft(int x, int y){
		downLeftXPos = x;
		downLeftYPos = y;
		downLAction = MOUSE_DOWN_NOTHING;
		refreshBlocked = true;
	}
	
	public void mouseDownRight(int x, int y){
		downRightXPos = x;
		downRightYPos = y;
		downRAction = MOUSE_DOWN_NOTHING;
		refreshBlocked = true;
	}

	/**
	 * Clears only the refresh flag; the press position and action stay readable until the next
	 * press.
	 */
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
	
	/**
	 * Stored independently of either button's press; nothing here clears it, so it keeps its value
	 * until set again.
	 */
	public void setMouseDownLegendItem(LegendItem item){
		downLegendItem = item;
	}
	
	public LegendItem getMouseDownLegendItem() {
		return downLegendItem;
	}
}
