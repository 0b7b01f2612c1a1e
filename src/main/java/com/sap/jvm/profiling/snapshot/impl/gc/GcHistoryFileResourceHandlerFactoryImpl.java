/*
 * Registers one GC history file snapshot element, built with argument 0, with the base snapshot
 * resource handler factory.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.snapshot.GcHistoryFile.Elements;
import com.sap.jvm.profiling.snapshot.impl.SnapshotResourceHandlerFactory;

public class GcHistoryFileResourceHandlerFactoryImpl extends SnapshotResourceHandlerFactory {

    public GcHistoryFileResourceHandlerFactoryImpl() {
        add(new Elements.GcHistoryFileSnapshotElement(0));
    }

}
