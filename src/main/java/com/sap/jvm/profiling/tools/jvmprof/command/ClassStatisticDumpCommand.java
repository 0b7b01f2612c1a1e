/*
 * Runs the "dump class statistic" console command: executeInternal reads the optional name and
 * forceGc arguments, has the shared memory command factory build a class statistic dump command
 * from them, and passes it to the execution environment. It reports success only when the
 * environment returns no error message. getDetailedHelpText reads KEY_NAME, KEY_FORCE_GC and the
 * default name from the constants, but the forceGc default is written into the text as 'true', so
 * changing VALUE_DEFAULT_FORCE_GC does not change the help.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class ClassStatisticDumpCommand extends ProfilingCommand {

    // Create CommandFactories
    private static final MemoryCommandFactory memCmdFactory =
            ProfilingFactory.createMemoryCommandFactory();

    /* JvmProf command keys allowed */
    private static final String KEY_FORCE_GC = "forceGc";
    /**
     * Value used for forceGc when the user gives no forceGc argument; per the help text, true
     * means a GC runs before the dump.
     */
    private static final boolean VALUE_DEFAULT_FORCE_GC = true;
    
    private static final String KEY_NAME = "name";
    /**
     * Dump name used when no name argument is given; the help text shows this value as the
     * default.
     */
    private static final String VALUE_DEFAULT_KEY_NAME = "ClassStatisticDump";
    
    @Override
    public String getOpcode() {
        // CommandRegistry matches typed lines against this string by prefix, so renaming it
        // changes what users type and what abbreviations complete to.
        return "dump class statistic";
    }

    @Override
    public String getHelpText() {
        return "dumps a class statistic";
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: ").append(getOpcode()).append(" [<vm>] ").append(" [<").append(KEY_FORCE_GC).append("=true|false>] ").
                append(" [<").append(KEY_NAME).append("=name>] ").append("\n");
        builder.append("\nDefinitions:\n").
                append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n").
                append("  <")
                .append(KEY_FORCE_GC)
                .append(">\tIf set to 'true'. a GC get triggered in front of the class statistic dump\n\t\t\t\tDefault is 'true'.\n")
                .append("  <")
                .append(KEY_NAME)
                .append(">\tThe name of the  class statistic dump\n\t\t\t\tDefault is '");
        builder.append(ClassStatisticDumpCommand.VALUE_DEFAULT_KEY_NAME).append("'.\n");
        return builder.toString();
    }

    @Override
    protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
            IOException {
        // Both values come from the parsed key=value arguments, with the constants passed as the
        // fallbacks.
        String name = Argument.getStringValue(args, KEY_NAME, VALUE_DEFAULT_KEY_NAME);
        boolean forceGC = Argument.getBooleanValue(args, KEY_FORCE_GC, VALUE_DEFAULT_FORCE_GC);
        Command cmd = memCmdFactory.createDumpClassStatisticCommand(name, forceGC);
        // executeAndWait returns an error message, and null means the command succeeded, which is
        // the only case this method reports as success.
        String errorMessage = execEnv.executeAndWait(cmd);
        return (errorMessage == null);
    }
}
