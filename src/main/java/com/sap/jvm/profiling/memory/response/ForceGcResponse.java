package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used to indicate the success of <code>ForceGcCommand</code>.
 * </p>
 */
public interface ForceGcResponse extends Response {
    
	/**
	 * <p>
	 * Returns whether the max compaction attempts was requested and granted.
	 * </p> 
	 * @return <code>true</code> if the max compaction was performed, <code>false</code> otherwise
	 */
	boolean wasMaxCompaction();
	
}
