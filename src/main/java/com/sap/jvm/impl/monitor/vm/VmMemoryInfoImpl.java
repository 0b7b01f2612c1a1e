/*
 * Decodes one VM memory and garbage-collection record from a binary stream into immutable values,
 * and exposes them through the VmMemoryInfo getters. The constructor reads 23 longs and 5 ints,
 * 204 bytes in all, in a fixed order. That order must match the producer exactly, since
 * VmSnapshotImpl reads the next record straight after it. Several values are not on the stream at
 * all: the misc, shared-class, shared-code and shared-misc fields are fixed at zero by their
 * initializers, and five getters return a literal 0L.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmMemoryInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * This implementation of the {@link VmMemoryInfo} collects information
 * about the VM's memory and GC consumption and allocation.
 * 
 */
public final class VmMemoryInfoImpl implements VmMemoryInfo, Serializable {

    /**
     * Fixed serialization id, so Java serialization keeps accepting instances written before the
     * class changes; altering it makes those serialized instances unreadable.
     */
    private static final long serialVersionUID = -5436980655859995186L;

    /** Consumption and allocation information. */
    private final long memoryConsumption,
            javaHeapMemoryConsumption, classMemoryConsumption, codeMemoryConsumption, miscMemoryConsumption = 0L,
            memoryAllocation,
            javaHeapMemoryAllocation, classMemoryAllocation,
            codeMemoryAllocation, miscMemoryAllocation = 0L,
            sharedPoolSize, sharedMemoryAllocation, sharedMemoryConsumption,
            sharedClassMemoryAllocation = 0L, sharedClassMemoryConsumption = 0L, sharedClassPeakMemoryConsumption = 0L,
            sharedCodeMemoryAllocation = 0L, sharedCodeMemoryConsumption = 0L, sharedCodePeakMemoryConsumption = 0L,
            sharedDataMemoryAllocation, sharedDataMemoryConsumption, sharedDataPeakMemoryConsumption,
            sharedMiscMemoryAllocation = 0L, sharedMiscMemoryConsumption = 0L, sharedMiscPeakMemoryConsumption = 0L;
 
 
    /** gc data member */
    private final long gcNr, fullGcNr,
            gcDuration, fullGcDuration, concurrentGcDuration,
            gcWorkTime, fullGcWorkTime;

    /** gc manager and spinning data member */
    private final int gcSpinningDueToJavaHeap, gcSpinningDueToPermGen,
            javaHeapMemoryShortages,
            permGenMemoryShortages,
            outOfMemoryErrorCount;

    /**
     * These four longs are the last values the constructor reads; their read order matches this
     * declaration order.
     */
    private final long oldGenMemoryConsumptionAfterGc, permGenMemoryConsumptionAfterGc,
            maxOldGenMemorySize, maxPermGenMemorySize;


    /**
     * Reads the values of the member from the input stream.
     *
     * @param ois -- input stream with values for the member
     * @throws IOException --
     */
    public VmMemoryInfoImpl(DataInputStream ois) throws IOException {
        // First of four consumption values read as longs; DataInputStream.readLong throws
        // EOFException if fewer than 8 bytes remain, so a truncated record fails construction
        // instead of yielding partial values.
        memoryConsumption = ois.readLong();
        javaHeapMemoryConsumption = ois.readLong();
        classMemoryConsumption = ois.readLong();
        codeMemoryConsumption = ois.readLong();

        // The four allocation values follow in the same category order as the consumption block:
        // total, Java heap, class, code.
        memoryAllocation = ois.readLong();
        javaHeapMemoryAllocation = ois.readLong();
        classMemoryAllocation = ois.readLong();
        codeMemoryAllocation = ois.readLong();

        // Shared values are read in this order: pool size, consumption, allocation, then data
        // peak, each 8 bytes.
        sharedPoolSize = ois.readLong();
        sharedMemoryConsumption = ois.readLong();
        // shared data mirrors the shared memory values
        sharedDataMemoryConsumption = sharedMemoryConsumption;
        // Within the shared block, allocation comes after consumption on the stream, so these two
        // reads must not be swapped.
        sharedMemoryAllocation = ois.readLong();
        // shared data mirrors the shared memory values
        sharedDataMemoryAllocation = sharedMemoryAllocation;

        // Only the peak of the shared data values has its own slot on the stream; its consumption
        // and allocation are copies of the shared memory values above.
        sharedDataPeakMemoryConsumption = ois.readLong();

        // Seven GC longs in stream order: GC count, full GC count, GC duration, full GC duration,
        // concurrent GC duration, GC work time and full GC work time.
        gcNr = ois.readLong();
        fullGcNr = ois.readLong();
        gcDuration = ois.readLong();
        fullGcDuration = ois.readLong();
        concurrentGcDuration = ois.readLong();
        gcWorkTime = ois.readLong();
        fullGcWorkTime = ois.readLong();

        // The five ints come in a different order than their field declaration: the two shortage
        // counts, then the two spinning counts, then the OutOfMemoryError count; the constructor
        // order is the one that matches the stream.
        javaHeapMemoryShortages = ois.readInt();
        permGenMemoryShortages = ois.readInt();
        gcSpinningDueToJavaHeap = ois.readInt();
        gcSpinningDueToPermGen = ois.readInt();
        outOfMemoryErrorCount = ois.readInt();

        // Running total at this point is 19 longs plus 5 ints (172 bytes); these last four longs
        // bring the record to 204 bytes.
        oldGenMemoryConsumptionAfterGc = ois.readLong();
        permGenMemoryConsumptionAfterGc = ois.readLong();
        maxOldGenMemorySize = ois.readLong();
        maxPermGenMemorySize = ois.readLong();
    }


    /**
     * @see VmMemoryInfo#getMemoryConsumption()
     *
     * @return --
     */
    public long getMemoryConsumption() {
        return memoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getMemoryAllocation()
     *
     * @return --
     */
    public long getMemoryAllocation() {
        return memoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getJavaHeapMemoryConsumption()
     *
     * @return --
     */
    public long getJavaHeapMemoryConsumption() {
        return javaHeapMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getJavaHeapMemoryAllocation()
     *
     * @return --
     */
    public long getJavaHeapMemoryAllocation() {
        return javaHeapMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getClassesMemoryConsumption()
     *
     * @return --
     */
    public long getClassesMemoryConsumption() {
        return classMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getClassesMemoryAllocation()
     *
     * @return --
     */
    public long getClassesMemoryAllocation() {
        return classMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getCodeMemoryConsumption()
     *
     * @return --
     */
    public long getCodeMemoryConsumption() {
        return codeMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getCodeMemoryAllocation()
     *
     * @return --
     */
    public long getCodeMemoryAllocation() {
        return codeMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getMiscMemoryConsumption()
     *
     * @return --
     */
    public long getMiscMemoryConsumption() {
        // Always 0, because the field's declaration initializer fixes it and the constructor never
        // assigns it.
        return miscMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getMiscMemoryAllocation()
     *
     * @return --
     */
    public long getMiscMemoryAllocation() {
        // Always 0 from the field initializer; no allocation value for misc memory is read.
        return miscMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getSharedPoolSize()
     *
     * @return --
     */
    public long getSharedPoolSize() {
        return sharedPoolSize;
    }


    /**
     * @see VmMemoryInfo#getSharedMemoryConsumption()
     *
     * @return --
     */
    public long getSharedMemoryConsumption() {
        return sharedMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedMemoryAllocation()
     *
     * @return --
     */
    public long getSharedMemoryAllocation() {
        return sharedMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getSharedClassesMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedClassesMemoryConsumption() {
        // Shared class values are never read from the stream, so this and the next two getters
        // always return 0.
        return sharedClassMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedClassesMemoryAllocation()
     * 
     * @return --
     */
    public long getSharedClassesMemoryAllocation() {
        return sharedClassMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getSharedClassesPeakMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedClassesPeakMemoryConsumption() {
        return sharedClassPeakMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedCodeMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedCodeMemoryConsumption() {
        // Shared code consumption, allocation and peak are all fixed at 0 by their initializers.
        return sharedCodeMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedCodeMemoryAllocation()
     * 
     * @return --
     */
    public long getSharedCodeMemoryAllocation() {
        return sharedCodeMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getSharedCodePeakMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedCodePeakMemoryConsumption() {
        return sharedCodePeakMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedDataMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedDataMemoryConsumption() {
        // Equals getSharedMemoryConsumption, because the constructor copies that value here.
        return sharedDataMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedDataMemoryAllocation()
     * 
     * @return --
     */
    public long getSharedDataMemoryAllocation() {
        // Equals getSharedMemoryAllocation for the same reason.
        return sharedDataMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getSharedDataPeakMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedDataPeakMemoryConsumption() {
        // Unlike the other shared data getters, this value comes from its own long on the stream.
        return sharedDataPeakMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedMiscMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedMiscMemoryConsumption() {
        // Shared misc consumption, allocation and peak are fixed at 0, like the shared class and
        // code values.
        return sharedMiscMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getSharedMiscMemoryAllocation()
     * 
     * @return --
     */
    public long getSharedMiscMemoryAllocation() {
        return sharedMiscMemoryAllocation;
    }


    /**
     * @see VmMemoryInfo#getSharedMiscPeakMemoryConsumption()
     * 
     * @return --
     */
    public long getSharedMiscPeakMemoryConsumption() {
        return sharedMiscPeakMemoryConsumption;
    }


    /**
     * @see VmMemoryInfo#getOldGenFilled50Counter()
     * 
     * @return --
     */
    public long getOldGenFilled50Counter() {
        // Returns a literal 0; there is no backing field and nothing is read for any of the three
        // old-gen fill counters.
        return 0L;
    }


    /**
     * @see VmMemoryInfo#getOldGenFilled75Counter()
     * 
     * @return --
     */
    public long getOldGenFilled75Counter() {
        return 0L;
    }


    /**
     * @see VmMemoryInfo#getOldGenFilled90Counter()
     * 
     * @return --
     */
    public long getOldGenFilled90Counter() {
        return 0L;
    }


    /**
     * @see VmMemoryInfo#getGcCpuTime()
     * 
     * @return --
     */
    public long getGcCpuTime() {
        // Literal 0; no GC CPU time is carried in the record.
        return 0L;
    }


    /**
     * @see VmMemoryInfo#getGcPageFaults()
     * 
     * @return --
     */
    public long getGcPageFaults() {
        // Literal 0; no GC page-fault count is carried in the record.
        return 0L;
    }


    /**
     * @see VmMemoryInfo#getGcNr()
     *
     * @return --
     */
    public long getGcNr() {
        return gcNr;
    }


    /**
     * @see VmMemoryInfo#getFullGcNr()
     * 
     * @return --
     */
    public long getFullGcNr() {
        return fullGcNr;
    }


    /**
     * @see VmMemoryInfo#getGcDuration()
     * 
     * @return --
     */
    public long getGcDuration() {
        return gcDuration;
    }


    /**
     * @see VmMemoryInfo#getFullGcDuration()
     * 
     * @return --
     */
    public long getFullGcDuration() {
        return fullGcDuration;
    }

   public long getConcurrentGcDuration() {
       return concurrentGcDuration;
   }

   /**
    * @see VmMemoryInfo#getGcWorkTime()
    * 
    * @return --
    */
   public long getGcWorkTime() {
       return gcWorkTime;
   }


   /**
    * @see VmMemoryInfo#getFullGcWorkTime()
    * 
    * @return --
    */
   public long getFullGcWorkTime() {
       return fullGcWorkTime;
   }


   /**
    * @see VmMemoryInfo#getGcSpinningDueToJavaHeap()
    * 
    * @return --
    */
   public int getGcSpinningDueToJavaHeap() {
       // Read third among the five ints, after the two shortage counts.
       return gcSpinningDueToJavaHeap;
   }


   /**
    * @see VmMemoryInfo#getGcSpinningDueToPermGen()
    * 
    * @return --
    */
   public int getGcSpinningDueToPermGen() {
       return gcSpinningDueToPermGen;
   }


   /**
    * @see VmMemoryInfo#getJavaHeapMemoryShortages()
    * 
    * @return --
    */
   public int getJavaHeapMemoryShortages() {
       // First int in the record, read directly after the seven GC longs.
       return javaHeapMemoryShortages;
   }


   /**
    * @see VmMemoryInfo#getPermGenMemoryShortages()
    * 
    * @return --
    */
   public int getPermGenMemoryShortages() {
       return permGenMemoryShortages;
   }


   /**
    * @see VmMemoryInfo#getOutOfMemoryErrorCount()
    * 
    * @return --
    */
   public int getOutOfMemoryErrorCount() {
       // Last of the five ints; the four trailing longs follow it on the stream.
       return outOfMemoryErrorCount;
   }


   /**
    * @see VmMemoryInfo#getOldGenMemoryConsumptionAfterGc()
    * 
    * @return --
    */
   public long getOldGenMemoryConsumptionAfterGc() {
       // From the first of the four final longs.
       return oldGenMemoryConsumptionAfterGc;
   }


   /**
    * @see VmMemoryInfo#getPermGenMemoryConsumptionAfterGc()
    * 
    * @return --
    */
   public long getPermGenMemoryConsumptionAfterGc() {
       return permGenMemoryConsumptionAfterGc;
   }


   /**
    * @see VmMemoryInfo#getMaxOldGenMemorySize()
    * 
    * @return --
    */
   public long getMaxOldGenMemorySize() {
       return maxOldGenMemorySize;
   }


   /**
    * @see VmMemoryInfo#getMaxPermGenMemorySize()
    * 
    * @return --
    */
   public long getMaxPermGenMemorySize() {
       // From the last value in the record; once it has been read, the stream is positioned at the
       // start of the time record.
       return maxPermGenMemorySize;
   }

}
