package com.sap.jvm.debugging;

/**
 * Receives changes from a Debugger session, grouped as started, stopped and changed threads.
 */
public interface ThreadStateListener {

    /**
     * This method is called whenever threads have started, stopped or changed their state.
     * @param debugger the debugger that gives this information about the thread.
     * @param changes   describes the threads whose state has changed and how
     */
    void threadStateChanged(Debugger debugger, ThreadChanges changes);
    
    /**
     * The JVM has been disconnected from the debugger.
     */
    void vmDisconnected();
}
