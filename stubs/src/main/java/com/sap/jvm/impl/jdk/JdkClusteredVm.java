/*
 * Represents one local JVM as a process cluster whose cluster id and unique id are its pid and
 * whose VM index is always 0. Record reads and most control calls go to ClusterNatives with that
 * type id, pid and index. A null record or false result becomes an InvalidVmException, or an
 * IOException for stack and heap dumps. Text operations run jcmd-style diagnostic commands through
 * the target's DiagnosticCommand MBean. The JMX connector for each pid is opened once, by
 * attaching and starting the local management agent, and cached in a shared map. It is dropped
 * after any I/O failure so the next call reconnects, while the current process uses its own
 * platform MBean server.
 */
package com.sap.jvm.impl.jdk;

import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.VmDebugInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmMemoryInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmProfilingInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmSnapshotImpl;
import com.sap.jvm.impl.monitor.vm.VmStartInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmStateInfoImpl;
import com.sap.jvm.impl.monitor.vm.VmTimeInfoImpl;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Stand-in for the vendor JVM's handle of a clustered VM ({@code ClusteredVmImpl}): a JVM of this
 * user on this machine, a process cluster of its own (id = pid, VM index 0). Its records come from
 * {@link ClusterNatives}; its operations are the attach API's diagnostic commands, run through the
 * DiagnosticCommand MBean (heap dumps: the HotSpotDiagnostic MBean) of the JVM's local management
 * agent, which the attach API starts (the platform MBean server for this JVM itself). An operation with no JDK equivalent throws an UnsupportedOperationException that
 * says it is not available.
 */
public final class JdkClusteredVm implements ClusteredVm {

    /** The operations {@link #performOperation} runs, each with a diagnostic command. */
    private static final Set<MonitorOperation> AVAILABLE = EnumSet.of(MonitorOperation.HAS_OPERATION,
            MonitorOperation.GET_STACK_TRACE, MonitorOperation.GET_SYSTEM_PROPERTIES,
            MonitorOperation.GET_CLASS_STATISTIC, MonitorOperation.GET_DLL_INFO, MonitorOperation.GET_HS_ERROR_INFO,
            MonitorOperation.GET_SYSTEM_INFORMATION, MonitorOperation.GET_CODE_BLOBS,
            MonitorOperation.GET_METASPACE_STAT, MonitorOperation.GET_CLASS_DATA_GRAPH_INFO,
            MonitorOperation.GET_JIT_INFO, MonitorOperation.GET_SYMBOL_INFO, MonitorOperation.GET_FLIGHT_RECORDER);

    private static final int TYPE_ID = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);

    /** Connections to the local management agents of the JVMs, by pid. */
    private static final Map<Integer, JMXConnector> CONNECTORS = new HashMap<>();

    private final int pid;

    JdkClusteredVm(int pid) {
        this.pid = pid;
    }

    /**
     * Runs a diagnostic command (as jcmd names it, e.g. {@code Thread.print}) in the JVM {@code pid}.
     *
     * @return the command's output
     * @throws IOException if the JVM cannot be attached to or the command fails
     */
    public static String diagnosticCommand(int pid, String command, String... arguments) throws IOException {
        // the MBean's operation names: "GC.class_histogram" is gcClassHistogram
        int dot = command.indexOf('.');
        StringBuilder operation = new StringBuilder(command.substring(0, dot).toLowerCase());
        boolean upper = true;
        for (char c : command.substring(dot + 1).toCharArray()) {
            if (c != '_') {
                operation.append(upper ? Character.toUpperCase(c) : c);
            }
            upper = c == '_';
        }
        try {
            return (String) connection(pid).invoke(new ObjectName("com.sun.management:type=DiagnosticCommand"),
                    operation.toString(), new Object[] {arguments}, new String[] {String[].class.getName()});
        } catch (MBeanException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IOException(command + " failed in VM " + pid, e.getCause());
        } catch (JMException e) {
            throw new IOException(command + " failed in VM " + pid, e);
        } catch (IOException e) {
            throw dropConnection(pid, e);
        }
    }

    /** Dumps the live objects of the JVM {@code pid} (HotSpotDiagnosticMXBean.dumpHeap) to {@code file}. */
    public static void dumpHeap(int pid, String file) throws IOException {
        try {
            ManagementFactory.newPlatformMXBeanProxy(connection(pid), "com.sun.management:type=HotSpotDiagnostic",
                    HotSpotDiagnosticMXBean.class).dumpHeap(file, true);
        } catch (IOException e) {
            throw dropConnection(pid, e);
        }
    }

    /** The code cache of the JVM {@code pid}, used and committed bytes: the sum of its code heap memory pools. */
    public static long[] codeCache(int pid) throws IOException {
        long[] usage = new long[2];
        try {
            for (MemoryPoolMXBean pool : ManagementFactory.getPlatformMXBeans(connection(pid), MemoryPoolMXBean.class)) {
                if (pool.getType() == MemoryType.NON_HEAP
                        && pool.getName().matches("CodeHeap.*|Code ?Cache")) {
                    usage[0] += pool.getUsage().getUsed();
                    usage[1] += pool.getUsage().getCommitted();
                }
            }
        } catch (IOException e) {
            throw dropConnection(pid, e);
        }
        return usage;
    }

    private static IOException dropConnection(int pid, IOException e) {
        synchronized (CONNECTORS) {
            CONNECTORS.remove(pid);
        }
        return e;
    }

    /** Attaches to the JVM and starts its local management agent once, as jconsole does. */
    private static MBeanServerConnection connection(int pid) throws IOException {
        if (pid == ProcessHandle.current().pid()) {
            return ManagementFactory.getPlatformMBeanServer();
        }
        synchronized (CONNECTORS) {
            JMXConnector connector = CONNECTORS.get(pid);
            if (connector == null) {
                VirtualMachine vm;
                try {
                    vm = VirtualMachine.attach(String.valueOf(pid));
                } catch (AttachNotSupportedException e) {
                    throw new IOException("Cannot attach to VM " + pid + ": " + e.getMessage(), e);
                }
                try {
                    connector = JMXConnectorFactory.connect(new JMXServiceURL(vm.startLocalManagementAgent()));
                } finally {
                    vm.detach();
                }
                CONNECTORS.put(pid, connector);
            }
            return connector.getMBeanServerConnection();
        }
    }

    private static UnsupportedOperationException notAvailable(String what) {
        return new UnsupportedOperationException(what + " is not available on this JVM");
    }

    private String command(String command, String... arguments) throws IOException {
        return diagnosticCommand(pid, command, arguments);
    }

    private byte[] raw(byte[] raw) throws InvalidVmException {
        if (raw == null) {
            throw new InvalidVmException(this);
        }
        return raw;
    }

    private <T> T read(byte[] raw, Reader<T> reader) throws InvalidVmException {
        try {
            return reader.read(new DataInputStream(new ByteArrayInputStream(raw)));
        } catch (IOException e) {
            throw new InvalidVmException(this, e.getMessage(), e);
        }
    }

    private interface Reader<T> {
        T read(DataInputStream in) throws IOException;
    }

    private void check(boolean done) throws InvalidVmException {
        if (!done) {
            throw new InvalidVmException(this);
        }
    }

    /** Debugging on demand fails as the vendor VM's does, with the exception its callers handle. */
    private void checkDebug(boolean done) throws InvalidVmException {
        if (!done) {
            throw new InvalidVmException(this, "Debugging on demand is not available on this JVM");
        }
    }

    private void checkIo(boolean done, String what) throws IOException {
        if (!done) {
            throw new IOException(what + " of VM " + pid + " failed");
        }
    }

    @Override
    public ClusterType getClusterType() {
        return ClusterType.CLUSTER_TYPE_PROCESS;
    }

    @Override
    public int getClusterTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getClusterOrProcessId() {
        return pid;
    }

    @Override
    public long getPid() {
        return pid;
    }

    @Override
    public int getVmUniqueId() {
        return pid;
    }

    @Override
    public int getVmIndex() {
        return 0;
    }

    @Override
    public String getVirtualizationInfo() {
        return "";  // none known
    }

    /** As the vendor encodes a VM: eight hex digits of VM index, '-', eight of the unique id. */
    @Override
    public String encode() {
        return String.format("%08X-%08X", 0, pid);
    }

    @Override
    public String toString() {
        return "[VM index=0, encoded=" + encode() + "]";
    }

    @Override
    public boolean isValid() {
        return ClusterNatives.isValidVm(TYPE_ID, pid, 0);
    }

    @Override
    public byte[] getVmSnapshotRaw() throws InvalidVmException {
        return raw(ClusterNatives.getVmSnapshot(TYPE_ID, pid, 0));
    }

    @Override
    public byte[] getMemoryInfoRaw() throws InvalidVmException {
        return raw(ClusterNatives.getVmMemoryInfo(TYPE_ID, pid, 0));
    }

    @Override
    public byte[] getTimeInfoRaw() throws InvalidVmException {
        return raw(ClusterNatives.getVmTimeInfo(TYPE_ID, pid, 0));
    }

    @Override
    public byte[] getStateInfoRaw() throws InvalidVmException {
        return raw(ClusterNatives.getVmStateInfo(TYPE_ID, pid, 0));
    }

    @Override
    public byte[] getStartInfoRaw() throws InvalidVmException {
        return raw(ClusterNatives.getVmStartInfo(TYPE_ID, pid, 0));
    }

    @Override
    public byte[] getDebugInfoRaw() throws InvalidVmException {
        return raw(ClusterNatives.getVmDebugInfo(TYPE_ID, pid, 0));
    }

    @Override
    public byte[] getProfilingInfoRaw() throws InvalidVmException {
        return raw(ClusterNatives.getVmProfilingInfo(TYPE_ID, pid, 0));
    }

    @Override
    public VmSnapshot getVmSnapshot() throws InvalidVmException {
        return read(getVmSnapshotRaw(), VmSnapshotImpl::new);
    }

    @Override
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
        return read(getMemoryInfoRaw(), VmMemoryInfoImpl::new);
    }

    @Override
    public VmTimeInfo getTimeInfo() throws InvalidVmException {
        return read(getTimeInfoRaw(), VmTimeInfoImpl::new);
    }

    @Override
    public VmStateInfo getStateInfo() throws InvalidVmException {
        return read(getStateInfoRaw(), VmStateInfoImpl::new);
    }

    @Override
    public VmStartInfo getStartInfo() throws InvalidVmException {
        return read(getStartInfoRaw(), VmStartInfoImpl::new);
    }

    @Override
    public VmDebugInfo getDebugInfo() throws InvalidVmException {
        return read(getDebugInfoRaw(), VmDebugInfoImpl::new);
    }

    @Override
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        return read(getProfilingInfoRaw(), VmProfilingInfoImpl::new);
    }

    @Override
    public int[] getTraceFlagsRaw() throws InvalidVmException {
        int[] flags = ClusterNatives.getVmTraceFlags(TYPE_ID, pid, 0);
        check(flags != null);
        return flags;
    }

    @Override
    public void setTraceFlagsRaw(int[] flags, int count) throws InvalidVmException {
        check(ClusterNatives.setVmTraceFlags(TYPE_ID, pid, 0, flags, count));
    }

    @Override
    public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
        VmTraceFlagsSet set = new VmTraceFlagsSet();
        for (int flag : getTraceFlagsRaw()) {
            set.setFlag(VmTraceFlag.getFlagByNumber(flag));
        }
        return set;
    }

    @Override
    public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
        int[] flags = Arrays.stream(VmTraceFlag.values()).filter(traceFlags::isSet).mapToInt(VmTraceFlag::getNumber)
                .toArray();
        setTraceFlagsRaw(flags, flags.length);
    }

    @Override
    public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
        check(ClusterNatives.setDefaultDebugPortRange(TYPE_ID, pid, 0, range.getFromPort(), range.getToPort()));
    }

    @Override
    public void setDefaultProfilingPortRange(PortRange range) {
        throw notAvailable("Profiling");
    }

    @Override
    public void exit(int exitCode) throws InvalidVmException {
        check(ClusterNatives.exit(TYPE_ID, pid, 0, exitCode));
    }

    @Override
    public void printStackDump() throws IOException {
        printStackDump(null);
    }

    @Override
    public void printStackDump(String info) throws IOException {
        checkIo(ClusterNatives.printStackDump(TYPE_ID, pid, 0, info), "The stack dump");
    }

    @Override
    public List<String> getStackDump() throws IOException {
        return performOperation(MonitorOperation.GET_STACK_TRACE, "-l");
    }

    @Override
    public void dumpHeap() throws IOException {
        dumpHeap(null);
    }

    @Override
    public void dumpHeap(String info) throws IOException {
        checkIo(ClusterNatives.dumpHeap(TYPE_ID, pid, 0, info), "The heap dump");
    }

    @Override
    public void forceGc() throws InvalidVmException {
        check(ClusterNatives.forceGC(TYPE_ID, pid, 0));
    }

    @Override
    public void forceMaxGc() throws InvalidVmException {
        check(ClusterNatives.forceMaxGC(TYPE_ID, pid, 0));
    }

    @Override
    public void dumpGcHistory() {
        ClusterNatives.dumpGCHistory(TYPE_ID, pid, 0);
    }

    @Override
    public List<String> getGcHistory() throws IOException {
        return performOperation(MonitorOperation.GET_GC_HISTORY);
    }

    @Override
    public byte[] retrieveCompleteGcHistory() {
        throw notAvailable("The GC history");
    }

    @Override
    public void dumpClassStatistic() {
        ClusterNatives.dumpClassStatistic(TYPE_ID, pid, 0);
    }

    @Override
    public void dumpDetailedClassStatistic() {
        ClusterNatives.dumpDetailedClassStatistic(TYPE_ID, pid, 0);
    }

    @Override
    public List<String> getClassStatistic() throws IOException {
        return performOperation(MonitorOperation.GET_CLASS_STATISTIC, "false");
    }

    @Override
    public List<String> getDetailedClassStatistic() throws IOException {
        return performOperation(MonitorOperation.GET_CLASS_STATISTIC, "true");
    }

    @Override
    public void dumpDllInformation() {
        ClusterNatives.dumpDllInfo(TYPE_ID, pid, 0);
    }

    @Override
    public List<String> getDllInformation() throws IOException {
        return performOperation(MonitorOperation.GET_DLL_INFO);
    }

    @Override
    public void dumpCodeblobs(String codeSegRegEx, boolean verbose) {
        ClusterNatives.dumpCodeBlobs(TYPE_ID, pid, 0, codeSegRegEx, verbose);
    }

    @Override
    public List<String> getCodeblobs(String codeSegRegEx, boolean verbose) throws IOException {
        return performOperation(MonitorOperation.GET_CODE_BLOBS, codeSegRegEx, String.valueOf(verbose));
    }

    @Override
    public void dumpHsErrorInfo() {
        ClusterNatives.dumpHsErrInfo(TYPE_ID, pid, 0);
    }

    @Override
    public List<String> getHsErrorInfo() throws IOException {
        return performOperation(MonitorOperation.GET_HS_ERROR_INFO);
    }

    @Override
    public void dumpSymbolInfo() {
        ClusterNatives.dumpSymbolInfo(TYPE_ID, pid, 0);
    }

    @Override
    public List<String> getSymbolInfo() throws IOException {
        return getSymbolInfo(-1);
    }

    @Override
    public List<String> getSymbolInfo(int numLines) throws IOException {
        return performOperation(MonitorOperation.GET_SYMBOL_INFO, numLines <= 0 ? null : String.valueOf(numLines));
    }

    @Override
    public void dumpSafepointState() throws InvalidVmException {
        check(ClusterNatives.dumpSafepointState(TYPE_ID, pid, 0));
    }

    @Override
    public List<String> getFlightrecorder(int numLines) throws IOException {
        return performOperation(MonitorOperation.GET_FLIGHT_RECORDER, numLines <= 0 ? null : String.valueOf(numLines));
    }

    @Override
    public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
        checkDebug(ClusterNatives.startDebug(TYPE_ID, pid, 0, suspendPolicy.getIndex()));
    }

    @Override
    public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
        checkDebug(ClusterNatives.startLocalDebug(TYPE_ID, pid, 0, suspendPolicy.getIndex()));
    }

    @Override
    public void stopDebug() throws InvalidVmException {
        checkDebug(ClusterNatives.stopDebug(TYPE_ID, pid, 0));
    }

    @Override
    public void startProfiling() {
        throw notAvailable("Profiling");
    }

    @Override
    public void stopProfiling() {
        throw notAvailable("Profiling");
    }

    @Override
    public void stopCommandLineProfiling() throws InvalidVmException {
        check(ClusterNatives.stopCommandLineProfiling(TYPE_ID, pid, 0));
    }

    @Override
    public void setCoreSizeToMax() throws InvalidVmException {
        check(ClusterNatives.setCoreSizeToMax(TYPE_ID, pid, 0));
    }

    @Override
    public void changeCommandLineFlags(String flags) throws InvalidVmException {
        check(ClusterNatives.changeCommandLineFlags(TYPE_ID, pid, 0, flags));
    }

    @Override
    public boolean attachServerIsStarted() {
        return ClusterNatives.attachServerIsStarted(TYPE_ID, pid, 0);
    }

    @Override
    public void startAttachServer() throws InvalidVmException {
        check(ClusterNatives.startAttachServer(TYPE_ID, pid, 0));
    }

    @Override
    public boolean supportsOperation(MonitorOperation operation) {
        return AVAILABLE.contains(operation);
    }

    /**
     * Runs the operation with its diagnostic command: thread dump (Thread.print), system
     * properties (VM.system_properties), class statistic (GC.class_histogram), DLL information
     * (VM.dynlibs), hs_err information (VM.info) and its system section, code blobs
     * (Compiler.codelist, filtered by name), metaspace statistic (VM.metaspace), class loader data
     * graph (VM.classloaders), JIT information (Compiler.codecache, Compiler.CodeHeap_Analytics),
     * symbol information (VM.symboltable, VM.stringtable) and the flight recorder (VM.events).
     * A dump into the VM's own output is not available.
     */
    @Override
    public List<String> performOperation(MonitorOperation operation, String... arguments) throws IOException {
        String[] args = arguments == null ? new String[0] : arguments;
        String first = args.length > 0 ? args[0] : null;
        String second = args.length > 1 ? args[1] : null;
        if (!AVAILABLE.contains(operation)) {
            throw notAvailable("The operation '" + operation.getOperationID() + "'");
        }
        if (Arrays.asList(args).contains("dump") || first != null && first.startsWith("DUMP")) {
            throw notAvailable("Dumping into the VM's own output");
        }
        String output;
        switch (operation) {
        case HAS_OPERATION:
            MonitorOperation asked = MonitorOperation.getByOperationID(first);
            return new ArrayList<>(List.of(String.valueOf(asked != null && supportsOperation(asked))));
        case GET_STACK_TRACE:
            output = command("Thread.print", "-l");
            break;
        case GET_SYSTEM_PROPERTIES:
            output = command("VM.system_properties");
            break;
        case GET_CLASS_STATISTIC:
            if ("true".equals(first)) {
                throw notAvailable("The detailed class statistic");
            }
            output = command("GC.class_histogram");
            break;
        case GET_DLL_INFO:
            output = command("VM.dynlibs");
            break;
        case GET_HS_ERROR_INFO:
            output = command("VM.info");
            break;
        case GET_SYSTEM_INFORMATION:
            output = command("VM.info");
            int system = output.indexOf("S Y S T E M");
            output = system < 0 ? output : output.substring(output.lastIndexOf('\n', system) + 1);
            break;
        case GET_CODE_BLOBS:
            if ("true".equals(second)) {
                throw notAvailable("The disassembly of code blobs");
            }
            // lines "<id> <level> <state> <method> [<addresses>]"; '*' and '?' are wildcards
            StringBuilder regex = new StringBuilder();
            for (char c : (first == null ? "." : first).toCharArray()) {
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            Pattern name = Pattern.compile(regex.toString());
            return command("Compiler.codelist").lines().filter(line -> {
                String[] columns = line.split(" ", 5);
                return columns.length > 3 && name.matcher(columns[3]).find();
            }).collect(Collectors.toCollection(ArrayList::new));
        case GET_SYMBOL_INFO:   // the first <number> lines, if given
        case GET_FLIGHT_RECORDER:   // the last <number> events of each log, if given
            boolean symbols = operation == MonitorOperation.GET_SYMBOL_INFO;
            output = symbols ? command("VM.symboltable") + command("VM.stringtable")
                    : first == null ? command("VM.events") : command("VM.events", "max=" + first);
            return output.lines().limit(symbols && first != null ? Long.parseLong(first) : Long.MAX_VALUE)
                    .collect(Collectors.toCollection(ArrayList::new));
        case GET_METASPACE_STAT:
            output = command("VM.metaspace");
            break;
        case GET_CLASS_DATA_GRAPH_INFO:
            output = "classes".equals(first) ? command("VM.classloaders", "show-classes") : command("VM.classloaders");
            break;
        default: // GET_JIT_INFO: function, detail, granule
            output = "CodeCache".equalsIgnoreCase(first)
                    ? command("Compiler.CodeHeap_Analytics", second == null ? "all" : second,
                            args.length > 2 && args[2] != null ? args[2] : "4096")
                    : command("Compiler.codecache");
        }
        return output.lines().collect(Collectors.toCollection(ArrayList::new));
    }
}
