/*
 * Minimal column type that exposes only its size.
 */
package com.sap.jvm.profiling.snapshot.util.column;

public interface Column {

	public int size();	
	
}
