/*
 * Declares callbacks for synchronization profiling, with one overloaded handle method per response
 * or event type. Java picks an overload by the argument's declared type at compile time, so an
 * event held as SyncEnterEvent or SyncExitEvent must be cast to its monitor or reentrant lock
 * subtype before it is passed in.
 */
package com.sap.jvm.profiling.sync.event;

import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;

/**
 * This interface enumerate the possible events associated with the
 * Java synchronization profiling.<br>
 * 
 */
public interface SynchronizationEventHandler {
    
    public void handle(EnableSynchronizationTraceResponse response);
    
    public void handle(DisableSynchronizationTraceResponse response);

    public void handle(MonitorEnterEvent event);

    public void handle(MonitorEnteredEvent event);

    public void handle(MonitorWaitEnterEvent event);

    public void handle(MonitorWaitExitEvent event);

    public void handle(MonitorExitEvent event);

    public void handle(MonitorNotifyEvent event);

    public void handle(MonitorNotifyAllEvent event);

    public void handle(ObjectIdentificationEvent event);

    /**
     * Reentrant lock enters carry the same SyncEnterEvent fields as monitor enters but are routed
     * through their own overload.
     */
    public void handle(ReentrantLockEnterEvent event);

    public void handle(ReentrantLockEnteredEvent event);

    public void handle(ReentrantLockExitEvent event);

}
