/*
 * Callback that receives the ChangeEvents a model sends to the listeners registered through
 * addChangeListener.
 */
package com.sap.jvm.profiling.controller.model;

public interface ChangeListener {
	void changedEvent(ChangeEvent e);
}
