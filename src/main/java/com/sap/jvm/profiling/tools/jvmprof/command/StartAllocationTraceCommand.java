/*
 * Starts an allocation trace in the selected VM. executeInternal reads the adaptive, line_nrs, ids
 * and jruby flags, a thread filter and optional method parameter specifications from the
 * arguments. It then fills an AllocationTraceConfiguration, checks the VM's capabilities and sends
 * one of four enable commands from the memory command factory. The command returns true only when
 * executeAndWait reports no error.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;
import java.util.List;

/**
 * Enables the allocation trace.
 * 
 */
public final class StartAllocationTraceCommand extends ProfilingCommand {

  /**
   * Shared factory built once when the class is loaded.
   */
  private static final MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();

  private static final String KEY_ADAPTIVE = "adaptive";
  private static final boolean VALUE_DEFAULT_ADAPTIVE = false;

  public String getOpcode() {
    return "start allocation trace";
  }

  public String getHelpText() {
    return "starts the allocation trace inside a VM";
  }

  public String getDetailedHelpText() {
    StringBuilder info = new StringBuilder();
    info.append("Usage: ").append(getOpcode()) //
        .append(" [<line_nrs=true|false>] ") //
        .append(" [<ids=true|false>] ") //
        .append(" [<jruby=true|false>] ") //
        .append(" [<vm>] ").append(ParameterDescriptions.THREAD_FILTER_DEF)
        .append(" [<paramSpec>]*\n");

    info.append("\nDefinitions:\n").append("  <vm>\t\t\t").append(ParameterDescriptions.VM_DESCRIPTION).append("\n");
    info.append("  <").append(KEY_ADAPTIVE).append(">\t\t").append(ParameterDescriptions.KEY_ADAPTIVE_DESCRIPTION);
    info.append("\n\t\t\tDefault is '").append(VALUE_DEFAULT_ADAPTIVE).append("'.\n");
    info.append("  <line_nrs>\t\tIf true we include line number information.\n");
    info.append("  <ids>\t\tIf true we include ids for every allocation.\n\t\t\tDefault is true\n");
    info.append("  <jruby>\t\tIf true we add special support for JRuby.\n\t\t\tDefault is false\n");

    info.append(ParameterDescriptions.getThreadFilterDescription(0)).append("\n");

    info.append("  <paramSpec>\t\t" + ParameterDescriptions.PARAMETER_ALLOCATION_DESCRIPTION);
    info.append("\n\t\t\tDefault is no parameter definitions.");

    return info.toString();
  }

  protected boolean executeInternal(
      Argument[] args,
      ExecutionEnvironment execEnv) throws InvalidVmException, IOException {

    // The defaults are adaptive false, line_nrs true, ids true and jruby false, so a bare command
    // traces with line numbers and object ids.
    boolean adaptive = Argument.getBooleanValue(args, KEY_ADAPTIVE, VALUE_DEFAULT_ADAPTIVE);
    boolean includeLinrNrs = Argument.getBooleanValue(args, "line_nrs", true);
    boolean include_ids = Argument.getBooleanValue(args, "ids", true);
    boolean supportJRuby = Argument.getBooleanValue(args, "jruby", false);
    // Null when no user, session, request or application key is given, and it is stored as is in
    // the configuration.
    ThreadFilter filter = createThreadFilter(args);
    // Parameter specifications are parsed by StartMethodParameterTraceCommand, so the same
    // paramSpec syntax works for both commands.
    List<RequestedMethodParameter> specList = StartMethodParameterTraceCommand.createParameterList(args);

    if (JvmProf.DEBUG) {
      StringBuilder builder = new StringBuilder("JvmProf: Created Options ");
      builder.append("adaptive=").append(adaptive);
      builder.append(" line_nrs=").append(includeLinrNrs);
      builder.append(" ids=").append(include_ids);
      builder.append(" jruby=").append(supportJRuby);
      builder.append(" threadFilter=").append(filter);
      builder.append(" parameter=").append(StartMethodParameterTraceCommand.toString(specList));
      JvmProf.getLogWriter().println(builder.toString());
    }

    Command cmd = null;

    // The ids flag chooses the trace type: true gives WITH_OBJECT_IDS and false gives
    // NO_OBJECT_IDS.
    AllocationTraceConfiguration config = new AllocationTraceConfiguration(include_ids ? AllocationTraceType.WITH_OBJECT_IDS
        : AllocationTraceType.NO_OBJECT_IDS);
    config.setAllocatedObjectThreadFilter(filter);
    config.setIncludeLineNrs(includeLinrNrs);
    config.setSupportsJRuby(supportJRuby);

    // Both checks return false before any command is sent, and nothing is printed here. Parameter
    // specs need a VM with the method parameter trace capability, and jruby=true needs system
    // support for JRuby in the allocation trace.
    if (!specList.isEmpty() && !execEnv.getCapabilities().hasMethodParameterTrace()) {
      return false;
    }

    if (supportJRuby && !execEnv.getCapabilities().getSystemInfo().supportsJRubyInAllocTrace()) {
      return false;
    }

    // Two inputs choose the command: whether any specs were given, and the adaptive flag. Without
    // specs, the plain or adaptive enable command gets only the configuration; with specs, the Mpt
    // variants also take the spec list. Example: "adaptive=true" with one paramSpec leads to
    // createEnableAdaptiveAllocationMptTraceCommand.
    if (specList.isEmpty()) {
      cmd = adaptive ? memCmdFactory.createEnableAdaptiveAllocationTraceCommand(config)
          : memCmdFactory.createEnableAllocationTraceCommand(config);
    } else {
      cmd = adaptive ? memCmdFactory.createEnableAdaptiveAllocationMptTraceCommand(
          config,
          specList,
          true, true, true, false)
          : memCmdFactory.createEnableAllocationMptTraceCommand(
              config,
              specList,
              true, true, true, false);
    }

    // A null error message means the VM accepted the command.
    String errorMessage = execEnv.executeAndWait(cmd);

    return (errorMessage == null);
  }
}
