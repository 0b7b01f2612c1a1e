/*
 * Holds one garbage-collection record: collection number, timestamp, heap bytes before and after,
 * full-collection flag, duration, CPU time and cause. An instance is built in one of two ways: by
 * decoding a binary record from a ResourceReader, or by copying and summing values from a
 * GcStatistic. write encodes it again in the field order the reading constructor expects. The
 * cause travels as a small integer, translated by the mirrored switch tables convertToCause and
 * convertToInt. The after-collection size is not part of the binary record, so a stream-read
 * instance reports its before-size as its after-size until updateMemAfter is called.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.event.HeartBeatGCStatistic;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class HeartBeatGCStatisticImpl implements HeartBeatGCStatistic {

	private long gcNumber;
	private boolean isFull;
	private long cpuTime;
	private long memSize;
	/**
	 * Never serialized by write; for a stream-read instance it starts equal to memSize and changes
	 * only through updateMemAfter.
	 */
	private long memSizeAfter;
	private long duration;
	private long time;
	private GcCause cause;
	
	/**
	 * Reads the fields in the fixed order gcNumber, time, memSize, isFull, duration, cpuTime,
	 * cause, and write emits them in that same order. Any change here must be mirrored in write,
	 * or every later field would be decoded from the wrong bytes.
	 */
	public HeartBeatGCStatisticImpl (ResourceReader reader) throws IOException {
		this.gcNumber = reader.readInt64();
		this.time = reader.readInt64();
		this.memSize = reader.readInt64();
		this.memSizeAfter = this.memSize; // this information is filled with method updateMemAfter
		this.isFull = reader.readBoolean();
		this.duration = reader.readInt64();
		this.cpuTime = reader.readInt64();
		// The cause is a single byte code; a value outside 0 to 39 becomes UNKNOWN_CAUSE rather
		// than raising an error.
		int causeInt = reader.readInt8();
        this.cause = convertToCause(causeInt);
	}
	
	/**
	 * Builds the record from an in-memory statistic, so the after-size comes directly from it and
	 * updateMemAfter is not needed.
	 */
	public HeartBeatGCStatisticImpl(GcStatistic gcStatistic) {
		super();
		this.gcNumber = gcStatistic.getGcNr();
		this.time = gcStatistic.getTimestamp();
		this.memSize = gcStatistic.getBytesInNonPermBeforeGc();
		this.memSizeAfter = gcStatistic.getBytesInNonPermAfterGc();
		// Before-size is the sum of the from, to, eden and old byte counts; for example 1000 + 0 +
		// 4000 + 5000 gives 10000.
		this.memSize = gcStatistic.getBytesInFromBeforeGc() + gcStatistic.getBytesInToBeforeGc() + gcStatistic.getBytesInEdenBeforeGc() + gcStatistic.getBytesInOldBeforeGc();
		// After-size is summed the same way from the four after-collection counts.
		this.memSizeAfter = gcStatistic.getBytesInFromAfterGc() + gcStatistic.getBytesInToAfterGc() + gcStatistic.getBytesInEdenAfterGc() + gcStatistic.getBytesInOldAfterGc();
		this.isFull = gcStatistic.isFullGc();
		this.duration = gcStatistic.getDuration();
		this.cpuTime = gcStatistic.getCpuTime();
		// Stored as given; write switches on it, so a null cause here makes write throw a
		// NullPointerException.
		this.cause = gcStatistic.getCause();
	}
	
	/**
	 * Maps a stream byte code to a GcCause. The numbering must stay the exact inverse of
	 * convertToInt so that a cause written and read back is unchanged: code 29 yields
	 * G1_HUMONGOUS_ALLOCATION in both directions. Any other code, such as 40 or -1, yields
	 * UNKNOWN_CAUSE.
	 */
	private GcCause convertToCause(int causeIn) {
		GcCause caus;
        switch( causeIn ) {
	        case 0:  caus = GcCause.JAVA_LANG_SYSTEM_GC;                         break;
	        case 1:  caus = GcCause.FULL_GC_ALOT;                                break;
	        case 2:  caus = GcCause.SCAVENGE_ALOT;                               break;
	        case 3:  caus = GcCause.ALLOCATION_PROFILER;                         break;
	        case 4:  caus = GcCause.JVMTI_FORCE_GC;                              break;
	        case 5:  caus = GcCause.GC_LOCKER;                                   break;
	        case 6:  caus = GcCause.HEAP_INSPECTION;                             break;
	        case 7:  caus = GcCause.HEAP_DUMP;                                   break;
	        case 8:  caus = GcCause.NO_GC;                                       break;
	        case 9:  caus = GcCause.NO_CAUSE_SPECIFIED;                          break;

	        case 10: caus = GcCause.ALLOCATION_FAILURE;                          break;
	        case 11: caus = GcCause.TENURED_GENERATION_FULL;                     break;
	        case 12: caus = GcCause.PERMANENT_GENERATION_FULL;                   break;
	        case 13: caus = GcCause.CMS_GENERATION_FULL;                         break;
	        case 14: caus = GcCause.CMS_INTERNAL_MARK;                           break;
	        case 15: caus = GcCause.CMS_FINAL_MARK;                              break;
	        case 16: caus = GcCause.OLD_GEN_EXP_ON_LAST_SCAVENGE;                break;
	        case 17: caus = GcCause.OLD_GEN_TOO_FULL_TO_SCAVENGE;                break;
	        case 18: caus = GcCause.ADAPTIVE_SIZE_POLICY;                        break;
	        case 19: caus = GcCause.LAST_DITCH_COLLECTION;                       break;

	        case 20: caus = GcCause.FORCED_MAXIMUM_COMPACTION;                   break;
	        case 21: caus = GcCause.ALLOCATION_STATISTIC_REQUESTED;              break;
	        case 22: caus = GcCause.CLASS_STATISTIC_REQUESTED;                   break;
	        case 23: caus = GcCause.CMS_OLD_GENERATION_LOW_MEMORY;               break;
	        case 24: caus = GcCause.CMS_PERM_GENERATION_LOW_MEMORY;              break;
	        case 25: caus = GcCause.CMS_BOOTSTRAP_TIMERS;                        break;
	        case 26: caus = GcCause.LAST_GC_CAUSE;                               break;
	        
	        case 27: caus = GcCause.G1_INC_COLLECTION_PAUSE;                     break;
	        case 28: caus = GcCause.G1_JAVA_HEAP_LOW_MEMORY;                     break;
	        case 29: caus = GcCause.G1_HUMONGOUS_ALLOCATION;                     break;
	        case 30: caus = GcCause.METASPACE_FULL;                              break;
	        case 31: caus = GcCause.CMS_METASPACE_LOW_MEMORY;                    break;
	        case 32: caus = GcCause.CMS_CONCURRENT_MARK;                         break;
	        case 33: caus = GcCause.WB_YOUNG_GC;                                 break;
	        case 34: caus = GcCause.WB_CONC_MARC;                                break;
	        case 35: caus = GcCause.WB_FULL_GC;                                  break;
	       
	        case 36: caus = GcCause.UPDATE_ALLOC_CONTEXT_STATS_INC;              break;
	        case 37: caus = GcCause.UPDATE_ALLOC_CONTEXT_STATS_FULL;             break;
	        case 38: caus = GcCause.METADATA_GC_CLEAR_SOFT_REFS;                 break;
	        case 39: caus = GcCause.DCMD_GC_RUN;                                 break;

	        
	        default: caus = GcCause.UNKNOWN_CAUSE;                    break;
        }
        return caus;
	}
	
    /**
     * Inverse of convertToCause, and both tables must be edited together. A constant not listed
     * here, such as UNKNOWN_CAUSE, becomes -1. That value lies outside the codes convertToCause
     * recognizes, so reading it back again yields UNKNOWN_CAUSE.
     */
    private int convertToInt(GcCause cause) {
        int causeI;
        switch( cause ) {
        case JAVA_LANG_SYSTEM_GC:              causeI = 0; break;
        case FULL_GC_ALOT:                     causeI = 1; break;
        case SCAVENGE_ALOT:                    causeI = 2; break;
        case ALLOCATION_PROFILER:              causeI = 3; break;
        case JVMTI_FORCE_GC:                   causeI = 4; break;
        case GC_LOCKER:                        causeI = 5; break;
        case HEAP_INSPECTION:                  causeI = 6; break;
        case HEAP_DUMP:                        causeI = 7; break;
        case NO_GC:                            causeI = 8; break;
        case NO_CAUSE_SPECIFIED:               causeI = 9; break;
        
        case ALLOCATION_FAILURE:               causeI = 10; break;
        case TENURED_GENERATION_FULL:          causeI = 11; break;
        case PERMANENT_GENERATION_FULL:        causeI = 12; break;
        case CMS_GENERATION_FULL:              causeI = 13; break;
        case CMS_INTERNAL_MARK:                causeI = 14; break;
        case CMS_FINAL_MARK:                   causeI = 15; break;
        case OLD_GEN_EXP_ON_LAST_SCAVENGE:     causeI = 16; break;
        case OLD_GEN_TOO_FULL_TO_SCAVENGE:     causeI = 17; break;
        case ADAPTIVE_SIZE_POLICY:             causeI = 18; break;
        case LAST_DITCH_COLLECTION:            causeI = 19; break;
        
        case FORCED_MAXIMUM_COMPACTION:        causeI = 20; break;
        case ALLOCATION_STATISTIC_REQUESTED:   causeI = 21; break;
        case CLASS_STATISTIC_REQUESTED:        causeI = 22; break;
        case CMS_OLD_GENERATION_LOW_MEMORY:    causeI = 23; break;
        case CMS_PERM_GENERATION_LOW_MEMORY:   causeI = 24; break;
        case CMS_BOOTSTRAP_TIMERS:             causeI = 25; break;
        case LAST_GC_CAUSE:                    causeI = 26; break;
       
        case G1_INC_COLLECTION_PAUSE:          causeI = 27; break;
        case G1_JAVA_HEAP_LOW_MEMORY:          causeI = 28; break;
        case G1_HUMONGOUS_ALLOCATION:          causeI = 29; break;
        case METASPACE_FULL:                   causeI = 30; break;
        case CMS_METASPACE_LOW_MEMORY:         causeI = 31; break;
        case CMS_CONCURRENT_MARK:              causeI = 32; break;
        case WB_YOUNG_GC:                      causeI = 33; break;
        case WB_CONC_MARC:                     causeI = 34; break;
        case WB_FULL_GC:                       causeI = 35; break;
        
        case UPDATE_ALLOC_CONTEXT_STATS_INC:   causeI = 36; break;
        case UPDATE_ALLOC_CONTEXT_STATS_FULL:  causeI = 37; break;
        case METADATA_GC_CLEAR_SOFT_REFS:      causeI = 38; break;
        case DCMD_GC_RUN:                      causeI = 39; break;
        default:                               causeI = -1; break;
        }
        return causeI;
    }
    
    /**
     * Package-private and the only way to give a stream-read instance a real after-size; it
     * overwrites whatever value either constructor set.
     */
    void updateMemAfter(long memAfter) {
		this.memSizeAfter = memAfter;
	}

	@Override
	public long getGcNr() {
		return this.gcNumber;
	}

	@Override
	public boolean isFullGc() {
		return this.isFull;
	}

	@Override
	public long getMemSizeBefore() {
		return this.memSize;
	}

	@Override
	public long getMemSizeAfter() {
		return this.memSizeAfter;
	}

	@Override
	public long getCpuTime() {
		return this.cpuTime;
	}

	@Override
	public GcCause getCause() {
		return this.cause;
	}

	@Override
	public long getDuration() {
		return this.duration;
	}

	@Override
	public long getTimeMillis() {
		return this.time;
	}
	
	/**
	 * Writes seven values in the reading constructor's order; memSizeAfter is left out, so the
	 * size after collection does not survive a write and read round trip.
	 */
	public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(this.gcNumber);
        writer.writeInt64(this.time);
        writer.writeInt64(this.memSize);
        writer.writeBoolean(this.isFull);
        writer.writeInt64(this.duration);
        writer.writeInt64(this.cpuTime);
        // The cause goes through convertToInt, so an unmapped cause is written as -1.
        writer.writeInt8(convertToInt(this.cause));
    }
}
