package com.sap.jvm.impl.profiling;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.impl.core.ProfilingTags;
import com.sap.jvm.profiling.impl.thread.ThreadDumpImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpItemImpl;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.AbstractResourceWriter;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MonitorInfo;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * Stand-in for the packet output of the vendor JVM's profiling server (part of the vendor JVM, not
 * rebuilt): a packet stream in the layout the project's profiling readers read. Each packet is a
 * 16-bit type, a 16-bit length that counts the 4-byte header, and the payload; a payload longer
 * than one part continues in parts whose type has the top bit set. The stream is deflated and
 * flushed with a sync flush, so that an online reader sees each batch of packets at once. Classes,
 * methods and stack traces are announced in mapping packets before the first packet that names
 * them, once a stream.
 */
final class PacketStream extends AbstractResourceWriter implements PacketResourceWriter {

    /**
     * The minor version of the protocol that the stand-in speaks: 1.5, the revision before the GC
     * statistic trace (1.6), which it does not do (the client takes a VM's traces from its version).
     */
    static final int MINOR_VERSION = 5;

    /** Payload bytes of one packet part. */
    private static final int MAX_PART = 0xFFFA;

    /** The method signature of a frame whose signature the JDK does not give, as the project's thread dump parser writes it. */
    private static final String UNKNOWN_SIGNATURE = "(LUnknownMethodParameterTypeList;)LUnknownMethodReturnType;";

    /** Thread indices, one per Java thread id, the same in every stream of this VM. */
    private static final Map<Long, Integer> THREAD_INDICES = new HashMap<>();

    private final DeflaterOutputStream out;
    private final String filename;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private byte[] frame;
    private int type;
    private long packets;

    private final Map<String, Long> classIds = new HashMap<>();
    private final Map<String, Long> methodIds = new HashMap<>();
    private final Map<List<StackTraceElement>, Integer> stackIds = new HashMap<>();
    private long nextId = 1;

    /** Bytes of an object reference in an array. */
    private static final int REFERENCE_SIZE = "true".equals(vmOption("UseCompressedOops")) || "32".equals(System.getProperty("sun.arch.data.model")) ? 4 : 8;

    /**
     * @param out where the deflated packets go; null for a stream that only frames packets (see {@link #frame()})
     * @param filename the file that out writes, or null
     */
    PacketStream(OutputStream out, String filename) {
        super(null);
        this.out = out == null ? null : new DeflaterOutputStream(out, true);
        this.filename = filename;
    }

    /** The framed bytes of one packet: the type, then the values that fill it. */
    static byte[] packet(int type, Object... values) throws IOException {
        PacketStream p = new PacketStream(null, null);
        p.initializePacket((short) type);
        p.write(values);
        p.finalizePacket();
        return p.frame();
    }

    /** The bytes of values, written as {@link #write(Object...)} writes them. */
    static byte[] bytes(Object... values) throws IOException {
        PacketStream p = new PacketStream(null, null);
        p.write(values);
        return p.data.toByteArray();
    }

    /** Writes values by their type: Long, Integer, Short, Byte, Boolean, String or byte[]. */
    void write(Object... values) throws IOException {
        for (Object v : values) {
            if (v instanceof Long) {
                writeInt64((Long) v);
            } else if (v instanceof Integer) {
                writeInt32((Integer) v);
            } else if (v instanceof Short) {
                writeInt16((Short) v);
            } else if (v instanceof Byte) {
                writeInt8((Byte) v);
            } else if (v instanceof Boolean) {
                writeBoolean((Boolean) v);
            } else if (v instanceof String) {
                writeString((String) v);
            } else {
                writeBytes((byte[]) v);
            }
        }
    }

    @Override
    public void writeBytes(byte[] bytes, int offset, int length) {
        data.write(bytes, offset, length);
    }

    /** On the wire a loader is named by its id, 0 for the boot loader. */
    @Override
    public void writeClassLoaderObject(ClassLoaderObject loader) throws IOException {
        writeInt64(loader == null ? 0L : loader.getId());
    }

    @Override
    public void beforeNewPacket() {
    }

    @Override
    public void initializePacket(short packetType) {
        data.reset();
        type = packetType;
    }

    @Override
    public void finalizePacket() throws IOException {
        byte[] payload = data.toByteArray();
        ByteArrayOutputStream f = new ByteArrayOutputStream(payload.length + 4);
        int off = 0;
        do {
            int len = Math.min(MAX_PART, payload.length - off);
            int t = off + len < payload.length ? type | 0x8000 : type;
            f.write(new byte[] { (byte) (t >> 8), (byte) t, (byte) ((len + 4) >> 8), (byte) (len + 4) });
            f.write(payload, off, len);
            off += len;
        } while (off < payload.length);
        frame = f.toByteArray();
        type = 0;
        writeFrame(frame);
    }

    /** The last finalized packet, framed. */
    byte[] frame() {
        return frame;
    }

    /** Writes an already framed packet to this stream. */
    void writeFrame(byte[] framed) throws IOException {
        if (out != null) {
            out.write(framed);
            packets++;
        }
    }

    @Override
    public boolean isFinalized() {
        return type == 0;
    }

    @Override
    public void writeMethodParameterSpec(MethodParameterSpec methodParameterSpec) {
        throw new UnsupportedOperationException("method parameter trace");
    }

    @Override
    public void writeMethodToTrace(MethodParameterMethodToTraceEvent methodToTraceEvent) {
        throw new UnsupportedOperationException("method parameter trace");
    }

    @Override
    public long getNrOfWrittenPackets() {
        return packets;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    /** Sends what is written so far. */
    void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    // ---------------------------------------------------------------- mapping packets

    /**
     * The id of a class (by its Java name; arrays as Class.getName() names them), announced in a
     * class packet on first use; the boot class loader, which stands for all loaders, and
     * java.lang.Object come first.
     */
    long classId(String className) throws IOException {
        Long id = classIds.get(className);
        if (id != null) {
            return id;
        }
        if (classIds.isEmpty()) {
            // the boot class loader (id 0): no class, no parents, no URLs, its creation time
            initializePacket((short) ProfilingTags.CLASS_LOADER_OBJECT_TAG);
            write(0L, 0, "<bootstrap>", (short) 0, false, ManagementFactory.getRuntimeMXBean().getStartTime());
            finalizePacket();
        }
        long objectId = className.equals("java.lang.Object") ? 0L : classId("java.lang.Object");
        int depth = 0;
        while (depth < className.length() && className.charAt(depth) == '[') {
            depth++;
        }
        if (depth > 0) {
            char kind = className.charAt(depth);
            int primitive = "ZCFDBSIJ".indexOf(kind);
            long baseId = kind == 'L' ? classId(className.substring(depth + 1, className.length() - 1))
                    : classId(new String[] { "boolean", "char", "float", "double", "byte", "short", "int", "long" }[primitive]);
            int elementSize = primitive >= 0 ? new int[] { 1, 2, 4, 8, 1, 2, 4, 8 }[primitive] : REFERENCE_SIZE;
            id = nextId++;
            initializePacket((short) ProfilingTags.ARRAY_CLASS_OBJECT_TAG);
            // id, super class, depth, element class, header and element size
            write(id, objectId, (byte) depth, baseId, (short) 16, (short) elementSize);
        } else {
            int primitive = Arrays.asList("boolean", "char", "float", "double", "byte", "short", "int", "long").indexOf(className);
            id = nextId++;
            initializePacket((short) (primitive >= 0 ? ProfilingTags.PRIMITIVE_CLASS_OBJECT_TAG : ProfilingTags.NON_ARRAY_CLASS_OBJECT_TAG));
            // id, loader, super class, no interfaces, no static and no instance fields, internal
            // name, attributes, size; a primitive class adds its type (as the VM numbers them)
            write(id, 0L, primitive >= 0 ? 0L : objectId, (short) 0, (short) 0, (short) 0, className.replace('.', '/'), 0, 0);
            if (primitive >= 0) {
                writeInt8(4 + primitive);
            }
        }
        finalizePacket();
        classIds.put(className, id);
        return id;
    }

    private long methodId(StackTraceElement frame) throws IOException {
        String key = frame.getClassName() + '.' + frame.getMethodName();
        Long id = methodIds.get(key);
        if (id == null) {
            long classId = classId(frame.getClassName());
            id = nextId++;
            methodIds.put(key, id);
            initializePacket((short) ProfilingTags.METHOD_OBJECT_TAG);
            write(id, classId, frame.getMethodName(), UNKNOWN_SIGNATURE, frame.isNativeMethod() ? 0x100 : 0);
            finalizePacket();
        }
        return id;
    }

    /** The id of a stack trace (top frame first), announced in a stack trace packet on first use; 0 for no frames. */
    int stackTraceId(StackTraceElement[] frames) throws IOException {
        if (frames.length == 0) {
            return 0;
        }
        List<StackTraceElement> key = Arrays.asList(frames);
        Integer id = stackIds.get(key);
        if (id == null) {
            long[] methods = new long[frames.length];
            for (int i = 0; i < frames.length; i++) {
                methods[i] = methodId(frames[i]);
            }
            id = stackIds.size() + 1;
            stackIds.put(key, id);
            initializePacket((short) ProfilingTags.STACK_TRACE_TAG);
            write(id, frames.length, 0, 0);
            for (int i = 0; i < frames.length; i++) {
                writeInt64(methods[i]);
                writeUint16((char) Math.max(0, frames[i].getLineNumber()));
            }
            finalizePacket();
        }
        return id;
    }

    // ---------------------------------------------------------------- what the VM tells

    /** The system info packet, which opens every stream: this VM as java.lang.management sees it, and what the stand-in can do. */
    void writeSystemInfo() throws IOException {
        RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
        long heapMax = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
        long heapCommitted = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getCommitted();
        long pid = ProcessHandle.current().pid();
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            host = "localhost";
        }
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        initializePacket((short) ProfilingTags.SYSTEM_INFO_TAG);
        write((short) ProfilingFactory.MAJOR_VERSION, (short) MINOR_VERSION, (short) -1, -1, (int) pid,
                heapMax, heapCommitted, System.currentTimeMillis() * 10000, System.nanoTime(), -1L, -1L, processCpuTime(),
                host, System.getProperty("user.name"), "", "", 15, 0, 0,
                false, ProfilingFactory.MICRO_VERSION, System.getProperty("java.vm.name"),
                System.getProperty("java.vm.version"), System.getProperty("java.vm.info", ""),
                Runtime.getRuntime().availableProcessors(), System.getProperty("os.arch"), "",
                System.getProperty("os.name") + " " + System.getProperty("os.version"), "");
        writeMap(System.getenv());
        writeString(System.getProperty("user.dir"));
        writeMap(rt.getSystemProperties());
        writeMap(rt.getSystemProperties());
        write(TimeZone.getDefault().getID(), TimeZone.getDefault().getDisplayName());
        writeMap(new HashMap<String, String>());
        List<String> args = rt.getInputArguments();
        writeInt32(args.size());
        for (String arg : args) {
            writeString(arg);
        }
        // three samples of the time stamp, the process's and this thread's CPU times
        writeInt32(3);
        for (int i = 0; i < 3; i++) {
            writeInt64(System.nanoTime());
        }
        writeInt32(3);
        for (int i = 0; i < 3; i++) {
            write(processCpuTime(), 0L);
        }
        writeInt32(3);
        for (int i = 0; i < 3; i++) {
            long user = threads.getCurrentThreadUserTime();
            write(user, threads.getCurrentThreadCpuTime() - user);
        }
        write(System.currentTimeMillis(), pid, String.join(" ", args), System.getProperty("sun.java.command", ""), "", -1,
                false, false, false, Runtime.version().update(), false, false, false, 1000000000L, false, false,
                false, false, rt.getStartTime(), false,
                true, -1, true, true, false, true, // hprof dump; profiling server; jvmprof control; class statistic dump
                true, heapMax, 0, false, false, false, false, TimeZone.getDefault().getID(), false,
                true, false, true, (byte) ("32".equals(System.getProperty("sun.arch.data.model")) ? 2 : 3), (short) 0);
        finalizePacket();
    }

    private void writeMap(Map<?, ?> map) throws IOException {
        writeInt32(map.size());
        for (Map.Entry<?, ?> e : map.entrySet()) {
            write(String.valueOf(e.getKey()), e.getValue() != null);
            if (e.getValue() != null) {
                writeString(String.valueOf(e.getValue()));
            }
        }
    }

    private static long processCpuTime() {
        java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        return os instanceof com.sun.management.OperatingSystemMXBean
                ? ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuTime() : -1L;
    }

    /** A thread dump event of all threads of this VM, from its ThreadMXBean. */
    void writeThreadDump() throws IOException {
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        ThreadInfo[] infos = mx.dumpAllThreads(mx.isObjectMonitorUsageSupported(), mx.isSynchronizerUsageSupported());
        Map<Long, long[]> osThreads = osThreads();
        long now = System.currentTimeMillis();
        List<ThreadDumpItem> items = new ArrayList<>();
        for (ThreadInfo info : infos) {
            StackTraceElement[] stack = info.getStackTrace();
            int stackTraceId = stackTraceId(stack);
            MonitorObject blocker = info.getLockInfo() == null ? null : monitor(info.getLockInfo());
            Map<Integer, List<MonitorObject>> stackLocks = new TreeMap<>();
            for (MonitorInfo locked : info.getLockedMonitors()) {
                stackLocks.computeIfAbsent(locked.getLockedStackDepth(), d -> new ArrayList<>()).add(monitor(locked));
            }
            long id = info.getThreadId();
            long cpu = mx.isThreadCpuTimeEnabled() ? mx.getThreadCpuTime(id) : -1;
            long allocated = mx instanceof com.sun.management.ThreadMXBean
                    ? ((com.sun.management.ThreadMXBean) mx).getThreadAllocatedBytes(id) : -1;
            long[] os = osThreads.getOrDefault(id, new long[] { -1, -1, 0 });
            ThreadDumpItemImpl item = (ThreadDumpItemImpl) ThreadDumpItemImpl.create(threadIndex(id), os[0], os[1], -1,
                    status(info, stack), info.isDaemon(), UTF8Creator.create(info.getThreadName()), info.getPriority(),
                    cpu, os[2], allocated, 0, 0, null, null, 0, 0, 0, 0, 0, null, null, null, blocker, stackLocks,
                    stackTraceId);
            if (blocker != null && info.getLockOwnerId() >= 0) {
                item.setBlockingThreadIndex(threadIndex(info.getLockOwnerId()));
            }
            items.add(item);
        }
        initializePacket((short) ProfilingTags.THREAD_DUMPS_EVENT_TAG);
        writeInt64(now);
        new ThreadDumpImpl(now, items.toArray(new ThreadDumpItem[0])).write(this);
        finalizePacket();
    }

    /**
     * The OS thread id (nid), the VM's thread (tid) and the elapsed time in ns of each Java thread
     * (by its id), as the VM's Thread.print diagnostic command reports them (the ids as the
     * project's thread dump parser reads them); empty where the VM has no such command.
     */
    private static Map<Long, long[]> osThreads() {
        Map<Long, long[]> result = new HashMap<>();
        Matcher m = THREAD_LINE.matcher(diagnosticCommand("threadPrint"));
        while (m.find()) {
            long elapsed = m.group(2) == null ? 0 : Math.round(Double.parseDouble(m.group(2)) * 1e9);
            result.put(Long.parseLong(m.group(1)),
                    new long[] { Long.parseLong(m.group(4), 16), Long.parseUnsignedLong(m.group(3), 16), elapsed });
        }
        return result;
    }

    private static final Pattern THREAD_LINE = Pattern.compile(
            "^\".*\" #(\\d+) .*?(?:elapsed=([0-9.]+)s .*)?tid=0x(\\p{XDigit}+) nid=0x(\\p{XDigit}+)", Pattern.MULTILINE);

    /** The text output of one of the VM's diagnostic commands, or "" where there is none. */
    static String diagnosticCommand(String operation, String... args) {
        try {
            return String.valueOf(ManagementFactory.getPlatformMBeanServer().invoke(
                    new ObjectName("com.sun.management:type=DiagnosticCommand"), operation,
                    new Object[] { args }, new String[] { String[].class.getName() }));
        } catch (JMException e) {
            return "";
        }
    }

    private static String vmOption(String name) {
        try {
            return ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).getVMOption(name).getValue();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The maximum sizes of the young generation, the old one and the metaspace (-1 where not defined). */
    static long[] generationSizes() {
        long[] sizes = { 0, 0, -1 };
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            String name = pool.getName();
            long max = pool.getUsage().getMax();
            int generation = name.contains("Eden") || name.contains("Survivor") ? 0
                    : name.contains("Old") || name.contains("Tenured") ? 1 : name.equals("Metaspace") ? 2 : -1;
            if (generation >= 0) {
                sizes[generation] = generation == 2 ? max : max < 0 || sizes[generation] < 0 ? -1 : sizes[generation] + max;
            }
        }
        return sizes;
    }

    /**
     * A class statistic dump: its start, the statistic of the whole heap as the VM's class
     * histogram diagnostic command counts it (the live objects after a full GC, or all objects
     * without the GC) as the old generation's, the loaded classes as the class metadata's (one
     * metadata object each, its size not known), and its end.
     */
    void writeClassStatistic(String name, boolean forceGc, Class<?>[] loaded) throws IOException {
        long start = System.currentTimeMillis();
        initializePacket((short) ProfilingTags.CLASS_STATISTIC_DUMP_START_TAG);
        write(name, System.nanoTime(), start);
        finalizePacket();
        Matcher m = HISTOGRAM_LINE.matcher(diagnosticCommand("gcClassHistogram", forceGc ? new String[0] : new String[] { "-all" }));
        List<long[]> rows = new ArrayList<>();
        while (m.find()) {
            rows.add(new long[] { classId(m.group(3)), Long.parseLong(m.group(1)), Long.parseLong(m.group(2)) });
        }
        long gcs = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            gcs += Math.max(0, gc.getCollectionCount());
        }
        initializePacket((short) ProfilingTags.OLD_GEN_CLASS_STATISTIC_TAG);
        write(gcs, 0, 0, rows.size());
        for (long[] row : rows) {
            write(row[0], row[1], row[2]);
        }
        finalizePacket();
        long[] classes = new long[loaded.length];
        for (int i = 0; i < loaded.length; i++) {
            classes[i] = classId(loaded[i].getName());
        }
        initializePacket((short) ProfilingTags.PERM_GEN_CLASS_STATISTIC_TAG);
        write(gcs, 0, 0, classes.length);
        for (long id : classes) {
            write(id, 0L, 0L, 1L, 0L);
        }
        finalizePacket();
        initializePacket((short) ProfilingTags.CLASS_STATISTIC_DUMP_END_TAG);
        write(name, System.nanoTime(), System.currentTimeMillis());
        finalizePacket();
    }

    /**
     * A heart beat event: threads (all, running), heap used and maximum, GC count and the time
     * since the last GC, loaded classes and the metaspace used, the process's CPU time (in µs, the
     * user and system split not known: all as user time), the time stamp and the time; no GC
     * statistics, the compile count and queue not known (-1).
     */
    void writeHeartBeat() throws IOException {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        int running = 0;
        for (ThreadInfo info : threads.getThreadInfo(threads.getAllThreadIds(), 0)) {
            running += info != null && info.getThreadState() == Thread.State.RUNNABLE ? 1 : 0;
        }
        int gcs = 0;
        long lastGcEnd = -1;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            gcs += Math.max(0, gc.getCollectionCount());
            if (gc instanceof com.sun.management.GarbageCollectorMXBean && ((com.sun.management.GarbageCollectorMXBean) gc).getLastGcInfo() != null) {
                lastGcEnd = Math.max(lastGcEnd, ((com.sun.management.GarbageCollectorMXBean) gc).getLastGcInfo().getEndTime());
            }
        }
        long metaspace = 0;
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            metaspace += pool.getName().equals("Metaspace") ? pool.getUsage().getUsed() : 0;
        }
        java.lang.management.MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        long uptime = ManagementFactory.getRuntimeMXBean().getUptime();
        initializePacket((short) ProfilingTags.HEART_BEAT_EVENT_TAG);
        write(threads.getThreadCount(), running, heap.getUsed(), heap.getMax(), gcs, lastGcEnd < 0 ? uptime : uptime - lastGcEnd,
                false, (long) ManagementFactory.getClassLoadingMXBean().getLoadedClassCount(), metaspace,
                processCpuTime() / 1000, 0L, System.nanoTime(), System.currentTimeMillis(), 0, -1L, -1L);
        finalizePacket();
    }

    private static final Pattern HISTOGRAM_LINE = Pattern.compile("^\\s*\\d+:\\s+(\\d+)\\s+(\\d+)\\s+(\\S+)", Pattern.MULTILINE);

    /** Writes an hprof heap dump of this VM (HotSpotDiagnosticMXBean) to a file. */
    static void dumpHeap(String file, boolean live) throws IOException {
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file, live);
    }

    /** A heap dump in hprof format, taken (at start) into the given file, sent in parts between its start and end. */
    void writeHeapDump(String name, boolean forceGc, int index, long start, File file) throws IOException {
        initializePacket((short) ProfilingTags.HPROF_DUMP_START_TAG);
        // no addons and no object ids: the JDK's dump has neither
        write(System.nanoTime(), start, name, false, false, forceGc, forceGc, index);
        finalizePacket();
        long size = 0;
        long objects = countObjects(file);
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[0x8000];
            for (int n; (n = in.read(buffer)) > 0;) {
                size += n;
                initializePacket((short) ProfilingTags.HPROF_DUMP_WRITE_TAG);
                write(size, -1L, n, Arrays.copyOf(buffer, n));
                finalizePacket();
            }
        }
        initializePacket((short) ProfilingTags.HPROF_DUMP_END_TAG);
        write(System.nanoTime(), System.currentTimeMillis(), size, 0L, objects);
        finalizePacket();
    }

    /** The number of objects (instances and arrays) in an hprof heap dump. */
    private static long countObjects(File hprof) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(hprof)))) {
            while (in.readByte() != 0) {
                // the format name, "JAVA PROFILE 1.0.2"
            }
            int id = in.readInt();
            in.skipNBytes(8);
            long objects = 0;
            for (int tag; (tag = in.read()) >= 0;) {
                in.skipNBytes(4);
                long end = (in.readInt() & 0xFFFFFFFFL);
                if (tag != 0x0C && tag != 0x1C) { // not a heap dump (segment)
                    in.skipNBytes(end);
                    continue;
                }
                for (long left = end; left > 0;) {
                    int sub = in.readUnsignedByte();
                    long n;
                    switch (sub) {
                    case 0x20: // class: ids, field and constant pool entries
                        n = 7 * id + 8;
                        in.skipNBytes(n);
                        for (int kind = 0; kind < 3; kind++) {
                            int entries = in.readUnsignedShort();
                            n += 2;
                            for (int i = 0; i < entries; i++) {
                                int head = kind == 0 ? 2 : id;
                                in.skipNBytes(head);
                                int type = in.readUnsignedByte();
                                int value = kind == 2 ? 0 : type == 2 ? id : HPROF_SIZES[type];
                                in.skipNBytes(value);
                                n += head + 1 + value;
                            }
                        }
                        break;
                    case 0x21: // instance
                        in.skipNBytes(id + 4 + id);
                        int bytes = in.readInt();
                        in.skipNBytes(bytes);
                        n = 2L * id + 8 + bytes;
                        objects++;
                        break;
                    case 0x22: // object array
                    case 0x23: // primitive array
                        in.skipNBytes(id + 4);
                        int length = in.readInt();
                        int element;
                        if (sub == 0x22) {
                            in.skipNBytes(id);
                            element = id;
                        } else {
                            element = HPROF_SIZES[in.readUnsignedByte()];
                        }
                        in.skipNBytes((long) length * element);
                        n = id + 8 + (sub == 0x22 ? id : 1) + (long) length * element;
                        objects++;
                        break;
                    default: // a root: its object id and fixed fields
                        n = id * (sub == 0x01 ? 2 : 1) + new int[] { 0, 0, 8, 8, 4, 0, 4, 0, 8 }[sub == 0xFF ? 0 : sub];
                        in.skipNBytes(n);
                    }
                    left -= 1 + n;
                }
            }
            return objects;
        }
    }

    /** Bytes of an hprof value of each basic type (2 is an object, its size the id size). */
    private static final int[] HPROF_SIZES = { 0, 0, 0, 0, 1, 2, 4, 8, 1, 2, 4, 8 };

    private MonitorObject monitor(LockInfo lock) throws IOException {
        return new MonitorObject(lock.getIdentityHashCode(), classId(lock.getClassName()));
    }

    private static synchronized int threadIndex(long threadId) {
        return THREAD_INDICES.computeIfAbsent(threadId, id -> THREAD_INDICES.size() + 1);
    }

    private static ThreadStatus status(ThreadInfo info, StackTraceElement[] stack) {
        String top = stack.length == 0 ? "" : stack[0].getClassName() + '.' + stack[0].getMethodName();
        switch (info.getThreadState()) {
        case RUNNABLE:
            return ThreadStatus.THREAD_STATUS_RUNNING;
        case BLOCKED:
            return ThreadStatus.THREAD_STATUS_LOCK_WAIT;
        case WAITING:
        case TIMED_WAITING:
            return top.equals("java.lang.Thread.sleep") ? ThreadStatus.THREAD_STATUS_SLEEPING
                    : ThreadStatus.THREAD_STATUS_OBJECT_WAIT;
        default:
            return ThreadStatus.THREAD_STATUS_UNKNOWN;
        }
    }
}
