package com.sap.jvm.impl.profiling;

import static com.sap.jvm.profiling.impl.core.ProfilingTags.*;
import static com.sap.jvm.util.persistence.ProfilingCommandTags.*;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.ProfilingSessionType;
import com.sap.jvm.util.persistence.ProfilingCommandTags;

import jdk.internal.perf.Perf;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Stand-in for the vendor JVM's profiling server, which lives inside the vendor JVM (the host, not
 * rebuilt). A JVM of this machine runs it as a Java agent ({@code -javaagent:} on the agent jar
 * that the build writes, see README). It listens on a Unix domain socket, the file socket that
 * {@link #identifier(int)} finds and {@code InspectorInfo.getProfilingServerIdentifier} returns,
 * and speaks the server side of the project's profiling protocol: the version handshake, the
 * system info that tells the client what it can do, and for each command its response. It does the
 * heart beat trace, the thread dump trace (from the ThreadMXBean), the class statistic dump (the
 * VM's class histogram), hprof heap dumps (HotSpotDiagnosticMXBean), forced GCs, snapshot markers,
 * the trace info, and jvmprof's profiling run into a file; every other trace gets its response with
 * success false and a "not supported" message, as the protocol answers a trace the VM cannot do.
 * With the option {@code jdwp=<port>} its sessions are also served on a debugging port with the JDWP
 * profiling command set ({@link JdwpProfilingPort}).
 */
public final class ProfilingServer {

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Profiling Server Traces");
        t.setDaemon(true);
        return t;
    });

    /** Command names, from the constants of ProfilingCommandTags. */
    private static final Map<Integer, String> COMMAND_NAMES = new HashMap<>();
    static {
        for (Field f : ProfilingCommandTags.class.getFields()) {
            String name = f.getName().replace("PROFILING_COMMAND_", "").replace("_TAG", "");
            try {
                COMMAND_NAMES.put(f.getInt(null), name.toLowerCase(Locale.ENGLISH).replace('_', ' '));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The sessions whose traces the trace info lists. */
    private static final List<Session> SESSIONS = new ArrayList<>();

    /**
     * The system property by which the server tells its state to other processes (through the
     * attach API): the number of profiling runs, a comma, and whether a profiler is connected.
     */
    public static final String RUNS_PROPERTY = "com.sap.jvm.profiling.server.runs";

    /**
     * The jvmstat perf counter (in the VM's hsperfdata, which the monitor boards read) that holds
     * the number of profiling runs, as the system property above.
     */
    public static final String SESSIONS_COUNTER = "com.sap.jvm.profiling.server.sessions";

    private static LongBuffer sessionsCounter;

    /** jvmprof's profiling run, or null. */
    private static Session jvmProfRun;

    private static int nextDumpIndex;

    /** The agent's view of the VM, which knows the loaded classes. */
    private static Instrumentation instrumentation;

    public static void premain(String args, Instrumentation inst) throws IOException {
        agentmain(args, inst);
    }

    public static void agentmain(String args, Instrumentation inst) throws IOException {
        instrumentation = inst;
        inst.redefineModule(Object.class.getModule(), Set.of(), Map.of("jdk.internal.perf", Set.of(ProfilingServer.class.getModule())),
                Map.of(), Set.of(), Map.of());
        // variable, no unit
        sessionsCounter = Perf.getPerf().createLong(SESSIONS_COUNTER, 3, 1, 0).order(ByteOrder.nativeOrder()).asLongBuffer();
        File socket = socketFile();
        socket.delete();
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket.toPath()));
        socket.deleteOnExit();
        publishRuns();
        // a profiling run of jvmprof ends with the VM, its file closed
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Session run = jvmProfRun();
            if (run != null) {
                stop(run, -1);
            }
        }));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    SocketChannel channel = server.accept();
                    Thread t = new Thread(() -> new Session(channel).run(), "Profiling Server Connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "Profiling Server");
        acceptor.setDaemon(true);
        acceptor.start();
        if (args != null && args.startsWith("jdwp=")) {
            JdwpProfilingPort.start(Integer.parseInt(args.substring(5)), socket);
        }
    }

    /**
     * The file socket of this VM's profiling server: in the temporary directory, named as the
     * project looks for profiling server sockets, with this VM's start (in seconds) and pid.
     */
    private static File socketFile() {
        long start = ManagementFactory.getRuntimeMXBean().getStartTime() / 1000;
        return new File(System.getProperty("java.io.tmpdir"), SOCKET_PREFIX + start + "_" + ProcessHandle.current().pid());
    }

    private static final String SOCKET_PREFIX = "sap_jvm_profiling_server_";

    /**
     * The identifier of the profiling server of the given process: the newest profiling server
     * socket of that pid in the temporary directory; null if there is none.
     */
    public static String identifier(int pid) {
        Pattern name = Pattern.compile(SOCKET_PREFIX + "(\\d+)_" + pid);
        File[] sockets = new File(System.getProperty("java.io.tmpdir")).listFiles(
                f -> name.matcher(f.getName()).matches() && !Files.isSymbolicLink(f.toPath()) && !f.isDirectory());
        return sockets == null ? null : Arrays.stream(sockets).max(Comparator.comparingLong(File::lastModified))
                .map(File::getPath).orElse(null);
    }

    /**
     * A profiling session: a connection of a client (a profiling server session) or jvmprof's run
     * into a file. Its traces write their events to its packet stream.
     */
    private static final class Session {
        final ProfilingSessionType type;
        final SocketChannel channel;
        PacketStream stream;
        /** The started thread dump traces: the packet of each one's start response, and its task, by the id of its command. */
        final Map<Long, byte[]> traces = new LinkedHashMap<>();
        final Map<Long, ScheduledFuture<?>> threadDumps = new HashMap<>();
        /** The heart beat trace, or null. */
        ScheduledFuture<?> heartBeat;
        /** The commands of this connection go to jvmprof's run. */
        boolean forward;

        Session(SocketChannel channel) {
            this.type = ProfilingSessionType.TYPE_PROFILING_CONTROL_PROFILINGSERVER;
            this.channel = channel;
        }

        /** jvmprof's run: the system info, then its packets, into a profiling file with header. */
        Session(String file) throws IOException {
            this.type = ProfilingSessionType.TYPE_PROFILING_CONTROL_JVMPROF;
            this.channel = null;
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            DataOutputStream header = new DataOutputStream(out);
            header.writeByte(3); // plain file with header
            header.writeInt(0xBEEFCACE);
            header.writeShort(13); // header size
            header.writeShort(ProfilingFactory.MAJOR_VERSION);
            header.writeShort(PacketStream.MINOR_VERSION);
            header.writeShort(ProfilingFactory.MICRO_VERSION);
            stream = new PacketStream(out, file);
            stream.writeSystemInfo();
            stream.flush();
        }

        void run() {
            try {
                InputStream in = new InputStream() {
                    @Override
                    public int read() throws IOException {
                        byte[] b = new byte[1];
                        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return channel.read(ByteBuffer.wrap(b, off, len));
                    }
                };
                OutputStream out = new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        write(new byte[] { (byte) b }, 0, 1);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                        while (buffer.hasRemaining()) {
                            channel.write(buffer);
                        }
                    }
                };
                DataInputStream commands = new DataInputStream(in);
                DataOutputStream handshake = new DataOutputStream(out);
                // the server's protocol version, then the client's start and flush commands, then
                // the version of the packets that follow
                handshake.writeShort(ProfilingFactory.MAJOR_VERSION);
                handshake.writeShort(PacketStream.MINOR_VERSION);
                long flushId;
                do {
                    int tag = commands.readUnsignedShort();
                    byte[] body = new byte[commands.readUnsignedShort() - 4];
                    commands.readFully(body);
                    flushId = tag == PROFILING_COMMAND_FLUSH_TAG ? id(body) : -1;
                } while (flushId < 0);
                handshake.writeShort(ProfilingFactory.MAJOR_VERSION);
                handshake.writeShort(PacketStream.MINOR_VERSION);
                handshake.writeShort(ProfilingFactory.MICRO_VERSION);
                stream = new PacketStream(out, null);
                addSession(this);
                synchronized (stream) {
                    stream.writeSystemInfo();
                    stream.writeFrame(response(FLUSH_RESPONSE_TAG, flushId, null));
                    stream.flush();
                }
                boolean open = true;
                while (open) {
                    int tag = commands.readUnsignedShort();
                    byte[] body = new byte[commands.readUnsignedShort() - 4];
                    commands.readFully(body);
                    open = handle(tag, body);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                stop(this, -1);
                try {
                    channel.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }

        /** Carries out one command of this connection; false once the connection ends. */
        boolean handle(int tag, byte[] body) throws IOException {
            long id = id(body);
            Session target = forward ? jvmProfRun() : this;
            String error = null;
            byte[] tail = null;
            switch (tag) {
            case PROFILING_COMMAND_START_JVMPROF_TAG:
                synchronized (ProfilingServer.class) {
                    if (jvmProfRun != null) {
                        error = "A profiling run of jvmprof is already active; it writes " + jvmProfRun.stream.getFilename();
                    } else {
                        DataInputStream args = args(body);
                        String file = args.readUTF();
                        long timeout = args.readLong();
                        try {
                            jvmProfRun = new Session(file);
                            addSession(jvmProfRun);
                            if (timeout > 0) {
                                Session run = jvmProfRun;
                                TIMER.schedule(() -> stop(run, -1), timeout, TimeUnit.SECONDS);
                            }
                        } catch (IOException e) {
                            error = "Cannot write " + file + ": " + e.getMessage();
                        }
                    }
                }
                reply(response(JVM_PROF_START_PROFILING_RESPONSE_TAG, id, error));
                return true;
            case PROFILING_COMMAND_FORWARD_JVMPROF_TAG:
                forward = jvmProfRun() != null;
                reply(response(JVM_PROF_FORWARD_RESPONSE_TAG, id,
                        forward ? null : "No profiling run of jvmprof is active"));
                return true;
            case PROFILING_COMMAND_STOP_PROFILING_TAG:
                boolean forwarded = forward;
                if (forward && target != null) {
                    stop(target, id);
                }
                forward = false;
                reply(response(STOP_PROFILING_RESPONSE_TAG, id, null));
                return forwarded;
            case PROFILING_COMMAND_TRACE_INFO_TAG:
                reply(response(PROFILING_TRACE_INFO_RESPONSE_TAG, id, null, traceInfo()));
                return true;
            default:
            }
            if (target == null) {
                // jvmprof's run ended since the forward command
                forward = false;
                target = this;
            }
            switch (tag) {
            case PROFILING_COMMAND_FLUSH_TAG:
                reply(response(FLUSH_RESPONSE_TAG, id, null));
                return true;
            case PROFILING_COMMAND_ENABLE_DUMP_THREADS_TAG:
                target.startThreadDumps(id, body, this);
                return true;
            case PROFILING_COMMAND_DISABLE_DUMP_THREADS_TAG:
                boolean started = target.stopThreadDumps(null);
                reply(response(DISABLE_THREAD_DUMPS_RESPONSE_TAG, id,
                        started ? null : "The thread dump trace is not started"));
                return true;
            case PROFILING_COMMAND_ENABLE_HEART_BEAT_TAG:
            case PROFILING_COMMAND_CHANGE_HEART_BEAT_INTERVAL_TAG:
                target.heartBeat(args(body).readLong());
                reply(response(tag == PROFILING_COMMAND_ENABLE_HEART_BEAT_TAG ? ENABLE_HEART_BEAT_RESPONSE_TAG
                        : CHANGE_HEART_BEAT_INTERVAL_RESPONSE_TAG, id, null, echo(body)));
                return true;
            case PROFILING_COMMAND_DISABLE_HEART_BEAT_TAG:
                target.heartBeat(0);
                reply(response(DISABLE_HEART_BEAT_RESPONSE_TAG, id, null));
                return true;
            case PROFILING_COMMAND_DUMP_CLASS_STAT_TAG:
                DataInputStream args = args(body);
                String name = args.readUTF();
                boolean forceGc = args.readBoolean();
                long[] sizes = PacketStream.generationSizes();
                reply(response(CLASS_STATISTIC_DUMP_RESPONSE_TAG, id, null,
                        PacketStream.bytes(name, forceGc, sizes[0], sizes[1], sizes[2])));
                synchronized (target.stream) {
                    target.stream.writeClassStatistic(name, forceGc, instrumentation.getAllLoadedClasses());
                    target.stream.flush();
                }
                return true;
            case PROFILING_COMMAND_HPROF_DUMP_TAG:
                args = args(body);
                name = args.readUTF();
                args.readBoolean(); // addons: the JDK writes none
                args.readBoolean(); // ids for all objects: the same
                forceGc = args.readBoolean();
                int index;
                synchronized (ProfilingServer.class) {
                    index = nextDumpIndex++;
                }
                long start = System.currentTimeMillis();
                File hprof = new File(System.getProperty("java.io.tmpdir"), "sapjvm-hprof-" + ProcessHandle.current().pid() + "-" + index + ".hprof");
                try {
                    hprof.delete();
                    PacketStream.dumpHeap(hprof.getPath(), forceGc);
                } catch (IOException e) {
                    error = e.getMessage();
                }
                reply(response(HPROF_DUMP_RESPONSE_TAG, id, error, echo(body)));
                if (error == null) {
                    try {
                        synchronized (target.stream) {
                            target.stream.writeHeapDump(name, forceGc, index, start, hprof);
                            target.stream.flush();
                        }
                    } finally {
                        hprof.delete();
                    }
                }
                return true;
            case PROFILING_COMMAND_DUMP_HPROF_HEAP_DUMP_TAG:
                args = args(body);
                try {
                    PacketStream.dumpHeap(args.readUTF(), true);
                } catch (IOException e) {
                    error = e.getMessage();
                }
                reply(response(WRITE_HPROF_HEAP_DUMP_RESPONSE_TAG, id, error));
                return true;
            case PROFILING_COMMAND_FORCE_GC_TAG:
                System.gc();
                reply(response(FORCE_GC_RESPONSE_TAG, id, null, echo(body)));
                return true;
            case PROFILING_COMMAND_SNAPSHOT_MARKER_TAG:
                reply(response(SNAPSHOT_MARKER_RESPONSE_TAG, id, null, echo(body)));
                return true;
            default:
                // a trace the JDK cannot do: its response, failed, with the settings asked for
                int response = responseTag(tag);
                if (response > 0) {
                    String message = "Not supported by this VM: " + COMMAND_NAMES.get(tag);
                    switch (tag) {
                    case PROFILING_COMMAND_ENABLE_METHOD_PARAMETER_TRACE_TAG:
                        tail = withParameterSpecs(body, "", false, message);
                        break;
                    case PROFILING_COMMAND_ENABLE_ALLOC_MPT_TRACE_TAG:
                        tail = withParameterSpecs(body, "IBBBUUBBBBBB", true, message);
                        break;
                    case PROFILING_COMMAND_ENABLE_ADAPTIVE_ALLOC_MPT_TRACE_TAG:
                        tail = withParameterSpecs(body, "IBUUBBBBBBIII", true, message);
                        break;
                    case PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_MPT_TAG:
                        tail = withParameterSpecs(body, "IBT", true, message);
                        break;
                    default:
                        tail = echo(body);
                    }
                    reply(response(response, id, message, tail));
                }
                return true;
            }
        }

        /** Starts a thread dump trace: the configured number of dumps, the first after the delay, then one each period. */
        void startThreadDumps(long id, byte[] body, Session replyTo) throws IOException {
            DataInputStream args = args(body);
            int number = args.readInt();
            long period = args.readLong();
            long delay = args.readLong();
            byte[] started = response(ENABLE_THREAD_DUMPS_RESPONSE_TAG, id, null, echo(body));
            synchronized (this) {
                traces.put(id, started);
            }
            replyTo.reply(started);
            int[] left = { number };
            synchronized (this) {
                if (traces.containsKey(id)) {
                    threadDumps.put(id, TIMER.scheduleAtFixedRate(() -> {
                        try {
                            synchronized (stream) {
                                stream.writeThreadDump();
                                if (--left[0] <= 0) {
                                    stopThreadDumps(id);
                                }
                                stream.flush();
                            }
                        } catch (IOException e) {
                            stopThreadDumps(id);
                        }
                    }, Math.max(0, delay), Math.max(1, period), TimeUnit.MILLISECONDS));
                }
            }
        }

        /** Starts the heart beat trace, one event each interval (ms), or stops it (interval 0). */
        synchronized void heartBeat(long interval) {
            if (heartBeat != null) {
                heartBeat.cancel(false);
                heartBeat = null;
            }
            if (interval > 0) {
                heartBeat = TIMER.scheduleAtFixedRate(() -> {
                    try {
                        synchronized (stream) {
                            stream.writeHeartBeat();
                            stream.flush();
                        }
                    } catch (IOException e) {
                        heartBeat(0);
                    }
                }, 0, interval, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Stops the thread dump trace started by the command of that id, or all (id null), each
         * ending with its last event; false if none was started.
         */
        boolean stopThreadDumps(Long id) {
            int stopped = 0;
            synchronized (this) {
                for (Long trace : id == null ? new ArrayList<>(traces.keySet()) : List.of(id)) {
                    ScheduledFuture<?> task = threadDumps.remove(trace);
                    if (task != null) {
                        task.cancel(false);
                    }
                    stopped += traces.remove(trace) != null ? 1 : 0;
                }
            }
            try {
                for (int i = 0; i < stopped; i++) {
                    synchronized (stream) {
                        stream.writeFrame(PacketStream.packet(THREAD_DUMPS_LAST_EVENT_TAG));
                        stream.flush();
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            return stopped > 0;
        }

        /** Sends a response to this connection and, while it forwards, to jvmprof's run too. */
        void reply(byte[] packet) throws IOException {
            Session run = forward ? jvmProfRun() : null;
            for (Session s : run == null ? new Session[] { this } : new Session[] { this, run }) {
                synchronized (s.stream) {
                    s.stream.writeFrame(packet);
                    s.stream.flush();
                }
            }
        }

        /** The trace info: for each session with started traces, its type and the packets of their start responses. */
        byte[] traceInfo() throws IOException {
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            synchronized (SESSIONS) {
                for (Session s : SESSIONS) {
                    ByteArrayOutputStream responses = new ByteArrayOutputStream();
                    int n;
                    synchronized (s) {
                        n = s.traces.size();
                        for (byte[] r : s.traces.values()) {
                            responses.write(r);
                        }
                    }
                    if (n > 0) {
                        info.write(PacketStream.bytes(s == this, (byte) s.type.getId(), n, responses.size(),
                                responses.toByteArray()));
                    }
                }
            }
            return info.toByteArray();
        }
    }

    private static void addSession(Session session) {
        synchronized (SESSIONS) {
            SESSIONS.add(session);
            publishRuns();
        }
    }

    private static void publishRuns() {
        boolean attached = SESSIONS.stream().anyMatch(s -> s.channel != null);
        System.setProperty(RUNS_PROPERTY, SESSIONS.size() + "," + attached);
        sessionsCounter.put(0, SESSIONS.size());
    }

    private static synchronized Session jvmProfRun() {
        return jvmProfRun;
    }

    /** Ends a session: its traces stop; jvmprof's run writes the stop response (to the command of that id) and closes its file. */
    private static void stop(Session session, long id) {
        session.stopThreadDumps(null);
        session.heartBeat(0);
        synchronized (SESSIONS) {
            SESSIONS.remove(session);
            publishRuns();
        }
        synchronized (ProfilingServer.class) {
            if (session != jvmProfRun) {
                return;
            }
            jvmProfRun = null;
        }
        try {
            synchronized (session.stream) {
                session.stream.writeFrame(response(STOP_PROFILING_RESPONSE_TAG, id, null));
                session.stream.close();
            }
        } catch (IOException e) {
            // the file is left as far as it got
        }
    }

    /** A response packet: the id of its command, the time, whether it succeeded (else the error), then the rest. */
    static byte[] response(int tag, long id, String error, byte[]... rest) throws IOException {
        PacketStream p = new PacketStream(null, null);
        p.initializePacket((short) tag);
        p.write(id, System.currentTimeMillis(), error == null);
        if (error != null) {
            p.writeString(error);
        }
        for (byte[] r : rest) {
            p.writeBytes(r);
        }
        p.finalizePacket();
        return p.frame();
    }

    private static long id(byte[] body) {
        return ByteBuffer.wrap(body).getLong();
    }

    /** The arguments of a command, after its id. */
    private static DataInputStream args(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        in.readLong();
        return in;
    }

    /** The arguments of a command as its response repeats them: the settings that are in effect. */
    private static byte[] echo(byte[] body) {
        return java.util.Arrays.copyOfRange(body, 8, body.length);
    }

    /**
     * The rest of the failed response to a command that enables a trace together with method
     * parameter specifications: the settings asked for (fields coded I int, B byte, U string, T
     * thread filter), behind and after the failure of each part when the trace has two, then the
     * specifications, each with its (unknown) parameter type, the error, and the remaining
     * settings.
     */
    private static byte[] withParameterSpecs(byte[] body, String settings, boolean twoParts, String message) throws IOException {
        DataInputStream in = args(body);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int part = 0; part < (twoParts ? 2 : 0); part++) {
            out.writeBoolean(false);
            out.writeUTF(message);
            for (char field : (part == 0 ? settings : "").toCharArray()) {
                copy(in, out, field);
            }
        }
        int specs = in.readInt();
        out.writeInt(specs);
        for (char field : ("BBB" + "UUUBI".repeat(specs)).toCharArray()) {
            copy(in, out, field);
            if (field == 'I') {
                out.writeUTF("");
                int modifiers = in.readInt();
                out.writeInt(modifiers);
                for (int i = 0; i < modifiers; i++) {
                    copy(in, out, 'U');
                }
            }
        }
        out.writeInt(0); // MethodParameterTraceEnableError.OTHER, in no specification
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeUTF(message);
        in.transferTo(out);
        return bytes.toByteArray();
    }

    private static void copy(DataInputStream in, DataOutputStream out, char field) throws IOException {
        switch (field) {
        case 'I':
            out.writeInt(in.readInt());
            break;
        case 'B':
            out.writeByte(in.readByte());
            break;
        case 'U':
            out.writeUTF(in.readUTF());
            break;
        default: // a thread filter: "**", or "user=" and the user pattern's chars
            String kind = in.readUTF();
            out.writeUTF(kind);
            if (kind.equals("user=")) {
                int n = in.readInt();
                out.writeInt(n);
                out.write(in.readNBytes(2 * n));
            }
        }
    }

    /** The type of the response to each command that has one, for the commands of traces the JDK cannot do. */
    private static final int[][] RESPONSES = {
        { PROFILING_COMMAND_ENABLE_GC_STATISTIC_TRACE_TAG, ENABLE_GC_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_GC_STATISTIC_TRACE_TAG, DISABLE_GC_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_YOUNG_GEN_CLASS_STAT_TAG, ENABLE_YOUNG_GEN_CLASS_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_YOUNG_GEN_CLASS_STAT_TAG, DISABLE_YOUNG_GEN_CLASS_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_OLD_GEN_CLASS_STAT_TAG, ENABLE_OLD_GEN_CLASS_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_OLD_GEN_CLASS_STAT_TAG, DISABLE_OLD_GEN_CLASS_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_PERM_GEN_CLASS_STAT_TAG, ENABLE_PERM_GEN_CLASS_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_PERM_GEN_CLASS_STAT_TAG, DISABLE_PERM_GEN_CLASS_STATISTIC_RESPONSE_TAG },
        { PROFILING_COMMAND_PAUSE_TRACING_TAG, PAUSE_TRACING_RESPONSE_TAG },
        { PROFILING_COMMAND_RESUME_TRACING_TAG, RESUME_TRACING_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_ALLOC_TRACE_TAG, ENABLE_ALLOCATION_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_ALLOC_TRACE_TAG, DISABLE_ALLOCATION_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_METHOD_COVERAGE_TAG, ENABLE_METHOD_COVERAGE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_METHOD_COVERAGE_TAG, DISABLE_METHOD_COVERAGE_RESPONSE_TAG },
        { PROFILING_COMMAND_EXTENSION_TAG, EXTENSION_COMMAND_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_PROFILING_SUMMARY_TRACE_TAG, ENABLE_PROFILING_SUMMARY_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_PROFILING_SUMMARY_TRACE_TAG, DISABLE_PROFILING_SUMMARY_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_TAG, ENABLE_TIME_BASED_SAMPLING_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_TIME_BASED_SAMPLING_TAG, DISABLE_TIME_BASED_SAMPLING_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_OBJECT_DEATH_TRACE_TAG, ENABLE_OBJECT_DEATH_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_OBJECT_DEATH_TRACE_TAG, DISABLE_OBJECT_DEATH_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_THREAD_STATE_SAMPLING_TAG, ENABLE_THREAD_STATE_SAMPLING_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_THREAD_STATE_SAMPLING_TAG, DISABLE_THREAD_STATE_SAMPLING_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_ADAPTIVE_ALLOC_TRACE_TAG, ENABLE_ADAPTIVE_ALLOCATION_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_METHOD_PARAMETER_TRACE_TAG, ENABLE_METHOD_PARAMETER_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_METHOD_PARAMETER_TRACE_TAG, DISABLE_METHOD_PARAMETER_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_ALLOC_MPT_TRACE_TAG, ENABLE_ALLOCATION_MPT_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_ADAPTIVE_ALLOC_MPT_TRACE_TAG, ENABLE_ADAPTIVE_ALLOCATION_MPT_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_ALLOC_MPT_TRACE_TAG, DISABLE_ALLOCATION_MPT_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_TIME_BASED_SAMPLING_MPT_TAG, ENABLE_TIME_BASED_SAMPLING_MPT_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_TIME_BASED_SAMPLING_MPT_TAG, DISABLE_TIME_BASED_SAMPLING_MPT_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_IO_TRACE_TAG, ENABLE_IO_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_IO_TRACE_TAG, DISABLE_IO_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_METHOD_TRACE_TAG, ENABLE_METHOD_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_METHOD_TRACE_TAG, DISABLE_METHOD_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_SYNCHRONIZATION_TRACE_TAG, ENABLE_SYNCHRONIZATION_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_SYNCHRONIZATION_TRACE_TAG, DISABLE_SYNCHRONIZATION_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_NETWORK_TRACE_TAG, ENABLE_NETWORK_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_NETWORK_TRACE_TAG, DISABLE_NETWORK_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_EXCEPTION_TRACE_TAG, ENABLE_EXCEPTION_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_EXCEPTION_TRACE_TAG, DISABLE_EXCEPTION_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_MONITOR_SLOW_ENTER_TRACE_TAG, ENABLE_MONITOR_SLOW_ENTER_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_MONITOR_SLOW_ENTER_TRACE_TAG, DISABLE_MONITOR_SLOW_ENTER_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_ALERTS_TRACE_TAG, ENABLE_ALERT_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_ALERTS_TRACE_TAG, DISABLE_ALERT_RESPONSE_TAG },
        { PROFILING_COMMAND_RESUME_VM_TAG, RESUME_VM_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_JIT_EVENTS_TRACE_TAG, ENABLE_JIT_EVENTS_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_JIT_EVENTS_TRACE_TAG, DISABLE_JIT_EVENTS_RESPONSE_TAG },
        { PROFILING_COMMAND_ENABLE_MONITORING_BOARD_TRACE_TAG, ENABLE_MONITORING_BOARD_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DISABLE_MONITORING_BOARD_TRACE_TAG, DISABLE_MONITORING_BOARD_TRACE_RESPONSE_TAG },
        { PROFILING_COMMAND_DUMP_GC_HISTORY_FILE_TAG, GC_HISTORY_FILE_DUMP_ENABLE_RESPONSE_TAG },
    };

    /** The type of the response to a command, or 0 for a command that has none. */
    private static int responseTag(int command) {
        for (int[] r : RESPONSES) {
            if (r[0] == command) {
                return r[1];
            }
        }
        return 0;
    }
}
