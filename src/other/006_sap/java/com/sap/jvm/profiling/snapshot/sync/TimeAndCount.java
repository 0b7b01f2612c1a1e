package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.Value;

/**
 * A simple implementation of a TimeAndCount object.
 *
 */
public final class TimeAndCount implements Value<TimeAndCount> {
    /** An empty instance of this class. */
    public static final TimeAndCount EMPTY = new TimeAndCount(0, 0);

    /** The duration of the reentrant lock. */
    private final long duration;

    /** The count of the usages of the reentrant lock. */
    private final long count;

    /**
     * Creates a new TimeAndCount object with the given values.
     *
     * @param duration the duration of the reentrant lock
     * @param count the count of the usages of the reentrant lock
     */
    public TimeAndCount(final long duration, final long count) {
        // Values are kept as given, and nothing rejects a negative duration or count.
        this.duration = duration;
        this.count = count;
    }

    /**
     * @return the duration of the reentrant lock
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the count of the usages of the reentrant lock
     */
    public long getCount() {
        return count;
    }

    /** {@inheritDoc} */
    @Override
    public TimeAndCount getSum(final TimeAndCount toAdd) {
        // Returns a new instance and leaves both operands unchanged, which is what allows EMPTY to
        // be shared. Long sums wrap silently on overflow.
        return new TimeAndCount(duration + toAdd.duration, count + toAdd.count);
    }

    /**
     * Gets the sum of this and a TimeAndCount object without creating a TimeAndCount object and passing it.
     *
     * @param durationToAdd the duration to add
     * @param countToAdd the count to add
     * @return this with the added values
     */
    public TimeAndCount getSum(final long durationToAdd, final long countToAdd) {
        // Also returns a new instance and leaves this unchanged. Only building a TimeAndCount for
        // the argument is avoided.
        return new TimeAndCount(duration + durationToAdd, count + countToAdd);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return duration + " blocked time, " + count + " block count";
    }
}
