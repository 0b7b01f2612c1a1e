/*
 * Callbacks for left, right and double mouse clicks on flame pieces.
 */
package com.sap.jvm.profiling.ui.graph;

public interface FlameGraphMouseListener {

	void mouseLeftClick(FlameGraphMouseEvent e);

	void mouseRightClick(FlameGraphMouseEvent e);

	void mouseDoubleClick(FlameGraphMouseEvent e);

}
