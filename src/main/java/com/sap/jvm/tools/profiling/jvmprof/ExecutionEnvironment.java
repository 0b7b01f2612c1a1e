/*
 * Interface through which jvmprof commands reach their target: VM lookup by id or by command
 * arguments, the profiling Connection with its capabilities and state, blocking command execution
 * that returns a String, and the history and available JvmProfCommand list.
 */
package com.sap.jvm.tools.profiling.jvmprof;

import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.tools.profiling.jvmprof.command.Argument;
import com.sap.jvm.tools.profiling.jvmprof.command.JvmProfCommand;
import com.sap.jvm.tools.profiling.jvmprof.controller.ConnectionState;

import java.io.IOException;
import java.util.ArrayList;

public interface ExecutionEnvironment {

  public Vm[] getVms();

  public Vm getVm(int vmId);

  public Vm getVm(Argument[] arguments);

  public Connection getConnection();

  public ProfilingCapabilities getCapabilities();

  public ConnectionState getConnectionState();

  public String executeAndWait(Command command) throws IOException;

  public ArrayList<String> getHistory();

  public ArrayList<JvmProfCommand> getCommands();

}
