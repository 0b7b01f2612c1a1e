/*
 * Runs the "dump heap" console command. executeInternal reads the name, forceGc, ensureIds and
 * includeAddons arguments, falling back to the constants, asks the shared memory command factory
 * for an hprof dump command, and runs it through the execution environment. The command succeeds
 * only when no error message comes back. The detailed help reads every key and default from the
 * same constants, so editing a default keeps the help text accurate.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class DumpHeapCommand extends ProfilingCommand {

    // Create CommandFactories
    private static final MemoryCommandFactory memCmdFactory =
            ProfilingFactory.createMemoryCommandFactory();

    /* JvmProf command keys allowed */
    private static final String KEY_FORCE_GC = "forceGc";
    /**
     * Per the help text, true forces a full GC during the dump so that mainly live objects appear.
     */
    private static final boolean VALUE_DEFAULT_FORCE_GC = true;
    
    private static final String KEY_NAME = "name";
    /**
     * Dump name used when no name argument is given.
     */
    private static final String VALUE_DEFAULT_KEY_NAME = "heapDump.hprof";
    
    private static final String KEY_ENSURE_IDS = "ensureIds";
    /**
     * Off by default; per the help text, the ids appear only in the addons, so this matters only
     * together with includeAddons.
     */
    private static final boolean VALUE_DEFAULT_ENSURE_IDS = false;
    
    private static final String KEY_INCLUDE_ADDONS = "includeAddons";
    /**
     * Addons are included unless the user passes includeAddons=false.
     */
    private static final boolean VALUE_DEFAULT_INCLUDE_ADDONS = true;
    
    @Override
    public String getOpcode() {
        return "dump heap";
    }

    @Override
    public String getHelpText() {
        return "dumps the heap";
    }

    @Override
    public String getDetailedHelpText() {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: ").append(getOpcode()).append(" [<vm>] ").append
        (" [<").append(KEY_FORCE_GC).append("=true|false>] ").append (" [<").append(KEY_ENSURE_IDS).append("=true|false>] ")
        
        .append(" [<").append(KEY_INCLUDE_ADDONS).append("=true|false>] ")
        .append(" [<").append(KEY_NAME).append("=name>] ").append("\n");
        builder.append("\nDefinitions:\n").
                append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n").
                append("  <")
                .append(KEY_FORCE_GC)
                .append(">\tIf set to 'true', a full GC a is forced when the heap is dumped, so only life objects should be seen in the dump\n\t\t\t\tDefault is '")
                .append(VALUE_DEFAULT_FORCE_GC).append("'.\n")
                .append("  <")
                .append(KEY_ENSURE_IDS)
                .append(">\tIf set to 'true', all objects get a unique id assigned to them. This is only useful if the addons are written, since the ids are only included in the addons.\n\t\t\t\tDefault is '")
                .append(VALUE_DEFAULT_ENSURE_IDS).append("'.\n")
                .append("  <")
                .append(KEY_INCLUDE_ADDONS)
                .append(">\tIf set to 'true', the SAP JVM addons will be included too.\n\t\t\t\tDefault is '")
                .append(VALUE_DEFAULT_INCLUDE_ADDONS).append("'.\n")
                .append("  <")
                .append(KEY_NAME)
                .append(">\tThe name of the snapshot to assign\n\t\t\t\tDefault is '")
                .append(VALUE_DEFAULT_KEY_NAME).append("'.\n");
        return builder.toString();
    }

    @Override
    protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
            IOException {
        // Each value falls back to its constant when its key is absent from the parsed arguments.
        String name = Argument.getStringValue(args, KEY_NAME, VALUE_DEFAULT_KEY_NAME);
        boolean forceGC = Argument.getBooleanValue(args, KEY_FORCE_GC, VALUE_DEFAULT_FORCE_GC);
        boolean ensureIds = Argument.getBooleanValue(args, KEY_ENSURE_IDS, VALUE_DEFAULT_ENSURE_IDS);
        boolean includeAddons = Argument.getBooleanValue(args, KEY_INCLUDE_ADDONS, VALUE_DEFAULT_INCLUDE_ADDONS);
        // The factory takes the flags in the order includeAddons, ensureIds, forceGC, which
        // differs from the order they are read above. Since all three are booleans, a swap would
        // still compile.
        Command cmd = memCmdFactory.createHprofDumpCommand(name, includeAddons, ensureIds, forceGC);
        String errorMessage = execEnv.executeAndWait(cmd);
        return (errorMessage == null);
    }
}
