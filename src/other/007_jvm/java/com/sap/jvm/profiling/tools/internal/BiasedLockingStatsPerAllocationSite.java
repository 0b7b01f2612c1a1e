/*
 * Replays a profiling trace to simulate biased locking, charging each lock acquire, revoke,
 * allocation and first hash request to the stack trace at which the locked object was allocated.
 * main reads the packets in order and moves each object id through a state machine kept in four
 * collections: anonBiased (allocated but never locked), biased (locked so far by one thread,
 * recorded in BiasInfo), neutral (bias revoked or hashed) and hashed. getAllocSite finds or
 * creates the AllocationSite for a stack trace in the shared static map, whose counters feed both
 * consistencyCheck and the sorted report printed by dumpSites. processArgs must run first, because
 * it sets the static flags and the file name that the rest of the code reads.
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
 * Analyses locking operations as well as object allocations and accounts
 * the lock acquires to the lock allocation sites. It produces reports in which
 * allocation sites are ordered by a score. The score gives an indication for 
 * the potential effect of the biased locking optimization by maximizing the 
 * number of biased lock acquires and minimizing the number of bias revokes. 
 */
public class BiasedLockingStatsPerAllocationSite {

  /**
   * This data structure records the various effects due
   * to BiasedLocking for a single allocation site.
   * <p>
   * A score can be derived that decides if BiasedLocking
   * would be beneficial for that object.
   */
  public static class AllocationSite {
    /**
     * Class index taken from the first allocation seen at this site; later allocations with the
     * same stack trace are counted here even if their class differs.
     */
    public final int classIndex;
    /**
     * Stack trace index, which is also this site's key in allocationSites.
     */
    public final int stackIndex;

    public long biasedLockAcquires;
    public long nonBiasedLockAcquires;
    public long revokes;
    public long allocations;
    public long objsWithHash;

    public AllocationSite(int classIndex, int stackIndex) {
      this.classIndex = classIndex;
      this.stackIndex = stackIndex;
    }

    public void incBiasedAcquireCount() {
      biasedLockAcquires += 1;
    }

    public void incNotBiasedAcquireCount() {
      nonBiasedLockAcquires += 1;
    }

    public void incRevokes() {
      revokes += 1;
    }

    public void incAllocations() {
      allocations += 1;
    }

    public void incObjsWithHash() {
      objsWithHash += 1;
    }

    /**
     * Biased acquires divided by revokes plus one, using long integer division and then narrowed
     * to int; the plus one avoids dividing by zero. Example: 50 biased acquires with 4 revokes
     * score 50 / 5 = 10, and with no revokes they score 50.
     */
    public int getScore() {
      return (int) (biasedLockAcquires / (revokes + 1));
    }

    /**
     * dumpSites leaves out any site for which this sum is zero.
     */
    public long sumOfAcquires() {
      return biasedLockAcquires + nonBiasedLockAcquires;
    }
  }

  /**
   * Set by -ignorehash; hash code calls are then not tracked, so no object becomes neutral or
   * hashed through hashing.
   */
  private static boolean ignorehash = false;
  /**
   * Set by -sortbyid; the report is then ordered by stack trace index instead of by score.
   */
  private static boolean sortbyid   = false;
  private static String  prfFile    = null;
  /**
   * Sites keyed by stack trace index, filled by getAllocSite and read by consistencyCheck and
   * dumpSites.
   */
  private static HashMap<Integer, AllocationSite> allocationSites = new HashMap<Integer, AllocationSite>();

  /**
   * Arguments may come in any order. Any argument ending in .prf is taken as the file and must
   * exist, and a later one replaces an earlier one. Anything else is an error. Returns false for
   * no arguments, an error or no .prf file, which makes main print the usage text.
   */
  private static boolean processArgs(String[] args) {
    if (args.length == 0) {
      return false;
    }
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-ignorehash")) {
        ignorehash = true;
      } else if (args[i].equals("-sortbyid")) {
        sortbyid = true;
      } else if (args[i].endsWith(".prf")) {
        prfFile = args[i];
        if (!(new File(prfFile).exists())) {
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
    return (prfFile != null);
  }

  private final static boolean printlnDebugging = false;

  public static void main(String[] args) throws IOException {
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
      System.out.println("https://wiki.example/Biased+Locking");
      System.out.println("describes how to generate the prf file.");
      return;
    }
    // Start time for the duration printed at the very end.
    long tsStart = System.currentTimeMillis();
    // A live id sits in at most one of anonBiased, biased and neutral. An allocation puts it in
    // anonBiased, its first lock moves it to biased, and a lock by another thread or a hash call
    // moves it to neutral. Its death removes it again. hashed is kept in addition to neutral.
    HashMap<Long, AllocationEvent> anonBiased  = new HashMap<Long, AllocationEvent>();
    HashMap<Long, BiasInfo>          biased    = new HashMap<Long, BiasInfo>();
    HashMap<Long, AllocationEvent> neutral    = new HashMap<Long, AllocationEvent>();
    HashSet<Long>                hashed    = new HashSet<Long>();
    long nrOfAllocs                 = 0;
    long nrOfObjsWithHash           = 0;
    long nrOfSuccessfulBiasedAcquires = 0;
    long nrOfRevokes                = 0;
    long nrOfEnters                 = 0;
    long nrOfHashEnters             = 0;
    long nrOfHashCodeCalls          = 0;
    long nrOfUnknownMptCalls        = 0;
    long nrOfNullMptCalls           = 0;
    // Thread names indexed by thread index; 65536 slots cover every possible char index.
    String[] threadNames = new String[65536];
    GenericPacketReader reader = new GenericPacketReader(prfFile);
    ProfilingPacket packet = null;
    while ((packet = reader.nextPacket()) != null) {
      if (packet instanceof ThreadStarted) {
        ThreadStarted event = (ThreadStarted) packet;
        threadNames[event.getThreadIndex()] = event.getName().toString();
      } else if (packet instanceof ThreadStopped) {
        ThreadStopped event = (ThreadStopped) packet;
        threadNames[event.getThreadIndex()] = null;
      } else if (packet instanceof AllocationEvent) {
        AllocationEvent event = (AllocationEvent) packet;
        // A new allocation must not reuse an id that is still live; the site's allocation count is
        // raised immediately.
        assert(!anonBiased.containsKey(event.getObjectId()));
        anonBiased.put(event.getObjectId(), event);
        getAllocSite(event).incAllocations();
        nrOfAllocs += 1;
        continue;
      } else if (packet instanceof ObjectDeathEvent) {
        ObjectDeathEvent event = (ObjectDeathEvent) packet;
        Long id = event.getObjectId();
        assert(id != 0);
        // The dead id is removed from whichever state holds it; ids from allocations never seen
        // are not in any collection.
        if (anonBiased.remove(id) == null) {
          if (biased.remove(id) != null) {
            assert(neutral.remove(id) == null);
          } else {
            neutral.remove(id);
            hashed.remove(id);
          }
        } else {
          assert(neutral.remove(id) == null);
          assert(biased.remove(id) == null);
          assert(!hashed.contains(id));
        }
        continue;
      } else if (packet instanceof MonitorSlowEnterEvent) {
        MonitorSlowEnterEvent event = (MonitorSlowEnterEvent) packet;
        Long id = event.getObjectId();
        nrOfEnters += 1;
        assert(id != 0);
        AllocationEvent lockee;
        BiasInfo biasInfo;
        // First lock of a fresh object biases it toward the entering thread; this first acquire
        // counts as non-biased, since the bias is only being set up.
        if ((lockee = anonBiased.remove(id)) != null) {
          assert(!biased.containsKey(id));
          assert(!hashed.contains(id));
          biased.put(id, new BiasInfo(lockee, event.getThreadIndex()));
          getAllocSite(lockee).incNotBiasedAcquireCount();
        } else if ((biasInfo = biased.remove(id)) != null) {
          lockee = biasInfo.getBiasedObject();
          assert(!hashed.contains(id));
          // Same thread as the bias owner means a biased acquire; the entry was removed above, so
          // it is put back unchanged.
          if (biasInfo.getThreadIndex() == event.getThreadIndex()) {
            biased.put(id, biasInfo);
            nrOfSuccessfulBiasedAcquires += 1;
            getAllocSite(lockee).incBiasedAcquireCount();
          } else {
            // Another thread acquires the lock: the bias is revoked.
            assert(!neutral.containsKey(id));
            // Example: thread 3 holds the bias and thread 5 now enters. The object becomes neutral
            // and its site gets one non-biased acquire and one revoke. Later enters from any
            // thread count as non-biased.
            neutral.put(id, lockee);
            nrOfRevokes += 1;
            getAllocSite(lockee).incNotBiasedAcquireCount();
            getAllocSite(lockee).incRevokes();
          }
        } else {
          // Neutral objects only ever get non-biased acquires; an enter on a hashed object is also
          // counted as a hash enter.
          if ((lockee = neutral.get(id)) != null) {
            getAllocSite(lockee).incNotBiasedAcquireCount();
            if (hashed.contains(id)) {
              nrOfHashEnters += 1;
            }
          } else {
            // Object of unknown allocation: the enter is not counted.
            nrOfEnters -= 1;
          }
        }
        continue;
      } else if (!ignorehash && packet instanceof MethodParameterEntryEvent) {
        // If -ignorehash is not specified we want to check for hash ID usage.
        MethodParameterEntryEvent event = (MethodParameterEntryEvent) packet;
        MethodParameters parameters = event.getParameters();
        String method = parameters.getMethod().getFullName();
        // Both hash methods are recognised by full name including signature; their single
        // parameter carries the object id when it is recorded as a long.
        if ("java.lang.Object.hashCode()int".equals(method) || "java.lang.System.identityHashCode(java.lang.Object)int".equals(method)) {
          assert(parameters.getNrOfParameters() == 1);
          Parameter param = parameters.getParameter(0);
          if (param.getType() == ParameterType.LONG) {
            LongParameter value = (LongParameter) param;
            Long id = value.asLong();
            nrOfHashCodeCalls += 1;
            // Only the first hash call on an id changes state; later calls on the same id only
            // raise nrOfHashCodeCalls.
            if (hashed.contains(id) == false) {
              hashed.add(id);
              AllocationEvent  obj = null;
              BiasInfo biasInfo = null;
              // An object hashed before any lock becomes neutral without a revoke. A biased one
              // becomes neutral and its site is charged a revoke. A neutral one stays as it is. An
              // id in no state is added to hashed but credited to no site.
              if ((obj = anonBiased.remove(id)) != null) {
                assert(!neutral.containsKey(id));
                neutral.put(id, obj);
              } else if ((biasInfo = biased.remove(id)) != null) {
                obj = biasInfo.getBiasedObject();
                assert(!neutral.containsKey(id));
                neutral.put(id, obj);
                nrOfRevokes += 1;
                getAllocSite(obj).incRevokes();
              } else if (neutral.containsKey(id)) {
                obj = neutral.get(id);
              }
              if (null != obj) {
                getAllocSite(obj).incObjsWithHash();
                nrOfObjsWithHash += 1;
              }
            }
          } else {
            // Any non-long parameter is expected to be of type NULL_INVOCATION_DURING_CALL and is
            // only counted.
            assert(param.getType() == ParameterType.NULL_INVOCATION_DURING_CALL);
            nrOfNullMptCalls += 1;
          }
        } else {
          // Parameter entry events for any other method are only counted.
          nrOfUnknownMptCalls += 1;
        }
      }
    }
    // Runs inside assert, so the check and its loop over all sites happen only when assertions are
    // enabled; consistencyCheck reports a mismatch through its own asserts and otherwise returns
    // true.
    assert consistencyCheck(nrOfAllocs, nrOfObjsWithHash, nrOfEnters, nrOfSuccessfulBiasedAcquires, nrOfRevokes);
    System.out.println();
    System.out.println("Nr. of allocations                : " + nrOfAllocs);
    System.out.println("Nr. of successful biased acquires : " + nrOfSuccessfulBiasedAcquires);
    System.out.println("Nr. of bias revokes               : " + nrOfRevokes);
    System.out.println("Nr. of enter events               : " + nrOfEnters);
    System.out.println("Nr. of objects with hash code     : " + nrOfObjsWithHash);
    System.out.println("Nr. of hash code calls            : " + nrOfHashCodeCalls);
    System.out.println("Nr. of MPT calls with null param  : " + nrOfNullMptCalls);
    System.out.println("Nr. of unknown MPT calls          : " + nrOfUnknownMptCalls);
    System.out.println();
    System.out.println();
    // The reader's session supplies the class and stack trace managers that turn the stored
    // indices into readable output.
    dumpSites(allocationSites, reader.getSession());
    long tsEnd = System.currentTimeMillis();
    System.out.println();
    System.out.println();
    System.out.println("This took " + (tsEnd - tsStart) + "ms");
  }

  /**
   * Sums the counters of every site and compares them with the global counters from main. Each
   * event that raises a global counter also raises one site counter, and an enter on an unknown
   * object is taken back from nrOfEnters, so the sums must match.
   */
  private static boolean consistencyCheck(long nrOfAllocs, // total nr of allocations
                                          long nrOfObjsWithHash, // total nr of objects with hash code 
                                          long nrOfEnters, // total enters
                                          long nrOfSuccessfulBiasedAcquires, // total successful biased acquires 
                                          long nrOfRevokes) {

    long totalAcquires = 0;
    long totalBiasedAcquires = 0;
    long totalRevokes = 0;
    long totalAllocs = 0;
    long totalObjsWithHash = 0;

    for (AllocationSite site : new ArrayList<AllocationSite>(allocationSites.values())) {
      totalAcquires += site.sumOfAcquires();
      totalBiasedAcquires += site.biasedLockAcquires;
      totalRevokes += site.revokes;
      totalAllocs += site.allocations;
      totalObjsWithHash += site.objsWithHash;
    }

    assert(totalAcquires == nrOfEnters);
    assert(totalBiasedAcquires == nrOfSuccessfulBiasedAcquires);
    assert(totalRevokes == nrOfRevokes);
    assert(totalAllocs == nrOfAllocs);
    assert(totalObjsWithHash == nrOfObjsWithHash);
    return true;
  }

  private static void dumpSites(HashMap<Integer, AllocationSite> map, ProfilingSession session) {
    ArrayList<AllocationSite> sites = new ArrayList<AllocationSite>(map.values());
    Collections.sort(sites, new Comparator<AllocationSite>() {
      public int compare(AllocationSite o1, AllocationSite o2) {
        // Descending order: highest score first, or highest stack index first with -sortbyid; ties
        // keep their map iteration order because the sort is stable.
        return (sortbyid ? o2.stackIndex - o1.stackIndex : o2.getScore() - o1.getScore());
      }});
    ClassObjectManager classManager = session.getClassObjectManager();
    StackTraceManager stackManager = session.getStackTraceManager();
    // One StackFrames object is reused and refilled for each site.
    StackFrames frames = stackManager.getStackFramesObject(true);
    System.out.println("Allocation sites (with at least 1 lock operation):");
    System.out.println("B=Biased Lock Acquires (i.e. CAS free), N=Non Biased Lock Acquires, R=Revokes, A=Allocations, H=Objects w/ hash");
    System.out.println();
    for (AllocationSite site : sites) {
      // Sites whose objects were allocated but never locked are left out of the report.
      if (site.sumOfAcquires() == 0) {
        continue;
      }
      frames.fillIn(site.stackIndex);
      ClassObject clazz = classManager.getClassObject(site.classIndex);
      // Sites with an empty stack trace are skipped; only the top frame is printed, followed by
      // the class on its own indented line.
      if (frames.getNrOfFrames() >= 1) {
        System.out.printf("%8d B %8d N %5d R %6d A %8d H score %8d : ", site.biasedLockAcquires, site.nonBiasedLockAcquires, site.revokes, site.allocations, site.objsWithHash, site.getScore());
        System.out.println(frames.getMethodLocation(0));
        System.out.println("                                                                   Class " + clazz);
      }
    }
  }

  /**
   * Finds the site for an allocation's stack trace, or creates and registers it using the class
   * index of that allocation.
   */
  private static AllocationSite getAllocSite(AllocationEvent alloc) {
    int stackTraceIdx = alloc.getStackTraceIndex();
    AllocationSite site = allocationSites.get(stackTraceIdx);
    if (null == site) {
      site = new AllocationSite(alloc.getClassObject().getIndex(), stackTraceIdx);
      allocationSites.put(new Integer(stackTraceIdx), site);
    }
    return site;
  }

  /**
   * Bias state of a locked object: its allocation event and the index of the thread it is biased
   * toward.
   */
  public static class BiasInfo {

    private AllocationEvent alloc;
    private char threadIndex;

    public BiasInfo(AllocationEvent alloc, char threadIndex) {
      this.alloc = alloc;
      this.threadIndex = threadIndex;
    }
 
    public AllocationEvent getBiasedObject() {
      return this.alloc;
    }

    public char getThreadIndex() {
      return this.threadIndex;
    }
  }
}
