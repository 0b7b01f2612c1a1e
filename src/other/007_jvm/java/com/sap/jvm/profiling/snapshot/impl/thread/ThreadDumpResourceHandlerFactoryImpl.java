/*
 * Registers the thread dump handlers with the base factory: statistic and tree creation elements
 * mapped to their implementation classes, plus one snapshot element built with the argument 0.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;
import com.sap.jvm.profiling.snapshot.thread.Elements;

public final class ThreadDumpResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {
    
    public ThreadDumpResourceHandlerFactoryImpl() {
        add(new Elements.CreateThreadDumpStatistic(), ThreadDumpStatisticImpl.class);
        add(new Elements.CreateThreadDumpTree(), ThreadDumpTreeImpl.class);
        add(new Elements.ThreadDumpSnapshotElement(0));
    }
    
}
