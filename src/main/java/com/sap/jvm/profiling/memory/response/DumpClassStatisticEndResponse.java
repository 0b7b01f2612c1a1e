package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;

/**
 * <p>
 * This interface is used to pass back the response elements in case of
 * <code>DumpClassStatisticEndCommand</code>.
 * </p>
 */
public interface DumpClassStatisticEndResponse extends Response {

	/**
	 * <p>
	 * Return the name of the entity (file) to which the class statistics were
	 * written.
	 * </p>
	 * 
	 * @return the name of the entity (file) to which the class statistics were
	 *         written
	 */
    public String getName();
    
}
