package com.sap.jvm.impl;

import com.sap.jvm.impl.profiling.JdwpProfilingPort;
import com.sap.jvm.impl.profiling.ProfilingServer;
import com.sap.jvm.inspector.InspectorInfo.InspectorInfoDelegate;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.BoardImpl;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Stand-in for the vendor JVM's OS process inspector, which {@code InspectorInfo} loads by name.
 * It answers from the JDK's ProcessHandle where the JDK knows the answer. The monitor boards, one
 * per local JVM, are built from the JVMs' jvmstat perf data ({@link PerfData}). A JVM's profiling
 * server is the stand-in that runs in it as its agent ({@link ProfilingServer}); whether a file
 * socket server is attachable and the privilege elevator are not known on a standard JDK, so those
 * report "not available".
 */
public class InspectorInfoImpl implements InspectorInfoDelegate {

    private static final AttributeGroupType PROCESS = AttributeGroupType.TYPE_PROCESSINFO,
            VM = AttributeGroupType.TYPE_VMINFO, GC = AttributeGroupType.TYPE_GC, RUNTIME = AttributeGroupType.TYPE_RUNTIME,
            COMPILER = AttributeGroupType.TYPE_COMPILER;
    private static final AttributeVariabilityType STATIC = AttributeVariabilityType.TYPE_STATIC,
            DYNAMIC = AttributeVariabilityType.TYPE_DYNAMIC;
    private static final AttributeUnitType BYTES = AttributeUnitType.TYPE_BYTE, MICROS = AttributeUnitType.TYPE_MICROSECOND;

    /** The board class that initLocalMonitorBoards names (InspectorNatives' users). */
    private Class<?> boardClass;

    /** The socket file of the stand-in profiling server that the JVM runs as its agent; null for a JVM without it. */
    public String getProfilingServerIdentifier(final int pid) {
        return ProfilingServer.identifier(pid);
    }

    public int getOwnProcessId() {
        return (int) ProcessHandle.current().pid();
    }

    public boolean couldElevate() {
        return false;
    }

    public int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public int isProcessAlive(final int pid) {
        return ProcessHandle.of(pid).map(p -> p.isAlive() ? 1 : 0).orElse(0);
    }

    /** Seconds since the epoch at which the process started; 0 if unknown. */
    public long getCreationTimeOfProcess(final int pid) {
        return ProcessHandle.of(pid).flatMap(p -> p.info().startInstant()).map(i -> i.getEpochSecond()).orElse(0L);
    }

    /** 0 if the socket file does not exist, else -1: the JDK cannot tell a file socket server. */
    public short isFileSocketServerAttachable(final String fileSocket) {
        if (fileSocket == null) {
            return -1;
        }
        return (short) (new File(fileSocket).exists() ? -1 : 0);
    }

    public void initLocalMonitorBoards(final Class monitorBoardClass) {
        boardClass = monitorBoardClass;
    }

    /** A board of the class given to initLocalMonitorBoards for each local JVM, as it is now. */
    public Object[] getListOfVisibleMonitorBoards() {
        return getBoards(boardClass);
    }

    /** The direct buffer of each listed JVM's board, which each listing rewrites in place. */
    private static Map<Integer, ByteBuffer> buffers = new HashMap<>();

    /**
     * A board of the given class (constructor taking the board's ByteBuffer and the pid) for each
     * local JVM, as it is now; none if the class is null. The stand-in library's natives of
     * BoardProviderLocal hand on to this. As a VM updates its board in shared memory, a JVM's board
     * stays one direct buffer while its layout holds, so that the boards handed out before (which
     * BoardManager keeps and updates) read the new values.
     */
    public static synchronized Object[] getBoards(final Class<?> boardClass) {
        final List<Object> boards = new ArrayList<>();
        final Map<Integer, ByteBuffer> listed = new HashMap<>();
        for (PerfData vm : boardClass == null ? new ArrayList<PerfData>() : PerfData.all()) {
            final byte[] board = board(vm);
            ByteBuffer buffer = buffers.get(vm.pid);
            if (buffer == null || buffer.capacity() != board.length) {
                buffer = ByteBuffer.allocateDirect(board.length);
            }
            buffer.duplicate().put(board);
            listed.put(vm.pid, buffer);
            try {
                boards.add(boardClass.getConstructor(ByteBuffer.class, int.class).newInstance(buffer.duplicate(), vm.pid));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        buffers = listed;
        return boards.toArray();
    }

    /** The monitor board of a JVM: what its perf data and its process tell; the rest is left out. */
    static byte[] board(final PerfData vm) {
        final Board b = new Board();
        final ProcessHandle.Info process = ProcessHandle.of(vm.pid).map(ProcessHandle::info).orElse(null);
        b.add("PID", PROCESS, STATIC, AttributeUnitType.TYPE_NONE, vm.pid);
        ProcessHandle.of(vm.pid).flatMap(ProcessHandle::parent).ifPresent(
                p -> b.add("PARENT_PID", PROCESS, STATIC, AttributeUnitType.TYPE_NONE, (int) p.pid()));
        try {
            // this host's name up to its first dot, as the project's boards of local VMs name it
            b.add("HOSTNAME", PROCESS, InetAddress.getLocalHost().getHostName().replaceFirst("\\..*", ""));
        } catch (UnknownHostException e) {
            // left out
        }
        b.add("CPU_NUM_CORES", PROCESS, STATIC, AttributeUnitType.TYPE_NUMBER, AttributeDataType.TYPE_INT16,
                ByteBuffer.allocate(2).putShort((short) Runtime.getRuntime().availableProcessors()).array(), 0);
        if (process != null) {
            process.user().ifPresent(u -> b.add("USER_NAME", PROCESS, u));
            process.command().ifPresent(c -> b.add("EXECUTABLE", PROCESS, c));
        }
        if (vm.owner() >= 0) {
            b.add("EUID", PROCESS, STATIC, AttributeUnitType.TYPE_NONE, vm.owner());
        }
        b.add("WORKINGDIR", PROCESS, vm.workingDir());
        b.add("JAVA_MAINCLASS", VM, vm.mainClass());
        if (vm.jarFile() != null) {
            b.add("JAVA_JAR_MAINCLASS", VM, vm.mainClass());
            b.add("JAR_FILE_NAME", VM, vm.jarFile());
        }
        final List<String> command = List.of(vm.command());
        final List<String> javaArgs = command.subList(Math.min(1, command.size()), command.size());
        b.add("JAVA_ARGUMENTS", VM, String.join(" ", command));
        b.addList("JAVA_ARGUMENT", javaArgs.toArray(new String[0]));
        b.addList("JVM_ARGUMENT", vm.words("java.rt.vmArgs"));
        b.addList("JVM_FLAG", vm.words("java.rt.vmFlags"));
        // Debugging mode 1 (debugging) for a JVM started with the JDWP agent, else 0 (running); no
        // debugger client, as the debugging state says (which debugger is attached to a JDWP agent
        // the JDK does not tell).
        final boolean jdwp = Arrays.stream(vm.words("java.rt.vmArgs"))
                .anyMatch(a -> a.startsWith("-agentlib:jdwp") || a.startsWith("-Xrunjdwp"));
        b.add("DEBUGGING_MODE", VM, DYNAMIC, AttributeUnitType.TYPE_DEBUGGINGMODE, AttributeDataType.TYPE_INT16,
                ByteBuffer.allocate(2).putShort((short) (jdwp ? 1 : 0)).array(), 0);
        b.add("DEBUGGING_CLIENT", VM, "");
        // the port of a JDWP agent that listens on a socket (server=y, address=[<host>:]<port>)
        final String address = JdwpProfilingPort.address(List.of(vm.words("java.rt.vmArgs")));
        if (address != null && address.matches("(.*:)?\\d+")) {
            b.add("DEBUGGING_PORT", VM, DYNAMIC, AttributeUnitType.TYPE_NONE,
                    Integer.parseInt(address.replaceFirst(".*:", "")));
        }
        // the count of error alerts: the JDK raises none (the error queue stays empty)
        b.add("NUM_ERROR_OCCURED", VM, DYNAMIC, AttributeUnitType.TYPE_COUNTER, 0);
        // the runs of the JVM's profiling server, as it counts them; none without one
        b.add("NUM_PROFILING_SESSIONS", VM, DYNAMIC, AttributeUnitType.TYPE_NUMBER,
                (int) Math.max(0, vm.number(ProfilingServer.SESSIONS_COUNTER)));
        b.add("JDK_VERSION", VM, vm.string("java.property.java.version"));
        b.add("VM_VERSION_STRING", VM, vm.string("java.property.java.vm.version"));
        b.add("JVM_NAME", VM, vm.string("java.property.java.vm.name"));
        b.add("STARTING_TIMESTAMP", PROCESS, STATIC, AttributeUnitType.TYPE_NONE, vm.number("sun.rt.createVmBeginTime"));
        b.add("JAVA_HOME", VM, vm.string("java.property.java.home"));
        b.add("CLASSPATH", VM, vm.string("java.property.java.class.path"));
        b.add("JAVA_CLASS_PATH", VM, vm.string("java.property.java.class.path"));
        final long[] cpu = vm.cpuTimes();
        if (cpu[1] >= 0) {
            b.add("SYS_CPU_TIME", PROCESS, DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, cpu[1]);
            b.add("USER_CPU_TIME", PROCESS, DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, cpu[2]);
        }
        b.add("ELAPSED_TIME", PROCESS, DYNAMIC, AttributeUnitType.TYPE_MICROSECOND,
                (System.currentTimeMillis() - vm.number("sun.rt.createVmBeginTime")) * 1000L);
        b.add("JAVA_HEAP_RESERVED", GC, STATIC, BYTES, vm.heapMax());
        final long committed = vm.sum("sun\\.gc\\.generation\\.\\d+\\.capacity");
        b.add("HEAP_CAPACITY", GC, DYNAMIC, BYTES, committed);
        b.add("HEAP_COMMITTED_AFTER_GC", GC, DYNAMIC, BYTES, committed);
        b.add("HEAP_CURRENT_USED", GC, DYNAMIC, BYTES, vm.sum("sun\\.gc\\.generation\\.\\d+\\.space\\.\\d+\\.used"));
        b.add("USES_METASPACE", GC, STATIC, AttributeDataType.TYPE_BOOL, new byte[] {1});
        b.add("PERM_COMMITTED_AFTER_GC", GC, DYNAMIC, BYTES, vm.number("sun.gc.metaspace.capacity"));
        b.add("PERM_CURRENT_USED", GC, DYNAMIC, BYTES, vm.number("sun.gc.metaspace.used"));
        b.add("PERM_MAX_SIZE", GC, STATIC, BYTES, vm.number("sun.gc.metaspace.maxCapacity"));
        // the JDK updates the metaspace counters at GCs
        b.add("PERM_USED_AFTER_GC", GC, DYNAMIC, BYTES, vm.number("sun.gc.metaspace.used"));
        final long classSpace = vm.number("sun.gc.compressedclassspace.maxCapacity");
        b.add("USES_COMPRESSED_CLASS_POINTERS", GC, STATIC, AttributeDataType.TYPE_BOOL,
                new byte[] {(byte) (classSpace > 0 ? 1 : 0)});
        if (classSpace > 0) {
            b.add("COMPRESSED_CLASS_SPACE_SIZE", GC, STATIC, BYTES, classSpace);
            b.add("COMPRESSED_CLASS_SPACE_COMMITTED_AFTER_GC", GC, DYNAMIC, BYTES,
                    vm.number("sun.gc.compressedclassspace.capacity"));
            b.add("COMPRESSED_CLASS_SPACE_USED_AFTER_GC", GC, DYNAMIC, BYTES, vm.number("sun.gc.compressedclassspace.used"));
        }
        final long codeCache = vm.codeCacheCommitted();
        if (codeCache >= 0) {
            b.add("CC_COMMITTED", AttributeGroupType.TYPE_COMPILER, DYNAMIC, BYTES, codeCache);
        }
        // collectors 0 (young or partial), 1 (full) and, where there is one, 2 (concurrent)
        b.add("NUM_GCS", GC, DYNAMIC, AttributeUnitType.TYPE_COUNTER, vm.sum("sun\\.gc\\.collector\\.\\d+\\.invocations"));
        b.add("NUM_FULL_GCS", GC, DYNAMIC, AttributeUnitType.TYPE_COUNTER, vm.number("sun.gc.collector.1.invocations"));
        if (vm.number("sun.gc.collector.2.invocations") >= 0) {
            b.add("NUM_CONCURRENT_GCS", GC, DYNAMIC, AttributeUnitType.TYPE_COUNTER, vm.number("sun.gc.collector.2.invocations"));
            b.add("PAUSE_TIME_SUM_CONCURRENT", GC, DYNAMIC, MICROS, vm.micros(vm.number("sun.gc.collector.2.time")));
        }
        b.add("PAUSE_TIME_SUM_PARTIAL", GC, DYNAMIC, MICROS, vm.micros(vm.number("sun.gc.collector.0.time")));
        b.add("PAUSE_TIME_SUM_FULL", GC, DYNAMIC, MICROS, vm.micros(vm.number("sun.gc.collector.1.time")));
        b.add("TOTAL_TIME_GCS", GC, DYNAMIC, MICROS, vm.micros(vm.sum("sun\\.gc\\.collector\\.\\d+\\.time")));
        final String policy = String.valueOf(vm.string("sun.gc.policy.name"));
        final GcType gcType = policy.equals("GarbageFirst") ? GcType.GARBAGE_FIRST_GC : policy.equals("Copy:MSC") ? GcType.SERIAL_GC
                : policy.equals("ParNew:CMS") ? GcType.CONC_MARK_SWEEP_GC : policy.equals("ParNew:MSC") ? GcType.PARALLEL_NEW_GC
                : !policy.equals("ParScav:MSC") ? GcType.UNSUPPORTED
                : List.of(vm.words("java.rt.vmArgs")).contains("-XX:-UseParallelOldGC") ? GcType.PARALLEL_GC : GcType.PARALLEL_OLD_GC;
        b.add("GC_TYPE", GC, STATIC, AttributeUnitType.TYPE_GCTYPE, gcType.ordinal());
        // generation 0 is young (eden, then two survivor spaces, the used one is "from"), 1 is old
        b.add("YOUNG_MAX_SIZE", GC, STATIC, BYTES, vm.number("sun.gc.generation.0.maxCapacity"));
        b.add("OLD_MAX_SIZE", GC, STATIC, BYTES, vm.number("sun.gc.generation.1.maxCapacity"));
        b.add("EDENSPACE_COMMITTED_AFTER_GC", GC, DYNAMIC, BYTES, vm.number("sun.gc.generation.0.space.0.capacity"));
        b.add("EDENSPACE_USED_AFTER_GC", GC, DYNAMIC, BYTES, vm.number("sun.gc.generation.0.space.0.used"));
        b.add("FROMSPACE_COMMITTED_AFTER_GC", GC, DYNAMIC, BYTES, Math.max(
                vm.number("sun.gc.generation.0.space.1.capacity"), vm.number("sun.gc.generation.0.space.2.capacity")));
        b.add("FROMSPACE_USED_AFTER_GC", GC, DYNAMIC, BYTES, Math.max(
                vm.number("sun.gc.generation.0.space.1.used"), vm.number("sun.gc.generation.0.space.2.used")));
        b.add("OLD_COMMITTED_AFTER_GC", GC, DYNAMIC, BYTES, vm.number("sun.gc.generation.1.capacity"));
        b.add("OLD_CURRENT_USED", GC, DYNAMIC, BYTES, vm.sum("sun\\.gc\\.generation\\.1\\.space\\.\\d+\\.used"));
        // the JIT: tiered unless the JVM's arguments turn it off
        final List<String> vmArgs = List.of(vm.words("java.rt.vmArgs")), vmFlags = List.of(vm.words("java.rt.vmFlags"));
        b.add("JIT_NUM_THREADS", COMPILER, STATIC, AttributeUnitType.TYPE_NUMBER, (int) vm.number("sun.ci.threads"));
        b.add("JIT_TIERED_COMPILATION", COMPILER, String.valueOf(!vmArgs.contains("-Xint")
                && !vmArgs.contains("-XX:-TieredCompilation") && !vmFlags.contains("-XX:-TieredCompilation")));
        b.add("JIT_TIME_CPU", COMPILER, DYNAMIC, MICROS, vm.micros(vm.number("java.ci.totalTime")));
        b.add("JIT_NUM_UNCOMPILABLE", COMPILER, DYNAMIC, AttributeUnitType.TYPE_COUNTER, vm.number("sun.ci.totalBailouts"));
        b.add("NUM_JAVA_THREADS", RUNTIME, DYNAMIC, AttributeUnitType.TYPE_NUMBER, (int) vm.number("java.threads.live"));
        b.add("TOTAL_PAGE_FAULTS", RUNTIME, DYNAMIC, AttributeUnitType.TYPE_COUNTER, vm.pageFaults());
        system(b, vm.pid);
        return b.toBytes(vm.pid, vm.number("sun.rt.createVmBeginTime"));
    }

    /**
     * The system that the JVM runs on, as Linux's /proc and /etc tell it (all listed JVMs run on
     * this machine): OS and CPU, uname and distribution, the JVM's limits and environment, memory,
     * page size, boot time, load average and time zone.
     */
    private static void system(final Board b, final int pid) {
        b.add("PLATFORM", PROCESS, System.getProperty("os.name").toLowerCase());
        b.add("CPU_NAME", PROCESS, System.getProperty("os.arch"));
        b.add("OS_INFO_UNAME_0", PROCESS, "uname:" + String.join(" ", Stream.of("ostype", "hostname", "osrelease", "version", "arch")
                .map(n -> PerfData.text("/proc/sys/kernel/" + n)).filter(Objects::nonNull).map(String::trim).toArray(String[]::new)));
        b.add("OS_INFO_DISTRIBUTION_0", PROCESS, PerfData.find(PerfData.text("/etc/os-release"), "^PRETTY_NAME=\"?(.*?)\"?$"));
        // the soft limits in the form "NOFILE 1024 STACK 8388608 AS infinity ..."
        final String limits = PerfData.text("/proc/" + pid + "/limits");
        final StringBuilder rlimits = new StringBuilder();
        for (String[] limit : new String[][] { { "NOFILE", "open files" }, { "NPROC", "processes" }, { "STACK", "stack size" },
                { "CORE", "core file size" }, { "AS", "address space" }, { "DATA", "data size" } }) {
            final String soft = PerfData.find(limits, "^Max " + limit[1] + " +(\\S+)");
            if (soft != null) {
                rlimits.append(' ').append(limit[0]).append(' ').append(soft.replace("unlimited", "infinity"));
            }
        }
        if (limits != null) {
            b.add("OS_INFO_RLIMIT_0", PROCESS, rlimits.toString().trim());
        }
        final String memory = PerfData.find(PerfData.text("/proc/meminfo"), "^MemTotal: +(\\d+) kB");
        if (memory != null) {
            b.add("PHYSICAL_MEMORY", PROCESS, STATIC, BYTES, Long.parseLong(memory) * 1024);
        }
        if (PAGE_SIZE != null) {
            b.add("PAGE_SIZE", PROCESS, STATIC, BYTES, Long.parseLong(PAGE_SIZE) * 1024);
        }
        final String boot = PerfData.find(PerfData.text("/proc/stat"), "^btime (\\d+)");
        if (boot != null) {
            b.add("SYSTEM_BOOT_TIMESTAMP", PROCESS, STATIC, AttributeUnitType.TYPE_MILLISECOND, Long.parseLong(boot) * 1000);
        }
        final String load = PerfData.text("/proc/loadavg");
        if (load != null) {
            final ByteBuffer loads = ByteBuffer.allocate(24);
            Stream.of(load.split(" ")).limit(3).forEach(l -> loads.putDouble(Double.parseDouble(l)));
            b.add("LOAD_AVERAGE", PROCESS, DYNAMIC, AttributeUnitType.TYPE_NONE, AttributeDataType.TYPE_DOUBLE, loads.array(), 3);
        }
        // the environment, where this user may read it; the time zone from its TZ, else the system's
        final String environment = PerfData.text("/proc/" + pid + "/environ");
        for (String variable : environment == null ? new String[0] : environment.split("\0")) {
            if (variable.indexOf('=') > 0) {
                b.add("ENVIRONMENT_" + variable.substring(0, variable.indexOf('=')), PROCESS, variable.substring(variable.indexOf('=') + 1));
            }
        }
        String zone = PerfData.find(environment, "(?:^|\0)TZ=:?([^\0]+)");
        if (zone == null) {
            zone = PerfData.find(PerfData.text("/etc/timezone"), "^(\\S+)");
        }
        if (zone == null) {
            zone = PerfData.find(localTime(), "zoneinfo/(.+)");
        }
        b.add("DEFAULT_TIME_ZONE", PROCESS, zone);
    }

    /** The system's page size in kB: the first KernelPageSize of this process's mappings (Linux /proc); null if unknown. */
    private static final String PAGE_SIZE = pageSize();

    private static String pageSize() {
        try (Stream<String> maps = Files.lines(new File("/proc/self/smaps").toPath())) {
            return maps.filter(l -> l.startsWith("KernelPageSize:")).map(l -> PerfData.find(l, "(\\d+) kB")).findFirst().orElse(null);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The target of the /etc/localtime link, or null. */
    private static String localTime() {
        try {
            return Files.readSymbolicLink(new File("/etc/localtime").toPath()).toString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A board in the layout that a VM writes and BoardImpl reads (big endian): a 48-byte header
     * (magic, size, pid, time stamp, version 1.2, attribute count, update time, offset of the
     * first attribute, start time), the attribute records, an 8-byte XOR checksum and the magic.
     * A record: magic, length, group, data, variability and unit type, offsets of the name and of
     * the value, name length and name, element count and value; char counts include a 0 byte.
     */
    private static final class Board {
        private final ByteArrayOutputStream records = new ByteArrayOutputStream();
        private int count;

        void add(String name, AttributeGroupType group, AttributeVariabilityType var, AttributeUnitType unit, long value) {
            add(name, group, var, unit, AttributeDataType.TYPE_INT64, ByteBuffer.allocate(8).putLong(value).array(), 0);
        }

        void add(String name, AttributeGroupType group, AttributeVariabilityType var, AttributeUnitType unit, int value) {
            add(name, group, var, unit, AttributeDataType.TYPE_INT32, ByteBuffer.allocate(4).putInt(value).array(), 0);
        }

        void add(String name, AttributeGroupType group, AttributeVariabilityType var, AttributeDataType type, byte[] value) {
            add(name, group, var, AttributeUnitType.TYPE_NONE, type, value, 0);
        }

        /** A static string; left out if null. */
        void add(String name, AttributeGroupType group, String value) {
            if (value != null) {
                byte[] chars = cString(value);
                add(name, group, STATIC, AttributeUnitType.TYPE_UTF8STRING, AttributeDataType.TYPE_CHAR, chars, chars.length);
            }
        }

        void addList(String prefix, String[] values) {
            for (int i = 0; i < values.length; i++) {
                add(prefix + i, VM, values[i]);
            }
        }

        private static byte[] cString(String s) {
            return Arrays.copyOf(UTF8Util.modifiedUTF8(s), UTF8Util.modifiedUTF8(s).length + 1);
        }

        private void add(String name, AttributeGroupType group, AttributeVariabilityType var, AttributeUnitType unit,
                AttributeDataType type, byte[] value, int elements) {
            byte[] chars = cString(name);
            ByteBuffer r = ByteBuffer.allocate(24 + chars.length + value.length);
            r.putInt(BoardImpl.MAGIC_NUMBER).putInt(r.capacity());
            r.put((byte) AttributeGroupType.getIndexFor(group)).put((byte) AttributeDataType.getIndexFor(type));
            r.put((byte) AttributeVariabilityType.getIndexFor(var)).put((byte) AttributeUnitType.getIndexFor(unit));
            r.putShort((short) 16).putShort((short) (20 + chars.length));
            r.putInt(chars.length).put(chars).putInt(elements).put(value);
            records.write(r.array(), 0, r.capacity());
            count++;
        }

        byte[] toBytes(int pid, long startTime) {
            int size = 48 + records.size() + 12;
            ByteBuffer b = ByteBuffer.allocate(size);
            b.putInt(BoardImpl.MAGIC_NUMBER).putInt(size).putInt(pid).putLong(System.currentTimeMillis());
            b.putInt(1).putInt(2).putInt(count).putInt(1000).putInt(48).putLong(startTime);
            b.put(records.toByteArray());
            for (int i = 0; i < size - 12; i++) {
                b.put(size - 12 + i % 8, (byte) (b.get(size - 12 + i % 8) ^ b.get(i)));
            }
            b.putInt(size - 4, BoardImpl.MAGIC_NUMBER);
            return b.array();
        }
    }
}
