/*
 * Base for reflection wrappers: a text appended to error messages, plus a hook that applies
 * setAccessible.
 */
package com.sap.jvm.profiling.util;

import java.lang.reflect.AccessibleObject;

public abstract class AccessibleObjectWrapper {


	public interface SetAccessibleHook {
		void setAccessible(AccessibleObject ao) throws SecurityException;
	}

	protected String extraInformation;

}
