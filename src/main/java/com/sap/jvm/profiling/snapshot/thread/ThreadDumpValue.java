/*
 * Declares the value attached to thread dump tree entries: its dump item, a previous dump item,
 * the owning dump and that dump's index.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

public interface ThreadDumpValue extends Value<ThreadDumpValue>, SessionAssociated {

    ThreadDumpItem getThreadDumpItem();
    ThreadDumpItem getPrevThreadDumpItem();

    ThreadDump getThreadDump();

    int getDumpIndex();

}
