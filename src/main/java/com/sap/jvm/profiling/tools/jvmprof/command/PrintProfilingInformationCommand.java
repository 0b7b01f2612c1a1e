/*
 * Prints a five-line summary of one VM's profiling state: the VM is picked from the command
 * arguments, its profiling info object is fetched, and each of its fields goes to standard output
 * as a labelled line.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class PrintProfilingInformationCommand extends JvmProfCommand {

  
  public PrintProfilingInformationCommand() {
  }
  
  public String getHelpText() {
    return "prints information about the profiling state of a VM";
  }

  public String getDetailedHelpText() {
    StringBuilder info = new StringBuilder();
    info.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");
    
    info.append("\nDefinitions:\n").append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
    
    return info.toString();
  }

  public String getOpcode() {
    return "print profiling information";
  }

  protected boolean executeInternal(
      Argument[] args,
      ExecutionEnvironment execEnv) throws InvalidVmException, IOException {

    // getVm resolves the optional <vm> index from the arguments; a null result makes the command
    // report failure with false and print nothing.
    Vm vm = execEnv.getVm(args);
    if (vm == null) return false;

    // All five lines read from this one info object; the three boolean flags are turned into words
    // ("active"/"not active", "yes"/"no", "available"/"not available"), while the run count and
    // port print as returned.
    VmProfilingInfo info = vm.getProfilingInfo();
    System.out.println("Number of active profiling runs : " + info.getNrOfActiveProfilingRuns());
    System.out.println("Command line profiling : " + (info.isCommandLineProfilingEnabled() ? "active" : "not active"));
    System.out.println("Profiler attached: " + (info.isProfilerAttached() ? "yes" : "no"));
    System.out.println("Profiling port: " + info.getProfilingPort());
    System.out.println("Attachable profiling run: " + (info.hasAttachableProfilingRun() ? "available" : "not available"));
    
    return true;
  }

}
