package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.tools.jvmprof.command.Argument;
import com.sap.jvm.profiling.tools.jvmprof.command.JvmProfCommand;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The EC interface is used to communicate and exchange data between the console
 * and the commands. By using this interface we can pass different environment
 * implementations (for example gui or console) to our commands.
 * 
 */
public interface ExecutionEnvironment {
  /**
   * Get a list of Virtual Machines/Systems met so far
   * 
   * @return VMs met
   */
  Vm[] getVms();

  /**
   * get the VM the id corresponds to.
   * 
   * @param id
   *          The id can either be the VM index or PID
   * @return The VM with the specified id.
   */
  Vm getVm(int id);

  /**
   * get the VM specified by the given args
   * 
   * @param args
   *          the command arguments used to select the VM
   * @return The handle to the VM with the specified arguments
   */
  Vm getVm(Argument[] args);

  /**
   * get the connection to the consoles connected process
   * 
   * @return the connection
   */
  Connection getConnection();

  /**
   * get the list of {@link ProfilingCapabilities}
   * 
   * @return the list of profiling capabilities
   */
  ProfilingCapabilities getCapabilities();

  /**
   * executes a command and waits for the response.
   * 
   * @param cmd
   *          the command to execute
   * @return the command response
   * @throws IOException
   *           in case the communication is not possible
   */
  String executeAndWait(Command cmd) throws IOException;

  /**
   * Command lines kept for replay. In JvmProfConsole this is the live list itself, so changes made
   * through it alter what "!" and "!n" rerun. Only lines whose command reported success are in it.
   */
  ArrayList<String> getHistory();

  /**
   * Commands this environment can run. In JvmProfConsole this is whatever its CommandRegistry
   * returns, covering both profiling commands and jvmprof commands.
   */
  ArrayList<JvmProfCommand> getCommands();

  /**
   * get the last response send by the target
   * 
   * @return the {@link Response}
   */
  Response getLastResponse();

  /**
   * getErrorMessage, implementations may throw a {@link UnsupportedOperationException}
   */
  String getErrorMessage();

  /**
   * getDefaultDestFile, implementations may throw {@link UnsupportedOperationException}
   */
  String getDefaultDestFile();
}
