/*
 * Contract for parts that can be closed for a while and reopened later.
 */
package com.sap.jvm.profiling.ui.workbench.views;

public interface TemporarilyClosable {
	public boolean isEnabled();
	
	public void closeTemporarily();
	
	public void reopen();
}
