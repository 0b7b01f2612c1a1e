package com.sap.jvm.tools.dumps.api;

/**
 * Receives each matching address, one at a time, from callback-based memory searches.
 */
public interface MemoryCallback {

	/**
	 * This method is called by callback-based memory analysis methods for each address which matches.
	 * 
	 * @param address the address of the 'value'
	 */
	public void visitAddress(long address);
}
