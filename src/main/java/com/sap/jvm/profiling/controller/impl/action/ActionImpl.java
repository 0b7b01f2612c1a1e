/*
 * Base class for actions that gives subclasses the command factories they need. The factories are
 * static, so all action instances share one of each, created when the class is first loaded.
 * Subclasses either build commands from them directly or hand a CommandFactoryProvider to a trace,
 * which reaches the same factories through its getters.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.memory.command.GcHistoryFileCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;

public abstract class ActionImpl implements Action {
  /**
   * Shared by every subclass. ClassStatisticDumpActionImpl builds its dump command from it.
   */
  protected static final MemoryCommandFactory MEM_CMD_FACTORY = ProfilingFactory.createMemoryCommandFactory();
  protected static final MethodCommandFactory METHOD_CMD_FACTORY = ProfilingFactory.createMethodCommandFactory();
  protected static final IOCommandFactory IO_CMD_FACTORY = ProfilingFactory.createIOCommandFactory();
  /**
   * FlushActionImpl builds its flush command from this factory.
   */
  protected static ControlCommandFactory CTRL_CMD_FACTORY = ProfilingFactory.createControlCommandFactory();
  protected static SynchronizationCommandFactory SYNCHRONIZATION_CMD_FACTORY = ProfilingFactory
      .createSynchronizationCommandFactory();
  protected static NetworkCommandFactory NETWORK_CMD_FACTORY = ProfilingFactory.createNetworkCommandFactory();
  protected static ThreadCommandFactory THREAD_CMD_FACTORY = ProfilingFactory.createThreadCommandFactory();
  /**
   * GcHistoryFileDumpActionImpl builds its dump command from this factory.
   */
  protected static GcHistoryFileCommandFactory GC_HISTORY_CMD_FACTORY = ProfilingFactory
      .createGcHistoryFileCommandFactory();
  
  /**
   * Returns a new anonymous provider on each call, but each getter returns the same static
   * factory, so any two providers behave alike. EnableActionImpl and DisableActionImpl pass one to
   * the trace they act on.
   */
  protected final CommandFactoryProvider getCommandFactoryProvider() {
    return new CommandFactoryProvider() {

      @Override
      public ThreadCommandFactory getThreadFactory() {
        return THREAD_CMD_FACTORY;
      }

      @Override
      public SynchronizationCommandFactory getSynchronizationFactory() {
        return SYNCHRONIZATION_CMD_FACTORY;
      }

      @Override
      public NetworkCommandFactory getNetworkFactory() {
        return NETWORK_CMD_FACTORY;
      }

      @Override
      public MethodCommandFactory getMethodFactory() {
        return METHOD_CMD_FACTORY;
      }

      @Override
      public MemoryCommandFactory getMemoryFactory() {
        return MEM_CMD_FACTORY;
      }

      @Override
      public IOCommandFactory getIOFactory() {
        return IO_CMD_FACTORY;
      }

      @Override
      public ControlCommandFactory getControlFactory() {
        return CTRL_CMD_FACTORY;
      }

      @Override
      public GcHistoryFileCommandFactory getGcHistoryFileFactory() {
        return GC_HISTORY_CMD_FACTORY;
      }
    };
  }
}
