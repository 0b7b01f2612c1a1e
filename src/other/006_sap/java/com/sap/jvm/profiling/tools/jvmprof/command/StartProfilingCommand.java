/*
 * Starts a profiling session in a target VM that writes its data to a file. executeInternal takes
 * the destination file from the arguments, the environment default or a fixed name, and makes it
 * absolute. It optionally parses a timeout with convertTimeSpan and sends one start command
 * carrying both values. A malformed timeout prints a message and returns false without contacting
 * the VM.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public final class StartProfilingCommand extends ProfilingCommand {
    private static ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();
    
    private static final String KEY_DESTINATION_FILE = "dest";
    /**
     * Used only when neither a dest argument nor an environment default is available.
     */
    private static final String VALUE_DEFAULT_DESTINATION_FILE = "jvmprof.prf";
    private static final String KEY_TIMEOUT = "timeout";
    
    @Override
    public String getHelpText() {
        return "starts a profiling run inside a VM";
    }

    @Override
    public String getDetailedHelpText() {
        final StringBuilder builder = new StringBuilder();
        
        builder.append("Usage: ").append(getOpcode()).append(" [<vm>]").
            append(" [<dest=myProfiling.prf>]").append("\n")
            .append(" [<timeout =1h>]").append("\n")            ;
        
        builder.append("\nDefinitions:\n")
            .append("  <vm>\t\tThe VM index when running in a cluster environment.\n")
            .append("  <dest>\tThe name of the file where the profiling data gets stored.")
            .append("  <timeout>\tThe timeout of the profiling session being started.");
        return builder.toString();
    }
    
    @Override
    public String getOpcode() {
        return "start profiling";
    }
    
    /**
     * Sums number-unit pairs into seconds, unlike the thread dump variant, which works in
     * milliseconds; a bare number counts as seconds. Example: "1h30m" gives tokens 1, h, 30, m and
     * 3600 + 1800 = 5400; "2d" gives 172800. An empty string yields 0. A letter where a number is
     * expected, as with "ms", or a negative number throws NumberFormatException.
     */
    static long convertTimeSpan(final String timeSpan) throws NumberFormatException {
        long result = 0;
        
        final StringTokenizer st = new StringTokenizer(timeSpan, "dhms", true);
        while (st.hasMoreElements()) {
            final String numberStr = st.nextToken();
            final int number = Integer.parseInt(numberStr);
            
            if (number < 0) {
                throw new NumberFormatException("Negative time spans are not allowed.");
            }
            
            String unit = "s";
            if (st.hasMoreTokens()) {
                unit = st.nextToken();
            }
            
            if (unit.equals("s")) {
                result += number;
            }
            else if (unit.equals("m")) {
                result += 60 * number;
            }
            else if (unit.equals("h")) {
                result += 3600 * number;
            }
            else if (unit.equals("d")) {
                result += 86400 * number;
            }
            else {
                throw new NumberFormatException("Non-valid unit type '" + unit + "'. " +
                                                "Please use one of 'd' [day]/'h' [hour]/'m' [minute]/'s' [second] instead.");
            }
        }
        
        return result;
    }

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		
		// The environment's default applies when no dest argument is given; a null result falls
		// back to the fixed name below.
		String destFile = Argument.getStringValue(args, KEY_DESTINATION_FILE, execEnv.getDefaultDestFile());
		
		if (destFile == null) {
		    destFile = VALUE_DEFAULT_DESTINATION_FILE;
		}
		
		// Relative names are resolved against this process's working directory before being sent,
		// so the VM receives an absolute path.
		destFile = new File(destFile).getAbsolutePath();
		
		// -1 is sent when no timeout argument is present.
		long timeout = -1;
		
		final String timeoutStr = Argument.getStringValue(args, KEY_TIMEOUT, null);
		
		if (timeoutStr != null) {
		    try {
		        timeout = convertTimeSpan(timeoutStr);
		    }
		    catch(NumberFormatException e) {
		        System.err.println("Wrong input for timeout: " + e.getMessage());
		        return false;
		    }
		}
		
		
		final String errorMessage = execEnv.executeAndWait(ctrlCmdFactory.createJvmProfStartProfilingCommand(destFile, timeout));
		
		return (errorMessage == null);
	}
}
