/*
 * Replays one or more recorded profiling files and simulates, object by object, how a
 * biased-locking policy would have treated every allocation, then reports the counts. runSim reads
 * packets in order and routes them into a State: allocation events create an ObjectInfo per object
 * id, slow monitor enters and identity-hash calls move objects between anonymous, biased and
 * revoked, and full GCs can debias every tracked object. Revokes are counted per class and per
 * allocation site, and those counts drive bulk rebias and black listing. Object deaths, and the
 * objects still alive at the end, are folded into a total Result and per-class and per-site
 * Results, which are printed sorted four ways.
 */
package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.internal.util.CommandLineParser;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.DetailedProfilingPrintStream;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ThreadStarted;
import com.sap.jvm.profiling.core.event.ThreadStopped;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.memory.event.GcStatisticBase;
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
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Each instance holds the aggregates for a single file; main creates a fresh instance per file so
 * totals never mix across files.
 */
public class BiasedLockingChecker {

    /**
     * Why a revoke happened; revoke treats the two causes differently when updating the object's
     * state.
     */
    public enum RevokeCause {
        LOCK, HASH_CODE
    }

    /**
     * Simulation settings filled once in main from the command line and only read afterwards. A
     * threshold or reset count of 0 switches the matching feature off, because every use first
     * tests for a value greater than 0.
     */
    public static class Config {
        public boolean allocAsBiased;
        public boolean hashCodeRevokes;
        public boolean debiasAtFullGc;
        public boolean useLocationAsSite;
        public boolean blackListPerClassDoesBulkRevokes;
        public boolean blackListPerSiteDoesBulkRevokes;
        public boolean allocNonBiasedInInterpreter;
        public int blackListPerClassThreashold;
        public int blackListPerSiteThreshold;
        public int bulkRebiasPerClassThreashold;
        public int bulkRebiasPerSiteThreshold;
        public int blackListerClassResetLockCount;
        public int blackListSiteResetLockCount;
        public int classResetRevokeCount;
        public int siteResetRevokeCount;
    }

    /**
     * Aggregated counters for a set of objects: the whole file, one class or one allocation site.
     * Values only grow through addObjectInfo, apart from maxBiasableAtFullGc.
     */
    public static class Result {
        public long nrOfAllocs;
        public long nrOfEnters;
        public long nrOfBiasLockOperations;
        public long nrOfSameThreadLocks;
        public long nrOfNeverObjects;
        public long nrOfFullyBiasableObjects;
        public long nrOfNonBiasedLockOps;
        public long nrOfRevokes;
        public long maxBiasableAtFullGc;
        public long nrOfGcUnbiased;
        public long nrOfInitialBiasingLockOps;
        public long nrOfNotFullyBiasableObjects;
        public long nrOfBulkRebiases;
        public long nrOfBulkRevokes;
        public long nrOfInitialLocks;

        /**
         * Folds one object's final counters into the totals, so it must be called once per object,
         * at its death or at the end of the run. A lock that caused a revoke was counted by revoke
         * as a non-biased op, so it lands in nrOfNonBiasedLockOps here.
         */
        public void addObjectInfo(ObjectInfo info) {
            int nrOfLocks = info.nrOfBiasedLockOps + info.nrOfNonBiasedLockOps;
            // Example: an object with 3 biased and 1 non-biased op adds 4 to nrOfEnters, counts as
            // not fully biasable and adds 1 to nrOfInitialLocks; with 3 biased and 0 non-biased
            // ops it counts as fully biasable.
            boolean fullyBiased = nrOfLocks > 0 && info.nrOfNonBiasedLockOps == 0;
            nrOfAllocs++;
            nrOfEnters += nrOfLocks;
            nrOfBiasLockOperations += info.nrOfBiasedLockOps;
            nrOfInitialBiasingLockOps += info.nrOfInitialBiasingLocks;
            nrOfSameThreadLocks += info.nrOfSameThreadLockOps;
            nrOfNeverObjects += nrOfLocks == 0 ? 1 : 0;
            nrOfFullyBiasableObjects += fullyBiased ? 1 : 0;
            nrOfNonBiasedLockOps += info.nrOfNonBiasedLockOps;
            nrOfRevokes += info.nrOfRevokes;
            nrOfGcUnbiased += info.nrOfUnbiasedAtFullGc;
            nrOfNotFullyBiasableObjects += info.nrOfNonBiasedLockOps > 0 ? 1 : 0;
            nrOfBulkRebiases += info.nrOfBulkRebiases;
            nrOfBulkRevokes += info.nrOfBulkRevokes;
            // Counts objects locked at least once, one per object, not one per lock operation.
            nrOfInitialLocks += nrOfLocks > 0 ? 1 : 0;
        }

        /**
         * Percentages are computed in double arithmetic, so a Result with no lock operations or no
         * allocations prints NaN instead of throwing.
         */
        public void print(PrintStream st) {
            st.println("Number of allocations: " + nrOfAllocs);
            st.println("Number of lock operations: " + nrOfEnters);
            st.format("Number of same thread lock operations: %d (%.2f%% of lock ops)", nrOfSameThreadLocks,
                            nrOfSameThreadLocks * 100. / nrOfEnters);
            st.println();
            st.format("Number of initial lock operations: %d (%.2f%% of lock ops)", nrOfInitialLocks,
                            nrOfInitialLocks * 100. / nrOfEnters);
            st.println();
            st.format("Number of biased lock operations: %d (%.2f%% of lock ops)", nrOfBiasLockOperations,
                            nrOfBiasLockOperations * 100. / nrOfEnters);
            st.println();
            st.format("Number of initial biasing lock operations: %d (%.2f%% of lock ops)", nrOfInitialBiasingLockOps,
                            nrOfInitialBiasingLockOps * 100. / nrOfEnters);
            st.println();
            st.format("Number of non biased lock operations: %d (%.2f%% of lock ops)", nrOfNonBiasedLockOps,
                            nrOfNonBiasedLockOps * 100. / nrOfEnters);
            st.println();
            st.format("Number of objects bulk rebiased: %d", nrOfBulkRebiases);
            st.println();
            st.format("Number of never locked objects: %d (%.2f%% of objs)", nrOfNeverObjects,
                            nrOfNeverObjects * 100. / nrOfAllocs);
            st.println();
            st.format("Number of fully biasable objects: %d (%.2f%% of objs)", nrOfFullyBiasableObjects,
                            nrOfFullyBiasableObjects * 100. / nrOfAllocs);
            st.println();
            st.format("Number of not fully biasable objects: %d (%.2f%% of obj)", nrOfNotFullyBiasableObjects,
                            nrOfNotFullyBiasableObjects * 100. / nrOfAllocs);
            st.println();
            st.println("Number of revokes: " + nrOfRevokes);
            st.println("Number of objects bulk revoked: " + nrOfBulkRevokes);
            st.println("Number of objects bulk rebiased: " + nrOfBulkRebiases);
            // addObjectInfo never sets this field; only State.fullGcPerformed raises it, and only
            // on the total result, so per-class and per-site output shows 0 here.
            st.println("Max biasable objects at full GC: " + maxBiasableAtFullGc);
            st.println("Number of objects unbiased at full GC: " + nrOfGcUnbiased);
        }
    }

    /**
     * Mutable simulation state for one file: the tracked objects plus the per-class and per-site
     * counters and black lists that decide how new allocations start out.
     */
    public static class State {
        /**
         * Tracked objects keyed by object id; an entry exists from its allocation event until its
         * death event.
         */
        public final HashMap<Long, ObjectInfo> objs = new HashMap<Long, ObjectInfo>();
        /**
         * Revoke counts keyed by class index or by site index; revoke compares them with the
         * bulk-rebias and black-list thresholds, and the reset logic in lock clears them.
         */
        public final HashMap<Integer, Integer> revokesPerClass = new HashMap<Integer, Integer>();
        public final HashMap<Integer, Integer> revokesPerSite = new HashMap<Integer, Integer>();
        /**
         * Counts of lock operations on which lock set its unbiasedLock flag, that is a repeated
         * lock by the owning thread or a lock on a non-biasable object, per class or per site;
         * they drive the reset options.
         */
        public final HashMap<Integer, Integer> unbiasedLocksPerClass = new HashMap<Integer, Integer>();
        public final HashMap<Integer, Integer> unbiasedLocksPerSite = new HashMap<Integer, Integer>();
        /**
         * Classes whose new allocations start non-biasable; objects allocated before a class is
         * added keep their state unless a bulk revoke runs.
         */
        public final HashSet<Integer> classBlackList = new HashSet<Integer>();
        /**
         * Black-listed sites mapped to the class that was allocated there, so printSiteStatistic
         * can show the class next to the site.
         */
        public final HashMap<Integer, Integer> siteBlackList = new HashMap<Integer, Integer>();
        public final Config cfg;

        public State(Config cfg) {
            this.cfg = cfg;
        }

        /**
         * Creates the ObjectInfo for a new object. Whether it starts biasable depends on the black
         * lists as they stand at this moment, so a later black-list change never touches it except
         * through a bulk rebias or bulk revoke.
         */
        public void allocated(AllocationEvent event, ProfilingSession session) {
            int stackIndex = event.getStackTraceIndex();
            // With useLocationAsSite the site key becomes the method location of frame
            // getNrOfFrames() - 1 instead of the full stack trace index, so allocations from
            // different stacks at the same location share one site. An empty trace maps to site 0.
            if (cfg.useLocationAsSite) {
                StackFrames sf = session.getStackTraceManager().getStackFramesObject(false);
                sf.fillIn(stackIndex);
                if (sf.getNrOfFrames() > 0) {
                    stackIndex = sf.getMethodLocationIndex(sf.getNrOfFrames() - 1);
                } else {
                    stackIndex = 0;
                }
            }

            // An allocation with inlined top frames is treated as coming from compiled code;
            // isCompiled is also part of the site identity used for per-site results.
            boolean isCompiled = event.getNrOfInlinedTopFrames() > 0;
            ObjectInfo info = new ObjectInfo(event.getNrOfInlinedTopFrames() > 0, event.getClassObject().getIndex(),
                            stackIndex);
            // Non-biasable objects still get anonymously set; lock takes the non-biased path for
            // them whatever this flag holds, and a bulk rebias overwrites it.
            if (classBlackList.contains(info.classIndex) || siteBlackList.containsKey(info.stackIndex)
                            || (cfg.allocNonBiasedInInterpreter && !isCompiled)) {
                info.anonymously = true;
            } else {
                info.biasable = true;
                info.anonymously = true;
                // With allocAsBiased the object starts biased to the allocating thread, so that
                // thread's first lock counts as a biased same-thread op rather than an initial
                // biasing.
                if (cfg.allocAsBiased) {
                    info.threadIndex = event.getThreadIndex();
                    info.anonymously = false;
                }
            }
            // A repeated id replaces the earlier entry without folding it into the results.
            objs.put(event.getObjectId(), info);
        }

        /**
         * Applies one slow monitor enter to the tracked object. The outcome depends on the
         * object's state: anonymous biasable objects become biased to the locker, biased objects
         * locked by their owner stay biased, and biased objects locked by another thread are
         * revoked.
         */
        public void lock(MonitorSlowEnterEvent event) {
            long id = event.getObjectId();
            char threadIndex = event.getThreadIndex();
            ObjectInfo info = objs.get(id);
            // Objects allocated outside the recording have no entry and are ignored.
            if (info == null) {
                return;
            }

            // Compares with the previous locker, or with the allocator under allocAsBiased, before
            // threadIndex is overwritten below. The initial -1 never equals a char index, so an
            // object's first lock is never a same-thread op unless it was allocated as biased.
            if (info.threadIndex == threadIndex) {
                info.nrOfSameThreadLockOps++;
            }

            boolean unbiasedLock = false;
            if (info.biasable) {
                if (info.anonymously) {
                    info.threadIndex = threadIndex;
                    info.nrOfBiasedLockOps++;
                    info.nrOfInitialBiasingLocks++;
                    info.anonymously = false;
                } else if (info.threadIndex == threadIndex) {
                    info.nrOfBiasedLockOps++;
                    unbiasedLock = true;
                } else {
                    revoke(id, RevokeCause.LOCK);
                }
            } else {
                info.nrOfNonBiasedLockOps++;
                unbiasedLock = true;
            }
            // Records the last locker in every case, so the next call compares against it, and so
            // that after a bulk rebias the object is treated as anonymous again.
            info.threadIndex = threadIndex;

            if (unbiasedLock) {

                if (unbiasedLocksPerSite.containsKey(info.stackIndex)) {
                    unbiasedLocksPerSite.put(info.stackIndex, unbiasedLocksPerSite.get(info.stackIndex) + 1);
                } else {
                    unbiasedLocksPerSite.put(info.stackIndex, 1);
                }

                if (unbiasedLocksPerClass.containsKey(info.classIndex)) {
                    unbiasedLocksPerClass.put(info.classIndex, unbiasedLocksPerClass.get(info.classIndex) + 1);
                } else {
                    unbiasedLocksPerClass.put(info.classIndex, 1);
                }

                // When this class count reaches the threshold the counter is removed and the class
                // leaves the black list, so only new allocations of the class become biasable
                // again. Example: with 50, the 50th counted lock clears it and the next one starts
                // again at 1.
                if (cfg.blackListerClassResetLockCount > 0
                                && (unbiasedLocksPerClass.get(info.classIndex) >= cfg.blackListerClassResetLockCount)) {
                    unbiasedLocksPerClass.remove(info.classIndex);
                    classBlackList.remove(info.classIndex);
                }

                // The containsKey test is needed because the block above may just have removed the
                // entry, and unboxing a missing value would throw. Setting the count to 0 and
                // dropping the revoke count lets the class reach the bulk-rebias and black-list
                // thresholds again.
                if (cfg.classResetRevokeCount > 0 && unbiasedLocksPerClass.containsKey(info.classIndex)
                                && (unbiasedLocksPerClass.get(info.classIndex) >= cfg.classResetRevokeCount)) {
                    unbiasedLocksPerClass.put(info.classIndex, 0);
                    revokesPerClass.remove(info.classIndex);
                    classBlackList.remove(info.classIndex);
                }

                // No containsKey test is needed here because the site entry was written just
                // above; the site black list entry and counter are cleared the same way as for
                // classes.
                if (cfg.blackListSiteResetLockCount > 0
                                && (unbiasedLocksPerSite.get(info.stackIndex) >= cfg.blackListSiteResetLockCount)) {
                    unbiasedLocksPerSite.remove(info.stackIndex);
                    siteBlackList.remove(info.stackIndex);
                }

                // Mirrors the class revoke reset for the site, guarded again because the previous
                // block may have removed the entry.
                if (cfg.siteResetRevokeCount > 0 && unbiasedLocksPerSite.containsKey(info.stackIndex)
                                && (unbiasedLocksPerSite.get(info.stackIndex) >= cfg.siteResetRevokeCount)) {
                    unbiasedLocksPerSite.put(info.stackIndex, 0);
                    revokesPerSite.remove(info.stackIndex);
                    siteBlackList.remove(info.stackIndex);
                }

            }
        }

        /**
         * Identity-hash calls only affect the simulation when hashCodeRevokes is set.
         */
        public void hashCodeCalled(long id) {
            if (cfg.hashCodeRevokes) {
                revoke(id, RevokeCause.HASH_CODE);
            }
        }

        /**
         * Applies a full GC: with debiasAtFullGc every biasable object becomes non-biasable and is
         * counted. Without the option the count stays 0 and the stored maximum is unchanged.
         * Example: 12 biasable objects at one GC and 30 at a later one leave 30 as the maximum.
         */
        public void fullGcPerformed(Result result) {
            int biasable = 0;
            for (ObjectInfo info : objs.values()) {
                if (info.biasable && cfg.debiasAtFullGc) {
                    info.biasable = false;
                    info.anonymously = false;
                    biasable++;
                    // An object that was never locked (thread index -1) is counted toward the
                    // maximum but not as unbiased.
                    if (info.threadIndex != -1) {
                        info.nrOfUnbiasedAtFullGc++;
                    }
                }
            }
            result.maxBiasableAtFullGc = Math.max(result.maxBiasableAtFullGc, biasable);
        }

        /**
         * Drops the object from tracking; runSim calls addResult first, otherwise the object's
         * counters are lost.
         */
        public void remove(long id) {
            objs.remove(id);
        }

        /**
         * Applies a revoke to one tracked object, updates the per-class and per-site revoke
         * counts, and lets those counts trigger at most one bulk action.
         */
        private void revoke(long id, RevokeCause cause) {
            ObjectInfo info = objs.get(id);
            // Objects not allocated within the recorded run are not tracked
            if (info == null) {
                return;
            }
            // A lock revoke is only called for a biasable object, and it also counts the
            // triggering lock as a non-biased op.
            if (cause == RevokeCause.LOCK) {
                info.biasable = false;
                info.anonymously = false;
                info.nrOfRevokes++;
                info.nrOfNonBiasedLockOps++;
            } else if (cause == RevokeCause.HASH_CODE && info.biasable) {
                info.biasable = false;
                info.nrOfRevokes++;
            }
            if (revokesPerClass.containsKey(info.classIndex)) {
                revokesPerClass.put(info.classIndex, revokesPerClass.get(info.classIndex) + 1);
            } else {
                revokesPerClass.put(info.classIndex, 1);
            }
            if (revokesPerSite.containsKey(info.stackIndex)) {
                revokesPerSite.put(info.stackIndex, revokesPerSite.get(info.stackIndex) + 1);
            } else {
                revokesPerSite.put(info.stackIndex, 1);
            }
            // Bulk rebias uses a modulo test, so it fires on every multiple of its threshold: with
            // 20 it fires at the 20th, 40th and 60th revoke of a class. The black list tests below
            // use equality and fire only once, at exactly their threshold. The branches are
            // exclusive; a revoke that reaches a black list threshold skips the bulk rebias
            // branches, so with the defaults (class rebias 20, class black list 100) the 100th
            // revoke black lists the class.
            boolean reachesBlackList = (cfg.blackListPerClassThreashold > 0
                            && revokesPerClass.get(info.classIndex) == cfg.blackListPerClassThreashold)
                            || (cfg.blackListPerSiteThreshold > 0
                                            && revokesPerSite.get(info.stackIndex) == cfg.blackListPerSiteThreshold);
            // A class bulk rebias resets every tracked object of the class to anonymous biasable,
            // including the object revoked just now and objects of black-listed classes. When both
            // the class and the site rebias tests pass, only the class branch runs.
            if (!reachesBlackList && cfg.bulkRebiasPerClassThreashold > 0
                            && revokesPerClass.get(info.classIndex) % cfg.bulkRebiasPerClassThreashold == 0) {
                for (Long i : objs.keySet()) {
                    ObjectInfo obj = objs.get(i);
                    if (obj.classIndex == info.classIndex) {
                        obj.biasable = true;
                        obj.anonymously = true;
                        obj.nrOfBulkRebiases++;
                    }
                }
            } else if (!reachesBlackList && cfg.bulkRebiasPerSiteThreshold > 0
                            && revokesPerSite.get(info.stackIndex) % cfg.bulkRebiasPerSiteThreshold == 0) {
                for (Long i : objs.keySet()) {
                    ObjectInfo obj = objs.get(i);
                    if (obj.stackIndex == info.stackIndex) {
                        obj.biasable = true;
                        obj.anonymously = true;
                        obj.nrOfBulkRebiases++;
                    }
                }
            } else if (cfg.blackListPerClassThreashold > 0
                            && revokesPerClass.get(info.classIndex) == cfg.blackListPerClassThreashold) {
                classBlackList.add(info.classIndex);
                if (cfg.blackListPerClassDoesBulkRevokes) {
                    for (Long i : objs.keySet()) {
                        ObjectInfo obj = objs.get(i);
                        if (obj.classIndex == info.classIndex && obj.biasable) {
                            obj.biasable = false;
                            obj.anonymously = false;
                            obj.nrOfBulkRevokes++;
                        }
                    }
                }
            } else if (cfg.blackListPerSiteThreshold > 0
                            && revokesPerSite.get(info.stackIndex) == cfg.blackListPerSiteThreshold) {
                siteBlackList.put(info.stackIndex, info.classIndex);
                if (cfg.blackListPerSiteDoesBulkRevokes) {
                    for (Long i : objs.keySet()) {
                        ObjectInfo obj = objs.get(i);
                        if (obj.stackIndex == info.stackIndex && obj.biasable) {
                            obj.biasable = false;
                            obj.anonymously = false;
                            obj.nrOfBulkRevokes++;
                        }
                    }
                }
            }
        }

        /**
         * Prints the black-listed class names in alphabetical order; the count goes to System.out
         * while the names go to st.
         */
        public void printClassStatistic(ProfilingSession session, ProfilingPrintStream st) {
            System.out.println("Number of black listed classes: " + classBlackList.size());

            ArrayList<String> blacklistedNames = new ArrayList<String>();
            for (int classIndex : classBlackList) {
                blacklistedNames.add(session.getClassObjectManager().getClassObject(classIndex).toString());
            }

            Collections.sort(blacklistedNames);

            for (String name : blacklistedNames) {
                st.println(name);
            }

        }

        /**
         * Prints each black-listed site with its class, showing the site index as a location or as
         * a stack to match how allocated built it under the same useLocationAsSite setting.
         */
        public void printSiteStatistic(ProfilingPrintStream st, Config config) {
            st.println("Number of black listed sites: " + siteBlackList.size());

            for (int siteIndex : siteBlackList.keySet()) {
                st.formatln("Allocated Class: %*c", new Object[] { siteBlackList.get(siteIndex) });
                if (config.useLocationAsSite) {
                    st.formatln("Location %*l", new Object[] { siteIndex });
                }

                else {
                    st.formatln("Stack %*S", new Object[] { siteIndex });
                }

            }
        }

    }

    /**
     * Key for per-site results, identified by class, stack or location index, and whether the
     * allocation came from compiled code.
     */
    public static class AllocationSite {
        public final int classIndex;
        public final int stackIndex;
        public final boolean isCompiled;

        public AllocationSite(boolean isCompiled, int classIndex, int stackIndex) {
            this.classIndex = classIndex;
            this.stackIndex = stackIndex;
            this.isCompiled = isCompiled;
        }

        /**
         * isCompiled takes part in equality, so compiled and interpreted allocations with the same
         * class and site give separate results.
         */
        public boolean equals(Object o) {
            if (o instanceof AllocationSite) {
                AllocationSite other = (AllocationSite)o;
                return this.classIndex == other.classIndex && this.stackIndex == other.stackIndex
                                && this.isCompiled == other.isCompiled;
            }
            return false;
        }

        /**
         * Leaves isCompiled out, which stays consistent with equals because equal sites always
         * share class and stack indices.
         */
        public int hashCode() {
            return this.classIndex ^ this.stackIndex;
        }
    }

    /**
     * Per-object simulation state and counters. addResult also uses the object itself as the
     * per-site map key through the inherited equals and hashCode, which ignore every field
     * declared here.
     */
    public static class ObjectInfo extends AllocationSite {

        /**
         * The thread the object is biased to, or the last thread that locked it; -1 means no
         * thread yet.
         */
        public int threadIndex = -1;

        public boolean biasable;
        public boolean locked;
        /**
         * Set while the object is biasable but not yet biased to any thread; the next lock biases
         * it to the locking thread.
         */
        public boolean anonymously;

        public int nrOfRevokes;

        public int nrOfBulkRevokes;
        public int nrOfBulkRebiases;

        public int nrOfBiasedLockOps;
        public int nrOfNonBiasedLockOps;
        public int nrOfSameThreadLockOps;
        public int nrOfUnbiasedAtFullGc;
        public int nrOfInitialBiasingLocks;

        public ObjectInfo(boolean isCompiled, int classIndex, int stackIndex) {
            super(isCompiled, classIndex, stackIndex);
        }
    }

    public static class Stat {
        public long nrOfObjects;
        public long nrOfEvents;
    }

    /**
     * Across all objects of the file; fullGcPerformed also writes the GC maximum into it.
     */
    private final Result totalResult = new Result();

    /**
     * Per-class results keyed by class index, and per-site results keyed by the first ObjectInfo
     * seen for each distinct site.
     */
    private final HashMap<Integer, Result> resultsPerClass = new HashMap<Integer, Result>();
    private final HashMap<AllocationSite, Result> resultsPerSite = new HashMap<AllocationSite, Result>();

    /**
     * Parses switches and thresholds into one Config and simulates each existing file named on the
     * command line with its own checker. Defaults: black list after 100 revokes per class or 20
     * per site, bulk rebias every 20 revokes per class or every 5 per site, all reset options off.
     */
    public static void main(String[] args) throws Exception {
        CommandLineParser.OptionalSwitch showClassDetails = new CommandLineParser.OptionalSwitch("c",
                        "show-class-details");
        CommandLineParser.OptionalSwitch showSiteDetails = new CommandLineParser.OptionalSwitch("s",
                        "show-site-details");
        CommandLineParser.OptionalSwitch allocAsBiased = new CommandLineParser.OptionalSwitch("a", "alloc-as-biased");
        CommandLineParser.OptionalSwitch hashCodeRevokes = new CommandLineParser.OptionalSwitch("h",
                        "hash-code-revokes");
        CommandLineParser.OptionalSwitch debiasAtFullGc = new CommandLineParser.OptionalSwitch("g",
                        "debias-at-full-gc");
        CommandLineParser.OptionalSwitch useLocationAsSite = new CommandLineParser.OptionalSwitch("l",
                        "use-location-as-site");
        CommandLineParser.OptionalSwitch allocNonBiasedInInterpreter = new CommandLineParser.OptionalSwitch("I",
                        "alloc-non-biased-in-interpreter");
        CommandLineParser.OptionalSwitch blackListPerClassDoesBulkRevokes = new CommandLineParser.OptionalSwitch("C",
                        "black-list-per-class-does-bulk-revokes");
        CommandLineParser.OptionalSwitch blackListPerSiteDoesBulkRevokes = new CommandLineParser.OptionalSwitch("S",
                        "black-list-per-site-does-bulk-revokes");
        CommandLineParser.OptionalEqualsOption blackListPerClassThreashold = new CommandLineParser.OptionalEqualsOption(
                        "black-list-per-class-threashold", 100,
                        "Specifies the number of revokes per class until the objects are black listed");
        CommandLineParser.OptionalEqualsOption blackListPerSiteThreashold = new CommandLineParser.OptionalEqualsOption(
                        "black-list-per-site-threashold", 20,
                        "Specifies the number of revokes per site until the objects are"
                                        + "black listed");
        CommandLineParser.OptionalEqualsOption bulkRebiasPerClassThreashold = new CommandLineParser.OptionalEqualsOption(
                        "bulk-rebias-per-class-threashold", 20,
                        "Specifies the number of revokes per class until the objects are bulk rebiased");
        CommandLineParser.OptionalEqualsOption bulkRebiasPerSiteThreshold = new CommandLineParser.OptionalEqualsOption(
                        "bulk-rebias-per-site-threashold", 5,
                        "Specifies the number of revokes per site until the objects are bulk rebiased");

        // The four reset options default to 0, which keeps the reset blocks in State.lock
        // disabled.
        CommandLineParser.OptionalEqualsOption blackListPerClassResetLockCount = new CommandLineParser.OptionalEqualsOption(
                        "black-list-per-class-reset-lock-count", 0,
                        "Specifies the number of non-biased lock operations per class until the "
                                        + "class is tried to be made biasable again");
        CommandLineParser.OptionalEqualsOption blackListPerSiteResetLockCount = new CommandLineParser.OptionalEqualsOption(
                        "black-list-per-site-reset-lock-count", 0,
                        "Specifies the number of non-biased lock operations per site until the "
                                        + "class is tried to be made biasable again");
        CommandLineParser.OptionalEqualsOption classResetRevokeCount = new CommandLineParser.OptionalEqualsOption(
                        "class-reset-revoke-count", 0,
                        "Specifies the number of lock operations per site until the revoke count of that site is reset.");
        CommandLineParser.OptionalEqualsOption siteResetRevokeCount = new CommandLineParser.OptionalEqualsOption(
                        "site-reset-revoke-count", 0,
                        "Specifies the number of lock operations per site until the revoke count of that site is reset.");

        CommandLineParser.Option[] options = new CommandLineParser.Option[] { showClassDetails, showSiteDetails,
                        allocAsBiased, hashCodeRevokes, debiasAtFullGc, useLocationAsSite,
                        blackListPerClassDoesBulkRevokes, blackListPerSiteDoesBulkRevokes, allocNonBiasedInInterpreter,
                        blackListPerClassThreashold, blackListPerSiteThreashold, bulkRebiasPerClassThreashold,
                        bulkRebiasPerSiteThreshold, blackListPerClassResetLockCount, blackListPerSiteResetLockCount,
                        classResetRevokeCount, siteResetRevokeCount };

        CommandLineParser parser = new CommandLineParser(args, options, true);
        // With no arguments at all the usage text and option help are printed and nothing is
        // simulated.
        if (args.length == 0) {
            System.out.println("Missing prf filename.");
            System.out.println();
            System.out.println("We take one or more profiling runs and determine which ");
            System.out.println("allocations would have profited from biased locking.");
            System.out.println();
            parser.printOptionHelp(System.out);
            return;
        }
        Config cfg = new Config();
        cfg.allocAsBiased = parser.isOptionSet(allocAsBiased);
        cfg.hashCodeRevokes = parser.isOptionSet(hashCodeRevokes);
        cfg.debiasAtFullGc = parser.isOptionSet(debiasAtFullGc);
        cfg.useLocationAsSite = parser.isOptionSet(useLocationAsSite);
        cfg.blackListPerClassDoesBulkRevokes = parser.isOptionSet(blackListPerClassDoesBulkRevokes);
        cfg.blackListPerSiteDoesBulkRevokes = parser.isOptionSet(blackListPerSiteDoesBulkRevokes);
        cfg.allocNonBiasedInInterpreter = parser.isOptionSet(allocNonBiasedInInterpreter);
        cfg.blackListPerClassThreashold = parser.getNumericValue(blackListPerClassThreashold).intValue();
        cfg.blackListPerSiteThreshold = parser.getNumericValue(blackListPerSiteThreashold).intValue();
        cfg.bulkRebiasPerClassThreashold = parser.getNumericValue(bulkRebiasPerClassThreashold).intValue();
        cfg.bulkRebiasPerSiteThreshold = parser.getNumericValue(bulkRebiasPerSiteThreshold).intValue();
        cfg.blackListerClassResetLockCount = parser.getNumericValue(blackListPerClassResetLockCount).intValue();
        cfg.blackListSiteResetLockCount = parser.getNumericValue(blackListPerSiteResetLockCount).intValue();
        cfg.classResetRevokeCount = parser.getNumericValue(classResetRevokeCount).intValue();
        cfg.siteResetRevokeCount = parser.getNumericValue(siteResetRevokeCount).intValue();
        // Names of files that do not exist are skipped without a message.
        for (String prf : parser.getRemainingArguments()) {
            if (new File(prf).exists()) {
                BiasedLockingChecker sim = new BiasedLockingChecker();
                sim.runSim(prf, cfg, parser.isOptionSet(showClassDetails), parser.isOptionSet(showSiteDetails));
            }
        }
    }

    /**
     * Streams every packet of one recording through a new State, then folds in the surviving
     * objects and prints the total and the optional class and site details.
     */
    private void runSim(String fileName, Config cfg, boolean includeClassDetails, boolean includeSiteDetails)
                    throws IOException {
        State state = new State(cfg);
        // Sized to the whole char range because thread indices are chars, so any index fits
        // without bounds checks.
        String[] threadNames = new String[Character.MAX_VALUE + 1];
        GenericPacketReader reader = new GenericPacketReader(fileName);
        ProfilingPacket packet = null;
        // Packets are handled strictly in file order, so an allocation must come before the locks,
        // hash calls and death of the same object to affect them.
        while ((packet = reader.nextPacket()) != null) {

            if (packet instanceof ThreadStarted) {
                ThreadStarted event = (ThreadStarted)packet;
                threadNames[event.getThreadIndex()] = event.getName().toString();
            } else if (packet instanceof ThreadStopped) {
                ThreadStopped event = (ThreadStopped)packet;
                threadNames[event.getThreadIndex()] = null;
            } else if (packet instanceof AllocationEvent) {
                state.allocated((AllocationEvent)packet, reader.getSession());
            } else if (packet instanceof ObjectDeathEvent) {
                // The result must be added before the object is removed; addResult ignores ids
                // with no tracked object.
                ObjectDeathEvent event = (ObjectDeathEvent)packet;
                long id = event.getObjectId();
                addResult(state.objs.get(id));
                state.remove(id);
            } else if (packet instanceof MethodParameterEntryEvent) {
                MethodParameterEntryEvent event = (MethodParameterEntryEvent)packet;
                MethodParameters parameters = event.getParameters();
                String method = parameters.getMethod().getFullName();
                // Identity-hash calls are recognised by full method name, and the single recorded
                // parameter, when of LONG type, is taken as the object id.
                if ("java.lang.Object.hashCode()int".equals(method)
                                || "java.lang.System.identityHashCode(java.lang.Object)int".equals(method)) {
                    // Only checked when assertions are enabled; otherwise the first parameter is
                    // read regardless.
                    assert parameters.getNrOfParameters() == 1;
                    Parameter param = parameters.getParameter(0);
                    if (param.getType() == ParameterType.LONG) {
                        LongParameter value = ((LongParameter)param);
                        long id = value.asLong();
                        // An id of 0 is not passed to the state.
                        if (id != 0L) {
                            state.hashCodeCalled(id);
                        }
                    }
                }
            } else if (packet instanceof MonitorSlowEnterEvent) {
                state.lock(((MonitorSlowEnterEvent)packet));
            } else if (packet instanceof GcStatisticBase) {
                GcStatisticBase event = (GcStatisticBase)packet;
                if (event.isFullGc()) {
                    state.fullGcPerformed(this.totalResult);
                }
            }
        }

        // Objects never seen dying are counted with their state at the end of the recording, so
        // every tracked object contributes exactly once.
        for (ObjectInfo info : state.objs.values()) {
            addResult(info);
        }
        ProfilingPrintStream pps = new DetailedProfilingPrintStream(System.out, 0, 10, reader.getSession());
        pps.println("Result for file '" + fileName + "'");
        // The summary goes straight to System.out, not through pps.
        this.totalResult.print(System.out);

        // Each listing sorts the same per-class results in descending order of a different
        // counter.
        if (includeClassDetails) {
            pps.println();
            pps.println("    === Details by class ===");
            pps.println();
            // Print black list classes
            state.printClassStatistic(reader.getSession(), pps);

            pps.println();
            pps.println("Number of different allocated classes " + this.resultsPerClass.size());
            pps.println();
            pps.println("    === Sorted by total lock count ===");
            dumpClassInfo(sortByLockCount(this.resultsPerClass), pps);
            pps.println("    === Sorted by revocation count ===");
            dumpClassInfo(sortByRevocationCount(this.resultsPerClass), pps);
            pps.println("    === Sorted by biased locks count ===");
            dumpClassInfo(sortByBiasedLockCount(this.resultsPerClass), pps);
            pps.println("    === Sorted by fully biasable objects count ===");
            dumpClassInfo(sortByFullyBiasableObjectsCount(this.resultsPerClass), pps);
        }
        if (includeSiteDetails) {
            pps.println();
            pps.println("    === Details by site ===");
            pps.println();

            // Print black list sites
            state.printSiteStatistic(pps, cfg);

            pps.println();
            pps.println("Number of different allocation sites: " + this.resultsPerSite.size());
            pps.println();
            pps.println("    === Sorted by total lock count ===");
            dumpAllocationSiteInfo(sortByLockCount(this.resultsPerSite), pps, cfg);
            pps.println("    === Sorted by revocation count ===");
            dumpAllocationSiteInfo(sortByRevocationCount(this.resultsPerSite), pps, cfg);
            pps.println("    === Sorted by biased locks count ===");
            dumpAllocationSiteInfo(sortByBiasedLockCount(this.resultsPerSite), pps, cfg);
            pps.println("    === Sorted by fully biasable objects count ===");
            dumpAllocationSiteInfo(sortByFullyBiasableObjectsCount(this.resultsPerSite), pps, cfg);
        }

        pps.println();

        pps.println();
        pps.println();
        reader.close();
    }

    /**
     * Expects entries taken from resultsPerClass, because each key is cast to Integer and the
     * Result is looked up again by that class index.
     */
    private void dumpClassInfo(ArrayList<Map.Entry<?, Result>> sites, ProfilingPrintStream pps) {
        for (Map.Entry<?, Result> val : sites) {
            pps.println();
            int classIndex = ((Integer)val.getKey()).intValue();
            pps.formatln("Allocated class: %*c", new Object[] { classIndex });
            ((this.resultsPerClass.get(classIndex))).print(System.out);
        }
        pps.println();

    }

    /**
     * Expects entries taken from resultsPerSite; each key is cast to AllocationSite and its stack
     * index is printed as a location or a stack according to cfg.
     */
    private void dumpAllocationSiteInfo(ArrayList<Map.Entry<?, Result>> sites, ProfilingPrintStream pps, Config cfg) {
        for (Map.Entry<?, Result> val : sites) {
            pps.println();
            AllocationSite site = (AllocationSite)val.getKey();
            pps.formatln("Allocated class: %*c", new Object[] { site.classIndex });
            if (cfg.useLocationAsSite) {

                pps.formatln("Location %*l", new Object[] { site.stackIndex });
            }

            else {
                pps.formatln("Stack %*S", new Object[] { site.stackIndex });
            }

            (this.resultsPerSite.get(site)).print(System.out);
        }
        pps.println();

    }

    /**
     * Adds one object's counters to the total, its class result and its site result, creating the
     * per-class or per-site Result on first use. A null info, from the death of an untracked
     * object, is ignored.
     */
    private void addResult(ObjectInfo info) {
        if (info == null) {
            return;
        }
        this.totalResult.addObjectInfo(info);

        Result classResult = this.resultsPerClass.get(info.classIndex);
        if (classResult == null) {
            classResult = new Result();
            this.resultsPerClass.put(info.classIndex, classResult);
        }
        classResult.addObjectInfo(info);

        // The ObjectInfo serves as the key, so all objects with equal class, site and compiled
        // flag share one Result.
        Result siteResult = this.resultsPerSite.get(info);
        if (siteResult == null) {
            siteResult = new Result();
            this.resultsPerSite.put(info, siteResult);
        }
        siteResult.addObjectInfo(info);
    }

    /**
     * Returns the entries sorted by descending lock count; Collections.sort is stable, so ties
     * keep the HashMap's iteration order.
     */
    private ArrayList<Map.Entry<?, Result>> sortByLockCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?, Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>() {

            @Override
            public int compare(Map.Entry<?, Result> o1, Map.Entry<?, Result> o2) {
                // Negating compareTo turns ascending order into descending; Long.compareTo returns
                // only -1, 0 or 1, so negation cannot overflow.
                return -Long.valueOf(o1.getValue().nrOfEnters).compareTo(Long.valueOf((o2.getValue()).nrOfEnters));
            }
        });
        return entries;
    }

    /**
     * Same descending pattern, by revoke count.
     */
    private ArrayList<Map.Entry<?, Result>> sortByRevocationCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?, Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>() {

            @Override
            public int compare(Map.Entry<?, Result> o1, Map.Entry<?, Result> o2) {
                return -Long.valueOf(o1.getValue().nrOfRevokes).compareTo(Long.valueOf((o2.getValue()).nrOfRevokes));
            }
        });
        return entries;
    }

    /**
     * Same descending pattern, by biased lock operations.
     */
    private ArrayList<Map.Entry<?, Result>> sortByBiasedLockCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?, Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>() {

            @Override
            public int compare(Map.Entry<?, Result> o1, Map.Entry<?, Result> o2) {
                return -Long.valueOf(o1.getValue().nrOfBiasLockOperations)
                                .compareTo(Long.valueOf((o2.getValue()).nrOfBiasLockOperations));
            }
        });
        return entries;
    }

    /**
     * Same descending pattern, by number of fully biasable objects.
     */
    private ArrayList<Map.Entry<?, Result>> sortByFullyBiasableObjectsCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?, Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>() {

            @Override
            public int compare(Map.Entry<?, Result> o1, Map.Entry<?, Result> o2) {
                return -Long.valueOf(o1.getValue().nrOfFullyBiasableObjects)
                                .compareTo(Long.valueOf((o2.getValue()).nrOfFullyBiasableObjects));
            }
        });
        return entries;
    }
}
