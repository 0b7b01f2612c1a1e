/*
 * Starts a profiling run in the target VM. It reads an optional destination file name and an
 * optional timeout from the parsed arguments, then turns the timeout text into seconds with
 * convertTimeSpan. It sends one start-profiling control command through the execution environment
 * and waits for it to finish. The command counts as successful only when no error message comes
 * back. A bad timeout stops the command before anything is sent to the VM.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A command for starting a profiling run.
 */
public final class StartProfilingCommand extends ProfilingCommand {

    /**
     * Created once when the class loads and shared by every instance, so each run uses the same
     * factory.
     */
    private static ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();
    private final static String KEY_DESTINATION_FILE = "dest";
    /**
     * Last-resort destination, used only when the dest argument is absent and the environment also
     * supplies no default.
     */
    private final static String VALUE_DEFAULT_DESTINATION_FILE = "jvmprof";
    private final static String KEY_TIMEOUT = "timeout";
    
    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "starts a profiling run inside a VM";
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {
        StringBuilder builder = new StringBuilder();
        
        builder.append("Usage: ").append(getOpcode()).append(" [<vm>]").append(" [<dest=myProfiling.prf>]\n").append(" [<timeout =1h>]\n");
        builder.append("\nDefinitions:\n");
        builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
        builder.append("  <dest>\tThe name of the file where the profiling data gets stored.\n");
        builder.append("  <timeout>\tThe timeout of the profiling session being started.");
        
        return builder.toString();
    }

    /**
     * @see com.sap.jvm.profiling.tools.jvmprof.command.ProfilingCommand#getOpcode()
     */
    @Override
    public String getOpcode() {
        return "start profiling";
    }
    
    /**
     * Converts a time span such as "1h30m" into seconds; a number without unit counts as seconds.
     */
    static long convertTimeSpan(String timeSpan) throws NumberFormatException {
        
        long result = 0;
        
        // The last argument is true, so each unit letter comes back as its own token and tokens
        // alternate between number and unit; for example "1h30m" yields "1","h","30","m", which
        // adds up to 3600 + 1800 = 5400 seconds.
        StringTokenizer st = new StringTokenizer(timeSpan, "dhms", true);
        
        while(st.hasMoreElements()) {
            
            String numberStr = st.nextToken();
            // A token that is not a plain integer, such as the "h" in "h5" or "1.5", makes
            // parseInt throw NumberFormatException, which reaches the caller unchanged.
            int number = Integer.parseInt(numberStr);
            // The minus sign is not a delimiter, so parseInt accepts "-5" as one token; this check
            // is what rejects it.
            if(number < 0) {
                
                throw new NumberFormatException("Negative time spans are not allowed.");
            }
            
            String unit = "s";
            // A number with nothing after it counts as seconds, so "90" gives 90 and "1h30" gives
            // 3600 + 30 = 3630.
            if(st.hasMoreTokens()) {
                
                unit = st.nextToken();
            }
            
            if(unit.equals("s")) {
                
                result += number;
            }
            else if(unit.equals("m")) {
                
                result += 60 * number;
            }
            else if(unit.equals("h")) {
                
                result += 60 * 60 * number;
            }
            else if(unit.equals("d")) {
                
                result += 24 * 60 * 60 * number;
            }
            else {
                
                throw new NumberFormatException("Non-valid unit type '" + unit + "'. Please use one of 'd' [day]/'h' [hour]/'m' [minute]/'s' [second] instead.");
            }
        }
        return result;
    }

    @Override
    protected boolean executeInternal(Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
        
        // The dest argument wins; if it is missing, the environment's default destination is used,
        // and only if that is null does the fixed name apply.
        String destFile = Argument.getStringValue(args, KEY_DESTINATION_FILE, execEnv.getDefaultDestFile());        
        if(destFile == null) {

            destFile = VALUE_DEFAULT_DESTINATION_FILE;
        }
        
        // -1 stands for "no timeout given" and is passed to the control command unchanged.
        long timeout = -1;
        final String timeoutStr = Argument.getStringValue(args, KEY_TIMEOUT, null);
        if(timeoutStr != null) {            

            try {
                timeout = convertTimeSpan(timeoutStr);
            }
            catch (NumberFormatException e) {
                
                // A malformed or negative timeout prints the parser's message to standard error
                // and returns false, so no command reaches the VM.
                System.err.println("Wrong input for timeout: " + e.getMessage());
                return false;
            }
        }

        // Blocks until the VM answers; a null error message means success, as the return below
        // relies on.
        final String errorMessage = execEnv.executeAndWait(ctrlCmdFactory.createJvmProfStartProfilingCommand(destFile, timeout));
        
        return errorMessage == null;
    }
}
