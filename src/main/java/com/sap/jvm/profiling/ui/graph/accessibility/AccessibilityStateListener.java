package com.sap.jvm.profiling.ui.graph.accessibility;

/**
 * Listener interface for controls that want to be notified about changes of the
 * accessible state of a control. This interface is framework independent.
 */
public interface AccessibilityStateListener {

	/**
	 * Notification method.
	 * 
	 * @param sender
	 *            the sender (the corresponding {@link AccessibleControl})
	 */
	void stateChanged(AccessibleControl sender);
}
