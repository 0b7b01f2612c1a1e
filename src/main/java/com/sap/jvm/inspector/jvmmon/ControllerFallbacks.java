/*
 * Serves a monitored Vm to a client that speaks a profiling-server packet protocol over a socket.
 * simulateProfilingServerForMonitoring writes a fixed header, wraps the socket streams in a typed
 * packet reader and a writer that passes output through an uncompressed Deflater, then starts a
 * background thread running the dispatch loop. The loop reads request packets and routes each by
 * type to a handler that reads the request fields, acts on the Vm (or on a VM located through
 * getId and InternalAPIFactory), and writes a reply starting with the request id, a timestamp and
 * a success flag. getDebuggingConnection separately switches the Vm into debugging mode and
 * connects a socket to the port it reports.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.impl.monitor.remoteCluster.VmImpl;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.internal.InternalAPIFactory;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;
import com.sap.jvm.util.persistence.ContinuedPacketReader;
import com.sap.jvm.util.persistence.TypedPacketReader;
import com.sap.jvm.util.persistence.TypedPacketWriter;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.zip.Deflater;

public class ControllerFallbacks {

    /**
     * Marker argument value that makes an operation dump its output inside the VM instead of
     * returning it; placed into argument slots by performLegacyMonitoringOperation.
     */
    private static final String DUMP = "dump";
    private static final Tracer trc = Trace.get(ControllerFallbacks.class);

    /**
     * Cluster coordinates (type index, cluster id, VM index) used to address a VM through
     * InternalAPIFactory.getVm; only getId creates it.
     */
    private static class VmId {
        public final int clusterTypeId;
        public final int id;
        public final int index;

        public VmId(int clusterTypeId, int id, int index) {
            this.clusterTypeId = clusterTypeId;
            this.id = id;
            this.index = index;
        }
    }

    /**
     * Runs until reader.nextPacket() returns false, which ends the thread started in
     * simulateProfilingServerForMonitoring. Each handler reads the rest of its request from the
     * same reader, so a handler that read too few or too many fields would misalign every later
     * packet.
     */
    private static void simulateProfilingServerLoopForMonitoring(TypedPacketReader reader, TypedPacketWriter writer, Vm vm, VmInternals vmInternals)
                    throws IOException {
        while (reader.nextPacket()) {
            trc.debug(() -> "Got packet type " + reader.getType() + " in profiling server loop simulation");

            switch (reader.getType()) {
            // Type 36 is consumed without any reply.
            case 36:
                continue;
            case 0:
                performStopCommand(writer, vm);
                continue;
            case 76:
                getTraceFlags(reader, writer, vm);
                continue;
            case 83:
                setDefaultDebuggingPortRange(reader, writer, vm);
                continue;
            case 81:
                getVirtualizationInfo(reader, writer, vmInternals);
                continue;
            case 75:
                stopCommandLineProfiling(reader, writer, vm);
                continue;
            case 77:
                setTraceFlags(reader, writer, vm);
                continue;
            case 26:
                forceGc(reader, writer, vm);
                continue;
            case 78:
                exitVm(reader, writer, false, vm);
                continue;
            case 87:
                dumpSafepointState(reader, writer, vm);
                continue;
            case 79:
                exitVm(reader, writer, true, vm);
                continue;
            case 84:
                openDebuggingPort(reader, writer, vm);
                continue;
            case 85:
                closeDebuggingPort(reader, writer, vm);
                continue;
            case 82:
                setCoreSizeLimitToMax(reader, writer, vm);
                continue;
            case 73:
                performLegacyMonitoringOperation(reader, writer, vm);
                continue;
            case 88:
                getClusterMemoryInformation(reader, writer, vm);
                continue;
            case 74:
                changeCommandLineFlags(reader, writer, vm);
                continue;
            // An unknown request type gets a reply with id 0, success true and the unrecognized
            // type number, so the client learns it was not handled; the request payload is not
            // read here.
            default:
                writer.startPacket(1076);
                writer.writeInt64(0);
                writer.writeInt64(System.currentTimeMillis());
                writer.writeBoolean(true);
                writer.writeInt32(reader.getType());
                writer.finishAndFlushPacket();
                continue;
            }
        }
    }

    /**
     * Returns null for VmImpl instances, when the pid lookup or cluster scan throws
     * InvalidVmException, or when no cluster matches. For a process cluster the match is on its
     * process id, giving id = pid and index 0; for an instance cluster any VM in the instance with
     * the same pid gives id = instance id and the given vm's own index. The first matching cluster
     * wins.
     */
    private static VmId getId(Vm vm) {
        if (vm instanceof VmImpl) {
            return null;
        }
        int pid;
        try {
            pid = vm.getStateInfo().getPid();
        } catch (InvalidVmException ex) {
            // With pid -1 a process cluster still matches if its process id is -1; instance VMs
            // are compared against -1 as well.
            pid = -1;
        }
        try {
            for (ClusterInfo clusterInfo : ProfilingCluster.getClusterInfo()) {
                // Stored as a configuration index; callers turn it back into a ClusterType with
                // ClusterType.getTypeForIndex.
                int clusterTypeId = ClusterType.getConfigurationIndex(clusterInfo.getType());
                int id = -1;
                int index = -1;
                if (clusterInfo.getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
                    if (((ProcessClusterInfo)clusterInfo).getProcessId() == pid) {
                        id = pid;
                        index = 0;
                    }
                } else if (clusterInfo.getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
                    InstanceClusterInfo ici = (InstanceClusterInfo)clusterInfo;
                    for (Vm vmTest : ProfilingCluster.getVms(ici.getInstanceId())) {
                        if (vmTest.getStateInfo().getPid() == pid) {
                            id = ici.getInstanceId();
                            index = vm.getVmIndex();
                        }
                    }
                }

                if (id >= 0) {
                    return new VmId(clusterTypeId, id, index);
                }
            }
            return null;
        } catch (InvalidVmException ex) {
            return null;
        }
    }

    /**
     * Only acknowledges with id 0 and success true; the Vm is not touched and no request fields
     * are read.
     */
    private static void performStopCommand(TypedPacketWriter out, Vm vm)
                    throws IOException {
        out.startPacket(1023);
        out.writeInt64(0);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);

        out.finishAndFlushPacket();
    }

    /**
     * Reads id, dump-only flag, operation id, argument count and the arguments. Some operations
     * are run directly through the Vm's dump methods when in dump mode; the rest go to
     * vm.performOperation with the argument array, possibly after the DUMP marker is written into
     * one of its slots. Any Throwable is turned into a failure message so a reply is always sent.
     */
    private static void performLegacyMonitoringOperation(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();
        boolean isDumpOnly = in.readBoolean();
        String operationId = in.readString();
        int numberOfArguments = in.readInt32();
        // Fixed at three slots: arguments beyond the third are still read, to keep the stream
        // aligned, but dropped, and slots with no argument stay null.
        String[] arguments = new String[3];
        for (int argIdx = 0; argIdx < numberOfArguments; ++argIdx) {
            String argument = in.readString();
            if (argIdx < arguments.length) {
                arguments[argIdx] = argument;
            }
        }

        String exceptionMessage = null;
        boolean wasOperationSupported = true;
        List<String> operationResult = null;
        byte[] completeOutput = null;

        trc.debug(() -> "Performing operation '" + operationId + "' with arguments " + Arrays.toString(arguments) + ", dumpOnly="
                        + isDumpOnly);

        boolean handled = false;
        try {
            if (MonitorOperation.GET_STACK_TRACE.getOperationID().equals(operationId)) {
                // Handled directly only with "-l" as first argument and dump mode requested;
                // otherwise, in dump-only mode, the marker goes to slot 2 and the operation falls
                // through to performOperation.
                if ("-l".equals(arguments[0]) && (isDumpOnly || DUMP.equals(arguments[2]))) {
                    vm.printStackDump(arguments[1]);
                    handled = true;
                } else if (isDumpOnly) {
                    arguments[2] = DUMP;
                }
            } else if (MonitorOperation.GET_CLASS_STATISTIC.getOperationID().equals(operationId)) {
                if (isDumpOnly || DUMP.equals(arguments[1])) {
                    if ("true".equals(arguments[0])) {
                        vm.dumpDetailedClassStatistic();
                    } else {
                        vm.dumpClassStatistic();
                    }
                    handled = true;
                }
            } else if (MonitorOperation.GET_CODE_BLOBS.getOperationID().equals(operationId)) {
                if (isDumpOnly || DUMP.equals(arguments[2])) {
                    vm.dumpCodeblobs(arguments[0], "true".equals(arguments[1]));
                    handled = true;
                }
            } else if (MonitorOperation.GET_HS_ERROR_INFO.getOperationID().equals(operationId)) {
                if (isDumpOnly || DUMP.equals(arguments[0])) {
                    vm.dumpHsErrorInfo();
                    handled = true;
                }
            } else if (MonitorOperation.GET_DLL_INFO.getOperationID().equals(operationId)) {
                if (isDumpOnly || DUMP.equals(arguments[0])) {
                    vm.dumpDllInformation();
                    handled = true;
                }
            } else if (MonitorOperation.GET_SYMBOL_INFO.getOperationID().equals(operationId)) {
                // Handled directly only when no first argument was sent; otherwise in dump-only
                // mode slot 1 receives the marker for performOperation.
                if (arguments[0] == null && (isDumpOnly || DUMP.equals(arguments[1]))) {
                    vm.dumpSymbolInfo();
                    handled = true;
                } else if (isDumpOnly) {
                    arguments[1] = DUMP;
                }
            } else if (MonitorOperation.GET_GC_HISTORY.getOperationID().equals(operationId)) {
                if (isDumpOnly || DUMP.equals(arguments[0])) {
                    vm.dumpGcHistory();
                    handled = true;
                }
            } else if (MonitorOperation.RETRIEVE_COMPLETE_GC_HISTORY.getOperationID().equals(operationId)) {
                // Runs regardless of the dump flag; the raw bytes are sent back in chunks below.
                completeOutput = vm.retrieveCompleteGcHistory();
                handled = true;
            } else if (MonitorOperation.DUMP_HEAP.getOperationID().equals(operationId)) {
                // Handled directly only for a null first argument and "-live" as second, passing
                // the third argument to dumpHeap; other combinations go to performOperation.
                if ((arguments[0] == null) && ("-live".equals(arguments[1]))) {
                    vm.dumpHeap(arguments[2]);
                    handled = true;
                }
            }

            // For dump-only requests not handled above, the marker is written into the slot each
            // of these operations reads it from: slot 0 for the first group, slot 1 for the
            // second.
            if (isDumpOnly) {
                if (MonitorOperation.GET_FLIGHT_RECORDER.getOperationID().equals(operationId)
                                || MonitorOperation.GET_MALLOCSTAT.getOperationID().equals(operationId)
                                || MonitorOperation.GET_MALLOCSTAT_INTERNALS.getOperationID().equals(operationId)
                                || MonitorOperation.GET_CCS_INTERNALS.getOperationID().equals(operationId)
                                || MonitorOperation.GET_SIGNAL_HANDLERS.getOperationID().equals(operationId)
                                || MonitorOperation.GET_SYSTEM_PROPERTIES.getOperationID().equals(operationId)
                                || MonitorOperation.GET_MEMHIST.getOperationID().equals(operationId)) {
                    arguments[0] = DUMP;
                } else if (MonitorOperation.GET_SYSTEM_INFORMATION.getOperationID().equals(operationId)
                                || MonitorOperation.GET_CLASS_DATA_GRAPH_INFO.getOperationID().equals(operationId)) {
                    arguments[1] = DUMP;
                }
            }

            // An operation id unknown to MonitorOperation is reported through the supported flag
            // at the end of the reply, not as a failure.
            if (!handled) {
                MonitorOperation usedOp = MonitorOperation.getByOperationID(operationId);
                if (usedOp == null) {
                    wasOperationSupported = false;
                } else {
                    operationResult = vm.performOperation(usedOp, arguments);
                }
            }
        } catch (Throwable ex) {
            // Catches Throwable, not only InvalidVmException, so that errors from the Vm calls
            // still produce a reply, with the exception class and message as failure text.
            exceptionMessage = ex.getClass() + ": " + ex.getMessage();
        }

        // Reply: id, time, success flag (plus message on failure), dump flag, operation id, the
        // possibly modified arguments, a true-prefixed list of output items ended by false, then
        // the supported flag.
        out.startPacket(1071);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        if (exceptionMessage == null) {
            out.writeBoolean(true);
        } else {
            out.writeBoolean(false);
            out.writeString(exceptionMessage);
        }
        out.writeBoolean(isDumpOnly);
        out.writeString(operationId);
        // The array length, always 3, is written twice before the entries.
        out.writeInt32(arguments.length);
        out.writeInt32(arguments.length);
        for (String arg : arguments) {
            out.writeString(arg);
        }
        if (completeOutput != null) {
            // Bytes go out in chunks of at most 30000 so each length fits the uint16 field; a
            // 65000-byte history becomes chunks of 30000, 30000 and 5000, each preceded by true.
            int maxSubArraySize = 30000;
            int offset = 0;
            while (offset < completeOutput.length) {
                out.writeBoolean(true);
                int chunkLength = Math.min(maxSubArraySize, completeOutput.length - offset);
                out.writeUint16((char)chunkLength);
                out.writeBytes(completeOutput, offset, chunkLength);
                offset += chunkLength;
            }
        } else if (operationResult != null) {
            for (String line : operationResult) {
                out.writeBoolean(true);
                // Each result line is sent with a trailing newline appended.
                out.writeString(line + "\n");
            }
        }
        // False ends the output list whether it held byte chunks, lines or nothing.
        out.writeBoolean(false);
        out.writeBoolean(wasOperationSupported);

        out.finishAndFlushPacket();
    }

    /**
     * On failure traceFlags stays the empty set created above, so every flag is reported as unset
     * along with the failure message.
     */
    private static void getTraceFlags(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        String exceptionMessage = null;

        VmTraceFlagsSet traceFlags = new VmTraceFlagsSet();
        try {
            traceFlags = vm.getTraceFlags();
        } catch (Throwable ex) {
            exceptionMessage = ex.getClass() + ": " + ex.getMessage();
        }

        out.startPacket(1074);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(exceptionMessage == null);
        if (exceptionMessage != null) {
            out.writeString(exceptionMessage);
        }
        // Lists every VmTraceFlag with its number, state, name and description, each entry
        // preceded by true and the list ended by false.
        for (VmTraceFlag flag : VmTraceFlag.values()) {
            out.writeBoolean(true);
            out.writeInt32(flag.getNumber());
            out.writeBoolean(traceFlags.isSet(flag));
            out.writeString(flag.name());
            out.writeString(flag.getDescription());
        }
        out.writeBoolean(false);

        out.finishAndFlushPacket();
    }

    /**
     * Reads the requested flag numbers, sets exactly those flags, and retries for up to 4 seconds
     * until the VM reports the same set; the reply carries the state last read back.
     */
    private static void setTraceFlags(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        VmTraceFlagsSet proposedFlags = new VmTraceFlagsSet();
        HashSet<Integer> givenFlags = new HashSet<Integer>();
        String exceptionMessage = null;

        long t1 = System.currentTimeMillis();
        // read changes
        while (in.readBoolean()) {
            // Flag numbers arrive as a true-prefixed sequence ended by false; numbers matching no
            // VmTraceFlag are ignored below.
            givenFlags.add(in.readInt32());
        }
        for (VmTraceFlag flag : VmTraceFlag.values()) {
            if (givenFlags.contains(flag.getNumber())) {
                proposedFlags.setFlag(flag);
            }
        }

        // retry setting and reading the flags until the VM reports the requested ones
        // or the time limit is reached
        VmTraceFlagsSet afterUpdate = proposedFlags;
        // Each pass sets, reads back and compares all flags; a mismatch waits 100 ms before
        // retrying. A message recorded on any pass stays set even if a later pass matches, so the
        // reply then reports failure.
        do {
            try {
                vm.setTraceFlags(proposedFlags);
                afterUpdate = vm.getTraceFlags();
                boolean ok = true;
                for (VmTraceFlag f : VmTraceFlag.values()) {
                    if (proposedFlags.isSet(f) != afterUpdate.isSet(f)) {
                        ok = false;
                        break;
                    }
                }
                if (!ok) {
                    Thread.sleep(100);
                } else {
                    break;
                }
            } catch (Throwable ex) {
                // After an exception the loop retries at once, without the 100 ms pause, until the
                // 4-second limit.
                exceptionMessage = ex.getClass() + ": " + ex.getMessage();
            }
        } while (System.currentTimeMillis() - t1 < 4000);

        out.startPacket(1075);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(exceptionMessage == null);
        if (exceptionMessage != null) {
            out.writeString(exceptionMessage);
        }
        for (VmTraceFlag flag : VmTraceFlag.values()) {
            out.writeBoolean(true);
            out.writeInt32(flag.getNumber());
            out.writeBoolean(afterUpdate.isSet(flag)); // use the values reported from the op, not
                                                       // the requested ones
            out.writeString(flag.name());
            out.writeString(flag.getDescription());
        }
        out.writeBoolean(false);

        out.finishAndFlushPacket();
    }

    /**
     * The reply always claims success and echoes the requested bounds; an InvalidVmException is
     * only printed.
     */
    private static void setDefaultDebuggingPortRange(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();
        int lowerBound = in.readInt32();
        int upperBound = in.readInt32();

        try {
            vm.setDefaultDebugPortRange(new PortRange(lowerBound, upperBound));
        } catch (InvalidVmException ex) {
            ex.printStackTrace();
        }

        out.startPacket(1082);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);
        out.writeInt32(lowerBound);
        out.writeInt32(upperBound);

        out.finishAndFlushPacket();
    }

    /**
     * For a crash request no further fields are read and exit code 1 is used; otherwise exit code,
     * force and core flags are read and echoed. The reply is sent before the exit is attempted, so
     * the client receives it while the VM is still up.
     */
    private static void exitVm(TypedPacketReader in, TypedPacketWriter out, boolean isCrash, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        int exitCode;
        if (isCrash) {
            exitCode = 1;

            out.startPacket(1079);
            out.writeInt64(id);
            out.writeInt64(System.currentTimeMillis());
            out.writeBoolean(true);
            out.finishAndFlushPacket();
        } else {
            exitCode = in.readInt32();
            // forceExit and dumpCore are only echoed in the reply; the exit below does not use
            // them.
            boolean forceExit = in.readBoolean();
            boolean dumpCore = in.readBoolean();

            out.startPacket(1078);
            out.writeInt64(id);
            out.writeInt64(System.currentTimeMillis());
            out.writeBoolean(true);
            out.writeInt32(exitCode);
            out.writeBoolean(forceExit);
            out.writeBoolean(dumpCore);

            out.finishAndFlushPacket();
        }

        // The pid is used only in trace messages; -1 is kept when the VM is already invalid.
        int pid = -1;
        try {
            pid = vm.getStateInfo().getPid();
        } catch (InvalidVmException ex) {
            trc.debug(ex, "Exiting VM failed since VM is already dead");
        }
        final int pidL = pid;
        try {
            // Calls exit again once per second while the VM stays valid. The time is captured
            // before each exit and sleep, so with a 10-second limit the loop makes roughly eleven
            // attempts: captured times near start+0 s through start+9 s continue, start+10 s
            // stops.
            long maxEndTime = System.currentTimeMillis() + 10 * 1000;
            long currentTime;
            do {
                currentTime = System.currentTimeMillis();
                vm.exit(exitCode);
                Thread.sleep(1000L);
            } while ((currentTime < maxEndTime) && vm.isValid());

            // Judged by the last captured time; a VM that became invalid during the final sleep is
            // still logged as a timeout.
            if (currentTime >= maxEndTime) {
                trc.debug(() -> "Exiting VM with pid " + pidL + " failed with timeout");
            } else {
                trc.debug(() -> "Exiting VM with pid " + pidL + " worked");
            }
        } catch (InvalidVmException ex) {
            trc.debug(() -> "Exiting VM with pid " + pidL + " worked");
        } catch (InterruptedException ex) {
            trc.debug(ex, "Caught InterruptedException");
        }
    }

    /**
     * The request id is discarded and the reply always uses id 0; an InvalidVmException is
     * printed, and success true is still reported with the GC kind echoed.
     */
    private static void forceGc(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        in.readInt64();
        boolean isMaxGC = in.readBoolean();

        try {
            if (isMaxGC) {
                vm.forceMaxGc();
            } else {
                vm.forceGc();
            }
        } catch (InvalidVmException ex) {
            ex.printStackTrace();
        }

        out.startPacket(1024);
        out.writeInt64(0);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);
        out.writeBoolean(isMaxGC);

        out.finishAndFlushPacket();
    }

    /**
     * Reply always reports success; an InvalidVmException is only printed.
     */
    private static void dumpSafepointState(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        try {
            vm.dumpSafepointState();
        } catch (InvalidVmException ex) {
            ex.printStackTrace();
        }

        out.startPacket(1085);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);

        out.finishAndFlushPacket();
    }

    /**
     * hold selects SUSPEND_ALL, otherwise SUSPEND_NONE; onLocalhost chooses startLocalDebug over
     * startDebug. Both flags are echoed and success is always reported.
     */
    private static void openDebuggingPort(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();
        boolean onLocalhost = in.readBoolean();
        boolean hold = in.readBoolean();
        SuspendPolicy policy = hold ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE;

        try {
            if (onLocalhost) {
                vm.startLocalDebug(policy);
            } else {
                vm.startDebug(policy);
            }
        } catch (InvalidVmException ex) {
            ex.printStackTrace();
        }

        out.startPacket(1083);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);
        out.writeBoolean(onLocalhost);
        out.writeBoolean(hold);

        out.finishAndFlushPacket();
    }

    /**
     * Reply always reports success; an InvalidVmException from stopDebug is only printed.
     */
    private static void closeDebuggingPort(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        try {
            vm.stopDebug();
        } catch (InvalidVmException ex) {
            ex.printStackTrace();
        }

        out.startPacket(1084);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);

        out.finishAndFlushPacket();
    }

    /**
     * Writes the property count followed by key/value string pairs; without VmInternals the count
     * is 0 and no pairs follow.
     */
    private static void getVirtualizationInfo(TypedPacketReader in, TypedPacketWriter out, VmInternals vmInternals)
                    throws IOException {
        long id = in.readInt64();

        out.startPacket(1077);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);

        if (vmInternals != null) {
            Properties info = vmInternals.getVirtualizationInfo();
            out.writeInt32(info.size());
            for (Object key : info.keySet()) {
                out.writeString(key.toString());
                // Keys are cast to String to look up values, so a non-String key would throw
                // ClassCastException here.
                out.writeString(info.getProperty((String)key));
            }
        } else {
            out.writeInt32(0);
        }

        out.finishAndFlushPacket();
    }

    /**
     * Acts only when getId resolves cluster coordinates; otherwise nothing happens, but success is
     * still replied.
     */
    private static void stopCommandLineProfiling(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        VmId vmId = getId(vm);
        if (vmId != null) {
            try {
                InternalAPIFactory.getVm(ClusterType.getTypeForIndex(vmId.clusterTypeId), vmId.id, vmId.index).stopCommandLineProfiling();
            } catch (InvalidVmException ex) {
                ex.printStackTrace();
            }
        }

        out.startPacket(1073);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);

        out.finishAndFlushPacket();
    }

    /**
     * Same pattern as stopCommandLineProfiling: without coordinates from getId nothing is changed,
     * yet success is replied.
     */
    private static void setCoreSizeLimitToMax(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        VmId vmId = getId(vm);
        if (vmId != null) {
            try {
                InternalAPIFactory.getVm(ClusterType.getTypeForIndex(vmId.clusterTypeId), vmId.id, vmId.index).setCoreSizeToMax();
            } catch (InvalidVmException ex) {
                ex.printStackTrace();
            }
        }

        out.startPacket(1081);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);

        out.finishAndFlushPacket();
    }

    /**
     * Without cluster coordinates only a warning is logged; the reply still reports success and
     * echoes the requested flags string.
     */
    private static void changeCommandLineFlags(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();
        String newFlags = in.readString();

        VmId vmId = getId(vm);
        if (vmId != null) {
            try {
                InternalAPIFactory.getVm(ClusterType.getTypeForIndex(vmId.clusterTypeId), vmId.id, vmId.index).changeCommandLineFlags(newFlags);
            } catch (InvalidVmException ex) {
                ex.printStackTrace();
            }
        } else {
            trc.warn("Cannot change command line flags via legacy rmi jvmmond connection.");
        }

        out.startPacket(1072);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());
        out.writeBoolean(true);
        out.writeString(newFlags);

        out.finishAndFlushPacket();
    }

    private static void getClusterMemoryInformation(TypedPacketReader in, TypedPacketWriter out, Vm vm)
                    throws IOException {
        long id = in.readInt64();

        // The packet is started before the try so that both the success and the failure branch
        // finish it.
        out.startPacket(1086);
        out.writeInt64(id);
        out.writeInt64(System.currentTimeMillis());

        try {
            VmMemoryInfo memInfo = vm.getMemoryInfo();
            out.writeBoolean(true);
            // Exactly four name/value pairs are sent; the count must match the pairs written
            // below.
            out.writeInt32(4);
            out.writeString("SHARED_POOL_SIZE");
            out.writeInt64(memInfo.getSharedPoolSize());
            out.writeString("SHARED_MEMORY_CONSUMPTION");
            out.writeInt64(memInfo.getSharedMemoryConsumption());
            out.writeString("SHARED_MEMORY_ALLOCATION");
            out.writeInt64(memInfo.getSharedMemoryAllocation());
            out.writeString("SHARED_MEMORY_PEAK");
            out.writeInt64(memInfo.getSharedDataPeakMemoryConsumption());
        } catch (InvalidVmException ex) {
            // On failure the reply carries success false, a fixed message and a pair count of 0.
            ex.printStackTrace();
            out.writeBoolean(false);
            out.writeString("Caught Exception retrieving VM memory information.");
            out.writeInt32(0);
        }

        out.finishAndFlushPacket();
    }

    /**
     * Requires a non-null Vm whose debug state is known and not active. After starting debugging
     * it checks the state up to 11 times with 300 ms sleeps in between, about 3 seconds in all; if
     * the VM is not then waiting for a debugger, debugging is stopped again. Returns the debug
     * port, and every failure, including InvalidVmException, becomes an IOException.
     */
    private static int startDebugging(Vm vm, boolean suspendAll)
                    throws IOException {
        if (vm == null) {
            throw new IOException("Could not connect to VM");
        }
        try {
            if (vm.getDebugInfo().getDebugState() == DebugState.STATE_UNKNOWN) {
                throw new IOException("Debugging state unknown");
            }
            if (vm.getDebugInfo().getDebugState() != DebugState.STATE_NOT_ACTIVE) {
                throw new IOException("Debugging already active");
            }
            vm.startDebug(suspendAll ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE);
            int counter = 0;
            // counter++ < 10 allows at most ten sleeps; an interrupt only cuts a sleep short and
            // the polling continues.
            while ((vm.getDebugInfo().getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER) && counter++ < 10) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                }
            }
            VmDebugInfo info = vm.getDebugInfo();
            if (info.getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER) {
                vm.stopDebug();
                throw new IOException("Could not switch VM to debugging mode");
            }

            // A port of zero or less after reaching the waiting state is reported as an already
            // closed session.
            if (info.getDebugPort() <= 0) {
                throw new IOException("Debugging already closed");
            }

            return info.getDebugPort();
        } catch (InvalidVmException ex) {
            throw new IOException("Could not connect to VM");
        }
    }

    public static void simulateProfilingServerForMonitoring(SocketAdapter socket, Vm vm, VmInternals vmInternals)
                    throws IOException {
        // send a fixed header before the simulated profiling server loop starts
        socket.getOutputStream().write(new byte[] {0x00, 0x01, 0x00, 0x06, 0x00, 0x01, 0x00, 0x06, 0x00, 0x00});

        // The header above is written to the raw socket stream before this wrapping, so it is the
        // only output that bypasses the Deflater.
        final TypedPacketReader reader = new TypedPacketReader(new ContinuedPacketReader(new BufferedInputStream(socket.getInputStream()), false));
        // Every write reaching this filter, after BufferedOutputStream batching, becomes one
        // complete uncompressed deflate stream on the socket.
        final TypedPacketWriter writer = new TypedPacketWriter(new BufferedOutputStream(new FilterOutputStream(socket.getOutputStream()) {
            @Override
            public void write(int args) throws IOException {
                // A single byte is routed through the array write path so that it is also
                // deflated.
                byte[] buf = new byte[] {(byte)args};
                write(buf);
            }

            @Override
            public void write(byte b[], int off, int len)
                            throws IOException {
                // A new Deflater is used for each write and ended afterwards, releasing its native
                // resources.
                Deflater def = new Deflater(Deflater.NO_COMPRESSION);
                def.setInput(b, off, len);
                byte[] outBuf = new byte[512];
                // First drains output while input remains; after finish() drains until the stream
                // trailer is written, using a 512-byte buffer per round.
                while (!def.needsInput()) {
                    int outLen = def.deflate(outBuf);
                    out.write(outBuf, 0, outLen);
                }
                def.finish();
                while (!def.finished()) {
                    int outLen = def.deflate(outBuf);
                    out.write(outBuf, 0, outLen);
                }
                def.end();
            }
        }));

        // The loop runs on a separate thread, so this method returns right after setup and the
        // reader and writer are owned by that thread.
        ThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                trc.debug("Starting new profiling server loop");
                try {
                    try {
                        simulateProfilingServerLoopForMonitoring(reader, writer, vm, vmInternals);
                    } finally {
                        try {
                            reader.close();
                        } finally {
                            writer.close();
                        }
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts debugging on the Vm, opens a plain Socket to the given address at the port it
     * reported, and wraps it as a SocketAdapter.
     */
    public static SocketAdapter getDebuggingConnection(Vm vm, String address, boolean suspend)
                    throws IOException {
        return SocketAdapterFactory.getForSocket(new Socket(address, startDebugging(vm, suspend)));
    }
}
