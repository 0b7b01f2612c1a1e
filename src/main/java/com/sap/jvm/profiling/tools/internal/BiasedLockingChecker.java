/*
 * Replays one or more recorded profiling files and simulates, object by object, how a
 * biased-locking scheme would treat each allocated object, then prints aggregated counts. main
 * turns the command line into one shared Config and runs a fresh checker per existing file, so
 * totals never mix between files. runSim dispatches each packet to State: allocations create an
 * ObjectInfo, slow monitor enters drive the bias state machine in lock, hash-code calls and
 * contended locks go through revoke, and full GCs may debias everything. revoke keeps per-class
 * and per-site revoke counts that trigger bulk rebiasing, blacklisting and bulk revokes, while
 * lock keeps counts that can lift a blacklist. When an object dies, and for every object still
 * live at the end, its counters are folded into the total, per-class and per-site Result objects
 * that are then printed.
 */
package com.sap.jvm.profiling.tools.internal;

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
import com.sap.jvm.util.CommandLineParser;
import com.sap.jvm.util.CommandLineParser.Option;
import com.sap.jvm.util.CommandLineParser.OptionalEqualsOption;
import com.sap.jvm.util.CommandLineParser.OptionalSwitch;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Simulates a biased objects locking implementation and determines revocation causes.
 * This tool is used to check different revocation and bulk rebias strategies.
 * Furthermore it gives a generic overview about object locking behavior.
 */
public class BiasedLockingChecker {
    
    /**
     * LOCK is used when a thread other than the bias owner locks the object, and HASH_CODE when a
     * hash code is requested. revoke treats them differently: LOCK always makes the object
     * non-biasable and books one revoke plus one non-biased lock, while HASH_CODE books a revoke
     * only if the object was still biasable. Both causes raise the per-class and per-site revoke
     * counters.
     */
    static public enum RevokeCause {
        LOCK,
        HASH_CODE
    }

    /**
     * Filled in once by main from the command line and only read by State. Every threshold below
     * is used only when it is greater than zero, so a value of 0 turns that check off.
     */
    static public class Config {
        
        /**
         * When set, a biasable allocation is biased toward the allocating thread right away
         * instead of staying anonymous until its first lock.
         */
        public boolean allocAsBiased;
        
        /**
         * When unset, hashCodeCalled does nothing and hash-code requests never revoke.
         */
        public boolean hashCodeRevokes;
        
        /**
         * When set, each full GC makes every biasable object non-biasable; a later bulk rebias can
         * make it biasable again.
         */
        public boolean debiasAtFullGc;
        
        /**
         * When set, the site key is the method location of the last frame of the allocation stack
         * (0 if the stack has no frames) instead of the stack trace index.
         */
        public boolean useLocationAsSite;
        
        /**
         * When set, blacklisting a class also revokes every live object of that class that is
         * still biasable.
         */
        public boolean blackListPerClassDoesBulkRevokes;
        
        /**
         * The per-site counterpart of the previous flag; it uses the site key instead of the class
         * index.
         */
        public boolean blackListPerSiteDoesBulkRevokes;
        
        /**
         * When set, an allocation whose event reports no inlined top frames is counted as not
         * compiled and starts non-biasable.
         */
        public boolean allocNonBiasedInInterpreter;
        
        /**
         * Compared with == in revoke, so the class is blacklisted only when its revoke count
         * reaches exactly this value, not on every revoke past it.
         */
        public int blackListPerClassThreashold;
        
        /**
         * Per-site blacklist trigger; like the class threshold, it fires only when the count
         * equals this value.
         */
        public int blackListPerSiteThreshold;
        
        /**
         * A bulk rebias of the class happens whenever its revoke count is a multiple of this value
         * (20, 40, ... for 20), unless a blacklist is due on the same revoke.
         */
        public int bulkRebiasPerClassThreashold;
        
        /**
         * Same multiple-of rule as the class threshold, but keyed by site. It is checked only when
         * the class rule did not fire.
         */
        public int bulkRebiasPerSiteThreshold;

        /**
         * Once a class reaches this many counted locks (see unbiasedLocksPerClass), its counter is
         * dropped and the class is taken off the blacklist.
         */
        public int blackListerClassResetLockCount;
        
        /**
         * The site counterpart of the class lock count that lifts a blacklist.
         */
        public int blackListSiteResetLockCount;

        /**
         * Once a class reaches this many counted locks, the counter restarts at 0 and the class
         * revoke count is cleared, so rebias and blacklist thresholds start over.
         */
        public int classResetRevokeCount;
        
        /**
         * The site counterpart of the class revoke-count reset.
         */
        public int siteResetRevokeCount;
        
    }
    
    /**
     * Aggregates the counters of many ObjectInfo objects. Instances exist for the whole file, for
     * each class and for each allocation site.
     */
    static public class Result {
        
        /**
         * Counts objects folded in through addObjectInfo, one per object.
         */
        public long nrOfAllocs;
        
        /**
         * Sum of biased and non-biased lock operations over all objects.
         */
        public long nrOfEnters;
        
        /**
         * Includes the initial biasing lock of each object.
         */
        public long nrOfBiasLockOperations;
        
        /**
         * Locks taken by the same thread that last locked the object, or that the object was
         * allocated biased to.
         */
        public long nrOfSameThreadLocks;
        
        public long nrOfNeverObjects;
        
        /**
         * Objects locked at least once that never needed a non-biased lock.
         */
        public long nrOfFullyBiasableObjects;
        
        /**
         * Also includes the lock that caused a LOCK revoke, because revoke books that lock as
         * non-biased.
         */
        public long nrOfNonBiasedLockOps;
        
        public long nrOfRevokes;
        
        /**
         * Set only through fullGcPerformed on the file total. It stays 0 unless debiasAtFullGc is
         * set, because biasable objects are counted only under that flag.
         */
        public long maxBiasableAtFullGc;
        
        public long nrOfGcUnbiased;

        /**
         * First locks that bound an anonymously biasable object to a thread.
         */
        public long nrOfInitialBiasingLockOps;

        public long nrOfNotFullyBiasableObjects;

        /**
         * Sums per-object counts, so an object rebiased three times adds 3.
         */
        public long nrOfBulkRebiases;
        
        public long nrOfBulkRevokes;
        
        /**
         * Objects locked at least once; together with nrOfNeverObjects it adds up to nrOfAllocs.
         */
        public long nrOfInitialLocks;
        
        /**
         * Adds one object's counters. For example, 3 biased and 1 non-biased locks give nrOfLocks
         * 4. The object then counts as initially locked and as not fully biasable, and 4 is added
         * to nrOfEnters.
         */
        public void addObjectInfo(ObjectInfo info) {
            int nrOfLocks = info.nrOfBiasedLockOps + info.nrOfNonBiasedLockOps;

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
            nrOfInitialLocks += nrOfLocks > 0 ? 1 : 0;
        }
        
        /**
         * Percentages are computed in double arithmetic against nrOfEnters or nrOfAllocs. With
         * zero lock operations they print as NaN rather than throwing.
         */
        public void print(PrintStream st) {
            st.println("Number of allocations: " + nrOfAllocs);
            st.println("Number of lock operations: " + nrOfEnters);
            // format does not end the line, hence the println after each format call.
            st.format("Number of same thread lock operations: %d (%.2f%% of lock ops)", nrOfSameThreadLocks, nrOfSameThreadLocks * 100. / nrOfEnters);
            st.println();
            st.format("Number of initial lock operations: %d (%.2f%% of lock ops)", nrOfInitialLocks, nrOfInitialLocks * 100. / nrOfEnters);
            st.println();
            st.format("Number of biased lock operations: %d (%.2f%% of lock ops)", nrOfBiasLockOperations, nrOfBiasLockOperations * 100. / nrOfEnters);
            st.println();
            st.format("Number of initial biasing lock operations: %d (%.2f%% of lock ops)", nrOfInitialBiasingLockOps, nrOfInitialBiasingLockOps * 100. / nrOfEnters);
            st.println();
            st.format("Number of non biased lock operations: %d (%.2f%% of lock ops)", nrOfNonBiasedLockOps, nrOfNonBiasedLockOps * 100. / nrOfEnters);
            st.println();
            st.format("Number of objects bulk rebiased: %d", nrOfBulkRebiases);
            st.println();
            st.format("Number of never locked objects: %d (%.2f%% of objs)", nrOfNeverObjects, nrOfNeverObjects * 100. / nrOfAllocs);
            st.println();
            st.format("Number of fully biasable objects: %d (%.2f%% of objs)", nrOfFullyBiasableObjects, nrOfFullyBiasableObjects * 100. / nrOfAllocs);
            st.println();
            st.format("Number of not fully biasable objects: %d (%.2f%% of obj)", nrOfNotFullyBiasableObjects, nrOfNotFullyBiasableObjects * 100. / nrOfAllocs);
            st.println();
            st.println("Number of revokes: " + nrOfRevokes);
            st.println("Number of objects bulk revoked: " + nrOfBulkRevokes);
            st.println("Number of objects bulk rebiased: " + nrOfBulkRebiases);
            st.println("Max biasable objects at full GC: " + maxBiasableAtFullGc);
            st.println("Number of objects unbiased at full GC: " + nrOfGcUnbiased);
        }
        
    }

    /**
     * The simulated heap and the per-class and per-site bookkeeping for one file. Classes are
     * keyed by class index and sites by the site key chosen in allocated.
     */
    static public class State {
        
        /**
         * Live objects by object id, from allocation until runSim sees their death; lock and
         * revoke ignore ids not found here.
         */
        public final HashMap<Long, ObjectInfo> objs;

        /**
         * Read by revoke against the rebias and blacklist thresholds, and cleared by the
         * classResetRevokeCount path in lock.
         */
        public final HashMap<Integer, Integer> revokesPerClass;
        
        public final HashMap<Integer, Integer> revokesPerSite;
        
        /**
         * Counts locks that lock flags as unbiasedLock: repeat locks by the bias owner and locks
         * on non-biasable objects. Initial biasing locks and revoking locks are not counted.
         */
        public final HashMap<Integer, Integer> unbiasedLocksPerClass;
        
        public final HashMap<Integer, Integer> unbiasedLocksPerSite;

        /**
         * Classes whose new allocations start non-biasable; lock can remove entries again.
         */
        public final HashSet<Integer> classBlackList;
        
        /**
         * Maps a blacklisted site key to the class index of the object whose revoke triggered it;
         * the value is used only for printing.
         */
        public final HashMap<Integer, Integer> siteBlackList;
        
        public final Config cfg;
        
        public State(Config cfg) {
            objs = new HashMap<Long, ObjectInfo>();
            revokesPerClass = new HashMap<Integer, Integer>();
            revokesPerSite = new HashMap<Integer, Integer>();
            unbiasedLocksPerClass = new HashMap<Integer, Integer>();
            unbiasedLocksPerSite = new HashMap<Integer, Integer>();
            classBlackList = new HashSet<Integer>();
            siteBlackList = new HashMap<Integer, Integer>();
            this.cfg = cfg;
        }
        
        /**
         * Builds the ObjectInfo for a new object. A blacklisted class or site, or an interpreted
         * allocation when allocNonBiasedInInterpreter is set, gives a non-biasable object.
         * Otherwise the object is biasable and either anonymous or, with allocAsBiased, owned by
         * the allocating thread. A second allocation with the same id replaces the earlier entry.
         */
        public void allocated(AllocationEvent event, ProfilingSession session) {
            int stackIndex = event.getStackTraceIndex();
            // Replaces the stack trace index with a method location index, so all stacks ending in
            // the same frame share one site key.
            if(cfg.useLocationAsSite) {
                StackFrames sf = session.getStackTraceManager().getStackFramesObject(false);
                sf.fillIn(stackIndex);
                if(sf.getNrOfFrames() > 0) {
                    stackIndex = sf.getMethodLocationIndex(sf.getNrOfFrames() - 1);
                } else {
                    stackIndex = 0;
                }
            }
            // Having inlined top frames is what marks the allocation as compiled here.
            boolean isCompiled = event.getNrOfInlinedTopFrames() > 0;
            ObjectInfo info = new ObjectInfo(event.getNrOfInlinedTopFrames() > 0, event.getClassObject().getIndex(), stackIndex);
            if(classBlackList.contains(info.classIndex) ||
               siteBlackList.containsKey(info.stackIndex) ||
               (cfg.allocNonBiasedInInterpreter && !isCompiled)) {
                // The anonymous flag is set but has no effect while biasable is false, because
                // lock looks at it only for biasable objects.
                info.anonymously = true;
            } else {
                info.biasable = true;
                info.anonymously = true;     
                if(cfg.allocAsBiased) {
                    info.threadIndex = event.getThreadIndex();
                    info.anonymously = false;
                }
            }
            objs.put(event.getObjectId(), info);
        }
        
        /**
         * Runs the bias state machine for one contended monitor enter. For example, with an
         * anonymous biasable object: thread 1 locks (initial biasing, 1 biased), thread 1 again (2
         * biased, counted lock), thread 2 (LOCK revoke, 1 non-biased), thread 2 again (same
         * thread, 2 non-biased).
         */
        public void lock(MonitorSlowEnterEvent event) {
            long id = event.getObjectId();
            char threadIndex = event.getThreadIndex();
            ObjectInfo info = objs.get(id);
            if(info == null) {
                // ignore objects whose allocation has not been seen
                return;
            }
            // This runs before any state change, so it compares with the previous locker. The
            // initial -1 never equals a char index, so a first lock on an unowned object is never
            // same-thread.
            if(info.threadIndex == threadIndex) {
                info.nrOfSameThreadLockOps++;
            }
            boolean unbiasedLock = false;
            if(info.biasable) {
                if(info.anonymously) {
                    info.threadIndex = threadIndex;
                    info.nrOfBiasedLockOps++;
                    info.nrOfInitialBiasingLocks++;
                    info.anonymously = false;
                } else if(info.threadIndex == threadIndex) {
                    info.nrOfBiasedLockOps++;
                    unbiasedLock = true;
                } else {
                    // revoke books this lock as non-biased itself, so unbiasedLock stays false and
                    // the lock is not counted toward lifting a blacklist.
                    revoke(id, RevokeCause.LOCK);
                }
            } else {
                info.nrOfNonBiasedLockOps++;
                unbiasedLock = true;
            }
            // Every lock records its thread, including after a revoke, so the next lock by that
            // thread counts as same-thread.
            info.threadIndex = threadIndex;
            // check for resetting class and site blacklisting
            if(unbiasedLock) {
                // Both counters are created on first use, so the get calls below always find an
                // entry for this class and site.
                if(unbiasedLocksPerSite.containsKey(info.stackIndex)) {
                    unbiasedLocksPerSite.put(info.stackIndex, unbiasedLocksPerSite.get(info.stackIndex) + 1);
                } else {
                    unbiasedLocksPerSite.put(info.stackIndex, 1);
                }
                if(unbiasedLocksPerClass.containsKey(info.classIndex)) {
                    unbiasedLocksPerClass.put(info.classIndex, unbiasedLocksPerClass.get(info.classIndex) + 1);
                } else {
                    unbiasedLocksPerClass.put(info.classIndex, 1);
                }
                // This check runs first. If it removes the counter, the containsKey guard below
                // skips the revoke-count reset for this lock.
                if(cfg.blackListerClassResetLockCount > 0 &&
                   unbiasedLocksPerClass.get(info.classIndex) >= cfg.blackListerClassResetLockCount) {
                    unbiasedLocksPerClass.remove(info.classIndex);
                    classBlackList.remove(info.classIndex);
                }
                // Resetting to 0 rather than removing keeps the counter present. Clearing the
                // revoke count makes later revokes start again at 1, so rebias multiples and the
                // exact blacklist count can be hit again.
                if(cfg.classResetRevokeCount > 0 &&
                   unbiasedLocksPerClass.containsKey(info.classIndex) &&
                   unbiasedLocksPerClass.get(info.classIndex) >= cfg.classResetRevokeCount) {
                    unbiasedLocksPerClass.put(info.classIndex, 0);
                    revokesPerClass.remove(info.classIndex);
                    classBlackList.remove(info.classIndex);
                }

                // The site counter was incremented just above, so get cannot return null here.
                if(cfg.blackListSiteResetLockCount > 0 &&
                   unbiasedLocksPerSite.get(info.stackIndex) >= cfg.blackListSiteResetLockCount) {
                    unbiasedLocksPerSite.remove(info.stackIndex);
                    siteBlackList.remove(info.stackIndex);
                }
                if(cfg.siteResetRevokeCount > 0 &&
                   unbiasedLocksPerSite.containsKey(info.stackIndex) &&
                   unbiasedLocksPerSite.get(info.stackIndex) >= cfg.siteResetRevokeCount) {
                    unbiasedLocksPerSite.put(info.stackIndex, 0);
                    revokesPerSite.remove(info.stackIndex);
                    siteBlackList.remove(info.stackIndex);
                }
            }
        }
        
        /**
         * The id comes from the hash-code parameter; revoke ignores ids with no recorded
         * allocation.
         */
        public void hashCodeCalled(long id) {
            if(cfg.hashCodeRevokes) {
                revoke(id, RevokeCause.HASH_CODE);
            }
        }
        
        /**
         * Called from runSim only for full GCs and always with the file total. Without
         * debiasAtFullGc nothing changes and the recorded maximum is not raised.
         */
        public void fullGcPerformed(Result result) {
            int biasable = 0;
            for(ObjectInfo info : objs.values()) {
                if(info.biasable) {
                    if(cfg.debiasAtFullGc) {
                        // The object stays non-biasable until a later bulk rebias of its class or
                        // site sets biasable again.
                        info.biasable = false;
                        info.anonymously = false;
                        biasable++;
                        // Only an object with a locker counts; the initial -1 of an object that
                        // was never locked and not allocated as biased does not.
                        if(info.threadIndex != -1) {
                            info.nrOfUnbiasedAtFullGc++;
                        }
                    }
                } 
            }
            // Keeps the largest count seen over all full GCs of the file.
            result.maxBiasableAtFullGc = Math.max(result.maxBiasableAtFullGc, biasable);
        }
        
        /**
         * runSim calls this only after addResult has folded in the object's counters, so its
         * numbers are not lost.
         */
        public void remove(long id) {
            objs.remove(id);
        }
        
        /**
         * Revokes one object's bias and applies the threshold policy. For example, with class
         * blacklist 100 and class rebias 20, revokes 20, 40, 60 and 80 rebias the class. At 100
         * the class is blacklisted instead, and at 120 it rebiases again because 120 no longer
         * equals 100.
         */
        private void revoke(long id, RevokeCause cause) {
            ObjectInfo info = objs.get(id);
            if(info == null) {
                return;
            }
            if(cause == RevokeCause.LOCK) {
                info.biasable = false;
                info.anonymously = false;
                info.nrOfRevokes++;
                info.nrOfNonBiasedLockOps++;
            } else if(cause == RevokeCause.HASH_CODE) {
                if(info.biasable) {
                    info.biasable = false;
                    info.nrOfRevokes++;
                }
            }
            // The counters grow on every call, including a HASH_CODE call on an object that was no
            // longer biasable.
            if(revokesPerClass.containsKey(info.classIndex)) {
                revokesPerClass.put(info.classIndex, revokesPerClass.get(info.classIndex) + 1);
            } else {
                revokesPerClass.put(info.classIndex, 1);
            }
            if(revokesPerSite.containsKey(info.stackIndex)) {
                revokesPerSite.put(info.stackIndex, revokesPerSite.get(info.stackIndex) + 1);
            } else {
                revokesPerSite.put(info.stackIndex, 1);
            }
            
            // Computed before the rebias checks so that reaching a blacklist threshold wins over a
            // rebias on the same revoke. With site values 20 and 5, revoke 20 is a multiple of 5
            // but blacklists the site instead.
            boolean blackListDue = (cfg.blackListPerClassThreashold > 0 &&
                                    revokesPerClass.get(info.classIndex) == cfg.blackListPerClassThreashold) ||
                                   (cfg.blackListPerSiteThreshold > 0 &&
                                    revokesPerSite.get(info.stackIndex) == cfg.blackListPerSiteThreshold);
            // check for bulk rebiasing
            if(!blackListDue && cfg.bulkRebiasPerClassThreashold > 0 &&
               revokesPerClass.get(info.classIndex) % cfg.bulkRebiasPerClassThreashold == 0) {
                // Only fields of the values change, not the key set, so iterating keySet while
                // updating is fine. Each scan costs time proportional to the number of live
                // objects.
                for(Long i : objs.keySet()) {
                    ObjectInfo obj = objs.get(i);
                    if(obj.classIndex == info.classIndex) {
                        // The revoked object itself belongs to this class, so it also becomes
                        // anonymous and biasable again, and the next lock by any thread is an
                        // initial biasing lock.
                        obj.biasable = true;
                        obj.anonymously = true;
                        obj.nrOfBulkRebiases++;
                    }
                }
            } else if(!blackListDue && cfg.bulkRebiasPerSiteThreshold > 0 &&
                      revokesPerSite.get(info.stackIndex) % cfg.bulkRebiasPerSiteThreshold == 0) {
                for(Long i : objs.keySet()) {
                    ObjectInfo obj = objs.get(i);
                    if(obj.stackIndex == info.stackIndex) {
                        obj.biasable = true;
                        obj.anonymously = true;
                        obj.nrOfBulkRebiases++;
                    }
                }
            } 

            // check for blacklisting and bulk revoking
            else if(cfg.blackListPerClassThreashold > 0 &&
                    revokesPerClass.get(info.classIndex) == cfg.blackListPerClassThreashold) {
                classBlackList.add(info.classIndex);
                if(cfg.blackListPerClassDoesBulkRevokes) {
                    for(Long i : objs.keySet()) {
                        ObjectInfo obj = objs.get(i);
                        // Objects that are already non-biasable are skipped, so nrOfBulkRevokes
                        // counts only objects that actually lost their bias.
                        if(obj.classIndex == info.classIndex && obj.biasable) {
                            obj.biasable = false;
                            obj.anonymously = false;
                            obj.nrOfBulkRevokes++;
                        }
                    }
                }
            } else if(cfg.blackListPerSiteThreshold > 0 &&
                      revokesPerSite.get(info.stackIndex) == cfg.blackListPerSiteThreshold) {
                // Keyed by site; a later blacklisting of the same site overwrites the stored class
                // index.
                siteBlackList.put(info.stackIndex, info.classIndex);
                if(cfg.blackListPerSiteDoesBulkRevokes) {
                    for(Long i : objs.keySet()) {
                        ObjectInfo obj = objs.get(i);
                        if(obj.stackIndex == info.stackIndex && obj.biasable) {
                            obj.biasable = false;
                            obj.anonymously = false;
                            obj.nrOfBulkRevokes++;
                        }
                    }
                }
            }
        }
        
        /**
         * The count goes straight to System.out while the names go to st, so the caller must flush
         * st first to keep the order; runSim does. Names come from the session's class objects and
         * are sorted as strings.
         */
        public void printClassStatistic(ProfilingSession session, ProfilingPrintStream st) {
            System.out.println("Number of black listed classes: " + classBlackList.size());
            ArrayList<String> blacklistedNames = new ArrayList<String>();
            for(int classIndex : classBlackList) {
                blacklistedNames.add(session.getClassObjectManager().getClassObject(classIndex).toString());
            }
            Collections.sort(blacklistedNames);
            
            for(String name : blacklistedNames) {
                st.println(name);
            }
            
        }
        
        /**
         * %*c is given a class index and %*l or %*S a site index, matching how the site key was
         * built in allocated. Entries come out in HashMap order.
         */
        public void printSiteStatistic(ProfilingPrintStream st, Config cfg) {
            st.println("Number of black listed sites: " + siteBlackList.size());
            for(int siteIndex : siteBlackList.keySet()) {
                st.formatln("Allocated Class: %*c", siteBlackList.get(siteIndex));
                if(cfg.useLocationAsSite) {
                    st.formatln("Location %*l", siteIndex);
                } else {
                    st.formatln("Stack %*S", siteIndex);
                }
            }
        }

    }
    
    /**
     * Key of the per-site results. Equality uses class index, site index and the compiled flag.
     */
    static public class AllocationSite {
        
        public final int classIndex;
        
        public final int stackIndex;
        
        public final boolean isCompiled;
        
        public AllocationSite(boolean isCompiled, int classIndex, int stackIndex) {
            this.classIndex = classIndex;
            this.stackIndex = stackIndex;
            this.isCompiled = isCompiled;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof AllocationSite) {
                AllocationSite other = (AllocationSite) o;
                return classIndex == other.classIndex && stackIndex == other.stackIndex && isCompiled == other.isCompiled;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Leaves out the compiled flag; equal sites still hash alike, but class 3 at site 5
            // and class 5 at site 3 both hash to 6 while being unequal.
            return classIndex ^ stackIndex;
        }
        
    }
    
    /**
     * Per-object simulation state. Because it extends AllocationSite and inherits its equals and
     * hashCode, addResult uses the info itself as the per-site key, so objects with the same
     * class, site and compiled flag share one Result.
     */
    static public class ObjectInfo extends AllocationSite {

        /**
         * The bias owner, or the last locking thread after a revoke; -1 means no thread yet.
         */
        public int threadIndex;

        public boolean biasable;

        public boolean locked;

        /**
         * Meaningful only while biasable is set: the object has no owner, and the next lock binds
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
            this.threadIndex = -1;
        }
        
    }
    
    static public class Stat {
        
        public long nrOfObjects;
        
        public long nrOfEvents;
        
    }
    
    /**
     * Totals for one file; fullGcPerformed also writes the full-GC maximum here.
     */
    private final Result totalResult = new Result();
    
    private final HashMap<Integer, Result> resultsPerClass = new HashMap<Integer, Result>();
    
    /**
     * Keyed by ObjectInfo instances through AllocationSite equality, not by identity.
     */
    private final HashMap<AllocationSite, Result> resultsPerSite = new HashMap<AllocationSite, Result>();
    
    /**
     * Parses the options and runs a separate simulation for each argument that names an existing
     * file; other arguments are skipped silently. All files share the same Config.
     */
    public static void main(String[] args) throws Exception {
        OptionalSwitch showClassDetails = new OptionalSwitch("c", "show-class-details");
        OptionalSwitch showSiteDetails = new OptionalSwitch("s", "show-site-details");
        OptionalSwitch allocAsBiased = new OptionalSwitch("a", "alloc-as-biased");
        OptionalSwitch hashCodeRevokes = new OptionalSwitch("h", "hash-code-revokes");
        OptionalSwitch debiasAtFullGc = new OptionalSwitch("g", "debias-at-full-gc");
        OptionalSwitch useLocationAsSite = new OptionalSwitch("l", "use-location-as-site");
        OptionalSwitch allocNonBiasedInInterpreter = new OptionalSwitch("I", "alloc-non-biased-in-interpreter");
        OptionalSwitch blackListPerClassDoesBulkRevokes = new OptionalSwitch("C", "black-list-per-class-does-bulk-revokes");
        OptionalSwitch blackListPerSiteDoesBulkRevokes = new OptionalSwitch("S", "black-list-per-site-does-bulk-revokes");
        // Default thresholds are 100 and 20 revokes for blacklisting, and 20 and 5 for bulk
        // rebiasing, per class and per site. The four reset counts default to 0, which leaves them
        // off.
        OptionalEqualsOption blackListPerClassThreashold = new OptionalEqualsOption("black-list-per-class-threashold",
                                                                                  100,
                                                                                  "Specifies the number of revokes per class until the objects are black listed");
        OptionalEqualsOption blackListPerSiteThreashold = new OptionalEqualsOption("black-list-per-site-threashold",
                                                                                   20,
                                                                                   "Specifies the number of revokes per site until the objects are" +
                                                                                   "black listed");
        OptionalEqualsOption bulkRebiasPerClassThreashold = new OptionalEqualsOption("bulk-rebias-per-class-threashold",
                                                                                   20,
                                                                                   "Specifies the number of revokes per class until the objects are bulk rebiased");
        OptionalEqualsOption bulkRebiasPerSiteThreshold = new OptionalEqualsOption("bulk-rebias-per-site-threashold",
                                                                                   5,
                                                                                   "Specifies the number of revokes per site until the objects are bulk rebiased");
        OptionalEqualsOption blackListPerClassResetLockCount = new OptionalEqualsOption("black-list-per-class-reset-lock-count",
                                                                                        0,
                                                                                        "Specifies the number of non-biased lock operations per class" +
                                                                                        " until the class is tried to be made biasable again"); 
        OptionalEqualsOption blackListPerSiteResetLockCount = new OptionalEqualsOption("black-list-per-site-reset-lock-count",
                                                                                       0,
                                                                                       "Specifies the number of non-biased lock operations per site" +
                                                                                       " until the class is tried to be made biasable again");
        OptionalEqualsOption classResetRevokeCount = new OptionalEqualsOption("class-reset-revoke-count",
                                                                              0,
                                                                              "Specifies the number of lock operations per site until the revoke count" +
                                                                              " of that site is reset.");
        OptionalEqualsOption siteResetRevokeCount = new OptionalEqualsOption("site-reset-revoke-count",
                                                                             0,
                                                                             "Specifies the number of lock operations per site until the revoke count" +
                                                                             " of that site is reset.");
                                                                                              
        
        Option options[] = {
            showClassDetails,
            showSiteDetails,
            allocAsBiased,
            hashCodeRevokes,
            debiasAtFullGc,
            useLocationAsSite,
            blackListPerClassDoesBulkRevokes,
            blackListPerSiteDoesBulkRevokes,
            allocNonBiasedInInterpreter,
            blackListPerClassThreashold,
            blackListPerSiteThreashold,
            bulkRebiasPerClassThreashold,
            bulkRebiasPerSiteThreshold,
            blackListPerClassResetLockCount,
            blackListPerSiteResetLockCount,
            classResetRevokeCount,
            siteResetRevokeCount
        };
        CommandLineParser parser = new CommandLineParser(args, options, true);
        // This checks the raw arguments before any option handling, so the usage text appears only
        // for an empty command line.
        if(args.length == 0) {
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

        for(String prf : parser.getRemainingArguments()) {
            if(new File(prf).exists()) {
                // A new instance per file keeps totalResult and the per-class and per-site maps
                // from carrying over between files.
                BiasedLockingChecker sim = new BiasedLockingChecker();
                sim.runSim(prf, cfg, parser.isOptionSet(showClassDetails), parser.isOptionSet(showSiteDetails));
            }
        }
    }
    
    /**
     * Reads packets in file order, so lock, revoke and GC effects apply in recorded order. After
     * the loop it prints the total and, on request, class and site details.
     */
    private void runSim(String fileName, Config cfg, boolean includeClassDetails, boolean includeSiteDetails) throws IOException {
        State state = new State(cfg);
        // Sized to cover every index a char can hold, the type lock uses for thread indices.
        String[] threadNames = new String[65536];
        GenericPacketReader reader = new GenericPacketReader(fileName);
        ProfilingPacket packet = null;
        while((packet = reader.nextPacket()) != null) {
            if(packet instanceof ThreadStarted) {
                ThreadStarted event = (ThreadStarted) packet;
                threadNames[event.getThreadIndex()] = event.getName().toString();
            } else if(packet instanceof ThreadStopped) {
                ThreadStopped event = (ThreadStopped) packet;
                threadNames[event.getThreadIndex()] = null;
            } else if(packet instanceof AllocationEvent) {
                state.allocated((AllocationEvent) packet, reader.getSession());
            } else if(packet instanceof ObjectDeathEvent) {
                ObjectDeathEvent event = (ObjectDeathEvent) packet;
                // addResult ignores a null lookup, so the death of an object whose allocation was
                // not seen is harmless.
                long id = event.getObjectId();
                addResult(state.objs.get(id));
                state.remove(id);
            } else if(packet instanceof MethodParameterEntryEvent) {
                // check for object id passed via hashCode() and System.identityHashCode()
                MethodParameterEntryEvent event = (MethodParameterEntryEvent) packet;
                MethodParameters parameters = event.getParameters();
                String method = parameters.getMethod().getFullName();
                if("java.lang.Object.hashCode()int".equals(method) ||
                   "java.lang.System.identityHashCode(java.lang.Object)int".equals(method)) {
                    // Checked only when assertions are enabled; otherwise the first parameter is
                    // read without a check.
                    assert parameters.getNrOfParameters() == 1;
                    Parameter param = parameters.getParameter(0);
                    if(param.getType() == ParameterType.LONG) {
                        LongParameter value = (LongParameter) param;
                        long id = value.asLong(); 
                        // A zero id is not passed on to the state.
                        if(id != 0) {
                            state.hashCodeCalled(id);
                        }
                    }
                }
            } else if(packet instanceof MonitorSlowEnterEvent) {
                state.lock((MonitorSlowEnterEvent) packet);
            } else if(packet instanceof GcStatisticBase) {
                GcStatisticBase event = (GcStatisticBase) packet;
                // Other GC statistics packets are ignored.
                if(event.isFullGc()) {
                    state.fullGcPerformed(totalResult);
                }
            }
        }
        
        // Add unfreed object info's to result
        for(ObjectInfo info : state.objs.values()) {
            // Objects still alive when the recording ends are counted here, so every tracked
            // object reaches the results once.
            addResult(info);
        }

        // Wraps System.out, while Result.print writes to System.out directly; each flush before
        // such a print keeps the output in order.
        DetailedProfilingPrintStream pps = new DetailedProfilingPrintStream(System.out, 0, 10, reader.getSession());
        pps.println("Result for file '" + fileName + "'");
        pps.flush();
        totalResult.print(System.out);
        if(includeClassDetails) {
            pps.println();
            pps.println("    === Details by class ===");
            pps.println();
            pps.flush();
            state.printClassStatistic(reader.getSession(), pps);
            pps.println();
            pps.println("Number of different allocated classes " + resultsPerClass.size());
            pps.println();
            pps.println("    === Sorted by total lock count ===");
            dumpClassInfo(sortByLockCount(resultsPerClass), pps);
            pps.println("    === Sorted by revocation count ===");
            dumpClassInfo(sortByRevocationCount(resultsPerClass), pps);
            pps.println("    === Sorted by biased locks count ===");
            dumpClassInfo(sortByBiasedLockCount(resultsPerClass), pps);
            pps.println("    === Sorted by fully biasable objects count ===");
            dumpClassInfo(sortByFullyBiasableObjectsCount(resultsPerClass), pps);
        }
        if(includeSiteDetails) {
            pps.println();
            pps.println("    === Details by site ===");
            pps.println();
            state.printSiteStatistic(pps, cfg);
            pps.println();
            pps.println("Number of different allocation sites: " + resultsPerSite.size());
            pps.println();
            pps.println("    === Sorted by total lock count ===");
            dumpAllocationSiteInfo(sortByLockCount(resultsPerSite), pps, cfg);
            pps.println("    === Sorted by revocation count ===");
            dumpAllocationSiteInfo(sortByRevocationCount(resultsPerSite), pps, cfg);
            pps.println("    === Sorted by biased locks count ===");
            dumpAllocationSiteInfo(sortByBiasedLockCount(resultsPerSite), pps, cfg);
            pps.println("    === Sorted by fully biasable objects count ===");
            dumpAllocationSiteInfo(sortByFullyBiasableObjectsCount(resultsPerSite), pps, cfg);
        }
        pps.println();
        pps.println();
        pps.println();
        pps.flush();
        reader.close();
    }
    
    /**
     * Keys are class indices; the Result is fetched again from resultsPerClass rather than taken
     * from the entry.
     */
    private void dumpClassInfo(ArrayList<Map.Entry<?, Result>> sites, DetailedProfilingPrintStream pps) {
        for (Map.Entry<?, Result> val : sites) {
            pps.println();
            Integer classIndex = (Integer) val.getKey();
            pps.formatln("Allocated class: %*c", classIndex);
            pps.flush();
            resultsPerClass.get(classIndex).print(System.out);
        }
        pps.println();
    }

    private void dumpAllocationSiteInfo(ArrayList<Map.Entry<?, Result>> sites, DetailedProfilingPrintStream pps, Config cfg) {
        for (Map.Entry<?, Result> val : sites) {
            pps.println();
            // Keys here are the AllocationSite keys of resultsPerSite; the site index is printed
            // as a location or a stack to match useLocationAsSite.
            AllocationSite site = (AllocationSite) val.getKey();
            pps.formatln("Allocated class: %*c", site.classIndex);
            if(cfg.useLocationAsSite) {
                pps.formatln("Location %*l", site.stackIndex);
            } else {
                pps.formatln("Stack %*S", site.stackIndex);
            }
            pps.flush();
            resultsPerSite.get(site).print(System.out);
        }
        pps.println();
    }
    
    /**
     * Adds the object to the file total and to its class and site results, creating a Result the
     * first time a class or site is seen.
     */
    private void addResult(ObjectInfo info) {
        if(info == null) {
            return;
        }
        totalResult.addObjectInfo(info);
        Result classResult = resultsPerClass.get(info.classIndex);
        if(classResult == null) {
            classResult = new Result();
            resultsPerClass.put(info.classIndex, classResult);
        }
        classResult.addObjectInfo(info);
        Result siteResult = resultsPerSite.get(info);
        if(siteResult == null) {
            siteResult = new Result();
            resultsPerSite.put(info, siteResult);
        }
        siteResult.addObjectInfo(info);
    }
    
    /**
     * Sorts a copy of the entries in descending order by negating compareTo, which returns only
     * -1, 0 or 1 for Long, so the negation cannot overflow. Collections.sort is stable, so ties
     * keep HashMap iteration order; the other three sorts work the same way on different fields.
     */
    private ArrayList<Map.Entry<?, Result>> sortByLockCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?,Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>(){
            public int compare(Entry<?, Result> o1, Entry<?, Result> o2) {
                return -Long.valueOf(o1.getValue().nrOfEnters).compareTo(o2.getValue().nrOfEnters);
            }
        });
        return entries;
    }
    
    private ArrayList<Map.Entry<?, Result>> sortByRevocationCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?,Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>(){
            public int compare(Entry<?, Result> o1, Entry<?, Result> o2) {
                return -Long.valueOf(o1.getValue().nrOfRevokes).compareTo(o2.getValue().nrOfRevokes);
            }
        });
        return entries;
    }

    private ArrayList<Map.Entry<?, Result>> sortByBiasedLockCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?,Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>(){
            public int compare(Entry<?, Result> o1, Entry<?, Result> o2) {
                return -Long.valueOf(o1.getValue().nrOfBiasLockOperations).compareTo(o2.getValue().nrOfBiasLockOperations);
            }
        });
        return entries;
    }
    
    private ArrayList<Map.Entry<?, Result>> sortByFullyBiasableObjectsCount(HashMap<?, Result> results) {
        ArrayList<Map.Entry<?, Result>> entries = new ArrayList<Map.Entry<?,Result>>(results.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<?, Result>>(){
            public int compare(Entry<?, Result> o1, Entry<?, Result> o2) {
                return -Long.valueOf(o1.getValue().nrOfFullyBiasableObjects).compareTo(o2.getValue().nrOfFullyBiasableObjects);
            }
        });
        return entries;
    }
}
