/*
 * Immutable pair of a duration and a count; both getSum forms return a new instance instead of
 * changing this one, so a shared value such as EMPTY never changes.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * Represents a time and a count
 *
 */
public final class TimeAndCount implements Value<TimeAndCount> {

    /**
     * Zero duration and zero count, a neutral start for summing: EMPTY.getSum(5, 1) gives duration
     * 5, count 1.
     */
    public static final TimeAndCount EMPTY = new TimeAndCount(0, 0);

    private final long duration;
    private final long count;

    public TimeAndCount(long duration, long count) {
        this.duration = duration;
        this.count = count;
    }

    public long getDuration() {
        return this.duration;
    }

    public long getCount() {
        return this.count;
    }

    /**
     * Adds field by field in plain long arithmetic; a null argument throws NullPointerException.
     */
    public TimeAndCount getSum(TimeAndCount toAdd) {
        return new TimeAndCount(this.duration + toAdd.duration, this.count + toAdd.count);
    }

    public TimeAndCount getSum(long durationToAdd, long countToAdd) {
        return new TimeAndCount(this.duration + durationToAdd, this.count + countToAdd);
    }

    @Override
    public String toString() {
        return this.duration + " blocked time, " + this.count + " block count";
    }

}
