/*
 * Registers the thread dump resource kinds with the base handler factory. Four creation elements
 * are each bound to the class that builds that resource.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.thread.Elements;

/** 
 * Resource handler factory for the thread dump resources.
 */
public final class ThreadDumpResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

    /** 
     * Constructs a {@link ThreadDumpResourceHandlerFactoryImpl}.
     */
    public ThreadDumpResourceHandlerFactoryImpl() {
        super();

        add(new Elements.CreateThreadDumpStatistic(), ThreadDumpStatisticImpl.class);
        add(new Elements.CreateThreadDumpTree(0), ThreadDumpTreeImpl.class);
        add(new Elements.CreateThreadDumpCompareResult(), ThreadDumpCompareResultImpl.class);
        add(new Elements.CreateThreadRunTree(0), ThreadRunTreeImpl.class);
        // This element is added without an implementation class, unlike the four above.
        add(new Elements.ThreadDumpSnapshotElement(0));
    }
}
