/*
 * Callback contract notified when a value bar moves or is closed.
 */
package com.sap.jvm.profiling.ui.graph;

public interface LineGraphValueBarListener {

	public abstract void positionChanged(double xValue, boolean snap);
	
	public abstract void valueBarClosed();
	
}
