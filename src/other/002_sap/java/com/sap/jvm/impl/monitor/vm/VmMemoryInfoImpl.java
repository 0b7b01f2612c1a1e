/*
 * Immutable, serializable value holding one reading of VM-wide memory figures. These are
 * consumption and allocation totals and per-region values (Java heap, class, code, misc),
 * shared-pool values including peaks, GC counts and times, and int counters for shortages, GC
 * spinning and OutOfMemoryError. Two constructors fill every field from a stream in one fixed
 * order. The package-private one reads a DiagBufReader framed by "VmMemoryInfo" node markers and
 * is used by the VmInfo delegate's getMemoryInfo. The public one reads a bare DataInputStream.
 * That stream order differs from the declaration order here, so reads must follow the
 * constructors, not the fields.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Holds memory consumption and allocation figures overall and per region 
 */
public final class VmMemoryInfoImpl implements VmMemoryInfo,
        Serializable {

    /**
     * Kept fixed so serialized instances stay readable; changing the value makes Java
     * serialization reject streams written with the old one.
     */
    private static final long serialVersionUID = -5436980655859995186L;

    /**
     * Each region has a consumption and an allocation field, declared side by side. Both
     * constructors, however, read all five consumption values before any of the five allocation
     * values.
     */
    private final long memoryConsumption;

    private final long memoryAllocation;

    private final long javaHeapMemoryConsumption;

    private final long javaHeapMemoryAllocation;

    private final long classMemoryConsumption;

    private final long classMemoryAllocation;

    private final long codeMemoryConsumption;

    private final long codeMemoryAllocation;

    private final long miscMemoryConsumption;

    private final long miscMemoryAllocation;

    /**
     * The shared-pool group holds the pool size, overall shared values, and class, code, data and
     * misc shared values. Peaks exist only for those four regions, not for the overall shared
     * value.
     */
    private final long sharedPoolSize;

    private final long sharedMemoryConsumption;

    private final long sharedMemoryAllocation;

    private final long sharedClassMemoryConsumption;

    private final long sharedClassMemoryAllocation;

    private final long sharedClassPeakMemoryConsumption;

    private final long sharedCodeMemoryConsumption;

    private final long sharedCodeMemoryAllocation;

    private final long sharedCodePeakMemoryConsumption;

    private final long sharedDataMemoryConsumption;

    private final long sharedDataMemoryAllocation;

    private final long sharedDataPeakMemoryConsumption;

    private final long sharedMiscMemoryConsumption;

    private final long sharedMiscMemoryAllocation;

    private final long sharedMiscPeakMemoryConsumption;

    /**
     * Seven GC longs, read after every memory figure: two counts, three durations, then two work
     * times.
     */
    private final long gcNr;

    private final long fullGcNr;

    private final long gcDuration;

    private final long fullGcDuration;

    private final long concurrentGcDuration;

    private final long gcWorkTime;

    private final long fullGcWorkTime;

    /**
     * The five ints are read last, four bytes each. The stream puts the two shortage counters
     * before the two spinning counters, the reverse of their declaration order here.
     */
    private final int gcSpinningDueToJavaHeap;

    private final int gcSpinningDueToPermGen;
    
    private final int javaHeapMemoryShortages;

    private final int permGenMemoryShortages;
    
    private final int outOfMemoryErrorCount;

    /**
     * Values carry no names in the buffer, so the read sequence between the node markers must
     * match the producer's write order exactly. Swapping two reads of the same type swaps the
     * fields without any error.
     */
    VmMemoryInfoImpl(DiagBufReader db) throws IOException {
        db.readNodeStart("VmMemoryInfo");
        // In both the consumption and the allocation group, the overall total comes first,
        // followed by heap, class, code and misc in that order.
        this.memoryConsumption = db.readLong();
        this.javaHeapMemoryConsumption = db.readLong();
        this.classMemoryConsumption = db.readLong();
        this.codeMemoryConsumption = db.readLong();
        this.miscMemoryConsumption = db.readLong();

        this.memoryAllocation = db.readLong();
        this.javaHeapMemoryAllocation = db.readLong();
        this.classMemoryAllocation = db.readLong();
        this.codeMemoryAllocation = db.readLong();
        this.miscMemoryAllocation = db.readLong();

        // The shared block opens with the pool size, then the shared consumptions for overall,
        // class, code, data and misc, the same region order as the non-shared groups plus data.
        this.sharedPoolSize = db.readLong();
        this.sharedMemoryConsumption = db.readLong();
        this.sharedClassMemoryConsumption = db.readLong();
        this.sharedCodeMemoryConsumption = db.readLong();
        this.sharedDataMemoryConsumption = db.readLong();
        this.sharedMiscMemoryConsumption = db.readLong();
        
        this.sharedMemoryAllocation = db.readLong();
        this.sharedClassMemoryAllocation = db.readLong();
        this.sharedCodeMemoryAllocation = db.readLong();
        this.sharedDataMemoryAllocation = db.readLong();
        this.sharedMiscMemoryAllocation = db.readLong();
        
        // Peaks come after the shared allocations, and there are only four of them, so the overall
        // shared value has no peak read.
        this.sharedClassPeakMemoryConsumption = db.readLong();
        this.sharedCodePeakMemoryConsumption = db.readLong();
        this.sharedDataPeakMemoryConsumption = db.readLong();
        this.sharedMiscPeakMemoryConsumption = db.readLong();        
        
        this.gcNr = db.readLong();
        this.fullGcNr = db.readLong();
        this.gcDuration = db.readLong();
        this.fullGcDuration = db.readLong();
        this.concurrentGcDuration = db.readLong();
        this.gcWorkTime = db.readLong();
        this.fullGcWorkTime = db.readLong();

        // Shortages are read before spinning counts. Reordering these four int reads to match the
        // field declarations would put every value into the wrong field, since nothing in the
        // stream labels them.
        this.javaHeapMemoryShortages = db.readInt();
        this.permGenMemoryShortages = db.readInt();
        this.gcSpinningDueToJavaHeap = db.readInt();
        this.gcSpinningDueToPermGen = db.readInt();
        this.outOfMemoryErrorCount = db.readInt();
        // The end marker name must be the same string as the start marker read at the top.
        db.readNodeEnd("VmMemoryInfo");
    }
    
    /**
     * Reads the same 37 values in the same order without node markers: 32 longs and 5 ints, which
     * is 32 × 8 + 5 × 4 = 276 bytes, big-endian as DataInputStream defines. A shorter stream ends
     * in an EOFException partway through.
     */
    public VmMemoryInfoImpl(DataInputStream in) throws IOException {
    	this.memoryConsumption = in.readLong();
        this.javaHeapMemoryConsumption = in.readLong();
        this.classMemoryConsumption = in.readLong();
        this.codeMemoryConsumption = in.readLong();
        this.miscMemoryConsumption = in.readLong();

        this.memoryAllocation = in.readLong();
        this.javaHeapMemoryAllocation = in.readLong();
        this.classMemoryAllocation = in.readLong();
        this.codeMemoryAllocation = in.readLong();
        this.miscMemoryAllocation = in.readLong();

        this.sharedPoolSize = in.readLong();
        this.sharedMemoryConsumption = in.readLong();
        this.sharedClassMemoryConsumption = in.readLong();
        this.sharedCodeMemoryConsumption = in.readLong();
        this.sharedDataMemoryConsumption = in.readLong();
        this.sharedMiscMemoryConsumption = in.readLong();
        
        this.sharedMemoryAllocation = in.readLong();
        this.sharedClassMemoryAllocation = in.readLong();
        this.sharedCodeMemoryAllocation = in.readLong();
        this.sharedDataMemoryAllocation = in.readLong();
        this.sharedMiscMemoryAllocation = in.readLong();
        
        this.sharedClassPeakMemoryConsumption = in.readLong();
        this.sharedCodePeakMemoryConsumption = in.readLong();
        this.sharedDataPeakMemoryConsumption = in.readLong();
        this.sharedMiscPeakMemoryConsumption = in.readLong();        
        
        this.gcNr = in.readLong();
        this.fullGcNr = in.readLong();
        this.gcDuration = in.readLong();
        this.fullGcDuration = in.readLong();
        this.concurrentGcDuration = in.readLong();
        this.gcWorkTime = in.readLong();
        this.fullGcWorkTime = in.readLong();

        // Same int order as the DiagBufReader constructor: shortages first, then spinning, then
        // the OutOfMemoryError count.
        this.javaHeapMemoryShortages = in.readInt();
        this.permGenMemoryShortages = in.readInt();
        this.gcSpinningDueToJavaHeap = in.readInt();
        this.gcSpinningDueToPermGen = in.readInt();
        this.outOfMemoryErrorCount = in.readInt();
	}

	/* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getMemoryConsumption()
     */
    public long getMemoryConsumption() {
        return memoryConsumption;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getMemoryAllocation()
     */
    public long getMemoryAllocation() {
        return memoryAllocation;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getJavaHeapMemoryConsumption()
     */
    public long getJavaHeapMemoryConsumption() {
        return javaHeapMemoryConsumption;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getJavaHeapMemoryAllocation()
     */
    public long getJavaHeapMemoryAllocation() {
        return javaHeapMemoryAllocation;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getClassesMemoryConsumption()
     */
    public long getClassesMemoryConsumption() {
        // The getters named with Classes return the class fields unchanged; only the names differ.
        return classMemoryConsumption;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getClassesMemoryAllocation()
     */
    public long getClassesMemoryAllocation() {
        return classMemoryAllocation;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getCodeMemoryConsumption()
     */
    public long getCodeMemoryConsumption() {
        return codeMemoryConsumption;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getCodeMemoryAllocation()
     */
    public long getCodeMemoryAllocation() {
        return codeMemoryAllocation;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getMiscMemoryConsumption()
     */
    public long getMiscMemoryConsumption() {
        return miscMemoryConsumption;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getMiscMemoryAllocation()
     */
    public long getMiscMemoryAllocation() {
        return miscMemoryAllocation;
    }
    
    /**
     * The shared getters below carry no Javadoc references but, like the ones above, return the
     * stored field as read.
     */
    public long getSharedPoolSize() {
    	return this.sharedPoolSize;
    }

    public long getSharedMemoryConsumption() {
    	return this.sharedMemoryConsumption;
    }
    
    public long getSharedMemoryAllocation() {
    	return this.sharedMemoryAllocation;
    }
    
    public long getSharedClassesMemoryConsumption() {
    	return this.sharedClassMemoryConsumption;
    }
    
    public long getSharedClassesMemoryAllocation() {
    	return this.sharedClassMemoryAllocation;
    }
    
    public long getSharedClassesPeakMemoryConsumption() {
    	return this.sharedClassPeakMemoryConsumption;
    }
    
    public long getSharedCodeMemoryConsumption() {
    	return this.sharedCodeMemoryConsumption;
    }
    
    public long getSharedCodeMemoryAllocation() {
    	return this.sharedCodeMemoryAllocation;
    }
    
    public long getSharedCodePeakMemoryConsumption() {
    	return this.sharedCodePeakMemoryConsumption;
    }
    
    public long getSharedDataMemoryConsumption() {
    	return this.sharedDataMemoryConsumption;
    }
    
    public long getSharedDataMemoryAllocation() {
    	return this.sharedDataMemoryAllocation;
    }
    
    public long getSharedDataPeakMemoryConsumption() {
    	return this.sharedDataPeakMemoryConsumption;
    }
    
    public long getSharedMiscMemoryConsumption() {
    	return this.sharedMiscMemoryConsumption;
    }
    
    public long getSharedMiscMemoryAllocation() {
    	return this.sharedMiscMemoryAllocation;
    }
    
    public long getSharedMiscPeakMemoryConsumption() {
    	return this.sharedMiscPeakMemoryConsumption;
    }    
    
    public long getOldGenFilled50Counter() {
    	return 0;
    }
    
    public long getOldGenFilled75Counter() {
    	return 0;
    }
    
    public long getOldGenFilled90Counter() {
    	return 0;
    }

    public long getGcCpuTime() {
    	return 0;
    }
    
    public long getGcPageFaults() {
    	return 0;
    }    
    
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getGcNr()
     */
    public long getGcNr() {
        // GC counts and times are returned exactly as read; this class does no unit conversion or
        // summing.
        return gcNr;
    }
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getFullGcNr()
     */
    public long getFullGcNr() {
        return fullGcNr;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getGcDuration()
     */
    public long getGcDuration() {
        return gcDuration;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getFullGcDuration()
     */
    public long getFullGcDuration() {
        return fullGcDuration;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getConcurrentGcDuration()
     */
    public long getConcurrentGcDuration() {
        return concurrentGcDuration;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getGcWorkTime()
     */
    public long getGcWorkTime() {
        return gcWorkTime;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getFullGcWorkTime()
     */
    public long getFullGcWorkTime() {
        return fullGcWorkTime;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getGcSpinningDueToJavaHeap()
     */
    public int getGcSpinningDueToJavaHeap() {
        // The int-valued getters return the 32-bit counters read at the end of either stream.
        return gcSpinningDueToJavaHeap;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getGcSpinningDueToPermGen()
     */
    public int getGcSpinningDueToPermGen() {
        return gcSpinningDueToPermGen;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getJavaHeapMemoryShortages()
     */
    public int getJavaHeapMemoryShortages() {
        return javaHeapMemoryShortages;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getPermGenMemoryShortages()
     */
    public int getPermGenMemoryShortages() {
        return permGenMemoryShortages;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmMemoryInfo#getOutOfMemoryErrorCount()
     */
    public int getOutOfMemoryErrorCount() {
        // The OutOfMemoryError count is the last value read by both constructors.
        return outOfMemoryErrorCount;
    }
}
