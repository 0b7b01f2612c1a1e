/*
 * Asks the connected VM for its active profiling traces and prints them. executeInternal sends one
 * trace info control command, waits for the response, then lists the traces of the JvmProf session
 * type and, when all=true, those of every other session type. printResponsePacket turns each start
 * response into a numbered short name and, with details=true, adds the response's own printout
 * minus its leading header lines. Success requires both a null error message and a
 * ProfilingTraceInfoResponse as the last response.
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

public final class ProfilingTraceInfoCommand extends ProfilingCommand {

  /**
   * Created once when the class is loaded and shared by every execution of the command.
   */
  private static final ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();

  private static final String KEY_PRINT_ALL = "all";
  private static final String KEY_PRINT_DETAILED = "details";

  private static final boolean VALUE_DEFAULT_PRINT_ALL = false;
  private static final boolean VALUE_DEFAULT_PRINT_DETAILED = false;

  public String getOpcode() {
    return "print profiling traces";
  }

  public String getHelpText() {
    return "prints the profiling traces currently active";
  }

  public String getDetailedHelpText() {
    StringBuilder info = new StringBuilder();
    info.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");
    info.append(" [<").append(KEY_PRINT_ALL).append("=true|false>] ");
    info.append(" [<").append(KEY_PRINT_DETAILED).append("=true|false>] ");

    info.append("\nDefinitions:\n").append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
    info.append("  <").append(KEY_PRINT_ALL).append(">\tIf set to 'true', all started profiling traces are shown (including those not started by JvmProf)."
        + "\n\t\t\t\tDefault is '").append(VALUE_DEFAULT_PRINT_ALL).append("'.\n");
    info.append("  <").append(KEY_PRINT_DETAILED).append(">\tIf set to 'true', parameter details of started profiling traces are shown."
        + "\n\t\t\t\tDefault is '").append(VALUE_DEFAULT_PRINT_DETAILED).append("'.\n");
    return info.toString();
  }

  /**
   * The short name is the part of the packet name after the first "enable" and before the first
   * "response", both found ignoring case. Example: "EnableAllocationTraceResponse" gives start 6
   * and end 21, so the line reads "1: AllocationTrace". Without "enable" the name starts at 0;
   * without "response" it ends one character before the end of the name.
   */
  void printResponsePacket(Response response, boolean showDetails, int number) {
    String packetName = response.getPacketName();

    StringBuilder sb = new StringBuilder();
    sb.append(number + ": ");

    int indexOfEnable = packetName.toLowerCase().indexOf("enable");
    if (indexOfEnable >= 0) {
      indexOfEnable += "enable".length();
    } else {
      indexOfEnable = 0;
    }
    int indexOfResponse = packetName.toLowerCase().indexOf("response");
    if (indexOfResponse < 0) {
      indexOfResponse = (packetName.length() - 1);
    }
    sb.append(packetName.substring(indexOfEnable, indexOfResponse).trim());
    System.out.println(sb.toString());

    if (showDetails) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The response writes its fields into memory rather than straight to the console, so its
      // lines can be filtered before printing.
      response.print(new PrintStream(bos));

      String[] fullOutput = bos.toString().split("\n");

      String[] headerKeys = new String[] { "id", "success", "Time", "error" };
      boolean commonResponseHeader = true; // lines should be skipped
      // Starts at index 1 to drop the first printed line, then skips lines while they begin with
      // id, success, Time or error. Once one line does not match, the flag stays false and every
      // later line prints, even one that starts with a header key. Example: lines "title", "id=3",
      // "success=true", "x=1", "error=none" print only "x=1" and "error=none".
      for (int index = 1; index < fullOutput.length; ++index) {
        String currentLine = fullOutput[index].trim();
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

  protected boolean executeInternal(
      Argument[] args,
      ExecutionEnvironment execEnv) throws InvalidVmException, IOException {

    // A non-null message means the command failed, and the method then falls through to return
    // false.
    String errorMessage = execEnv.executeAndWait(
        ctrlCmdFactory.createProfilingTraceInfoCommand());

    boolean showAll = Argument.getBooleanValue(args, KEY_PRINT_ALL, VALUE_DEFAULT_PRINT_ALL);
    boolean showDetailed = Argument.getBooleanValue(args, KEY_PRINT_DETAILED, VALUE_DEFAULT_PRINT_DETAILED);

    if (errorMessage == null) {
      Response response = execEnv.getLastResponse();
      // Any other response type also yields false, with no output at all.
      if (response instanceof ProfilingTraceInfoResponse) {

        ProfilingTraceInfoResponse traceInfo = (ProfilingTraceInfoResponse) response;

        Response[] traceInfos = traceInfo
            .getStartTraceResponses(ProfilingSessionType.TYPE_PROFILING_CONTROL_JVMPROF);

        System.out.println("Profiling traces started by JvmProf:");
        // Null and empty arrays are both reported as "none".
        if ((traceInfos == null) || (traceInfos.length <= 0)) {
          System.out.println("none");

        } else {
          System.out.println();
          int i = 0;
          for (Response traceResponse : traceInfos) {
            ++i;
            printResponsePacket(traceResponse, showDetailed, i);
          }
        }

        if (showAll) {
          System.out.println();
          System.out.println("Other Profiling traces started:");

          boolean othersExist = false;
          // This counter restarts at 1, so the numbers of the other traces do not continue on from
          // the JvmProf list.
          int i = 0;
          for (ProfilingSessionType sessionType : ProfilingSessionType.values()) {
            // The JvmProf type is skipped here because its traces were already printed above.
            if (sessionType != ProfilingSessionType.TYPE_PROFILING_CONTROL_JVMPROF) {

              traceInfos = traceInfo.getStartTraceResponses(sessionType);
              if ((traceInfos != null) && (traceInfos.length > 0)) {
                System.out.println();
                for (Response otherTrace : traceInfos) {
                  ++i;
                  printResponsePacket(otherTrace, showDetailed, i);
                  othersExist = true;
                }
              }
            }
          }

          if (!othersExist) {
            System.out.println("none");
          }
        }
        System.out.println();
        return true;
      }
    }

    return false;
  }
}
