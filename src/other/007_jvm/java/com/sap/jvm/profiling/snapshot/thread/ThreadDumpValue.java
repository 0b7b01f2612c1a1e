/*
 * A tree value that is typed on itself through Value and associated with a session, and that links
 * back to a ThreadDumpItem.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

public interface ThreadDumpValue extends Value<ThreadDumpValue>, SessionAssociated {

	/**
	 * 
	 * @return the associated item.
	 */
	public ThreadDumpItem getThreadDumpItem();

}
