/*
 * Callback set with one method per kind of change; each passes the changed model, so one listener
 * can serve several models.
 */
package com.sap.jvm.profiling.ui.graph.axes;

/**
 * Notified by an XYGraphAxesModel when its axes were adjusted or its undo stack changed.
 */
public interface XYGraphAxisModelListener {

	void adjustedXAxis(XYGraphAxesModel source);

	void adjustedYAxis(XYGraphAxesModel source);

	void adjustedBothAxis(XYGraphAxesModel source);

	void undoStackChanged(XYGraphAxesModel source);
}
