/*
 * Schedules a series of thread dumps in a target VM. executeInternal reads a dump count and two
 * time spans, period and delay, and converts the time spans to milliseconds with convertTimeSpan.
 * It wraps the three values in a configuration that the thread command factory turns into a
 * command. A conversion failure prints the offending text and returns false before contacting the
 * VM; otherwise success means the VM returned no error message.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;

import java.io.IOException;
import java.util.StringTokenizer;

public final class StartThreadDumpTraceCommand extends ProfilingCommand {
	
    private static final ThreadCommandFactory threadCmdFactory = ProfilingFactory.createThreadCommandFactory();
    
    private static final String KEY_NUMBER_DUMPS = "number";
    /**
     * Used when no count is given; the help text calls this unlimited.
     */
    private static final int VALUE_DEFAULT_NUMBER_DUMPS = Integer.MAX_VALUE;
    
    private static final String KEY_PERIOD_DUMPS = "period";
    /**
     * Default period as text, "30000", which convertTimeSpan reads as 30000 ms because a bare
     * number takes the millisecond unit; the default delay "0" gives 0 ms.
     */
    private static final String VALUE_DEFAULT_PERIOD_DUMPS = "" + (30 * 1000);
    
    private static final String KEY_DELAY = "delay";
    private static final String VALUE_DEFAULT_DELAY = "0";
    
	@Override
	public String getOpcode() {
	    return "start thread dump trace";
	}

	@Override
	public String getHelpText() {
	    return "takes thread dumps in the VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(getOpcode())
		        .append(" [<vm>] ")
		        .append(" [<" + KEY_NUMBER_DUMPS + "=1..n>] ")
				.append(" [<" + KEY_PERIOD_DUMPS + "=timespan>] ")
		        .append(" [<" + KEY_DELAY + "=timespan>] ")
		        .append("\n");
		
		builder.append("\nDefinitions:\n")
		    .append("  <vm>\t\t\tThe VM index when running in a cluster environment.\n")
		    .append("  <" + KEY_NUMBER_DUMPS + ">\t\tThe number of thread dumps to be taken. " +
		    		"Unlimited by default.\n")
		    .append("  <" + KEY_PERIOD_DUMPS + ">\t\tThe time interval between two thread dumps.\n" + 
		    		"\t\t\tAvailable units: 'h' (hour), 'm' (minute), 's' (second), " +
		    		"'ms' (default: millisecond). \n" + 
		    		"\t\t\tThe minimum period is 500ms.\n")
		    .append("  <" + KEY_DELAY + ">\t\tSpecifies the time before the first thread dump is taken.\n" + 
		    		"\t\t\tSame units available as described for <" + KEY_PERIOD_DUMPS + ">.\n");
		
		return builder.toString();
	}
	
	/**
	 * Sums number-unit pairs into milliseconds. The part from the last "ms" onward is cut off
	 * first, because the tokenizer splits on single letters and would otherwise see "m" and "s"
	 * separately; the trailing number then falls back to the default unit ms. Example: "1m30s"
	 * yields tokens 1, m, 30, s and 60000 + 30000 = 90000; "2s500ms" becomes "2s500" and gives
	 * 2000 + 500 = 2500. An empty string yields 0; a non-number token or a negative number throws
	 * NumberFormatException.
	 */
	static long convertTimeSpan(final String timeSpan) throws NumberFormatException {
        long result = 0;
        
        final int msIndex = timeSpan.lastIndexOf("ms");
        String timeStr = timeSpan;
        if (msIndex > 0) {
            timeStr = timeSpan.substring(0, msIndex);
        }
        
        // With returnDelims set to true, each h, m or s letter becomes its own token, so the
        // tokens alternate between number and unit.
        final StringTokenizer st = new StringTokenizer(timeStr, "hms", true);
        while (st.hasMoreElements()) {
            final String numberStr = st.nextToken();
            final int number = Integer.parseInt(numberStr);
            
            if (number < 0) {
                throw new NumberFormatException("Negative time spans are not allowed.");
            }
            
            String unit = "ms";
            // A number with no letter after it takes the default unit ms.
            if (st.hasMoreTokens()) {
                unit = st.nextToken();
            }
            
            if (unit.equals("s")) {
                result += 1000 * number;
            }
            else if (unit.equals("m")) {
                result += 60 * 1000 * number;
            }
            else if (unit.equals("h")) {
                result += 60 * 60 * 1000 * number;
            }
            else if (unit.equals("ms")) {
                result += number;
            }
            else {
                throw new NumberFormatException("Non-valid unit type '" + unit + "'. " +
                                                "Please use one of 'h' [hour]/'m' [minute]/'s' [second]" + 
                                                " /'ms' [millisecond] instead.");
            }
        }
        
        return result;
    }

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
	    final int number = Argument.getIntValue(args, KEY_NUMBER_DUMPS, VALUE_DEFAULT_NUMBER_DUMPS);

	    long period = -1;
	    long delay = -1;
	    
	    // value holds the text currently being converted, so the error message names the failing
	    // argument, whether period or delay.
	    String value = null;
	    
	    try {
	        value = Argument.getStringValue(args, KEY_PERIOD_DUMPS, VALUE_DEFAULT_PERIOD_DUMPS);
	        period = convertTimeSpan(value);
	        
	        value = Argument.getStringValue(args, KEY_DELAY, VALUE_DEFAULT_DELAY);
	        delay = convertTimeSpan(value);
    	}
        catch(NumberFormatException e) {
            System.err.println("Could not convert '" + value + "' to a valid duration");
            return false;
        }

		if (JvmProf.DEBUG) {
			StringBuilder builder = new StringBuilder();
			builder.append("JvmProf: Created Options ");
			builder.append("number=").append(number);
			builder.append(" period [ms]=").append(period);
            builder.append(" delay [ms]=").append(delay);
			JvmProf.getLogWriter().println(builder.toString());
		}

		final ThreadDumpConfiguration threadDumpConfig = new ThreadDumpConfiguration(number, period, delay);
		
		final Command cmd = threadCmdFactory.createEnableThreadDumpsCommand(threadDumpConfig);
		
		final String errorMessage = execEnv.executeAndWait(cmd);
		
		return (errorMessage == null);
	}
}
