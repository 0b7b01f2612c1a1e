/*
 * Receives a callback naming the entry and target of each followed link.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public interface TypedModelListener {
	public void linkFollowed(ProviderEntry sender, Object target);

}
