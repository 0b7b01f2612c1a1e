/*
 * Checked exception thrown by the comparison when the given thread dumps do not fit together;
 * every constructor takes a message that getMessage returns.
 */
package com.sap.jvm.profiling.thread.compare;

import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

public final class ThreadDumpsNotMatchException extends Exception {

    public ThreadDumpsNotMatchException(String msg){
        super(msg);
    }

    public ThreadDumpsNotMatchException(ThreadDump invalidThreadDump, String msg){
        super(msg);
    }

    public ThreadDumpsNotMatchException(ThreadDumpItem[] invalidThreadrun, String msg){
        super(msg);
    }
}
