/*
 * Extends the press action codes with sash and tab-selection actions numbered from 100, clear of
 * the base codes 0 to 16.
 */
package com.sap.jvm.profiling.ui.graph.mouse;

public class RangeTableGraphMouseController extends AbstractMouseActionController {

	public static final int	MOUSE_DOWN_MAIN_SASH = 100;
	public static final int	MOUSE_DOWN_SASH = 101;
	public static final int	MOUSE_DOWN_TAB_SELECTION = 102;

}
