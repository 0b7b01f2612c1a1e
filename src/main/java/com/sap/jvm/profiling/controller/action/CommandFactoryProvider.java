/*
 * Supplies one command factory per profiling area: memory, method, I/O, control, synchronization,
 * network, thread and GC history file. Each getter returns a different factory type from its own
 * package, so callers pick an area by method rather than by key.
 */
package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.memory.command.GcHistoryFileCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;

public interface CommandFactoryProvider {

    public MemoryCommandFactory getMemoryFactory();
    
    public MethodCommandFactory getMethodFactory();
      
    public IOCommandFactory getIOFactory();

    public ControlCommandFactory getControlFactory();

    public SynchronizationCommandFactory getSynchronizationFactory();

    public NetworkCommandFactory getNetworkFactory();

    public ThreadCommandFactory getThreadFactory();
    
    public GcHistoryFileCommandFactory getGcHistoryFileFactory();

}
