package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.util.SignatureHelper;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.util.persistence.TypedPacketReader;
import com.sap.jvm.util.persistence.TypedPacketWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * Base class for VMs reachable over a monitoring connection. Provides the monitoring commands that are sent to the VM
 * as typed packets.
 */
public abstract class ConnectableVm {

    /**
     * If true, received responses are printed to standard output.
     */
    private final boolean debug;

    /**
     * The id of the VM.
     */
    private final String vmId;

    /**
     * Initialize this class with a VM id and a debug flag to enable debugging output.
     *
     * @param debug debug flag for debugging output.
     * @param vmId  vmId
     */
    protected ConnectableVm(boolean debug, String vmId) {
        this.debug = debug;
        this.vmId = vmId;
    }

    /**
     * Get a monitoring connection to the vm.
     * <p>
     * To close a connection, use the method {@link #closeMonitoringConnection}.
     * </p>
     *
     * @return a descriptor for exchanging typed packets on this connection
     * @throws IOException if the connection could not be established
     */
    public abstract MonitoringConnection getMonitoringConnection() throws IOException;

    /**
     * Closes any underlying socket connections held by a {@link MonitoringConnection}.
     *
     * @param mc the {@link MonitoringConnection} to close
     */
    public abstract void closeMonitoringConnection(MonitoringConnection mc);

    /*
     * Predefined operations
     */

    /**
     * Request a stack dump of this VM.
     *
     * @param onlyDumpAvailableStacks the dump-only flag passed to the VM
     * @param withLocks               if true, the long format ("-l") is requested, otherwise the short one ("-s")
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpStackTrace(boolean onlyDumpAvailableStacks, boolean withLocks) throws IOException {
        // An empty filter is passed as the second argument.
        return dumpStackTrace(onlyDumpAvailableStacks, withLocks, "");
    }

    /**
     * See {@link #dumpStackTrace(boolean, boolean)}.
     *
     * @param onlyDumpAvailableStacks the dump-only flag passed to the VM
     * @param withLocks               if true, the long format ("-l") is requested, otherwise the short one ("-s")
     * @param filter                  additional argument passed to the operation
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpStackTrace(boolean onlyDumpAvailableStacks, boolean withLocks, String filter)
            throws IOException {
        // The lock flag goes first and the filter second. Both are always present, so the VM
        // always receives two arguments.
        return performLegacyMonitorOperation("stacktrace", onlyDumpAvailableStacks, new String[]{withLocks ? "-l" : "-s", filter});
    }

    /**
     * @return the result of the operation
     */
    public MonitoringController.LegacyMonitorOperationResult dumpSignalInfo(boolean onlyDumpAvailableInfo) throws IOException {
        return performLegacyMonitorOperation("prtsighdl", onlyDumpAvailableInfo);
    }

    /**
     * @return the result of the operation
     */
    public MonitoringController.LegacyMonitorOperationResult dumpSystemProperties(boolean onlyDumpAvailableInfo) throws IOException {
        return performLegacyMonitorOperation("getsysprops", onlyDumpAvailableInfo);
    }

    /**
     * @return the result of the operation
     */
    public MonitoringController.LegacyMonitorOperationResult dumpClassLoaderDataGraph(boolean onlyDumpAvailableInfo, boolean includeLoaders, boolean includeClasses) throws IOException {
        // includeClasses takes precedence over includeLoaders. With neither set, one empty
        // argument is still sent.
        return performLegacyMonitorOperation("clsdatagraph", onlyDumpAvailableInfo, new String[]{
                includeClasses ? "classes" : (includeLoaders ? "loaders" : "")
        });
    }

    /**
     * @return the result of the operation
     */
    public MonitoringController.LegacyMonitorOperationResult dumpSystemInfo(boolean onlyDumpAvailableInfo, boolean fullDump) throws IOException {
        // The single argument is "full" or "brief".
        return performLegacyMonitorOperation("systeminfo", onlyDumpAvailableInfo, new String[]{
                fullDump ? "full" : "brief"
        });
    }

    /**
     * @return the result of the operation
     */
    public MonitoringController.LegacyMonitorOperationResult dumpMemoryHistory(boolean onlyDumpAvailableInfo) throws IOException {
        return performLegacyMonitorOperation("memhist", onlyDumpAvailableInfo);
    }

    /**
     * @return the result of the operation
     */
    public MonitoringController.LegacyMonitorOperationResult dumpJitSummary(boolean onlyDumpAvailableInfo) throws IOException {
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailableInfo);
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheAnalysis(boolean onlyDumpAvailable, final int intervals) throws IOException {
        // The interval count is sent as a decimal string, for example 10 as "10", with no range
        // check here.
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailable, new String[]{
                "CodeCache", "analyze", Integer.toString(intervals)});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheFreeSpace(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailable, new String[]{
                "CodeCache", "FreeSpace"});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodCount(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailable, new String[]{
                "CodeCache", "MethodCount"});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodSpace(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailable, new String[]{
                "CodeCache", "MethodSpace"});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodAge(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailable, new String[]{
                "CodeCache", "MethodAge"});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheMethodName(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailable, new String[]{
                "CodeCache", "MethodNames"});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeCacheStatistics(boolean onlyDumpAvailable, final int intervals) throws IOException {
        return performLegacyMonitorOperation("jitinfo", onlyDumpAvailable, new String[]{
                "CodeCache", "all", Integer.toString(intervals)});
    }

    /**
     * @throws IOException on communication failure
     */
    public void discardCodeCacheStatistics() throws IOException {
        // The VM's result, including any error or unsupported flag, is discarded.
        performLegacyMonitorOperation("jitinfo", false, new String[]{
                "CodeCache", "discard"});
    }

    public void dumpHeap(boolean forceFullGc) throws IOException {
        // Uses an empty postfix.
        dumpHeap(forceFullGc, "");
    }

    public void dumpHeap(boolean forceFullGc, String postfix) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(80);
            writer.writeInt64(0);
            // A null postfix is sent as an empty string. The full-GC flag follows the postfix on
            // the wire.
            writer.writeString(postfix == null ? "" : postfix);
            writer.writeBoolean(forceFullGc);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1080);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public void forceGc(boolean compact) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(26);
            writer.writeInt64(0);
            writer.writeBoolean(compact);
            writer.finishAndFlushPacket();
            // Returns once the 1024 acknowledgement, the end packet or the end of the stream is
            // seen. Read failures are not reported.
            waitForEndOrTag(connection.reader, 1024);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpClassStatistic(boolean onlyDumpAvailable, boolean hist) throws IOException {
        // The histogram flag is sent as "true" or as an empty string, never as "false".
        return performLegacyMonitorOperation("classstatistic", onlyDumpAvailable, new String[]{
                hist ? "true" : ""});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCodeBlobs(boolean onlyDumpAvailable, String filter, boolean html) throws IOException {
        // A null or empty filter is sent as "*". The html flag is sent as "true" or as an empty
        // string.
        return performLegacyMonitorOperation("codeblobs", onlyDumpAvailable, new String[]{
                filter == null || filter.length() == 0 ? "*" : filter,
                html ? "true" : ""});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpHsInfo(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("errorinfo", onlyDumpAvailable);
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpDllInfo(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("dllinfo", onlyDumpAvailable);
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpSymbols(boolean onlyDumpAvailable, int numSymbols) throws IOException {
        // A count of zero or less is replaced by Integer.MAX_VALUE - 1, sent as "2147483646". A
        // count of 50 is sent as "50".
        return performLegacyMonitorOperation("symbolinfo", onlyDumpAvailable, new String[]{
                Integer.toString(numSymbols <= 0 ? Integer.MAX_VALUE - 1 : numSymbols)});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpGcHistory(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("gchistory", onlyDumpAvailable);
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpEventLog(boolean onlyDumpAvailable, int numOfEvents) throws IOException {
        // Same rule as dumpSymbols: zero or a negative count becomes "2147483646".
        return performLegacyMonitorOperation("flightrecorder", onlyDumpAvailable, new String[]{
                Integer.toString(numOfEvents <= 0 ? Integer.MAX_VALUE - 1 : numOfEvents)});
    }


    public MonitoringController.LegacyMonitorOperationResult deoptimizeMethod(String internalizedMethodDescriptor) throws IOException {
        // The descriptor is sent unchanged, so it must already be in the form the VM expects.
        return performLegacyMonitorOperation("deoptimize", false, new String[]{internalizedMethodDescriptor});
    }

    public MonitoringController.LegacyMonitorOperationResult deoptimizeAllMethods() throws IOException {
        return performLegacyMonitorOperation("deoptimizeall", false);
    }


    /**
     * @param method method name followed by its signature in parentheses
     * @param bci    the bytecode index
     * @return the result of the operation
     * @throws IOException on communication failure or if the method has no signature
     */
    public MonitoringController.LegacyMonitorOperationResult forceOsrCompile(final String method, final int bci) throws IOException {
        int paramPosition = method.indexOf('(');
        // '(' must appear after at least one character. "(I)V" and "foo" are both rejected before
        // anything is sent, and nothing before '(' is converted.
        if (paramPosition > 0) {
            String methodDesc = method.substring(0, paramPosition) + SignatureHelper.toInternalSignature(method.substring(paramPosition));
            // The bytecode index is sent as a decimal string.
            return performLegacyMonitorOperation("forceosrcompile", false, new String[]{methodDesc, ("" + bci)});
        } else {
            throw new IOException("No signature found in method specification '" + method + "'");
        }
    }

    /**
     * @param method       method name followed by its signature in parentheses
     * @param blocking     if true, the compilation is requested as blocking
     * @param internalized if true, the signature is already in internal form
     * @return the result of the operation
     * @throws IOException on communication failure or if the method has no signature
     */
    public MonitoringController.LegacyMonitorOperationResult forceCompile(final String method, final boolean blocking, final boolean internalized) throws IOException {
        String methodDesc = method;
        // With internalized set, the method string is sent unchanged and unchecked, even without
        // '('.
        if (!internalized) {
            int paramPosition = method.indexOf('(');
            if (paramPosition > 0) {
                methodDesc = method.substring(0, paramPosition) + SignatureHelper.toInternalSignature(method.substring(paramPosition));
            } else {
                throw new IOException("No signature found in method specification '" + method + "'");
            }
        }

        // Blocking is sent as "!" and non-blocking as an empty string. Both cases send two
        // arguments.
        return performLegacyMonitorOperation("forcecompile", false, new String[]{methodDesc, (blocking ? "!" : "")});
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpMallocStatistic(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("mallocstat", onlyDumpAvailable);
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpCompressedClassSpaceDetails(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("ccs_internals", onlyDumpAvailable);
    }

    /**
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult dumpMallocStatisticInternals(boolean onlyDumpAvailable) throws IOException {
        return performLegacyMonitorOperation("mallocstat_int", onlyDumpAvailable);
    }

    /**
     * @return true if the VM supports the operation, false otherwise.
     * @throws IOException on communication failure
     */
    public boolean startMallocStatistic() throws IOException {
        // Only the supported flag is returned. Any output or error message from the VM is
        // discarded.
        return performLegacyMonitorOperation("mallocstatstart", false).operationSupported;
    }

    /**
     * @return true if the VM supports the operation, false otherwise.
     * @throws IOException on communication failure
     */
    public boolean stopMallocStatistic() throws IOException {
        return performLegacyMonitorOperation("mallocstatstop", false).operationSupported;
    }

    /**
     * @return true if the VM supports the operation, false otherwise.
     * @throws IOException on communication failure
     */
    public boolean resetMallocStatistic() throws IOException {
        return performLegacyMonitorOperation("mallocstatreset", false).operationSupported;
    }

    public void stopCommandLineProfiling() throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(75);
            writer.writeInt64(0);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1073);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public void setCoreSizeLimitToMax() throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(82);
            writer.writeInt64(0);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1081);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public HashMap<String, String> getVirtualizationInfo() throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            TypedPacketReader reader = connection.reader;
            writer.startPacket(81);
            writer.writeInt64(0);
            writer.finishAndFlushPacket();

            // Wait for the response
            HashMap<String, String> result = new HashMap<String, String>();
            while (true) {
                // Only the first 1077 packet is used. The end packet or the end of the stream
                // before it yields an empty map.
                if (!reader.nextPacket() || reader.getType() == 1076) {
                    break;
                }
                if (reader.getType() == 1077) {
                    long commandId = reader.readInt64();
                    long timeStamp = reader.readInt64();
                    boolean wasSuccess = reader.readBoolean();
                    String errorMessage = null;
                    if (!wasSuccess) {
                        errorMessage = reader.readString();
                    }

                    // Entries go into a HashMap, so a repeated key keeps its last value and
                    // iteration order is not the wire order.
                    int numberOfEntries = reader.readInt32();
                    for (int i = 0; i < numberOfEntries; i++) {
                        String key = reader.readString();
                        String value = reader.readString();
                        result.put(key, value);
                    }

                    // Output the response
                    if (debug) {
                        System.out.println("Got PROFILING_RESPONSE_GET_VIRTUALIZATION_INFO_TAG");
                        System.out.println("VM Id           : " + vmId);
                        System.out.println("Command Id      : " + commandId);
                        // The timestamp is shown as milliseconds since the epoch.
                        System.out.println("Timestamp       : " + new Date(timeStamp));
                        if (errorMessage != null) {
                            System.out.println("Error message   : " + errorMessage);
                        }
                        for (String key : result.keySet()) {
                            System.out.println(key + " : " + result.get(key));
                        }
                    }
                    // Returns right after the first result packet. Any later packets stay unread
                    // until the connection is closed.
                    return result;
                }
            }
            return result;
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public byte[] retrieveGcHistory() throws IOException {
        // Requests the raw byte result with the dump-only flag off and no arguments.
        return performLegacyMonitorOperation("gchistoryfile", true, false, new String[0]).rawResult;
    }

    /**
     * A trace flag of the VM and whether it is enabled.
     */
    public static class TraceFlagSpec {

        /**
         * The id of the trace flag
         */
        public final int id;

        /**
         * The name of the trace flag
         */
        public final String name;

        /**
         * A description of the trace flag
         */
        public final String description;

        /**
         * Whether the trace flag is enabled
         */
        public final boolean enabled;

        public TraceFlagSpec(int id, String name, String description, boolean enabled) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.enabled = enabled;
        }

        /**
         * Yields only the name, so id, description and enabled do not show in the text form.
         */
        @Override
        public String toString() {
            return this.name;
        }
    }

    public TraceFlagSpec[] getTraceFlags() throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            TypedPacketReader reader = connection.reader;
            writer.startPacket(76);
            writer.writeInt64(0);
            writer.finishAndFlushPacket();

            // Wait for the response
            ArrayList<TraceFlagSpec> result = new ArrayList<>();
            while (true) {
                if (!reader.nextPacket() || reader.getType() == 1076) {
                    break;
                }
                if (reader.getType() == 1074) {
                    // As with setTraceFlags, the error message is read only to advance the reader
                    // and for debug output. The caller gets the flag list, which is empty if the
                    // end packet arrives first.
                    long commandId = reader.readInt64();
                    long timeStamp = reader.readInt64();
                    boolean wasSuccess = reader.readBoolean();
                    String errorMessage = null;
                    if (!wasSuccess) {
                        errorMessage = reader.readString();
                    }

                    // Now follows another boolean, followed by the TraceFlagSpec fields,
                    // (int id, boolean enabled, String name, String desc),
                    // followed by another boolean, and so forth, until the final false appears.
                    while (reader.readBoolean()) {
                        int id = reader.readInt32();
                        boolean enabled = reader.readBoolean();
                        String name = reader.readString();
                        String description = reader.readString();
                        result.add(new TraceFlagSpec(id, name, description, enabled));
                    }    // This is the last boolean, indicating that there are no more flags following

                    // Output the response
                    if (debug) {
                        System.out.println("Got PROFILING_RESPONSE_GET_TRACE_FLAGS_RESULT_TAG");
                        System.out.println("VM Id           : " + vmId);
                        System.out.println("Command Id      : " + commandId);
                        System.out.println("Timestamp       : " + new Date(timeStamp));
                        if (errorMessage != null) {
                            System.out.println("Error message   : " + errorMessage);
                        }
                        for (TraceFlagSpec flag : result) {
                            System.out.println(flag.name + " (id=" + flag.id + ", desc=" + flag.description + ") : " + (flag.enabled ? "enabled" : "disabled"));
                        }
                    }
                    return result.toArray(new TraceFlagSpec[result.size()]);
                }
            }
            return new TraceFlagSpec[0];
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public TraceFlagSpec[] setTraceFlags(int[] flagIds) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            TypedPacketReader reader = connection.reader;
            writer.startPacket(77);
            writer.writeInt64(0);
            // Each id is sent as a true flag followed by the id, and a false flag ends the list.
            // {3, 7} becomes true, 3, true, 7, false, and an empty array sends only the false.
            for (int id : flagIds) {
                writer.writeBoolean(true);
                writer.writeInt32(id);
            }
            writer.writeBoolean(false);
            writer.finishAndFlushPacket();

            // Wait for the response
            ArrayList<TraceFlagSpec> result = new ArrayList<>();
            while (true) {
                // If the end packet or the end of the stream comes before a 1075 packet, an empty
                // array is returned.
                if (!reader.nextPacket() || reader.getType() == 1076) {
                    break;
                }
                if (reader.getType() == 1075) {
                    long commandId = reader.readInt64();
                    long timeStamp = reader.readInt64();
                    // A failed response is still parsed, and its error message is only printed in
                    // debug mode, never returned. The caller sees just the flag list that follows.
                    boolean wasSuccess = reader.readBoolean();
                    String errorMessage = null;
                    if (!wasSuccess) {
                        errorMessage = reader.readString();
                    }

                    // Now follows another boolean, followed by the TraceFlagSpec fields,
                    // (int id, boolean enabled, String name, String desc),
                    // followed by another boolean, and so forth, until the final false appears.
                    while (reader.readBoolean()) {
                        // Wire order is id, enabled, name, description, which differs from the
                        // constructor's parameter order.
                        int id = reader.readInt32();
                        boolean enabled = reader.readBoolean();
                        String name = reader.readString();
                        String description = reader.readString();
                        result.add(new TraceFlagSpec(id, name, description, enabled));
                    }    // This is the last boolean, indicating that there are no more flags following

                    // Output the response
                    if (debug) {
                        System.out.println("Got PROFILING_RESPONSE_SET_TRACE_FLAGS_RESULT_TAG");
                        System.out.println("VM Id           : " + vmId);
                        System.out.println("Command Id      : " + commandId);
                        System.out.println("Timestamp       : " + new Date(timeStamp));
                        if (errorMessage != null) {
                            System.out.println("Error message   : " + errorMessage);
                        }
                        for (TraceFlagSpec flag : result) {
                            System.out.println(flag.name + " (id=" + flag.id + ", desc=" + flag.description + ") : " + (flag.enabled ? "enabled" : "disabled"));
                        }
                    }
                    return result.toArray(new TraceFlagSpec[result.size()]);
                }
            }
            return new TraceFlagSpec[0];
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    /**
     * Each value is encoded as two booleans in exitVm.
     */
    public static enum ExitType {
        FORCED_OS, OS, JAVA, JAVA_HALT
    }

    public void exitVm(final int errorCode, final ExitType exitType) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(78);
            writer.writeInt64(0);
            writer.writeInt32(errorCode);
            // First flag is true only for FORCED_OS and OS. Second flag is true only for
            // FORCED_OS and JAVA_HALT. FORCED_OS sends (true, true), OS sends (true, false), JAVA
            // sends (false, false) and JAVA_HALT sends (false, true).
            writer.writeBoolean(exitType == ExitType.FORCED_OS || exitType == ExitType.OS);
            writer.writeBoolean(exitType == ExitType.FORCED_OS || exitType == ExitType.JAVA_HALT);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1078);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public void crashVm() throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(79);
            writer.writeInt64(0);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1079);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public void changeCommandLineFlags(String newFlags) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(74);
            writer.writeInt64(0);
            writer.writeString(newFlags);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1072);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public void setDefaultDebuggingPortRange(final int minPort, final int maxPort) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(83);
            writer.writeInt64(0);
            // Both ports are sent exactly as given, with no range check here.
            writer.writeInt32(minPort);
            writer.writeInt32(maxPort);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1082);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public void openDebugPort(final boolean suspended, final boolean onlyLocal) throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(84);
            writer.writeInt64(0);
            // onlyLocal goes on the wire before suspended, the reverse of the parameter order.
            writer.writeBoolean(onlyLocal);
            writer.writeBoolean(suspended);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1083);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    public void closeDebugPort() throws IOException {
        MonitoringConnection connection = getMonitoringConnection();
        try {
            TypedPacketWriter writer = connection.writer;
            writer.startPacket(85);
            writer.writeInt64(0);
            writer.finishAndFlushPacket();
            waitForEndOrTag(connection.reader, 1084);
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    /**
     * @param op            the name of the operation
     * @param consoleOutput the dump-only flag passed to the VM
     * @param args          the arguments of the operation
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    public MonitoringController.LegacyMonitorOperationResult performLegacyMonitorOperation(String op, boolean consoleOutput, String... args) throws IOException {
        // This public form always requests a text result. Raw bytes are only available through the
        // private overload.
        return performLegacyMonitorOperation(op, false, consoleOutput, args);
    }

    /**
     * @param op            the name of the operation
     * @param getRawResult  if true, the result is returned as raw bytes instead of a string
     * @param consoleOutput the dump-only flag passed to the VM
     * @param args          the arguments of the operation
     * @return the result of the operation
     * @throws IOException on communication failure
     */
    private MonitoringController.LegacyMonitorOperationResult performLegacyMonitorOperation(String op, boolean getRawResult, boolean consoleOutput, String... args)
            throws IOException {
        // Each operation opens its own connection and closes it in the finally block, so no state
        // carries over between calls. opStr is built before the try so that every result,
        // including "No response", names the operation. For example, "jitinfo" with {"CodeCache",
        // "FreeSpace"} gives "jitinfo [CodeCache, FreeSpace]", and no arguments give "memhist []".
        MonitoringConnection connection = getMonitoringConnection();
        String opStr = op + " " + Arrays.toString(args);
        try {
            TypedPacketWriter writer = connection.writer;
            TypedPacketReader reader = connection.reader;
            // Request layout: packet type 73, a leading 64-bit 0, the dump-only flag, the
            // operation name, the argument count, then each argument as a string.
            writer.startPacket(73);
            writer.writeInt64(0);
            writer.writeBoolean(consoleOutput);
            writer.writeString(op);
            writer.writeInt32(args.length);
            for (int i = 0; i < args.length; i++) {
                writer.writeString(args[i]);
            }
            writer.finishAndFlushPacket();

            // Wait for the response
            while (true) {
                // The end packet (1076) or the end of the stream before any result packet yields a
                // "No response" result instead of an exception.
                if (!reader.nextPacket() || reader.getType() == 1076) {
                    return new MonitoringController.LegacyMonitorOperationResult(opStr, "No response", "", consoleOutput);
                }
                // Packets of any type other than 1071 are skipped, and the loop keeps reading.
                if (reader.getType() == 1071) {
                    // These fields are read in wire order whether or not debug output is on.
                    // Dropping any read would misalign every later field, including the unused
                    // arguments below.
                    long commandId = reader.readInt64();
                    long timeStamp = reader.readInt64();
                    boolean wasSuccess = reader.readBoolean();
                    String errorMessage = null;
                    if (!wasSuccess) {
                        errorMessage = reader.readString();
                    }
                    boolean wasOnlyDump = reader.readBoolean();
                    String operationName = reader.readString();
                    // The expected count is only printed. The actual count decides how many
                    // argument strings are consumed.
                    int expectedArgLength = reader.readInt32();
                    int actualArgLength = reader.readInt32();
                    String[] resultArgs = new String[actualArgLength];
                    for (int i = 0; i < actualArgLength; i++) {
                        resultArgs[i] = reader.readString();
                    }
                    ArrayList<byte[]> packets = new ArrayList<byte[]>();
                    int binLength = 0;
                    // The payload arrives as chunks, each preceded by a true flag and a 16-bit
                    // length, and a false flag ends the list. Chunks of 3 and 5 bytes give an
                    // 8-byte binaryResult in arrival order. Each chunk holds at most 65535 bytes,
                    // but the total is not limited by that.
                    while (reader.readBoolean()) {
                        int pLen = reader.readUint16();
                        byte[] p = new byte[pLen];
                        binLength += p.length;
                        reader.readBytes(p);
                        packets.add(p);
                    }
                    byte[] binaryResult = new byte[binLength];
                    int pos = 0;
                    for (byte[] p : packets) {
                        System.arraycopy(p, 0, binaryResult, pos, p.length);
                        pos += p.length;
                    }

                    // The supported flag is assumed to be true if it's missing in the response.
                    boolean operationSupported = true;
                    // The trailing supported flag is optional, so a response without it counts as
                    // supported.
                    if (reader.hasNext()) {
                        operationSupported = reader.readBoolean();
                    }

                    // Output the response
                    if (debug) {
                        System.out.println("Got PROFILING_RESPONSE_GET_LEGACY_MONITORING_OPERATION_RESULT_TAG");
                        System.out.println("VM Id           : " + vmId);
                        System.out.println("Command Id      : " + commandId);
                        System.out.println("Timestamp       : " + new Date(timeStamp));
                        if (errorMessage != null) {
                            System.out.println("Error message   : " + errorMessage);
                        }
                        System.out.println("Was dump only   : " + wasOnlyDump);
                        System.out.println("Was supported   : " + operationSupported);
                        System.out.println("Operation name  : " + operationName);
                        System.out.println("Nr of arguments : " + expectedArgLength);
                        for (String arg : resultArgs) {
                            System.out.println("Argument        : " + arg);
                        }
                        System.out.println("Result          :");
                        System.out.println("<----- START -----");
                        if (getRawResult) {
                            System.out.println("Raw bytes of length " + binaryResult.length + ":");
                            // At most the first 128 bytes are printed, followed by "..." when more
                            // exist.
                            int count = Math.min(128, binaryResult.length);
                            for (int i = 0; i < count; i++) {
                                // Prefixing "0" and keeping the last two characters zero-pads each
                                // byte. 0x05 gives "005" and then "05", and 0xab gives "0ab" and
                                // then "ab".
                                String hex = "0" + Integer.toHexString(binaryResult[i] & 0xff);
                                System.out.print(hex.substring(hex.length() - 2));
                                // A line ends after every 16th byte (index 15, 31, ...). Other
                                // bytes are followed by a space.
                                if ((i & 0x0f) == 15) {
                                    System.out.println();
                                } else {
                                    System.out.print(' ');
                                }
                            }
                            if (count < binaryResult.length) {
                                System.out.println("...");
                            }
                        } else {
                            System.out.println(UTF8Util.asString(binaryResult));
                        }
                        System.out.println("----- END ----->");
                    }

                    // The operation is not supported by the VM
                    if (!operationSupported) {
                        // For an unsupported operation the result is null, and any error message
                        // and payload are dropped.
                        return new MonitoringController.LegacyMonitorOperationResult(opStr, /*result=*/null, operationSupported);
                    }
                    // Return the response
                    if (getRawResult) {
                        // errorMessage is null when the VM reported success, and is set only when
                        // the success flag was false.
                        return new MonitoringController.LegacyMonitorOperationResult(opStr, errorMessage, binaryResult, consoleOutput);
                    } else {
                        return new MonitoringController.LegacyMonitorOperationResult(opStr, errorMessage, UTF8Util.asString(binaryResult), consoleOutput);
                    }
                }
            }
        } finally {
            closeMonitoringConnection(connection);
        }
    }

    /**
     * This class holds a socket connection to the VM for monitoring purposes.
     */
    public static class MonitoringConnection {

        /**
         * The reader for typed packets
         */
        public final TypedPacketReader reader;
        /**
         * The writer for typed packets
         */
        public final TypedPacketWriter writer;
        public final SocketAdapter adapter;

        public MonitoringConnection(SocketAdapter socket) throws IOException {
            this.adapter = socket;
            // The reader and writer are built on the same socket, and the adapter is kept next to
            // them.
            this.writer = new TypedPacketWriter(socket.getOutputStream());
            this.reader = TypedPacketReader.forProfilingConnection(socket, false);
        }
    }

    /**
     * Reads packets until the end packet (type 1076), a packet of the given type, or the end of the stream is
     * reached. I/O errors are ignored.
     */
    private void waitForEndOrTag(TypedPacketReader reader, int tag) {
        // Packets other than the end packet or the given tag are skipped. Read errors are
        // swallowed, so callers return normally whether or not the acknowledgement ever arrived.
        try {
            while (reader.nextPacket()) {
                if (reader.getType() == 1076 || reader.getType() == tag) {
                    return;
                }
            }
        } catch (IOException e) {
        }
    }

}
