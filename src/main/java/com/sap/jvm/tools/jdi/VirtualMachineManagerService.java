package com.sap.jvm.tools.jdi;

import com.sap.jvm.jdi.VirtualMachineManager;
import com.sap.jvm.jdi.connect.Connector;
import com.sap.jvm.jdi.connect.LaunchingConnector;

/**
 * Utility interface implemented by the jdi impl to provide additional functionality.
 * 
 */
public interface VirtualMachineManagerService extends VirtualMachineManager {
	/**
	 * Set the (process, not thread)-wide default LaunchingConnector.
	 *
	 * @param connection connection default for connect methods
	 */
	void setDefaultConnector(LaunchingConnector connection);

	/**
	 * Add a connector to manager.
	 * This is called controlled from within internal classes of the jdi
	 * to register a connector with the manager.
	 * @param connector connector to be added.
	 */
	void addConnector(Connector connector);

	/**
	 * Remove a connector to manager.
	 * This is called controlled from within internal classes of the jdi
	 * to remove a connector registered by calling addConnector.
	 * @param connector connector to be removed
	 */
	void removeConnector(Connector connector);
}
