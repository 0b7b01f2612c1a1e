/*
 * Base for primitive value handles; retain and release do nothing.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ValueHandle;

public abstract class AbstractPrimitiveValueHandle implements ValueHandle {

	public void retain() {
	}
	
	public void release() {
	}
}
