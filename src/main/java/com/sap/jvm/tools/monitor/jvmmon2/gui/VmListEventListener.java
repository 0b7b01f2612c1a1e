package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;

/**
 * This interface provides a single notify method invoked when some event occurs.
 */
public interface VmListEventListener {
	/**
	 * Called with the monitored VM the event concerns.
	 */
	public void notify(MonitoredVm vm);
}
