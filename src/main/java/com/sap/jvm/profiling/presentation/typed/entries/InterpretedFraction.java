package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * A fraction-based quantity. Mind that the conversion of a fraction-based {@link Quantity} to a "traditional,"
 * milli-based {@link Quantity#getQuantity()} will only be accurate if there is no fractional part.
 */
public class InterpretedFraction implements Quantity {
	private final double fraction;

	/**
	 * Creates a {@link InterpretedFraction fraction-based} quantity with the given value.
	 *
	 * @param fraction
	 *            the fraction to create the quantity with
	 */
	public InterpretedFraction(double fraction) {
		this.fraction = fraction;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * {@link InterpretedFraction} instances are compared to each other by {@link #getFraction() fraction}.
	 */
	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		// Double.compare gives a total order: NaN sorts above every value and -0.0 below 0.0.
		return Double.compare(fraction, ((InterpretedFraction) other).fraction);
	}

	/**
	 * @return the fraction
	 */
	public double getFraction() {
		return fraction;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Note that such a conversion is, most likely, lossy; consult {@link #getFraction()} for lossless queries.
	 * 
	 * @see #getFraction()
	 */
	@Override
	public long getQuantity() {
		// The fraction is truncated toward zero before scaling to milli units, so 2.7 gives 2000
		// and -0.5 gives 0.
		return ((long) fraction) * 1000;
	}
}
