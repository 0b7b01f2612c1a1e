package com.sap.jvm.profiling.memory;

/**
 * This class encapsulates the upper and lower bound of an age range.
 *
 */
public final class AgeRange {

	/**
	 * Represents the maximum age.
	 */
    public static final int MAX_AGE = Integer.MAX_VALUE;

    private final int lower;
    private final int upper;

    /**
     * Creates a new <code>AgeRange</code> instance from given number range.
     *
     * @param lower Lower bound of this range.
     * @param upper Upper bound of this range.
     */
    public AgeRange(int lower, int upper) {
        super();
        // Rules: lower is at least 0 and upper is at least lower; equal bounds give a one-value
        // range, e.g. AgeRange(2, 2).
        if (lower < 0) {
            throw new IllegalArgumentException("'lower' (" + lower + ") is < 0");
        }
        if (upper < lower) {
            throw new IllegalArgumentException("'lower' (" + lower + ") is > 'upper' (" + upper + ")");
        }
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Returns the lower bound of this age range.
     *
     * @return Lower bound.
     */
    public int getLowerLimit() {
        return this.lower;
    }

    /**
     * Returns the upper bound of this age range.
     *
     * @return Upper bound.
     */
    public int getUpperLimit() {
        return this.upper;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches only the exact class, so any other type or null is unequal.
        if ((obj == null) || (!obj.getClass().equals(AgeRange.class))) {
            return false;
        }

        AgeRange tmpRange = (AgeRange) obj;
        return (tmpRange.lower == this.lower) && (tmpRange.upper == this.upper);
    }

    @Override
    public int hashCode() {
        // XOR of the bounds, e.g. AgeRange(3, 5) gives 3 ^ 5 = 6; every range with lower == upper
        // hashes to 0.
        return (this.lower) ^ (this.upper);
    }

    @Override
    public String toString() {
        // Output looks like "AgeRange(3-5)".
        StringBuffer buffer = new StringBuffer("AgeRange(");

        buffer.append(this.lower);
        buffer.append('-');
        buffer.append(this.upper);
        buffer.append(')');

        return buffer.toString();
    }
}
