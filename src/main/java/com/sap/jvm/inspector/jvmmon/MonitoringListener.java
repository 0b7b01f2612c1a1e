package com.sap.jvm.inspector.jvmmon;

/**
 * The interface of the listener that is called on if the number of monitored VMs changes.
 *
 */
public interface MonitoringListener {

	/**
	 * Receives the monitored VMs grouped as new, changed and deleted.
	 */
	void vmChanges(MonitoredVm[] newVms, MonitoredVm[] changedVms, MonitoredVm[] deletedVms);

}
