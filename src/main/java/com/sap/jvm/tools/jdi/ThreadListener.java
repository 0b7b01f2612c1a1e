package com.sap.jvm.tools.jdi;

import java.util.EventListener;

/** 
 * Listener that is asked whether a thread may be resumed for a given action.
 */
interface ThreadListener extends EventListener {
    /**
     * Returns whether the thread may be resumed for this action.
     */
    boolean threadResumable(ThreadAction action);
}
