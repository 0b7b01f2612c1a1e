/*
 * Looks up a thread handle by its numeric thread id.
 */
package com.sap.jvm.debugging.presentation;

import com.sap.jvm.debugging.types.ThreadHandle;

public interface ThreadRegistry {
	
	public ThreadHandle get(long threadId);

}
