package com.sap.jvm.profiling.ui.sourcelookup;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

/**
 * Interface for implementation to link various elements to source locations 
 */
public interface ProfilingSourceLookupManager {

	/**
	 * Open an editor on the specified method object, if possible.  
	 * @param config
	 * @param method
	 */
	void linkToMethod(Configuration config, MethodObject method);

	/**
	 * Open an editor on the specified class object, if possible.  
	 * @param config
	 * @param clazz
	 */
	void linkToClass(Configuration config, ClassObject clazz);

	/**
	 * Open an editor on the specified class object and line, if possible.  
	 * @param config
	 * @param clazz
	 * @param lineNumber
	 */
	void linkToLine(Configuration config, ClassObject clazz, int lineNumber);
	
}
