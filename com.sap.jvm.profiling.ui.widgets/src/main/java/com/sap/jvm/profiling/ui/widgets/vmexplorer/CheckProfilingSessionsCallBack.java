package com.sap.jvm.profiling.ui.widgets.vmexplorer;

/**
 * Call back interface used to run some checks in VM explorer dependent components.
 * 
 * 
 */
public interface CheckProfilingSessionsCallBack {
	
	/**
	 * Checks whether a profiling session is active
	 * 
	 * @param hostName The name of the host
	 * @param id The id of the session
	 */
	public boolean isProfilingSessionActive(String hostName, long id);
	
	/**
	 * If a session is active, the session will be activated and set as active session for the given board
	 * 
	 * @param hostName The name of the host
	 * @param id The id of the session to be activated
	 * @return True if the session is active, else - false
	 */
	public boolean activateIfProfilingSessionIsActive(String hostName, long id);

	/**
	 * Disconnects a particular session from a particular host
	 * 
	 * @param hostName The name of the host
	 * @param id The id of the session to be disconnected
	 */
	public void disconnect(String hostName, long id);
	
}
