package com.sap.jvm.profiling.ui.launch.dialog;

/**
 * Lets a tab report status to the dialog title area and request a button refresh after user edits.
 */
public interface LaunchConfigurationTabViewMessanger {
	
	/**
	 * Refresh buttons inside the view
	 */
	public void updateViewStatus();
	
	/**
	 * Send a title message to the head of the dialog
	 * @param msg message to send
	 */
	public void sendMessage(String msg);
	
	/**
	 * Send an information message to the head of the dialog
	 * @param msg information message to send
	 */
	public void sendInfoMessage(String msg);
	
	/**
	 * Send a warning message to the head of the dialog
	 * @param msg warning message to send
	 */
	public void sendWarningMessage(String msg);
	
	/**
	 * Send an error message to the head of the dialog 
	 * @param msg error message to send
	 */
	public void sendErrorMessage(String msg);

}
