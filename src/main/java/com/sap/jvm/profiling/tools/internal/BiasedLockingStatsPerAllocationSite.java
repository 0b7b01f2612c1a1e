/*
 * Replays a profiling trace file given on the command line and charges lock and hash events to the
 * allocation site of the object involved, to show which sites would gain from biased locking. main
 * moves each object id through three maps: allocated but never locked (anonBiased), biased toward
 * the first thread that entered its monitor (biased), and no longer biasable (neutral). Each
 * transition updates global counters and, through getAllocSite, the AllocationSite kept in the
 * static allocationSites map under the allocation's stack trace index. processArgs must run first
 * because it sets the static options and file name that main and dumpSites read. After the stream
 * ends, the global counters are checked against the per-site sums when assertions are enabled, and
 * a summary plus a sorted per-site report is printed.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.event.ThreadStarted;
import com.sap.jvm.profiling.core.event.ThreadStopped;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.StackTraceManager;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.memory.event.ObjectDeathEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.LongParameter;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.parameters.ParameterType;
import com.sap.jvm.profiling.sync.event.MonitorSlowEnterEvent;
import com.sap.jvm.profiling.tools.GenericPacketReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Takes a *.prf as input and provides an analysis on allocation sites with focus on biased locking
 * 
 */
public class BiasedLockingStatsPerAllocationSite {

    /**
     * Per-site tally of allocations, lock acquires, revokes and hashed objects; one instance
     * exists per distinct allocation stack trace index.
     */
    public static class AllocationSite {
        /**
         * Class index taken from the first allocation seen at this stack trace; later allocations
         * with the same stack index do not change it.
         */
        final public int classIndex;
        final public int stackIndex;

        /**
         * Acquires by the thread the object is already biased toward, i.e. those that would need
         * no CAS.
         */
        public long biasedLockAcquires;
        /**
         * Includes the first acquire of every object, acquires after a revoke and acquires of
         * hashed objects.
         */
        public long nonBiasedLockAcquires;
        public long revokes;
        public long allocations;
        public long objsWithHash;

        public AllocationSite(int classIndex, int stackIndex) {
            this.classIndex = classIndex;
            this.stackIndex = stackIndex;
        }

        public void incBiasedAcquireCount() {
            ++biasedLockAcquires;
        }

        public void incNotBiasedAcquireCount() {
            ++nonBiasedLockAcquires;
        }

        public void incRevokes() {
            ++revokes;
        }

        public void incAllocations() {
            ++allocations;
        }

        public void incObjsWithHash() {
            ++objsWithHash;
        }

        /**
         * Biased acquires per revoke, with 1 added to the divisor so a site with no revokes
         * divides by 1; e.g. 100 biased acquires and 4 revokes give 100 / 5 = 20. Integer division
         * truncates, and the long quotient is narrowed to int.
         */
        public int getScore() {
            return (int) (biasedLockAcquires / (revokes + 1));
        }

        /**
         * Every counted monitor enter raises exactly one of the two acquire counters, so this sum
         * is the site's share of nrOfEnters.
         */
        public long sumOfAcquires() {
            return biasedLockAcquires + nonBiasedLockAcquires;
        }
    }

    /**
     * Pairs a locked object's allocation event with the thread index of the thread that first
     * entered its monitor, which is the thread the object counts as biased toward.
     */
    public static class BiasInfo {

        private AllocationEvent alloc;
        private char threadIndex;

        public BiasInfo(AllocationEvent alloc, char threadIndex) {
            this.alloc = alloc;
            this.threadIndex = threadIndex;
        }

        public AllocationEvent getBiasedObject() {
            return alloc;
        }

        public char getThreadIndex() {
            return threadIndex;
        }
    }



    /**
     * Keyed by allocation stack trace index; filled lazily by getAllocSite and read by
     * consistencyCheck and, through main, by dumpSites.
     */
    private static HashMap<Integer, AllocationSite> allocationSites = new HashMap<Integer, AllocationSite>();



    /**
     * Handling command line
     */

    private static boolean ignorehash = false;
    /**
     * When set, the report is ordered by stack trace index instead of by score, which gives a
     * stable order for diffing two reports.
     */
    private static boolean sortbyid = false;
    /**
     * Path of the trace file; null until processArgs sees an argument ending in ".prf", and a
     * later such argument replaces an earlier one.
     */
    private static String prfFile = null;

    /** parses the command line; returns false if the usage should be printed */
    private static boolean processArgs(final String[] args) {

        // With no arguments the usage text is printed.
        if (0 == args.length) {
            return false;
        }

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-ignorehash")) {
                ignorehash = true;
            } else if (args[i].equals("-sortbyid")) {
                sortbyid = true;
            } else {
                // Any argument that is neither a known option nor a ".prf" path aborts parsing, so
                // options may appear in any order but unknown ones are rejected.
                if (args[i].endsWith(".prf")) {
                    prfFile = args[i];

                    if (!new File(prfFile).exists()) {
                        System.out.println("");
                        System.out.println("ERROR: \"" + args[i] + "\" does not exist.");
                        System.out.println("");
                        return false;
                    }
                } else {
                    System.out.println("");
                    System.out.println("ERROR: unknown option \"" + args[i] + "\"");
                    System.out.println("");
                    return false;
                }
            }
        }

        // Options alone, such as just "-sortbyid", still return false because no file was named.
        return null != prfFile;
    }



    public static void main(final String[] args) throws IOException {

        if (!processArgs(args)) {

            System.out.println("command line parameters: [-ignorehash] [-sortbyid] <prf file>");
            System.out.println();
            System.out.println("This tool can be used to analyze which allocation sites potentially");
            System.out.println("benefit from biased locking.");
            System.out.println("");
            System.out.println("It interprets a profiling trace with allocation and lock events and");
            System.out.println("accounts the different types of lock aquires at the site where the");
            System.out.println("object that holds the lock was allocated.");
            System.out.println("");
            System.out.println("Depending on the number of revokes and the count of biased and non");
            System.out.println("biased lock acquires each allocation site is given a score.");
            System.out.println("A report with all allocation sites ordered by their scores is");
            System.out.println("printed.");
            System.out.println("");
            System.out.println("Generation of identity hash codes (ID hash) and biased locking");
            System.out.println("interfere. An object that holds an ID hash is excluded from biased");
            System.out.println("locking. To analyze the effect of ID hashes, generate one report");
            System.out.println("with the options -ignorehash -sortbyid and another without");
            System.out.println("-ignorehash. Then diff the reports.");
            System.out.println("");
            System.out.println("https://wiki.example/display/profiler/Biased+Locking");
            System.out.println("describes how to generate the prf file.");

            return;
        }

        // Start time for the total run time printed at the end.
        final long tsStart = System.currentTimeMillis();

        // objects not yet locked, objects biased towards a thread, objects no longer biased
        final HashMap<Long, AllocationEvent> anonBiased = new HashMap<Long, AllocationEvent>();
        final HashMap<Long, BiasInfo> biased = new HashMap<Long, BiasInfo>();
        final HashMap<Long, AllocationEvent> neutral = new HashMap<Long, AllocationEvent>();
        // Ids of objects whose identity hash was requested; a hashed object is never left in
        // anonBiased or biased, since hashing moves it to neutral.
        final HashSet<Long> hashed = new HashSet<Long>();

        /*
         *  counters to check that we count right and nothing slips away
         */
        long nrOfAllocs = 0;

        long nrOfObjsWithHash = 0;

        long nrOfSuccessfulBiasedAcquires = 0;
        long nrOfRevokes = 0;
        long nrOfEnters = 0;
        long nrOfHashEnters = 0;
        long nrOfHashCodeCalls = 0;
        long nrOfUnknownMptCalls = 0;
        long nrOfNullMptCalls = 0;

        // Sized 0x10000 so every char thread index, 0 to 65535, has a slot.
        String threadNames[] = new String[0x10000];

        GenericPacketReader reader = new GenericPacketReader(prfFile);

        ProfilingPacket packet = null;
        // Packets are processed strictly in trace order, since each branch depends on the map
        // state left by the earlier events for the same object id.
        while ((packet = reader.nextPacket()) != null) {

            if (packet instanceof ThreadStarted) {
                final ThreadStarted event = (ThreadStarted) packet;
                threadNames[event.getThreadIndex()] = event.getName().toString();
            } else if (packet instanceof ThreadStopped) {
                final ThreadStopped event = (ThreadStopped) packet;
                threadNames[event.getThreadIndex()] = null;
            } else if (packet instanceof AllocationEvent) {
                final AllocationEvent event = (AllocationEvent) packet;

                // New objects start as never locked; the allocation is charged to its site right
                // away.
                assert !anonBiased.containsKey(event.getObjectId());
                anonBiased.put(event.getObjectId(), event);
                getAllocSite(event).incAllocations();
                ++nrOfAllocs;

            } else if (packet instanceof ObjectDeathEvent) {
                final ObjectDeathEvent event = (ObjectDeathEvent) packet;

                final Long id = event.getObjectId();

                assert 0 != id;

                // The dying object is removed from whichever map holds it; only the neutral branch
                // needs to clear hashed, because hashed ids are always also in neutral or in no
                // map.
                if (anonBiased.remove(id) == null) {
                    if (biased.remove(id) != null) {
                        assert neutral.remove(id) == null;
                    } else {
                        neutral.remove(id);
                        hashed.remove(id);
                    }
                } else {
                    assert neutral.remove(id) == null;
                    assert biased.remove(id) == null;
                    assert !hashed.contains(id);
                }
            } else if (packet instanceof MonitorSlowEnterEvent) {

                final MonitorSlowEnterEvent event = (MonitorSlowEnterEvent) packet;
                final Long id = event.getObjectId();
                // Counted up front and taken back below for ids that no map knows, so the final
                // count equals the sum of all site acquires.
                ++nrOfEnters;

                assert 0 != id;

                // obj alloc => first acquire
                AllocationEvent lockee = anonBiased.remove(id);

                // First enter of a never-locked object: it becomes biased toward the entering
                // thread, and this acquire itself counts as non-biased because the bias is only
                // being established.
                if (lockee != null) {
                    assert !biased.containsKey(id);
                    assert !hashed.contains(id);

                    biased.put(id, new BiasInfo(lockee, event.getThreadIndex()));
                    getAllocSite(lockee).incNotBiasedAcquireCount();
                    continue;
                }

                // The entry is removed and put back only when the same thread enters again, so a
                // revoke leaves it out of biased for good.
                final BiasInfo biasInfo = biased.remove(id);

                if (biasInfo != null) {
                    lockee = biasInfo.getBiasedObject();
                    assert !hashed.contains(id);

                    // Same thread: a biased, CAS-free acquire. Another thread: the bias is
                    // revoked, the object becomes neutral, and the acquire counts both as
                    // non-biased and as a revoke.
                    if (biasInfo.getThreadIndex() == event.getThreadIndex()) {
                        biased.put(id, biasInfo);
                        ++nrOfSuccessfulBiasedAcquires;
                        getAllocSite(lockee).incBiasedAcquireCount();
                    } else {
                        assert !neutral.containsKey(id);
                        neutral.put(id, lockee);
                        ++nrOfRevokes;
                        getAllocSite(lockee).incNotBiasedAcquireCount();
                        getAllocSite(lockee).incRevokes();
                    }
                } else {
                    // Neutral objects can no longer be biased, so every acquire on them is
                    // non-biased; those on hashed objects are also counted in nrOfHashEnters.
                    lockee = neutral.get(id);

                    if (lockee != null) {
                        getAllocSite(lockee).incNotBiasedAcquireCount();

                        if (hashed.contains(id)) {
                            ++nrOfHashEnters;                        
                        }
                    } else {
                        // enter of an unknown object is not counted
                        --nrOfEnters;
                    }
                }

            } else if (!ignorehash && (packet instanceof MethodParameterEntryEvent)) {
                // Skipped entirely with -ignorehash, so hashing then leaves the lock states
                // untouched and no hash counters move.
                final MethodParameterEntryEvent event = (MethodParameterEntryEvent) packet;

                final MethodParameters parameters = event.getParameters();
                final String method = parameters.getMethod().getFullName();

                // Hash calls are recognised by the full method name including parameter and return
                // types; any other method-parameter event only raises nrOfUnknownMptCalls.
                if ("java.lang.Object.hashCode()int".equals(method) ||
                    "java.lang.System.identityHashCode(java.lang.Object)int".equals(method)) {

                    assert parameters.getNrOfParameters() == 1;
                    final Parameter param = parameters.getParameter(0);

                    // The single parameter is expected to carry the object id as a long; the other
                    // expected case is a null-invocation marker, counted separately.
                    if (param.getType() == ParameterType.LONG) {
                        final LongParameter value = (LongParameter) param;

                        final Long id = value.asLong();

                        ++nrOfHashCodeCalls;

                        // Only the first hash of an object changes state or site counts; repeated
                        // calls on the same id only raise nrOfHashCodeCalls.
                        if (!hashed.contains(id)) {
                            hashed.add(id);

                            AllocationEvent obj;

                            // a hashed object can no longer be biased
                            if ((obj =  anonBiased.remove(id)) != null) {
                                // A never-locked object becomes neutral without a revoke, because
                                // it had no bias to take away.
                                assert !neutral.containsKey(id);
                                neutral.put(id, obj);
                            } else {
                                // A biased object loses its bias, which counts as a revoke both
                                // globally and at its site.
                                final BiasInfo biasInfo = biased.remove(id);
                                if (biasInfo != null) {
                                    // hashing revokes an existing bias
                                    obj = biasInfo.getBiasedObject();
                                    assert !neutral.containsKey(id);
                                    neutral.put(id, obj);
                                    ++nrOfRevokes;
                                    getAllocSite(obj).incRevokes();

                                } else if (neutral.containsKey(id)) {
                                    // Already neutral: nothing moves, but the object is still
                                    // counted as hashed at its site.
                                    obj = neutral.get(id);
                                }
                            }

                            // An id unknown to every map stays only in hashed and is not charged
                            // to any site.
                            if (null != obj) {
                                getAllocSite(obj).incObjsWithHash();
                                ++nrOfObjsWithHash;
                            }
                        }
                    } else {
                        // Any other parameter type fails this check when assertions are enabled.
                        assert  param.getType() == ParameterType.NULL_INVOCATION_DURING_CALL;
                        ++ nrOfNullMptCalls;
                    }
                } else {
                    // Counts other instrumented methods whose parameter events appear in the
                    // trace.
                    ++nrOfUnknownMptCalls;
                }
            }
        }

        // consistencyCheck returns true, so this assert can only fail through the asserts inside
        // it, and it runs only when assertions are enabled.
        assert consistencyCheck(nrOfAllocs, nrOfObjsWithHash, nrOfEnters, nrOfSuccessfulBiasedAcquires, nrOfRevokes);
        System.out.println();
        System.out.println("Nr. of allocations                : " + nrOfAllocs);
        System.out.println("Nr. of successful biased acquires : " + nrOfSuccessfulBiasedAcquires);
        System.out.println("Nr. of bias revokes               : " + nrOfRevokes);
        System.out.println("Nr. of enter events               : " + nrOfEnters);
        System.out.println("Nr. of objects with hash code     : " + nrOfObjsWithHash);
        System.out.println("Nr. of hash code calls            : " + nrOfHashCodeCalls);
        System.out.println("Nr. of hashed enters              : " + nrOfHashEnters);
        System.out.println("Nr. of MPT calls with null param  : " + nrOfNullMptCalls);
        System.out.println("Nr. of unknown MPT calls          : " + nrOfUnknownMptCalls);
        System.out.println();
        System.out.println();

        // The session supplies the class and stack trace managers needed to turn the stored
        // indices into names.
        dumpSites(allocationSites, reader.getSession());

        final long tsEnd = System.currentTimeMillis();

        System.out.println();
        System.out.println();
        System.out.println("This took " + (tsEnd - tsStart)  + "ms");
    }

    /**
     * Cross-checks the running totals from main against the sums over all sites, so that any event
     * charged globally but not to a site, or the reverse, trips an assert.
     */
    private static boolean consistencyCheck(long nrOfAllocs, long nrOfObjsWithHash, long nrOfEnters,
                                            long nrOfSuccessfulBiasedAcquires, long nrOfRevokes) {
        long totalAcquires = 0;
        long totalBiasedAcquires = 0;
        long totalRevokes = 0;
        long totalAllocs = 0;
        long totalObjsWithHash = 0;

        // Iterates over a copy of the map values.
        for (AllocationSite site : new ArrayList<AllocationSite>(allocationSites.values())) {
            totalAcquires += site.sumOfAcquires();
            totalBiasedAcquires += site.biasedLockAcquires;
            totalRevokes += site.revokes;
            totalAllocs += site.allocations;
            totalObjsWithHash += site.objsWithHash;
        }


        assert totalAcquires ==  nrOfEnters;
        assert totalBiasedAcquires ==  nrOfSuccessfulBiasedAcquires;
        assert totalRevokes ==  nrOfRevokes;
        assert totalAllocs ==  nrOfAllocs;
        assert totalObjsWithHash ==  nrOfObjsWithHash;

        return true;
    }

    /**
     * Sorts sites in descending order by score, or by stack index with -sortbyid, then prints one
     * entry per site that has at least one acquire, showing the top stack frame and the class.
     */
    private static void dumpSites(HashMap<Integer,AllocationSite> map, ProfilingSession session) {

        final ArrayList<AllocationSite> sites = new ArrayList<AllocationSite> (map.values());

        Collections.sort(sites, new Comparator<AllocationSite>() {
            @Override
            public int compare(AllocationSite o1, AllocationSite o2) {
                return sortbyid ? o2.stackIndex - o1.stackIndex : o2.getScore() - o1.getScore();
            }

        });


        // A single StackFrames object is refilled by fillIn for each site, so it must be read
        // before the next site is processed.
        final ClassObjectManager classManager = session.getClassObjectManager();
        final StackTraceManager stackManager = session.getStackTraceManager();
        final StackFrames frames = stackManager.getStackFramesObject(true);

        System.out.println("Allocation sites (with at least 1 lock operation):");
        System.out.println("B=Biased Lock Acquires (i.e. CAS free), N=Non Biased Lock Acquires, R=Revokes, A=Allocations, H=Objects w/ hash");
        System.out.println();

        for (AllocationSite site : sites) {
            if (site.sumOfAcquires() == 0) {
                continue;
            }

            frames.fillIn(site.stackIndex);
            ClassObject clazz = classManager.getClassObject(site.classIndex);

            // A site whose stack trace has no frames is left out of the report even if it has
            // acquires.
            if (frames.getNrOfFrames() >= 1) {
                System.out.printf("%8d B %8d N %5d R %6d A %8d H score %8d : ",
                                  site.biasedLockAcquires, site.nonBiasedLockAcquires, site.revokes, site.allocations, site.objsWithHash,
                                  site.getScore());
                System.out.println(frames.getMethodLocation(0));
                System.out.println("                                                                   Class " + clazz);
            }
        }
    }


    /**
     * Creates the site on first use, taking the class index from the allocation that first hits
     * this stack trace index; all later events for the same stack index add to the same object.
     */
    private static AllocationSite getAllocSite(AllocationEvent alloc) {
        final int stackTraceIdx = alloc.getStackTraceIndex();
        AllocationSite site = allocationSites.get(stackTraceIdx);

        if (null == site) {
            site = new AllocationSite(alloc.getClassObject().getIndex(), stackTraceIdx);
            allocationSites.put(new Integer(stackTraceIdx), site);
        }

        return site;
    }

    private static final boolean printlnDebugging = false;
}
