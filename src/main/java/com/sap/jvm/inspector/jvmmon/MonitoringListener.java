package com.sap.jvm.inspector.jvmmon;

/**
 * The interface of the listener that is called on if the number of monitored VMs changes.
 *
 */
public interface MonitoringListener {

	/**
	 * Receives the monitored VMs grouped as new, deleted and changed.
	 */
	void vmChanges(MonitoredVm[] newVms, MonitoredVm[] deletedVms, MonitoredVm[] changedVms);

}
