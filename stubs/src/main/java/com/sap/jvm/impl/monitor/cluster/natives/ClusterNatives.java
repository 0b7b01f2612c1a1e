package com.sap.jvm.impl.monitor.cluster.natives;

import com.sap.jvm.impl.jdk.JdkClusteredVm;
import com.sap.jvm.impl.profiling.ProfilingServer;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.VmTrace;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

/**
 * Stand-in for the vendor JVM's native cluster access (the shared memory of the VMs of a process
 * or instance cluster). On a standard JDK each JVM of this user is a process cluster of its own,
 * addressed by its pid with VM index 0; there are no instance clusters. The VM records are written
 * in the layout the project's info classes read, from the JVM's jvmstat perf data (its hsperfdata
 * file) and ProcessHandle. Operations go through the attach API's diagnostic commands
 * ({@link JdkClusteredVm#diagnosticCommand}); trace flags are unified logging selections. What
 * the JDK has no equivalent for throws an UnsupportedOperationException that says it is not
 * available. The console is read from System.in. A VM's profiling runs are those of the profiling
 * server stand-in that it runs as its agent ({@link ProfilingServer}).
 */
public final class ClusterNatives {

    /**
     * The trace flags that HotSpot's unified logging has an equivalent for: the selection that
     * stands for each on the VM's stdout output.
     */
    private static final Map<Integer, String> TRACE_LOGGING = Map.of(
            VmTraceFlag.TRACE_EXCEPTIONS.getNumber(), "exceptions=info",
            VmTraceFlag.TRACE_CLASSLOADING.getNumber(), "class+load=info",
            VmTraceFlag.TRACE_CLASSUNLOADING.getNumber(), "class+unload=info",
            VmTraceFlag.TRACE_CLASS_STATISTICS.getNumber(), "gc+classhisto=trace",
            VmTraceFlag.TRACE_GC_STATISTICS_LEVEL_1.getNumber(), "gc=info");

    /** The perf data file's magic number, read big-endian. */
    private static final int PERF_DATA_MAGIC = 0xcafec0c0;

    private ClusterNatives() {
    }

    public static byte[] getClusterInfo() {
        return null;
    }

    /** @return the pid, which is unique on the host, or -1 if no such VM is running */
    public static int getUniqueId(int clusterTypeId, int id, int vmIndex) {
        return perfData(clusterTypeId, id, vmIndex) == null ? -1 : id;
    }

    public static int getMaxVms(int instanceId) {
        return -1;
    }

    public static boolean isValidVm(int clusterTypeId, int id, int vmIndex) {
        return perfData(clusterTypeId, id, vmIndex) != null
                && ProcessHandle.of(id).map(ProcessHandle::isAlive).orElse(false);
    }

    public static void cleanIpc(int clusterTypeId, int instanceId) {
        // no shared resources on a standard JDK
    }

    public static byte[] getVmSnapshot(int clusterTypeId, int id, int vmIndex) {
        byte[][] parts = {getVmMemoryInfo(clusterTypeId, id, vmIndex), getVmTimeInfo(clusterTypeId, id, vmIndex),
            getVmStateInfo(clusterTypeId, id, vmIndex), getVmStartInfo(clusterTypeId, id, vmIndex),
            getVmDebugInfo(clusterTypeId, id, vmIndex)};
        return record(out -> {
            for (byte[] part : parts) {
                if (part == null) {
                    throw new IOException("VM " + id + " is gone");
                }
                out.write(part);
            }
        });
    }

    public static byte[] getVmMemoryInfo(int clusterTypeId, int id, int vmIndex) {
        Map<String, Object> perf = perfData(clusterTypeId, id, vmIndex);
        if (perf == null) {
            return null;
        }
        long heapUsed = 0, heapCommitted = 0;
        for (int gen = 0; perf.containsKey("sun.gc.generation." + gen + ".capacity"); gen++) {
            heapCommitted += number(perf, "sun.gc.generation." + gen + ".capacity");
            for (int space = 0; perf.containsKey("sun.gc.generation." + gen + ".space." + space + ".used"); space++) {
                heapUsed += number(perf, "sun.gc.generation." + gen + ".space." + space + ".used");
            }
        }
        long classUsed = number(perf, "sun.gc.metaspace.used");
        long classCommitted = number(perf, "sun.gc.metaspace.capacity");
        // collector 0 collects the young generation, 1 is the full collector, 2 the concurrent one
        long frequency = Math.max(1, number(perf, "sun.os.hrt.frequency"));
        long youngNr = number(perf, "sun.gc.collector.0.invocations");
        long fullNr = number(perf, "sun.gc.collector.1.invocations");
        long youngMs = number(perf, "sun.gc.collector.0.time") * 1000 / frequency;
        long fullMs = number(perf, "sun.gc.collector.1.time") * 1000 / frequency;
        long concurrentMs = number(perf, "sun.gc.collector.2.time") * 1000 / frequency;
        long[] code;
        try {
            code = JdkClusteredVm.codeCache(id);
        } catch (IOException | RuntimeException e) {
            code = new long[2];     // the JVM's management agent cannot be reached
        }
        long[] values = {
            heapUsed + classUsed + code[0], heapUsed, classUsed, code[0],
            heapCommitted + classCommitted + code[1], heapCommitted, classCommitted, code[1],
            0, 0, 0, 0,                                         // no shared memory pool
            youngNr + fullNr, fullNr, youngMs + fullMs, fullMs, concurrentMs,
            0, 0,                                               // GC work times are not available
        };
        return record(out -> {
            for (long value : values) {
                out.writeLong(value);
            }
            for (int i = 0; i < 5; i++) {
                out.writeInt(0);    // shortages, GC spinning and OutOfMemoryError counters are not available
            }
            out.writeLong(0);       // the old generation's use after the last GC is not available
            out.writeLong(0);       // no permanent generation
            out.writeLong(number(perf, "sun.gc.generation.1.maxCapacity"));
            out.writeLong(0);
        });
    }

    public static byte[] getVmTimeInfo(int clusterTypeId, int id, int vmIndex) {
        if (perfData(clusterTypeId, id, vmIndex) == null) {
            return null;
        }
        // CPU time in microseconds; system, user and processing time are not available (-1)
        long cpuTime = ProcessHandle.of(id).flatMap(process -> process.info().totalCpuDuration())
                .map(Duration::toNanos).orElse(-1000L) / 1000;
        return record(out -> {
            out.writeLong(cpuTime);
            out.writeLong(-1);
            out.writeLong(-1);
            out.writeLong(-1);
        });
    }

    public static byte[] getVmStateInfo(int clusterTypeId, int id, int vmIndex) {
        if (perfData(clusterTypeId, id, vmIndex) == null) {
            return null;
        }
        return record(out -> {
            out.writeInt(vmIndex);
            out.writeInt(id);
            out.writeInt(-1);       // trace flags: the perf data has none (getVmTraceFlags asks the VM)
        });
    }

    public static byte[] getVmStartInfo(int clusterTypeId, int id, int vmIndex) {
        Map<String, Object> perf = perfData(clusterTypeId, id, vmIndex);
        if (perf == null) {
            return null;
        }
        String command = text(perf, "sun.rt.javaCommand");
        String workingDir;
        try {
            workingDir = Files.readSymbolicLink(Path.of("/proc", String.valueOf(id), "cwd")).toString();
        } catch (IOException | UnsupportedOperationException e) {
            workingDir = "";        // only Linux shows another process's working directory
        }
        String cwd = workingDir;
        return record(out -> {
            out.writeUTF(text(perf, "java.property.java.vm.version"));
            out.writeUTF(cwd);
            out.writeUTF(text(perf, "java.rt.vmFlags").trim().replace(' ', '\u0001'));
            out.writeUTF(text(perf, "java.rt.vmArgs").trim().replace(' ', '\u0001'));
            out.writeUTF(command);
            out.writeUTF("");       // no VM tag
            out.writeUTF("");       // split the command at blanks
            out.writeUTF(jarMainClass(command, cwd));
            out.writeBoolean(false); // no monitoring board
            out.writeBoolean(perf.containsKey("sun.gc.metaspace.used"));
        });
    }

    public static byte[] getVmDebugInfo(int clusterTypeId, int id, int vmIndex) {
        Map<String, Object> perf = perfData(clusterTypeId, id, vmIndex);
        if (perf == null) {
            return null;
        }
        // debugging on demand is the vendor VM's; a JDWP agent given at start is in an unknown state
        String vmArgs = text(perf, "java.rt.vmArgs");
        boolean jdwp = vmArgs.contains("-agentlib:jdwp") || vmArgs.contains("-Xrunjdwp");
        return record(out -> {
            out.writeBoolean(false);
            out.writeInt(-1);
            out.writeInt(-1);
            out.writeInt(jdwp ? 0 : 1);
            out.writeInt(-1);
            out.writeUTF("");
            out.writeBoolean(false);
        });
    }

    public static byte[] getVmProfilingInfo(int clusterTypeId, int id, int vmIndex) {
        if (perfData(clusterTypeId, id, vmIndex) == null) {
            return null;
        }
        // the profiling server stand-in, where the VM runs it, tells its runs and whether a
        // profiler is connected in a system property; no command line profiling, no port
        String[] runs = { "0", "false" };
        if (ProfilingServer.identifier(id) != null) {
            try {
                String prefix = ProfilingServer.RUNS_PROPERTY + "=";
                JdkClusteredVm.diagnosticCommand(id, "VM.system_properties").lines().filter(l -> l.startsWith(prefix))
                        .findFirst().ifPresent(l -> System.arraycopy(l.substring(prefix.length()).split(","), 0, runs, 0, 2));
            } catch (IOException e) {
                // as without the server
            }
        }
        return record(out -> {
            out.writeInt(Integer.parseInt(runs[0]));
            out.writeBoolean(false);
            out.writeBoolean(Boolean.parseBoolean(runs[1]));
            out.writeInt(-1);
            out.writeBoolean(false);
        });
    }

    /**
     * @return the numbers of the trace flags set: those whose unified logging selection is on in
     *         the VM's stdout output (VM.log list)
     */
    public static int[] getVmTraceFlags(int clusterTypeId, int id, int vmIndex) {
        if (!isValidVm(clusterTypeId, id, vmIndex)) {
            return null;
        }
        try {
            // "#0: stdout all=warning,gc+classhisto=trace uptime,level,tags"
            List<String> selections = JdkClusteredVm.diagnosticCommand(id, "VM.log", "list").lines()
                    .map(String::trim).filter(line -> line.startsWith("#0: stdout ")).findFirst()
                    .map(line -> Arrays.asList(line.split(" ")[2].split(","))).orElse(List.of());
            return TRACE_LOGGING.entrySet().stream().filter(flag -> selections.contains(flag.getValue()))
                    .mapToInt(Map.Entry::getKey).toArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Sets exactly these trace flags, each with its unified logging selection on stdout (VM.log). */
    public static boolean setVmTraceFlags(int clusterTypeId, int id, int vmIndex, int[] flags, int count) {
        List<Integer> set = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (!TRACE_LOGGING.containsKey(flags[i])) {
                throw notAvailable("The trace flag " + VmTraceFlag.getFlagByNumber(flags[i]));
            }
            set.add(flags[i]);
        }
        StringBuilder what = new StringBuilder("what=");
        TRACE_LOGGING.forEach((flag, selection) -> what.append(what.length() > 5 ? "," : "")
                .append(set.contains(flag) ? selection : selection.substring(0, selection.indexOf('=')) + "=off"));
        try {
            return isValidVm(clusterTypeId, id, vmIndex)
                    && JdkClusteredVm.diagnosticCommand(id, "VM.log", "output=stdout", what.toString()).isBlank();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean setDefaultDebugPortRange(int clusterTypeId, int id, int vmIndex, int fromPort, int toPort) {
        throw notAvailable("Debugging on demand");
    }

    /** Ends the VM as a termination request does (its shutdown hooks run); the exit code is the JDK's. */
    public static boolean exit(int clusterTypeId, int id, int vmIndex, int exitCode) {
        return isValidVm(clusterTypeId, id, vmIndex) && ProcessHandle.of(id).map(ProcessHandle::destroy).orElse(false);
    }

    /** The VM prints the stacks of its threads to its own output, as on SIGQUIT. */
    public static boolean printStackDump(int clusterTypeId, int id, int vmIndex, String info) {
        if (info != null && !info.isEmpty()) {
            throw notAvailable("A stack dump with additional information");
        }
        if (!isValidVm(clusterTypeId, id, vmIndex)) {
            return false;
        }
        try {
            return new ProcessBuilder("kill", "-QUIT", String.valueOf(id)).inheritIO().start().waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Writes a heap dump of the live objects to the VM's working directory, named after
     * VmTrace.DEFAULT_HEAP_DUMP_FILENAME.
     */
    public static boolean dumpHeap(int clusterTypeId, int id, int vmIndex, String info) {
        if (info != null && !info.isEmpty()) {
            throw notAvailable("A heap dump with additional information");
        }
        if (!isValidVm(clusterTypeId, id, vmIndex)) {
            return false;
        }
        try {
            String dir = Files.readSymbolicLink(Path.of("/proc", String.valueOf(id), "cwd")).toString();
            Path file;
            int count = 1;
            do {
                file = Path.of(dir, VmTrace.DEFAULT_HEAP_DUMP_FILENAME
                        .replace("@PID", String.valueOf(id)).replace("@count", String.format("%04d", count++)));
            } while (Files.exists(file));
            JdkClusteredVm.dumpHeap(id, file.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean forceGC(int clusterTypeId, int id, int vmIndex) {
        return runGc(clusterTypeId, id, vmIndex);
    }

    /** GC.run collects the whole heap, as a young collection followed by a full one would. */
    public static boolean forceMaxGC(int clusterTypeId, int id, int vmIndex) {
        return runGc(clusterTypeId, id, vmIndex);
    }

    private static boolean runGc(int clusterTypeId, int id, int vmIndex) {
        try {
            return isValidVm(clusterTypeId, id, vmIndex) && JdkClusteredVm.diagnosticCommand(id, "GC.run").isEmpty();
        } catch (IOException e) {
            return false;
        }
    }

    // The dumps below write into the VM's own output, which the JDK does only for stack dumps.

    public static boolean dumpGCHistory(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("The GC history");
    }

    public static boolean dumpClassStatistic(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("Dumping the class statistic into the VM's output");
    }

    public static boolean dumpDetailedClassStatistic(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("The detailed class statistic");
    }

    public static boolean dumpDllInfo(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("Dumping the DLL information into the VM's output");
    }

    public static boolean dumpCodeBlobs(int clusterTypeId, int id, int vmIndex, String filter, boolean verbose) {
        throw notAvailable("Dumping code blobs into the VM's output");
    }

    public static boolean dumpHsErrInfo(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("Dumping the hs_err information into the VM's output");
    }

    public static boolean dumpSymbolInfo(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("The symbol information");
    }

    public static boolean dumpSafepointState(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("The safepoint state");
    }

    public static boolean startDebug(int clusterTypeId, int id, int vmIndex, int suspendPolicy) {
        return false;   // debugging on demand is the vendor VM's
    }

    public static boolean startLocalDebug(int clusterTypeId, int id, int vmIndex, int suspendPolicy) {
        return false;   // debugging on demand is the vendor VM's
    }

    public static boolean stopDebug(int clusterTypeId, int id, int vmIndex) {
        return false;   // debugging on demand is the vendor VM's
    }

    /** The attach listener: it is started by the first attach. */
    public static boolean startAttachServer(int clusterTypeId, int id, int vmIndex) {
        try {
            if (isValidVm(clusterTypeId, id, vmIndex)) {
                VirtualMachine.attach(String.valueOf(id)).detach();
                return true;
            }
        } catch (AttachNotSupportedException | IOException e) {
            // not attachable
        }
        return false;
    }

    /** HotSpot's attach listener listens on a socket file named after the pid in the temporary folder. */
    public static boolean attachServerIsStarted(int clusterTypeId, int id, int vmIndex) {
        return isValidVm(clusterTypeId, id, vmIndex) && Files.exists(Path.of("/tmp", ".java_pid" + id));
    }

    /** Sets each flag ({@code -XX:+Name}, {@code -XX:-Name} or {@code -XX:Name=value}) with VM.set_flag. */
    public static boolean changeCommandLineFlags(int clusterTypeId, int id, int vmIndex, String flags) {
        if (!isValidVm(clusterTypeId, id, vmIndex)) {
            return false;
        }
        for (String flag : flags.trim().split("\\s+")) {
            if (flag.isEmpty()) {
                continue;
            }
            String[] nameValue = !flag.startsWith("-XX:") ? null
                    : flag.startsWith("-XX:+") || flag.startsWith("-XX:-")
                    ? new String[] {flag.substring(5), flag.charAt(4) == '+' ? "1" : "0"}
                    : flag.substring(4).split("=", 2);
            if (nameValue == null || nameValue.length != 2) {
                throw notAvailable("Changing " + flag + " (only -XX flags of the form -XX:+Name, -XX:-Name or -XX:Name=value)");
            }
            try {
                String result = JdkClusteredVm.diagnosticCommand(id, "VM.set_flag", nameValue).trim();
                if (!result.isEmpty()) {
                    throw new UnsupportedOperationException(flag + ": " + result);
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean crashVM(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("Crashing a VM");
    }

    public static boolean setCoreSizeToMax(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("Setting the core file size of a VM");
    }

    public static boolean stopCommandLineProfiling(int clusterTypeId, int id, int vmIndex) {
        throw notAvailable("Profiling");
    }

    /** The console stays in the mode the terminal has; no raw mode without the native side. */
    public static void setConsoleMode() {
    }

    public static void setConsoleMode0() {
        setConsoleMode();
    }

    public static void restoreConsoleMode() {
    }

    public static void restoreConsoleMode0() {
        restoreConsoleMode();
    }

    /** @return the next byte of the console input, or -1 at its end */
    public static int readByteFromConsole() {
        try {
            return System.in.read();
        } catch (IOException e) {
            return -1;
        }
    }

    public static int readByteFromConsole0() {
        return readByteFromConsole();
    }

    private static UnsupportedOperationException notAvailable(String what) {
        return new UnsupportedOperationException(what + " is not available on this JVM");
    }

    /** The main class named in the manifest of the jar that the command starts, or "". */
    private static String jarMainClass(String command, String workingDir) {
        String first = command.split(" ", 2)[0];
        if (first.endsWith(".jar")) {
            try (JarFile jar = new JarFile(Path.of(workingDir).resolve(first).toFile())) {
                String mainClass = jar.getManifest() == null ? null
                        : jar.getManifest().getMainAttributes().getValue("Main-Class");
                return mainClass == null ? "" : mainClass;
            } catch (IOException | RuntimeException e) {
                // jar not readable: the command is shown as class name and arguments
            }
        }
        return "";
    }

    /**
     * Reads the jvmstat perf data of the process cluster {@code id} (HotSpot's hsperfdata file:
     * a prologue, then entries of name, type and value): its long counters and its strings.
     *
     * @return the counters by name, or null if the id names no running JVM of this user
     */
    private static Map<String, Object> perfData(int clusterTypeId, int id, int vmIndex) {
        if (clusterTypeId != ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS) || vmIndex != 0) {
            return null;    // no instance clusters
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Path.of(System.getProperty("java.io.tmpdir"),
                    "hsperfdata_" + System.getProperty("user.name"), String.valueOf(id)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        if (bytes.length < 32 || buffer.getInt(0) != PERF_DATA_MAGIC || bytes[7] == 0) {
            return null;    // no perf data, or the VM has not made it accessible yet
        }
        buffer.order(bytes[4] == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        Map<String, Object> values = new HashMap<>();
        int entry = buffer.getInt(24);
        for (int i = buffer.getInt(28); i > 0 && entry + 20 <= bytes.length; i--) {
            int length = buffer.getInt(entry);
            int vectorLength = buffer.getInt(entry + 8);
            int data = entry + buffer.getInt(entry + 16);
            String name = cString(bytes, entry + buffer.getInt(entry + 4), data);
            if (vectorLength == 0 && bytes[entry + 12] == 'J') {
                values.put(name, buffer.getLong(data));
            } else if (vectorLength > 0 && bytes[entry + 12] == 'B') {
                values.put(name, cString(bytes, data, Math.min(bytes.length, data + vectorLength)));
            }
            if (length <= 0) {
                break;
            }
            entry += length;
        }
        return values;
    }

    private static String cString(byte[] bytes, int from, int to) {
        int end = from;
        while (end < to && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, from, end - from, StandardCharsets.UTF_8);
    }

    private static long number(Map<String, Object> perf, String name) {
        Object value = perf.get(name);
        return value instanceof Long ? (Long) value : 0;
    }

    private static String text(Map<String, Object> perf, String name) {
        Object value = perf.get(name);
        return value instanceof String ? (String) value : "";
    }

    /** Writes a record as the native side would, for the project's info classes to read. */
    private static byte[] record(Writer writer) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            writer.write(new DataOutputStream(bytes));
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }
}
