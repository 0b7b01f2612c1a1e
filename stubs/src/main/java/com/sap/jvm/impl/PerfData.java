/*
 * Reads the jvmstat performance-data files in the /tmp/hsperfdata_* directories. A file is kept
 * only when this user can read it, its process is alive, it starts with the expected magic and
 * accessible flag, and it carries a sun.rt.javaCommand string. The constructor walks the entry
 * table from the offset in the prologue, storing long ('J') scalars as Longs and byte ('B')
 * vectors as Strings in one map. The string, number, sum, words and command accessors all query
 * that map. CPU split, page faults, committed code cache and working directory are read fresh from
 * Linux /proc files of the same pid on every call, giving -1 or null when the read fails.
 */
package com.sap.jvm.impl;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in part of the vendor JVM's OS process inspector: the jvmstat performance data that every
 * local HotSpot JVM publishes in /tmp/hsperfdata_&lt;user&gt;/&lt;pid&gt; (the counters that
 * {@code jcmd <pid> PerfCounter.print} shows). The monitor boards and the control area stand-ins
 * are filled from it.
 */
final class PerfData {

    private static final File TMP = new File("/tmp");

    final int pid;
    private final File file;
    private final Map<String, Object> counters = new HashMap<>();

    private PerfData(int pid, File file, ByteBuffer b) {
        this.pid = pid;
        this.file = file;
        // prologue: magic, byte order, major, minor, accessible, used, overflow, time stamp,
        // offset of the first entry, number of entries
        b.order(b.get(4) == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        for (int i = 0, off = b.getInt(24); i < b.getInt(28) && off > 0 && off < b.limit(); i++) {
            // entry: length, name offset, vector length, type, flags, units, variability, data offset
            int length = b.getInt(off), vectorLength = b.getInt(off + 8), data = off + b.getInt(off + 16);
            String name = string(b, off + b.getInt(off + 4), length);
            if (vectorLength == 0 && b.get(off + 12) == 'J') {
                counters.put(name, b.getLong(data));
            } else if (vectorLength > 0 && b.get(off + 12) == 'B') {
                counters.put(name, string(b, data, vectorLength));
            }
            off += length;
        }
    }

    private static String string(ByteBuffer b, int start, int max) {
        int end = start;
        while (end < b.limit() && end < start + max && b.get(end) != 0) {
            end++;
        }
        byte[] bytes = new byte[end - start];
        b.get(start, bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The perf data of the given live JVM, or null if it publishes none that this user may read. */
    static PerfData of(int pid) {
        for (File dir : dirs()) {
            PerfData data = read(pid, new File(dir, Integer.toString(pid)));
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    /** The perf data of all live local JVMs that this user may read, in pid order. */
    static List<PerfData> all() {
        List<PerfData> result = new ArrayList<>();
        for (File dir : dirs()) {
            String[] names = dir.list();
            for (String name : names == null ? new String[0] : names) {
                if (name.matches("\\d{1,9}")) {
                    PerfData data = read(Integer.parseInt(name), new File(dir, name));
                    if (data != null) {
                        result.add(data);
                    }
                }
            }
        }
        result.sort((a, b) -> Integer.compare(a.pid, b.pid));
        return result;
    }

    private static File[] dirs() {
        File[] dirs = TMP.listFiles((dir, name) -> name.startsWith("hsperfdata_"));
        return dirs == null ? new File[0] : dirs;
    }

    private static PerfData read(int pid, File file) {
        // a file stays behind when its JVM was killed
        if (!file.canRead() || !ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
            return null;
        }
        try {
            ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
            // magic 0xcafec0c0 and the accessible flag; the JVM sets that flag before its agents
            // start and adds its properties, arguments and command (sun.rt.javaCommand) after them
            PerfData data = b.limit() >= 32 && b.getInt(0) == 0xcafec0c0 && b.get(7) != 0 ? new PerfData(pid, file, b) : null;
            return data == null || data.string("sun.rt.javaCommand") == null ? null : data;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The file's owner: the JVM's effective user id; -1 if unknown. */
    long owner() {
        try {
            return ((Number) Files.getAttribute(file.toPath(), "unix:uid")).longValue();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    String string(String name) {
        Object value = counters.get(name);
        return value instanceof String ? (String) value : null;
    }

    long number(String name) {
        Object value = counters.get(name);
        return value instanceof Long ? (Long) value : -1;
    }

    /** The sum of the numbers whose names match the pattern. */
    long sum(String pattern) {
        long sum = 0;
        for (Map.Entry<String, Object> e : counters.entrySet()) {
            if (e.getValue() instanceof Long && e.getKey().matches(pattern)) {
                sum += (Long) e.getValue();
            }
        }
        return sum;
    }

    /**
     * CPU time, system and user CPU time in microseconds; -1 if unknown. The process's total is
     * split in the ratio of the user and system clock ticks of Linux /proc/&lt;pid&gt;/stat.
     */
    long[] cpuTimes() {
        long total = ProcessHandle.of(pid).flatMap(p -> p.info().totalCpuDuration()).map(d -> d.toNanos() / 1000).orElse(-1L);
        try {
            String stat = Files.readString(new File("/proc/" + pid + "/stat").toPath());
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            long user = Long.parseLong(fields[11]), system = Long.parseLong(fields[12]);
            long userTime = user + system == 0 ? 0 : total * user / (user + system);
            return total < 0 ? new long[] {-1, -1, -1} : new long[] {total, total - userTime, userTime};
        } catch (IOException | RuntimeException e) {
            return new long[] {total, -1, -1};
        }
    }

    /** The JVM's page faults, minor and major (Linux /proc/&lt;pid&gt;/stat); -1 if unknown. */
    long pageFaults() {
        try {
            String stat = Files.readString(new File("/proc/" + pid + "/stat").toPath());
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[7]) + Long.parseLong(fields[9]);
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Ticks of the JVM's high resolution timer (sun.os.hrt.frequency) in microseconds; -1 if unknown. */
    long micros(long ticks) {
        return ticks < 0 ? -1 : (long) (ticks * 1e6 / number("sun.os.hrt.frequency"));
    }

    /** A file's text (Linux /proc, /etc), or null if it cannot be read. */
    static String text(String path) {
        try {
            return Files.readString(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The first group of the pattern's first match in the text, or null. */
    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text == null ? "" : text);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The committed code cache in bytes: the JVM's anonymous mappings that are readable, writable
     * and executable (Linux /proc/&lt;pid&gt;/maps), which are the committed parts of its code
     * heaps; -1 if unknown. No perf counter holds it.
     */
    long codeCacheCommitted() {
        try (Stream<String> maps = Files.lines(new File("/proc/" + pid + "/maps").toPath())) {
            return maps.map(l -> l.split("\\s+")).filter(f -> f.length == 5 && f[1].equals("rwxp")).mapToLong(
                    f -> Long.parseUnsignedLong(f[0].split("-")[1], 16) - Long.parseUnsignedLong(f[0].split("-")[0], 16)).sum();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Maximum heap size: G1's generations each may take the whole heap, the others share it. */
    long heapMax() {
        return "GarbageFirst".equals(string("sun.gc.policy.name")) ? number("sun.gc.generation.1.maxCapacity")
                : sum("sun\\.gc\\.generation\\.\\d+\\.maxCapacity");
    }

    /** Words of a counter that holds a space separated list ("" gives none). */
    String[] words(String name) {
        String value = string(name);
        return value == null || value.isBlank() ? new String[0] : value.trim().split("\\s+");
    }

    /** The program's arguments: the main class (or jar file) and its arguments. */
    String[] command() {
        return words("sun.rt.javaCommand");
    }

    /** The jar file that java -jar runs, or null. */
    String jarFile() {
        String[] command = command();
        return command.length > 0 && command[0].endsWith(".jar") ? command[0] : null;
    }

    /** The main class: the first argument, or the Main-Class of the jar file that -jar runs. */
    String mainClass() {
        String jar = jarFile();
        if (jar == null) {
            return command().length > 0 ? command()[0] : null;
        }
        File jarFile = new File(jar).isAbsolute() || workingDir() == null ? new File(jar) : new File(workingDir(), jar);
        try (JarFile j = new JarFile(jarFile)) {
            return j.getManifest() == null ? null : j.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
        } catch (IOException e) {
            return null;
        }
    }

    /** The JVM's working directory (Linux /proc), or null. */
    String workingDir() {
        try {
            return Files.readSymbolicLink(new File("/proc/" + pid + "/cwd").toPath()).toString();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
