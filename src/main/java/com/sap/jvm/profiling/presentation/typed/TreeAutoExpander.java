package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Interface for selecting which nodes to expand
 */
public interface TreeAutoExpander {

	/**
	 * Start a new expansion run for one column
	 */
	public TreeAutoExpander start();
	
	/**
	 * Returns <code>true</code> if the node with the given siblings should be
	 * recommended for expansion first.
	 * 
	 * @param siblings the siblings to check
	 */
	public boolean shouldExpandFirstDescending(ProviderEntry[] siblings);
	
}
