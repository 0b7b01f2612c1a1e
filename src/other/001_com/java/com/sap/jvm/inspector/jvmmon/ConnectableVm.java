package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.SignatureHelper;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.util.persistence.TypedPacketReader;
import com.sap.jvm.util.persistence.TypedPacketWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Models the ability to connect to a JVM, which allows to send commands to the target JVM via
 * <code>PROFILING_RUN_X</code> packets and receive the results (<code>PROFILING_RESPONSE_X</code>)
 * packets.
 */
public abstract class ConnectableVm {

    /**
     * Bundles the streams/connections to send commands and receive corresponding results to/from
     * the target JVM.
     */
    protected static class MonitoringConnection implements AutoCloseable {

        /**
         * Takes care of receiving the results of the sent commands.
         */
        public final TypedPacketReader reader;

        /**
         * Takes care of sending the commands.
         */
        public final TypedPacketWriter writer;

        /**
         * Hides the low-level connections.
         */
        public final SocketAdapter adapter;

        /**
         * @param adapter points to the underlying socket to retrieve the input/output streams from
         */
        public MonitoringConnection(SocketAdapter adapter) throws IOException {
            this.adapter = adapter;
            this.writer = new TypedPacketWriter(adapter.getOutputStream());
            // The writer is built first because the reader factory takes it as an argument.
            this.reader = TypedPacketReader.forProfilingConnection(adapter.getInputStream(), writer, false);
        }

        /**
         * Tries to close all streams, even if one of them does throw an exception already when
         * closed. Also tries to nicely shut down the profiling session by sending an end packet
         * and waiting for the corresponding answer.
         */
        @Override
        public void close() {
            // Ending the session sends a type-0 packet and then drains packets until type 1023 or
            // the end of the stream. Answers left unread by the calling method are discarded here.
            try {
                writer.startPacket(0);
                writer.writeInt64(0);
                writer.finishAndFlushPacket();
                while (reader.nextPacket()) {
                    if (reader.getType() == 1023) {
                        break;
                    }
                }
            } catch (IOException packetEx) {
                // No need to do anything
            } finally {
                // The nested finally blocks attempt every close in turn: writer, then reader, then
                // adapter last. IOExceptions from the shutdown exchange and from the writer and
                // adapter are ignored.
                try {
                    writer.close();
                } catch (IOException writerEx) {
                    // No need to do anything
                } finally {
                    try {
                        reader.close();
                    } finally {
                        try {
                            adapter.close();
                        } catch (IOException adapterEx) {
                            // No need to do anything
                        }
                    }
                }
            }
        }
    }

    /* inner classes ------------------------------------------------------------------------------------------------------------------ */

    /**
     * Combines the most relevant information for JVM monitoring operation results: The actual
     * output, the operation name used to produce the output, whether the operation was executed at
     * all and an optional error message in case something went wrong.
     */
    public static class LegacyMonitorOperationResult {
        /**
         * The name of the performed operation including the arguments.
         */
        public final String operation;

        /**
         * Indicates whether the target VM supported the operation.
         */
        public final boolean wasSupported;

        /**
         * An error message if there was a problem when executing the command.
         */
        public final String errorMessage;

        /**
         * The output of the operation execution as text, <code>null</code> if the raw data was
         * requested.
         */
        public final String data;

        /**
         * The raw data of the operation execution.
         */
        public final byte[] rawData;

        /**
         * @param operation the name of the performed operation including the arguments
         */
        private LegacyMonitorOperationResult(String operation, String errorMessage, String data) {
            // The constructors taking data or rawData mark the result as supported. At most one of
            // data and rawData is set.
            this.operation = operation;
            this.wasSupported = true;
            this.errorMessage = errorMessage;
            this.data = data;
            this.rawData = null;
        }

        /**
         * @param operation the name of the performed operation including the arguments
         */
        private LegacyMonitorOperationResult(String operation, String errorMessage, byte[] rawData) {
            this.operation = operation;
            this.wasSupported = true;
            this.errorMessage = errorMessage;
            this.data = null;
            this.rawData = rawData;
        }

        /**
         * @param operation the name of the performed operation including the arguments
         */
        private LegacyMonitorOperationResult(String operation, boolean wasSupported, String errorMessage) {
            // Used for unsupported or unanswered operations, so both data and rawData stay null.
            this.operation = operation;
            this.wasSupported = wasSupported;
            this.errorMessage = errorMessage;
            this.data = null;
            this.rawData = null;
        }
    }

    /**
     * Tells the type of exit that an application is being asked to perform
     */
    public enum ExitType {
        /**
         * Exit through the OS (and better immediately)
         */
        FORCED_OS,

        /**
         * Exit through the OS
         */
        OS,

        /**
         * Exit through the Java runtime, i.e. running all the shutdown hooks
         */
        JAVA,

        /**
         * Exit through the Java runtime and hard halt immediately
         */
        JAVA_HALT
    }

    /**
     * Contains all information regarding a trace flag.
     */
    public static class TraceFlagSpec {
        /**
         * Eases the handling, especially to switch the flag on/off
         */
        public final int id;

        /**
         * Uniquely identifies a trace flag
         */
        public final String name;

        /**
         * Meaningful for most trace flags
         */
        public final String description;

        /**
         * Tells whether a flag is currently on or off
         */
        public final boolean enabled;

        /* constructors --------------------------------------------------------------------------------------------------------- */

        public TraceFlagSpec(int id, String name, String description, boolean enabled) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.enabled = enabled;
        }

        /* methods -------------------------------------------------------------------------------------------------------------- */

        @Override
        public String toString() {
            return name;
        }

        /**
         * @return a {@link Comparator} to order the trace flags according to their names, simply
         *         uses {@link String#compareTo(String)} to do so
         */
        public static Comparator<TraceFlagSpec> getNameComparator() {
            // Compares names with String.compareTo, so the order is case-sensitive and a null name
            // throws.
            return new Comparator<TraceFlagSpec>() {
                @Override
                public int compare(TraceFlagSpec o1, TraceFlagSpec o2) {
                    return o1.name.compareTo(o2.name);
                }
            };
        }
    }

    /* constants ---------------------------------------------------------------------------------------------------------------------- */

    /**
     * The argument indicating a simple dump
     */
    private static final String DUMP = "dump";

    /* fields ------------------------------------------------------------------------------------------------------------------------- */

    /**
     * The ID of the VM for logging and identification
     */
    private final String vmId;

    /* constructors ------------------------------------------------------------------------------------------------------------------- */

    /**
     * @param vmId see {@link ConnectableVm#vmId}
     */
    protected ConnectableVm(String vmId) {
        // vmId appears only in trace output.
        this.vmId = vmId;
    }

    /* methods ------------------------------------------------------------------------------------------------------------------------ */

    /**
     * Executes the given operation in "legacy" mode and traces the resulting output. Marks the
     * command as unsupported in case the remote side does not know how to handle the command or
     * gives no response.
     *
     * @param opName the operation name
     * @param getRaw whether to return the raw bytes instead of the text
     * @param args the (optional) arguments
     * @return the result of the monitor operation execution
     */
    private LegacyMonitorOperationResult performLegacyMonitorOperation(String opName, boolean getRaw, String... args) throws IOException {
        // Each call opens its own connection and closes it on exit, which runs the shutdown
        // exchange in close().
        try (MonitoringConnection connection = getMonitoringConnection()) {
            // Used only to label the result. For example, args {"-l", "x", null} give opName + "
            // [-l, x, null]".
            final String opStr = opName + " " + Arrays.toString(args);

            TypedPacketWriter writer = connection.writer;
            TypedPacketReader reader = connection.reader;

            // Every request in this class writes a 64-bit zero right after the packet type. Every
            // response reader first reads two 64-bit values, a command id and a timestamp.
            writer.startPacket(73);
            writer.writeInt64(0L);
            writer.writeBoolean(false);
            writer.writeString(opName);
            // The argument count comes before the strings. Entries may be null: most callers pass
            // null as the last argument when dumpOnly is false.
            writer.writeInt32(args.length);
            for (int i = 0; i < args.length; i++) {
                writer.writeString(args[i]);
            }
            writer.finishAndFlushPacket();

            // Packet type 1076 ends every read loop in this class. Other packet types are skipped
            // until the expected response type appears.
            while (reader.nextPacket()) {
                if (reader.getType() == 1076) {
                    break;
                }

                if (reader.getType() == 1071) {
                    final long commandId = reader.readInt64();
                    final long timeStamp = reader.readInt64();
                    // Here a true flag means there is no error. Only a false flag is followed by
                    // the message string. Every response reader in this class uses the same
                    // pattern.
                    final String errorMessage = reader.readBoolean() ? null : reader.readString();
                    final boolean wasDumpOnly = reader.readBoolean();

                    final String resultOpName = reader.readString();
                    final int resultNrOfArgs = reader.readInt32();
                    // Only the actual count decides how many argument strings are read. The
                    // declared count goes only into the trace, and the two may differ.
                    final int resultActualNrOfArgs = reader.readInt32();
                    final String[] resultArgs = new String[resultActualNrOfArgs];
                    for (int i = 0; i < resultActualNrOfArgs; i++) {
                        resultArgs[i] = reader.readString();
                    }

                    List<byte[]> parts = new ArrayList<>();
                    int len = 0;
                    // The payload arrives as chunks. Each chunk is announced by a true flag and a
                    // 16-bit length, so a chunk holds at most 65535 bytes, and a false flag ends
                    // the list. For example, chunks of 65535 and 10 bytes give len 65545.
                    while (reader.readBoolean()) {
                        final byte[] part = new byte[reader.readUint16()];
                        len += part.length;
                        reader.readBytes(part);
                        parts.add(part);
                    }

                    final byte[] raw = new byte[len];
                    for (int i = 0, off = 0; i < parts.size(); i++) {
                        System.arraycopy(parts.get(i), 0, raw, off, parts.get(i).length);
                        off += parts.get(i).length;
                    }
                    // A trailing support flag is read only if the packet still has data. A
                    // response without it counts as supported.
                    final boolean wasSupported = reader.hasNext() ? reader.readBoolean() : true;

                    Trace.get(getClass()).debug(() -> {
                        StringBuilder sb = new StringBuilder();

                        sb.append("Got PROFILING_RESPONSE_GET_LEGACY_MONITORING_OPERATION_RESULT_TAG\n");
                        sb.append("VM Id           : " + vmId + "\n");
                        sb.append("Command Id      : " + commandId + "\n");
                        sb.append("Timestamp       : " + new Date(timeStamp) + "\n");
                        if (errorMessage != null) {
                            sb.append("Error message   : " + errorMessage + "\n");
                        }
                        sb.append("Was dump only   : " + wasDumpOnly + "\n");
                        sb.append("Was supported   : " + wasSupported + "\n");
                        sb.append("Operation name  : " + resultOpName + "\n");
                        sb.append("Nr of arguments : " + resultNrOfArgs + "\n");
                        for (String arg : resultArgs) {
                            sb.append("Argument        : " + arg + "\n");
                        }
                        sb.append("Result          :\n");
                        sb.append("<----- START -----\n");
                        if (getRaw) {
                            sb.append("Raw bytes of length " + raw.length + ":\n");
                            // The hex dump covers at most the first 128 bytes, two digits per byte
                            // and 16 bytes per line. The "0" prefix plus the last two characters
                            // pads single digits: 0x5 gives "05" and 0xab gives "ab".
                            final int toDump = Math.min(128, raw.length);
                            for (int i = 0; i < toDump; i++) {
                                String hex = "0" + Integer.toHexString(raw[i] & 0xff);
                                sb.append(hex.substring(hex.length() - 2));
                                // A newline follows every 16th byte, at i = 15, 31 and so on, and
                                // a space follows every other byte.
                                if ((i & 0xf) == 0xf) {
                                    sb.append("\n");
                                } else {
                                    sb.append(' ');
                                }
                            }
                            if (toDump < raw.length) {
                                sb.append("...\n");
                            }
                        } else {
                            sb.append(UTF8Util.asString(raw) + "\n");
                        }
                        sb.append("----- END ----->\n");

                        return sb.toString();
                    });

                    // An unsupported result drops the error message and any collected data. Only
                    // the operation text and "Unsupported" are kept.
                    if (!wasSupported) {
                        return new LegacyMonitorOperationResult(opStr, false, "Unsupported");
                    }

                    // A supported result carries any error message together with the data, so
                    // callers must check errorMessage even when data is present.
                    return getRaw ? new LegacyMonitorOperationResult(opStr, errorMessage, raw) : new LegacyMonitorOperationResult(opStr, errorMessage,
                            UTF8Util.asString(raw));
                }
            }

            // This is reached when the end packet or the end of the stream comes before a result
            // packet. Callers such as resetMallocStatistic then get false, the same as for an
            // unsupported operation.
            return new LegacyMonitorOperationResult(opStr, false, "Unknown or no response");
        }
    }

    /* abstract methods --------------------------------------------------------------------------------------------------------------- */

    /**
     * @return a {@link MonitoringConnection} to the target VM
     */
    public abstract MonitoringConnection getMonitoringConnection() throws IOException;

    /* Actions ------------------------------------------------------------------------ */

    /**
     * @return an array of trace flags supported by the target JVM
     */
    public TraceFlagSpec[] getTraceFlags() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            // The request carries no payload beyond the 64-bit zero.
            writer.startPacket(76);
            writer.writeInt64(0L);
            writer.finishAndFlushPacket();

            final List<TraceFlagSpec> result = new ArrayList<>();
            TypedPacketReader reader = connection.reader;
            while (reader.nextPacket()) {
                if (reader.getType() == 1076) {
                    break;
                }

                if (reader.getType() == 1074) {
                    final long commandId = reader.readInt64();
                    final long timeStamp = reader.readInt64();
                    final String errorMessage = reader.readBoolean() ? null : reader.readString();

                    // Flags arrive as a list where each entry starts with true and the list ends
                    // with false. Each entry is id, enabled, name, description, in that order.
                    while (reader.readBoolean()) {
                        final int id = reader.readInt32();
                        final boolean enabled = reader.readBoolean();
                        final String name = reader.readString();
                        final String description = reader.readString();

                        result.add(new TraceFlagSpec(id, name, description, enabled));
                    }

                    Trace.get(getClass()).debug(() -> {
                        StringBuilder sb = new StringBuilder();

                        sb.append("Got PROFILING_RESPONSE_GET_TRACE_FLAGS_RESULT_TAG\n");
                        sb.append("VM Id           : " + vmId + "\n");
                        sb.append("Command Id      : " + commandId + "\n");
                        sb.append("Timestamp       : " + new Date(timeStamp) + "\n");
                        if (errorMessage != null) {
                            sb.append("Error message   : " + errorMessage + "\n");
                        }
                        for (TraceFlagSpec flag : result) {
                            sb.append(flag.name + " (id=" + flag.id + ", desc=" + flag.description + ") : "
                                    + (flag.enabled ? "enabled" : "disabled") + "\n");
                        }

                        return sb.toString();
                    });

                    // Only the first matching response is used, and anything after it is drained
                    // by close(). An empty array means the list was empty or no response arrived;
                    // the two cases look the same.
                    return result.toArray(new TraceFlagSpec[result.size()]);
                }
            }

            return new TraceFlagSpec[0];
        }
    }

    /**
     * @param ids the IDs to enable trace flag
     * @return an array of trace flags supported by the target JVM
     */
    public TraceFlagSpec[] setTraceFlags(int[] ids) throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(77);
            writer.writeInt64(0L);
            // Each id is preceded by true and the list ends with false. An empty array sends only
            // the terminating false.
            for (int id : ids) {
                writer.writeBoolean(true);
                writer.writeInt32(id);
            }
            writer.writeBoolean(false);
            writer.finishAndFlushPacket();

            final List<TraceFlagSpec> result = new ArrayList<>();
            TypedPacketReader reader = connection.reader;
            while (reader.nextPacket()) {
                if (reader.getType() == 1076) {
                    break;
                }

                if (reader.getType() == 1075) {
                    final long commandId = reader.readInt64();
                    final long timeStamp = reader.readInt64();
                    final String errorMessage = reader.readBoolean() ? null : reader.readString();

                    while (reader.readBoolean()) {
                        final int id = reader.readInt32();
                        final boolean enabled = reader.readBoolean();
                        final String name = reader.readString();
                        final String description = reader.readString();

                        result.add(new TraceFlagSpec(id, name, description, enabled));
                    }

                    Trace.get(getClass()).debug(() -> {
                        StringBuilder sb = new StringBuilder();

                        sb.append("Got PROFILING_RESPONSE_SET_TRACE_FLAGS_RESULT_TAG\n");
                        sb.append("VM Id           : " + vmId + "\n");
                        sb.append("Command Id      : " + commandId + "\n");
                        sb.append("Timestamp       : " + new Date(timeStamp) + "\n");
                        if (errorMessage != null) {
                            sb.append("Error message   : " + errorMessage + "\n");
                        }
                        for (TraceFlagSpec flag : result) {
                            sb.append(flag.name + " (id=" + flag.id + ", desc=" + flag.description + ") : "
                                    + (flag.enabled ? "enabled" : "disabled") + "\n");
                        }

                        return sb.toString();
                    });

                    return result.toArray(new TraceFlagSpec[result.size()]);
                }
            }

            return new TraceFlagSpec[0];
        }
    }

    /**
     * Helper methods that waits for either an END tag or a given one
     */
    private void waitForEndOrTag(TypedPacketReader reader, int tag) {
        try {
            while (reader.nextPacket()) {
                if (reader.getType() == 1076) {
                    return;
                }

                if (reader.getType() == tag) {
                    return;
                }
            }
        } catch (IOException ex) {
            // Connection got closed
        }
    }

    /**
     * Sets the default range of ports used for debugging.
     *
     * @param minPort the minimum port to search
     * @param maxPort the maximum port to search
     */
    public void setDefaultDebuggingPortRange(int minPort, int maxPort) throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(83);
            writer.writeInt64(0L);
            // Written as min then max, with no check that minPort <= maxPort.
            writer.writeInt32(minPort);
            writer.writeInt32(maxPort);
            writer.finishAndFlushPacket();

            waitForEndOrTag(connection.reader, 1082);
        }
    }

    /**
     * Asks the application to exit with a given exit code, not necessarily honoring this request
     *
     * @param exitCode the code to use when exiting the application
     * @param type the type of request for shutting down the application
     */
    public void exitVm(int exitCode, ExitType type) throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(78);
            writer.writeInt64(0L);
            writer.writeInt32(exitCode);
            // Flag mapping: FORCED_OS sends (true, true), OS sends (true, false), JAVA sends
            // (false, false) and JAVA_HALT sends (false, true).
            writer.writeBoolean(type == ExitType.FORCED_OS || type == ExitType.OS);
            writer.writeBoolean(type == ExitType.FORCED_OS || type == ExitType.JAVA_HALT);
            // The packet is finished before the flush and flushed on its own. A flush that fails
            // because the target is already going down is ignored, while errors from building the
            // packet still propagate.
            writer.finishPacket();

            try {
                writer.sendFlushPacket();
            } catch (IOException ex) {
                // Target maybe did exit
            }

            // The exit request's acknowledgement may never come if the VM is gone. waitForEndOrTag
            // then returns when the stream ends.
            waitForEndOrTag(connection.reader, 1078);
        }
    }

    /**
     * Asks the application to immediately crash
     */
    public void crashVm() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(79);
            writer.writeInt64(0L);
            // As in exitVm, only the flush tolerates an IOException, because the target may be
            // gone before the data is sent.
            writer.finishPacket();

            try {
                writer.sendFlushPacket();
            } catch (IOException ex) {
                // Target maybe did exit
            }

            // Same wait as exitVm; a crashed target ends the stream.
            waitForEndOrTag(connection.reader, 1079);
        }
    }

    /* Communication ------------------------------------------------------------------ */

    /**
     * Requests a thread dump.
     *
     * @param detailed whether to print detailed info
     * @return the result of the operation
     */
    public LegacyMonitorOperationResult getStackTrace(boolean dumpOnly, boolean detailed, String info) throws IOException {
        // Arguments are positional: detail switch, info, then dump marker or null.
        return performLegacyMonitorOperation(MonitorOperation.GET_STACK_TRACE, detailed ? "-l" : "-s", info, dumpOnly ? DUMP : null);
    }

    /**
     * @param info further information passed to the operation
     */
    public void dumpHeap(boolean forceGc, String info) throws IOException {
        // Through the public overload the leading null becomes the first operation argument,
        // followed by the GC mode and info. The result is discarded.
        performLegacyMonitorOperation(MonitorOperation.DUMP_HEAP, null, forceGc ? "-live" : "-all", info);
    }

    /**
     * @param maxCompaction whether a maximum compaction is needed after the GC operation
     */
    public void forceGc(boolean maxCompaction) throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(26);
            writer.writeInt64(0L);
            writer.writeBoolean(maxCompaction);
            writer.finishAndFlushPacket();

            // The GC mode is the only payload, and the answer is only awaited, not read.
            waitForEndOrTag(connection.reader, 1024);
        }
    }

    /**
     * @param dumpOnly whether to only dump the output
     * @return the result of the operation
     */
    public LegacyMonitorOperationResult getGcHistory(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_GC_HISTORY, dumpOnly ? DUMP : null);
    }

    /**
     * @return the complete GC history as raw bytes
     */
    public byte[] retrieveGcHistory() throws IOException {
        // This is the only caller asking for raw bytes. rawData is null when the operation is
        // unsupported or gets no response.
        return performLegacyMonitorOperation(MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY.getOperationID(), true).rawData;
    }

    /**
     * @param detailed whether to print detailed info
     * @return the class statistic
     */
    public LegacyMonitorOperationResult getClassStatistic(boolean dumpOnly, boolean detailed) throws IOException {
        // detailed sends "true", otherwise an empty string.
        return performLegacyMonitorOperation(MonitorOperation.GET_CLASS_STATISTIC, detailed ? "true" : "", dumpOnly ? DUMP : null);
    }

    /**
     * @return all relevant infos about the loaded DLLs
     */
    public LegacyMonitorOperationResult getDllInfo(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_DLL_INFO, dumpOnly ? DUMP : null);
    }

    /**
     * @return all JIT compiled code buffers
     */
    public LegacyMonitorOperationResult getCodeBlobs(boolean dumpOnly, String filter, boolean detailed) throws IOException {
        // A null or empty filter is sent as "*".
        return performLegacyMonitorOperation(MonitorOperation.GET_CODE_BLOBS, filter == null || filter.length() == 0 ? "*" : filter,
                detailed ? "true" : "", dumpOnly ? DUMP : null);
    }

    /**
     * @return the HotSpot error log content
     */
    public LegacyMonitorOperationResult getHsInfo(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_HS_ERROR_INFO, dumpOnly ? DUMP : null);
    }

    /**
     * @param maxToDump the maximum number of symbol to dump
     */
    public LegacyMonitorOperationResult getSymbolInfo(boolean dumpOnly, int maxToDump) throws IOException {
        // maxToDump <= 0 sends null in place of a number, e.g. 0 sends null and 50 sends "50".
        return performLegacyMonitorOperation(MonitorOperation.GET_SYMBOL_INFO, maxToDump <= 0 ? null : Integer.toString(maxToDump),
                dumpOnly ? DUMP : null);
    }

    /**
     * Dump information about the current safepoint state to the output stream of the VM
     */
    public void dumpSafepointState() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(87);
            writer.writeInt64(0L);
            writer.finishAndFlushPacket();

            // Nothing but the acknowledgement is read back; the output stays on the VM side.
            waitForEndOrTag(connection.reader, 1085);
        }
    }

    /**
     * @return the most recent flight recorder entries with optional parameters
     */
    public LegacyMonitorOperationResult getFlightRecorder(boolean dumpOnly, int maxToDump) throws IOException {
        // Same limit rule as getSymbolInfo: a non-positive maxToDump is sent as null.
        return performLegacyMonitorOperation(MonitorOperation.GET_FLIGHT_RECORDER, maxToDump <= 0 ? null : Integer.toString(maxToDump),
                dumpOnly ? DUMP : null);
    }

    /**
     * Opens a port to which the debugger can attach
     *
     * @param suspended whether the JVM should be suspended by default waiting until the debugger
     *        attaches
     * @param localOnly enabling the local only will allow only connections from the local host
     */
    public void openDebugPort(boolean suspended, boolean localOnly) throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(84);
            writer.writeInt64(0L);
            // localOnly is written before suspended, the reverse of the parameter order.
            writer.writeBoolean(localOnly);
            writer.writeBoolean(suspended);
            writer.finishAndFlushPacket();

            waitForEndOrTag(connection.reader, 1083);
        }
    }

    /**
     * Closes whatever debug port was opened
     */
    public void closeDebugPort() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(85);
            writer.writeInt64(0L);
            writer.finishAndFlushPacket();

            waitForEndOrTag(connection.reader, 1084);
        }
    }

    /**
     * @param op the monitor operation to execute
     * @param args the arguments to pass to the operation to be executed
     * @return the result of the operation
     */
    public LegacyMonitorOperationResult performLegacyMonitorOperation(MonitorOperation op, String... args) throws IOException {
        // Always requests text output, so rawData stays null in the result.
        return performLegacyMonitorOperation(op.getOperationID(), false, args);
    }

    /**
     * @return all relevant virtualization infos about the VM
     */
    public Map<String, String> getVirtualizationInfo() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(81);
            writer.writeInt64(0L);
            writer.finishAndFlushPacket();

            final Map<String, String> result = new HashMap<>();

            TypedPacketReader reader = connection.reader;
            while (reader.nextPacket()) {
                if (reader.getType() == 1076) {
                    break;
                }

                if (reader.getType() == 1077) {
                    final long commandId = reader.readInt64();
                    final long timeStamp = reader.readInt64();
                    final String errorMessage = reader.readBoolean() ? null : reader.readString();

                    // Entries are count-prefixed key/value strings. A repeated key overwrites the
                    // earlier value. The error message is only traced and never returned.
                    final int nrOfEntries = reader.readInt32();
                    for (int i = 0; i < nrOfEntries; i++) {
                        final String key = reader.readString();
                        final String value = reader.readString();
                        result.put(key, value);
                    }

                    Trace.get(getClass()).debug(() -> {
                        StringBuilder sb = new StringBuilder();

                        sb.append("Got PROFILING_RESPONSE_GET_VIRTUALIZATION_INFO_TAG\n");
                        sb.append("VM Id           : " + vmId + "\n");
                        sb.append("Command Id      : " + commandId + "\n");
                        sb.append("Timestamp       : " + new Date(timeStamp) + "\n");
                        if (errorMessage != null) {
                            sb.append("Error message   : " + errorMessage + "\n");
                        }
                        for (String entryKey : result.keySet()) {
                            sb.append(entryKey + " : " + result.get(entryKey) + "\n");
                        }

                        return sb.toString();
                    });

                    return result;
                }
            }

            // An empty map is returned when no response arrives, which cannot be told apart from
            // an empty response.
            return result;
        }
    }

    /**
     * Sends a request without payload and only waits for its acknowledgement.
     */
    public void stopCommandLineProfiling() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(75);
            writer.writeInt64(0L);
            writer.finishAndFlushPacket();

            waitForEndOrTag(connection.reader, 1073);
        }
    }

    /**
     * Sends a request without payload and only waits for its acknowledgement.
     */
    public void setCoreSizeLimitToMax() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(82);
            writer.writeInt64(0L);
            writer.finishAndFlushPacket();

            waitForEndOrTag(connection.reader, 1081);
        }
    }

    public void changeCommandLineFlags(String newFlags) throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;

            writer.startPacket(74);
            writer.writeInt64(0L);
            // All flags travel as one string.
            writer.writeString(newFlags);
            writer.finishAndFlushPacket();

            waitForEndOrTag(connection.reader, 1072);
        }
    }

    public LegacyMonitorOperationResult deoptimizeAllMethods() throws IOException {
        // No arguments are sent.
        return performLegacyMonitorOperation(MonitorOperation.DEOPTIMIZE_ALL);
    }

    public LegacyMonitorOperationResult deoptimizeMethod(String filter) throws IOException {
        // The filter is passed unchanged as the only argument.
        return performLegacyMonitorOperation(MonitorOperation.DEOPTIMIZE_METHOD, filter);
    }

    public LegacyMonitorOperationResult forceCompile(String method, boolean blocking, boolean internalSig) throws IOException {
        String rawMethod = method;
        // A non-internal signature needs a '(' at index 1 or later. "foo(int)" becomes "foo" plus
        // the converted "(int)", while "(int)" or "foo" throws before any connection is opened.
        if (!internalSig) {
            int sigStart = method.indexOf('(');
            if (sigStart <= 0) {
                throw new IOException("No signature found in method specification '" + method + "'");
            }
            rawMethod = method.substring(0, sigStart) + SignatureHelper.toInternalSignature(method.substring(sigStart));
        }
        // blocking is sent as "!", non-blocking as an empty string.
        return performLegacyMonitorOperation(MonitorOperation.FORCE_COMPILE, rawMethod, blocking ? "!" : "");
    }

    public LegacyMonitorOperationResult forceOsrCompile(String method, int bci) throws IOException {
        // The signature is always converted here, so the method must be given in the same
        // non-internal form that forceCompile converts.
        int sigStart = method.indexOf('(');
        if (sigStart <= 0) {
            throw new IOException("No signature found in method specification '" + method + "'");
        }
        String rawMethod = method.substring(0, sigStart) + SignatureHelper.toInternalSignature(method.substring(sigStart));
        // The bytecode index is sent as a decimal string, e.g. 12 gives "12".
        return performLegacyMonitorOperation(MonitorOperation.FORCE_OSR_COMPILE, rawMethod, "" + bci);
    }

    public LegacyMonitorOperationResult getClassLoaderDataGraph(boolean dumpOnly, boolean includeLoaders, boolean includeClasses) throws IOException {
        // includeClasses wins over includeLoaders. If neither is set, an empty string is sent.
        return performLegacyMonitorOperation(MonitorOperation.GET_CLASS_DATA_GRAPH_INFO,
                includeClasses ? "classes" : (includeLoaders ? "loaders" : ""), dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getCompressedClassSpaceDetails(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_CCS_INTERNALS, dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getJITInformation(boolean dumpOnly, String function, String detail, String granule) throws IOException {
        // This uses "DUMP" rather than the DUMP constant, with the function appended: function "x"
        // gives "DUMPx" and null gives "DUMP".
        return performLegacyMonitorOperation(MonitorOperation.GET_JIT_INFO, dumpOnly ? "DUMP" + (function == null ? "" : function) : function, detail, granule);
    }

    public LegacyMonitorOperationResult getMallocStatistic(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_MALLOCSTAT, dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getMallocStatisticInternals(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_MALLOCSTAT_INTERNALS, dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getMemoryHistory(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_MEMHIST, dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getMetaspaceMap(String type, boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_METASPACE_MAP, type, dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getMetaspaceStat(String type, boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_METASPACE_STAT, type, dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getSignalHandlers(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_SIGNAL_HANDLERS, dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getSystemInformation(boolean dumpOnly, boolean full) throws IOException {
        // full sends "full", otherwise "brief".
        return performLegacyMonitorOperation(MonitorOperation.GET_SYSTEM_INFORMATION, full ? "full" : "brief", dumpOnly ? DUMP : null);
    }

    public LegacyMonitorOperationResult getSystemProperties(boolean dumpOnly) throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.GET_SYSTEM_PROPERTIES, dumpOnly ? DUMP : null);
    }

    public boolean resetMallocStatistic() throws IOException {
        // Only the support flag is returned. The error message and output are dropped.
        return performLegacyMonitorOperation(MonitorOperation.MALLOCSTAT_RESET).wasSupported;
    }

    public boolean startMallocStatistic() throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.MALLOCSTAT_STARTCAP).wasSupported;
    }

    public boolean stopMallocStatistic() throws IOException {
        return performLegacyMonitorOperation(MonitorOperation.MALLOCSTAT_STOPCAP).wasSupported;
    }

    public Map<String, Long> getClusterMemoryInformation() throws IOException {
        try (MonitoringConnection connection = getMonitoringConnection()) {
            TypedPacketWriter writer = connection.writer;
            TypedPacketReader reader = connection.reader;

            writer.startPacket(88);
            writer.writeInt64(0L);
            writer.finishAndFlushPacket();

            final Map<String, Long> result = new HashMap<>();

            while (reader.nextPacket()) {
                if (reader.getType() == 1076) {
                    break;
                }

                if (reader.getType() == 1086) {
                    final long commandId = reader.readInt64();
                    final long timeStamp = reader.readInt64();
                    final String errorMessage = reader.readBoolean() ? null : reader.readString();

                    // Same layout as getVirtualizationInfo, but each value is a 64-bit integer.
                    final int nrOfEntries = reader.readInt32();
                    for (int i = 0; i < nrOfEntries; i++) {
                        final String key = reader.readString();
                        final Long value = reader.readInt64();
                        result.put(key, value);
                    }

                    Trace.get(getClass()).debug(() -> {
                        StringBuilder sb = new StringBuilder();

                        sb.append("Got PROFILING_RESPONSE_GET_CLUSTER_MEMORY_TAG\n");
                        sb.append("VM Id           : " + vmId + "\n");
                        sb.append("Command Id      : " + commandId + "\n");
                        sb.append("Timestamp       : " + new Date(timeStamp) + "\n");
                        if (errorMessage != null) {
                            sb.append("Error message   : " + errorMessage + "\n");
                        }
                        for (String entryKey : result.keySet()) {
                            sb.append(entryKey + " : " + result.get(entryKey) + "\n");
                        }

                        return sb.toString();
                    });

                    return result;
                }
            }

            return result;
        }
    }

}
