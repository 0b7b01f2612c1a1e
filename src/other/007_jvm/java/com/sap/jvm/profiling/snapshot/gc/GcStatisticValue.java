/*
 * Holds an immutable set of measurements for one GC or for a merge of several: duration, start
 * time, cause, a type code, heap and perm usage before and after with their maximums, and a
 * promotion failure count. Values are read from and written to resource streams under a version
 * tag in a fixed field order, and getSum combines two of them into one.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class GcStatisticValue implements Value<GcStatisticValue> {

    /**
     * Type codes are kept in one byte; they are written with writeInt8 and tested by the isFullGc,
     * isPartialGc and isConcurrentGc methods.
     */
    public static final byte TYPE_UNSPECIFIED          = 0;
    public static final byte TYPE_FULL_GC              = 1;
    public static final byte TYPE_PARTIAL_GC           = 2;
    public static final byte TYPE_CONCURRENT_GC        = 3;

    /**
     * A value with zero in every number, no cause and the unspecified type.
     */
    public static final GcStatisticValue EMPTY         = new GcStatisticValue(
                                                             0, 0, GcCause.NO_CAUSE_SPECIFIED, TYPE_UNSPECIFIED, 0, 0, 0, 0, 0, 0, 0);

    /**
     * The reader accepts only this exact version, since it is passed as both the lowest and the
     * highest allowed version.
     */
    private static final int VERSION                   = 0;

    private final long duration;
    private final long startTimeStamp;
    private final GcCause gcCause;
    private final byte   gcType;
    private final long heapBefore;
    private final long heapAfter;
    private final long maxHeap;
    private final long permBefore;
    private final long permAfter;
    private final long maxPerm;
    private final long promotionFailures;

    public GcStatisticValue(long duration, long startTimeStamp, GcCause gcCause, byte type, long heapBefore,
            long heapAfter, long maxHeap, long permBefore, long permAfter, long maxPerm, long promotionFailures) {
        super();
        this.duration = duration;
        this.startTimeStamp = startTimeStamp;
        this.gcCause = gcCause;
        this.gcType = type;
        this.heapBefore = heapBefore;
        this.heapAfter = heapAfter;
        this.maxHeap = maxHeap;
        this.permBefore = permBefore;
        this.permAfter = permAfter;
        this.maxPerm = maxPerm;
        this.promotionFailures = promotionFailures;
    }

    /**
     * Fields must be read in exactly the order write emits them; changing either side breaks
     * stored data.
     */
    public GcStatisticValue(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        this.duration = reader.readInt64();
        this.startTimeStamp = reader.readInt64();
        // The cause is stored as a byte, and GcCause.get converts in both directions.
        this.gcCause = GcCause.get(reader.readInt8());
        this.gcType = reader.readInt8();
        this.heapBefore = reader.readInt64();
        this.heapAfter = reader.readInt64();
        this.maxHeap = reader.readInt64();
        this.permBefore = reader.readInt64();
        this.permAfter = reader.readInt64();
        this.maxPerm = reader.readInt64();
        this.promotionFailures = reader.readInt64();
    }

    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt64(this.duration);
        writer.writeInt64(this.startTimeStamp);
        writer.writeInt8(GcCause.get(this.gcCause));
        writer.writeInt8(this.gcType);
        writer.writeInt64(this.heapBefore);
        writer.writeInt64(this.heapAfter);
        writer.writeInt64(this.maxHeap);
        writer.writeInt64(this.permBefore);
        writer.writeInt64(this.permAfter);
        writer.writeInt64(this.maxPerm);
        writer.writeInt64(this.promotionFailures);
    }

    /**
     * Merges two values as if they were one span. Durations and promotion failures add up. Start
     * time and before values come from the earlier value, after values from the later one,
     * maximums take the larger, and cause and type are reset. Example: this starts at 100 with
     * heapBefore 50, and toAdd starts at 200 with heapAfter 30. The result starts at 100 with
     * heapBefore 50 and heapAfter 30.
     */
    public GcStatisticValue getSum(GcStatisticValue toAdd) {
        // With equal start times, later is false, so toAdd supplies the start and before values
        // and this supplies the after values.
        boolean      later = toAdd.startTimeStamp > this.startTimeStamp;
        long newStartTimeStamp    = later ? this.startTimeStamp : toAdd.startTimeStamp;
        long newHeapBefore        = later ? this.heapBefore     : toAdd.heapBefore;
        long newHeapAfter         = later ? toAdd.heapAfter     : this.heapAfter;
        long newPermBefore        = later ? this.permBefore     : toAdd.permBefore;
        long newPermAfter         = later ? toAdd.permAfter     : this.permAfter;

        long newMaxHeap           = Math.max(this.maxHeap,        toAdd.maxHeap);
        long newMaxPerm           = Math.max(this.maxPerm,        toAdd.maxPerm);

        return new GcStatisticValue(this.duration + toAdd.duration,
                                                newStartTimeStamp , GcCause.NO_CAUSE_SPECIFIED, TYPE_UNSPECIFIED,
                                                newHeapBefore     , newHeapAfter,
                                                newMaxHeap        , newPermBefore, newPermAfter, newMaxPerm,
                                                this.promotionFailures + toAdd.promotionFailures
                   );

    }

    public boolean isFullGc() {
        return gcType == TYPE_FULL_GC;
    }

    public boolean isPartialGc() {
        return gcType == TYPE_PARTIAL_GC;
    }

    public boolean isConcurrentGc() {
        return gcType == TYPE_CONCURRENT_GC;
    }

    public long getDuration() {
        return this.duration;
    }

    public long getStartTimeStamp() {
        return this.startTimeStamp;
    }

    public GcCause getGcCause() {
        return this.gcCause;
    }

    public long getHeapBefore() {
        return this.heapBefore;
    }

    public long getHeapAfter() {
        return this.heapAfter;
    }

    public long getMaxHeap() {
        return this.maxHeap;
    }

    public long getPermBefore() {
        return this.permBefore;
    }

    public long getPermAfter() {
        return this.permAfter;
    }

    public long getMaxPerm() {
        return this.maxPerm;
    }

    public long getPromotionFailures() {
        return this.promotionFailures;
    }

    /**
     * Returns the raw byte code; values read from a stream keep whatever byte was stored.
     */
    public byte getGcType() {
        return gcType;
    }
}
