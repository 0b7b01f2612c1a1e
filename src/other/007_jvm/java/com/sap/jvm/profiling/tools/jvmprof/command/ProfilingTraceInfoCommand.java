/*
 * Sends a profiling-trace-info control command and waits for it, then takes the execution
 * environment's last response. If that response is a ProfilingTraceInfoResponse, it first lists
 * the traces started by the JvmProf session type. With all=true it also lists the traces of every
 * other session type. With details=true each listed trace is followed by its parameter lines. The
 * method returns false when the command reports an error or when the last response has a different
 * type.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.response.ProfilingTraceInfoResponse;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.ProfilingSessionType;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command to display all started profiling traces.
 */
public final class ProfilingTraceInfoCommand extends ProfilingCommand {

	/**
	 * The command factory for control commands.
	 */
	private static final ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();
	
	private static final String KEY_PRINT_ALL = "all";
	private static final String KEY_PRINT_DETAILED = "details";
	private static final boolean VALUE_DEFAULT_PRINT_ALL = false;
	private static final boolean VALUE_DEFAULT_PRINT_DETAILED = false;

	@Override
	public String getOpcode() {
		return "print profiling traces";
	}

	@Override
	public String getHelpText() {
		return "prints the profiling traces currently active";
	}

	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]\n")
		.append(" [<" + KEY_PRINT_ALL + "=true|false>] ")
		.append(" [<" + KEY_PRINT_DETAILED + "=true|false>] ");
		builder.append("\nDefinitions:\n").append("  <vm>\t\t" + ParameterDescriptions.VM_DESCRIPTION + "\n")
		.append("  <"+ KEY_PRINT_ALL +">\t" + ParameterDescriptions.ALL_TRACES_DESCRIPTION + "\n\t\t\t\tDefault is 'false'.\n")
		.append("  <"+ KEY_PRINT_DETAILED +">\t" + ParameterDescriptions.DETAILED_TRACES_DESCRIPTION + "\n\t\t\t\tDefault is 'false'.\n");
		return builder.toString();
	}

	/**
	 * Prints one numbered line naming the trace, taken from the packet name between the word
	 * "enable" and the word "response". For example, "enable allocation trace response" gives the
	 * start index 6 and the end index 24, and the trimmed substring is "allocation trace".
	 */
	void printResponsePacket(Response response, boolean showDetails, int number) {
		
		// trace type
		String packetName = response.getPacketName();
		StringBuilder sb = new StringBuilder();
		sb.append(number + ": ");
		int indexOfEnable = packetName.indexOf("enable");
		// Without "enable", the name starts at the beginning of the packet name.
		if (indexOfEnable >= 0) {
			indexOfEnable += "enable".length();
		} else {
			indexOfEnable = 0;
		}
		int indexOfResponse = packetName.indexOf("response");
		if (indexOfResponse < 0) {
			indexOfResponse = packetName.length() - 1;
		}
		
		sb.append(packetName.substring(indexOfEnable, indexOfResponse).trim());
		System.out.println(sb.toString());
		
    	if (showDetails) {
    		// print each parameter individually, skipping the common response header
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			response.print(new PrintStream(bos));
			String[] fullOutput = bos.toString().split("\n");
			String headerKeys[] = {"id", "success", "Time", "error"};
			boolean commonResponseHeader = true;
			// The loop starts at index 1, so the first printed line is never shown.
			for (int index = 1; index < fullOutput.length; index++) {
				String currentLine = fullOutput[index].trim();
				// Header skipping only covers the leading run of lines that start with id,
				// success, Time or error, checked case-sensitively. Once a line starts with none
				// of these, the flag stays false, and every later line is printed even if it
				// begins with one of those words.
				if (commonResponseHeader) {
					
					commonResponseHeader = false;
					for (String key : headerKeys) {
						commonResponseHeader = commonResponseHeader || currentLine.startsWith(key);
					}
					if (commonResponseHeader) {
						continue;
					}
				}
				System.out.println(currentLine);
			}
			System.out.println();
    		
    	}
	}

	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException,
			IOException {
		
		// send the command
		String errorMessage = execEnv.executeAndWait(ctrlCmdFactory.createProfilingTraceInfoCommand());
		
		// Boolean.parseBoolean gives true only for "true" in any letter case. Any other value, for
		// example all=yes, is read as false.
		boolean all = Boolean.parseBoolean(Argument.getStringValue(args, KEY_PRINT_ALL, String.valueOf(VALUE_DEFAULT_PRINT_ALL)));
		boolean detailed = Boolean.parseBoolean(Argument.getStringValue(args, KEY_PRINT_DETAILED, String.valueOf(VALUE_DEFAULT_PRINT_DETAILED)));
	
		if (errorMessage == null) {
			// The last response is read right after executeAndWait, so it is taken to be the reply
			// to the command just sent.
			Response response = execEnv.getLastResponse();
			if (response instanceof ProfilingTraceInfoResponse) {
				ProfilingTraceInfoResponse traceInfo = (ProfilingTraceInfoResponse) response;
				
				// print JvmProf traces
				Response traceInfos[] = traceInfo.getStartTraceResponses(ProfilingSessionType.TYPE_PROFILING_CONTROL_JVMPROF);
				System.out.println("Profiling traces started by JvmProf:");
				// A null array and an empty array both print "none".
				if ( (traceInfos != null) && (traceInfos.length > 0) ) {
					
					System.out.println();
					int i = 0;
					for (Response traceResponse : traceInfos) {
						i++;
						printResponsePacket(traceResponse, detailed, i);
					}
					
				} else {
					System.out.println("none");
				}
				
				if (!all) {
					
					// finished
					System.out.println();
					return true;
				} else {
					
					// iterate over all other session types
					System.out.println();
					System.out.println("Other Profiling traces started:");
					boolean othersExist = false;
					int i = 0;
					// Visits every session type except the JvmProf one. Numbering restarts at 1
					// for this section and keeps counting across all other session types.
					for (ProfilingSessionType sessionType : ProfilingSessionType.values()) {
						if (sessionType != ProfilingSessionType.TYPE_PROFILING_CONTROL_JVMPROF) {
							traceInfos = traceInfo.getStartTraceResponses(sessionType);
							if ( (traceInfos != null) && (traceInfos.length > 0) ) {
								
								System.out.println();
								for (Response otherTrace : traceInfos) {
									i++;
									printResponsePacket(otherTrace, detailed, i);
									othersExist = true;
								}
							}
						}
					}
					
					// "none" is printed when no other session type returned a non-empty list.
					if (!othersExist) {
						System.out.println("none");
					}
					
					// finished
					System.out.println();
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}

}
