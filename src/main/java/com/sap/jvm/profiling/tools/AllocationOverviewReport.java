/*
 * Reads allocation events from a profiling file, totals allocated bytes per stack trace, and
 * searches for a few methods that together cover most bytes while seldom sharing a stack.
 * createReport lists methods whose inclusive bytes reach a threshold, and getMethodInfos computes
 * their statistics and drops those nearly always preceded by one other listed method.
 * getReducedStacks then collapses each stack to the listed methods in it. A random search scores
 * candidate sets with getReducedInfo and prints each improvement, then the process exits. The
 * helpers share the mapping array from method index to list position, and getMethodInfos shrinks
 * the caller's list.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AllocationOverviewReport {

    /**
     * Takes the profiling file as the first non-option argument and --nr=<count> for the number of
     * methods, defaulting to 6. Without a file it prints usage and exits with status 1, a
     * non-numeric --nr makes Integer.parseInt throw, and --nr=0 makes the threshold division in
     * createReport throw ArithmeticException.
     */
    public static void main(String[] args) throws Exception {
        CommandLineParser.Option nrOfMethodsOption = new CommandLineParser.OptionalEqualsOption("nr");
        CommandLineParser.Option[] options = new CommandLineParser.Option[] { nrOfMethodsOption };
        CommandLineParser parser = new CommandLineParser(args, options, false);
        String[] unparsedStrings = parser.getRemainingArguments();
        if (unparsedStrings.length == 0) {
            System.out.println("Creates the allocation overview report");
            System.out.println();
            System.out.println("Syntax: AllocationOverviewReport [<options> ...] <prf-file>");
            System.out.println();
            System.out.println("The following options are supported: ");
            System.out.println("--nr=<nr of methods>:");
            System.out.println("            The maximum number of methods to include.");
            System.exit(1);
        }
        int maxMethods = 6;
        if (parser.isOptionSet(nrOfMethodsOption)) {
            maxMethods = Integer.parseInt(parser.getValue(nrOfMethodsOption));
        }
        GenericPacketReader reader = new GenericPacketReader(unparsedStrings[0]);
        try {
            createReport(reader, maxMethods);
        }
        finally {
            reader.close();
        }
    }

    private static void createReport(GenericPacketReader reader, int maxMethods) throws IOException {
        ProfilingSession session = reader.getSession();
        // Maps stack trace index to the total bytes of events with that stack; an event
        // contributes its size times its allocation count.
        HashMap<Integer, Long> stacks = new HashMap<Integer, Long>();
        long overallBytes = 0;
        double minFraction = 0.8;
        ProfilingPacket packet;
        while ((packet = reader.nextPacket()) != null) {
            if (packet instanceof AllocationEvent) {
                AllocationEvent event = (AllocationEvent) packet;
                int stack = event.getStackTraceIndex();
                long size = event.getSize() * event.getNrOfAllocations();
                overallBytes += size;
                Long newSize = stacks.get(stack);
                if (newSize == null) {
                    newSize = size;
                }
                else {
                    newSize += size;
                }
                stacks.put(stack, newSize);
            }
        }
        System.out.println(overallBytes);

        // Inclusive-byte threshold for listing a method is a fifth of the even share per method,
        // computed with integer division. For 6,000,000 bytes and maxMethods 6 this is 6,000,000 /
        // 6 / 5 = 200,000.
        long minSize = overallBytes / maxMethods / 5;
        // Both arrays are indexed by MethodObject.getIndex(): sizes collects inclusive bytes, and
        // mapping later receives each listed method's list position.
        long[] sizes = new long[1024 + session.getMethodObjectManager().getNrOfMethods()];
        int[] mapping = new int[sizes.length];
        ArrayList<MethodObject> availableMethods = new ArrayList<MethodObject>();

        // One StackFrames object is reused, and every fillIn, here and in the helpers, overwrites
        // the frames of the previous stack.
        StackFrames frames = session.getStackTraceManager().getStackFramesObject(true);
        IdentityHashSet seenMethods = new IdentityHashSet();
        for (Map.Entry<Integer, Long> entry : stacks.entrySet()) {
            long size = entry.getValue();
            frames.fillIn(entry.getKey());
            // Cleared per stack so a method that occurs several times in one stack, as in
            // recursion, adds that stack's bytes only once.
            seenMethods.clear();
            for (int i = frames.getNrOfFrames() - 1; i >= 0; i--) {
                MethodObject method = frames.getMethod(i);
                if (!seenMethods.contains(method)) {
                    int index = method.getIndex();
                    long oldSize = sizes[index];
                    long newSize = oldSize + size;
                    sizes[index] = newSize;
                    // A method is appended when its running total goes from below minSize to at or
                    // above it; the assert checks it was not appended before.
                    if (oldSize < minSize && newSize >= minSize) {
                        assert (!availableMethods.contains(method));
                        availableMethods.add(method);
                    }
                    seenMethods.add(method);
                }
            }
        }
        System.out.println(availableMethods.size() + " methods have size >= " + minSize);

        IdentityHashSet includedMethods = new IdentityHashSet();
        long defSize = (long) (((overallBytes * minFraction) / maxMethods));
        while (true) {
            // getMethodInfos also assigns mapping and removes pruned methods from
            // availableMethods, so getReducedStacks sees the shorter list and reassigns mapping to
            // positions in it.
            MethodInfo[] infos = getMethodInfos(availableMethods, stacks, frames, mapping);
            System.out.println("Reduced to " + infos.length + " methods");
            // Sorts by dominating bytes, largest first; the search below uses only the length of
            // infos.
            infos = getSortedByDomination(infos, 10);
            HashMap<ReducedStack, Long> reducedMapping =
                    getReducedStacks(availableMethods, stacks, frames, mapping);
            System.out.println("Using " + reducedMapping.size() + " reduced stack traces");
            int[][] reducedStacks = new int[reducedMapping.size()][];
            long[] reducedSizes = new long[reducedMapping.size()];
            int ri = 0;
            for (Map.Entry<ReducedStack, Long> entry : reducedMapping.entrySet()) {
                reducedStacks[ri] = entry.getKey().stack;
                reducedSizes[ri] = entry.getValue();
                ri++;
            }
            // Best score so far, starting at the lowest finite double so that any finite score
            // beats it.
            double mdg = -Double.MAX_VALUE;
            // Minimum share of all bytes a set must cover; with maxMethods 6 it is 6 / 8 = 0.75.
            double mindg = (maxMethods / (maxMethods + 2.0));
            for (int i = 0; i < 100000000; i++) {
                // Picks maxMethods distinct random candidates, or all candidates if there are
                // fewer than maxMethods.
                boolean[] methods = new boolean[infos.length];
                int picks = Math.min(maxMethods, infos.length);
                int j = 0;
                while (j < picks) {
                    // An index that is already picked is simply drawn again, and the loop ends
                    // because picks never exceeds infos.length.
                    int index = (int) (Math.random() * infos.length);
                    if (!methods[index]) {
                        methods[index] = true;
                        j++;
                    }
                }
                Info info = getReducedInfo(reducedStacks, reducedSizes, methods);
                // dg is the share of all bytes in reduced stacks containing any picked method, and
                // dd is the share in stacks containing two or more.
                double dg = 1.0 * info.dominating / overallBytes;
                double dd = 1.0 * info.dominated / overallBytes;
                // When all k picks lead equal shares of 1/k, dist is k·ln(1/k), so dist/k/ln k is
                // -1 and nd is 1. A picked method that leads no stack gives ln 0, which makes nd
                // negative infinity.
                double nd = maxMethods > 1 ? (2.0 + info.dist / maxMethods / Math.log(maxMethods))
                        : 1.0;
                // A set is reported only if it covers at least mindg of all bytes and its score nd
                // - dd beats the best so far, so each printed line is a strict improvement.
                if (dg >= mindg && nd - dd > mdg) {
                    mdg = nd - dd;
                    System.out.println(i + " " + mdg + " " + dd + " " + dg);
                    // Each picked position is printed as the method in availableMethods whose
                    // mapping entry equals it.
                    for (int j1 = 0; j1 < methods.length; j1++) {
                        if (methods[j1]) {
                            for (MethodObject m : availableMethods) {
                                if (mapping[m.getIndex()] == j1) {
                                    System.out.println(m);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            System.exit(0);
            long top = 0;
            for (int i = 0; i < maxMethods; i++) {
                top += infos[i].dominating;
                if (infos[i].dominating - infos[i].dominated >= defSize) {
                    includedMethods.add(infos[i].method);
                }
            }
            for (int i = 0; i < maxMethods; i++) {
                MethodInfo info = infos[i];
                System.out.println(info.dominating + " (" + info.dominated + ") " + info.method);
            }
            System.out.println(infos.length);
            if (top > overallBytes * minFraction || availableMethods.size() <= maxMethods) {
                break;
            }
            Arrays.sort(infos, new Comparator<MethodInfo>() {
                public int compare(MethodInfo m1, MethodInfo m2) {
                    Long l1 = m1.principally_dominating + m1.dominating + m1.dominated
                            - m1.principally_dominated;
                    Long l2 = m2.principally_dominating + m2.dominating + m2.dominated
                            - m2.principally_dominated;
                    return l1.compareTo(l2);
                }
            });
            for (int i = 0; i <= infos.length / 10; i++) {
                availableMethods.remove(infos[i].method);
            }
        }
    }

    /**
     * Credits each reduced stack's bytes to the first picked method in it, and adds them to
     * dominating when any picked method occurs and to dominated when two or more do. dist then
     * sums ln(credited/dominating) over the picked methods. Example: stacks [0,2] with 100 bytes
     * and [2] with 50, picks {0,2}: cs[0]=100, cs[2]=50, dominating 150, dominated 100, dist =
     * ln(2/3) + ln(1/3) ≈ -1.50.
     */
    private static Info getReducedInfo(int[][] reducedStacks, long[] reducedSizes,
            boolean[] methods) {
        Info info = new Info();
        long[] cs = new long[methods.length];
        for (int i = 0; i < reducedStacks.length; i++) {
            boolean hasFirst = false;
            boolean hasSecond = false;
            for (int mi : reducedStacks[i]) {
                if (methods[mi]) {
                    if (!hasFirst) {
                        hasFirst = true;
                        cs[mi] += reducedSizes[i];
                    }
                    else if (!hasSecond) {
                        hasSecond = true;
                    }
                    else {
                        // Only the first picked method and whether a second exists matter, so the
                        // scan stops at a third.
                        break;
                    }
                }
            }
            if (hasFirst) {
                info.dominating += reducedSizes[i];
                if (hasSecond) {
                    info.dominated += reducedSizes[i];
                }
            }
        }
        for (int i = 0; i < cs.length; i++) {
            if (methods[i]) {
                info.dist += Math.log(cs[i] * 1.0 / info.dominating);
            }
        }
        return info;
    }

    /**
     * Keeps infos whose ratio dominating/(dominating+dominated) is at most maxDominated and sorts
     * them by dominating, largest first. With non-negative totals the ratio is at most 1, so a cap
     * of 10 drops only infos whose totals are both 0, since 0/0 is NaN and fails the test.
     */
    private static MethodInfo[] getSortedByDomination(MethodInfo[] infos, double maxDominated) {
        ArrayList<MethodInfo> result = new ArrayList<MethodInfo>();
        for (MethodInfo info : infos) {
            double d = 1.0 * info.dominating / (info.dominating + info.dominated);
            if (d <= maxDominated) {
                result.add(info);
            }
        }
        Collections.sort(result, new Comparator<MethodInfo>() {
            public int compare(MethodInfo m1, MethodInfo m2) {
                Long l1 = m1.dominating;
                Long l2 = m2.dominating;
                return -l1.compareTo(l2);
            }
        });
        return result.toArray(new MethodInfo[result.size()]);
    }

    /**
     * Maps every method to its position in methods, then rewrites each stack as those positions,
     * taken from the highest frame index down to 0 with repeats removed. Stacks with no listed
     * method are dropped, and stacks that reduce to the same sequence are merged by adding their
     * bytes.
     */
    private static HashMap<ReducedStack, Long> getReducedStacks(ArrayList<MethodObject> methods,
            HashMap<Integer, Long> stacks, StackFrames frames, int[] mapping) {
        HashMap<ReducedStack, Long> reducedStacks = new HashMap<ReducedStack, Long>();
        for (int i = 0; i < methods.size(); i++) {
            mapping[methods.get(i).getIndex()] = i;
        }
        // Scratch buffer for one reduced stack; a stack with more than 8192 distinct listed
        // methods would overrun it.
        int[] stack = new int[8192];
        IdentityHashSet seenMethods = new IdentityHashSet(2 * methods.size());
        for (Map.Entry<Integer, Long> entry : stacks.entrySet()) {
            long size = entry.getValue();
            frames.fillIn(entry.getKey());
            seenMethods.clear();
            int stackIndex = 0;
            for (int i = frames.getNrOfFrames() - 1; i >= 0; i--) {
                MethodObject m = frames.getMethod(i);
                if (methods.contains(m) && !seenMethods.contains(m)) {
                    seenMethods.add(m);
                    stack[stackIndex] = mapping[m.getIndex()];
                    stackIndex++;
                }
            }
            if (stackIndex > 0) {
                ReducedStack reducedStack = new ReducedStack();
                reducedStack.stack = new int[stackIndex];
                System.arraycopy(stack, 0, reducedStack.stack, 0, stackIndex);
                Long old = reducedStacks.get(reducedStack);
                if (old != null) {
                    reducedStacks.put(reducedStack, old + size);
                }
                else {
                    reducedStacks.put(reducedStack, size);
                }

            }
        }
        return reducedStacks;
    }

    /**
     * In each reduced stack, the first method gets the stack's bytes as dominating and every later
     * one gets them as dominated. matrix[a][b] sums bytes of stacks where a occurs at or before b,
     * so the diagonal holds a method's total. principally_dominated is the largest entry in the
     * method's column from another method, and principally_dominating is the largest entry in its
     * row.
     */
    private static MethodInfo[] getMethodInfos(ArrayList<MethodObject> methods,
            HashMap<Integer, Long> stacks, StackFrames frames, int[] mapping) {
        MethodInfo[] infos = new MethodInfo[methods.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new MethodInfo();
            infos[i].method = methods.get(i);
            mapping[methods.get(i).getIndex()] = i;
        }
        int[] stack = new int[8192];
        long[][] matrix = new long[methods.size()][];
        for (int i = methods.size() - 1; i >= 0; i--) {
            matrix[i] = new long[methods.size()];
        }
        IdentityHashSet seenMethods = new IdentityHashSet(2 * methods.size());
        for (Map.Entry<Integer, Long> entry : stacks.entrySet()) {
            long size = entry.getValue();
            frames.fillIn(entry.getKey());
            seenMethods.clear();
            int stackIndex = 0;
            for (int i = frames.getNrOfFrames() - 1; i >= 0; i--) {
                MethodObject m = frames.getMethod(i);
                if (methods.contains(m) && !seenMethods.contains(m)) {
                    seenMethods.add(m);
                    stack[stackIndex] = mapping[m.getIndex()];
                    stackIndex++;
                }
            }
            for (int i = 0; i < stackIndex; i++) {
                int m1 = stack[i];
                long[] row = matrix[m1];
                if (i == 0) {
                    infos[m1].dominating += size;
                }
                else {
                    infos[m1].dominated += size;
                }
                for (int j = i; j < stackIndex; j++) {
                    row[stack[j]] += size;
                }
            }
        }
        for (MethodObject method : methods) {
            int mi = mapping[method.getIndex()];
            long max1 = 0;
            long max2 = 0;
            for (int i = 0; i < matrix.length; i++) {
                if (i != mi) {
                    max1 = Math.max(max1, matrix[i][mi]);
                    max2 = Math.max(max2, matrix[mi][i]);
                }
            }
            infos[mi].principally_dominated = max1;
            infos[mi].principally_dominating = max2;
        }
        // A method is dropped from the result and from the caller's list when one other method
        // precedes it in stacks holding at least 95% of its bytes; with a total of 1000 and 960
        // shared, 960 >= 950 removes it.
        ArrayList<MethodInfo> result = new ArrayList<MethodInfo>();
        for (MethodInfo info : infos) {
            if (info.principally_dominated < 0.95 * (info.dominating + info.dominated)) {
                result.add(info);
            }
            else {
                methods.remove(info.method);
            }
        }
        return result.toArray(new MethodInfo[result.size()]);
    }

    private static class Info {
        public long dominating;
        public long dominated;
        public long principally_dominating;
        public long principally_dominated;
        public double dist;
    }

    private static class MethodInfo extends Info {
        public MethodObject method;
    }

    /**
     * Hash key whose equality and hash follow the array contents, so the array must not change
     * once the key is in a map.
     */
    private static class ReducedStack {
        public int[] stack;

        @Override
        public boolean equals(Object other) {
            if (other instanceof ReducedStack) {
                ReducedStack otherStack = (ReducedStack) other;
                return Arrays.equals(stack, otherStack.stack);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(stack);
        }
    }
}
