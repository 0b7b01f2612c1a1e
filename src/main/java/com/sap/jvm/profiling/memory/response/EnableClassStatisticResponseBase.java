package com.sap.jvm.profiling.memory.response;

import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.memory.AgeRange;

/**
 * <p>
 * This interface is used for the response of the enable class statistic commands.
 * It describes the adoption of age ranges to be used when the host runtime does not
 * support an individual age range (e.g. just one age is supported).
 * </p>
 * 
 * @see EnablePermGenClassStatisticResponse
 * @see EnableYoungGenClassStatisticResponse
 * @see EnableOldGenClassStatisticResponse
 */
public interface EnableClassStatisticResponseBase extends Response {

	/**
	 * <p>
	 * returns the number of age ranges used instead of the requested one. If
	 * the value is 0 the requested age range can be used.
	 * </p>
	 * 
	 * @return the number of age ranges used instead of the requested one or 0
	 *         if the requested age range can be used.
	 */
	int getNrOfAgeRanges();

	/**
	 * <p>
	 * returns the used age range for a specific age range.
	 * </p>
	 * 
	 * @param index
	 *            the index of the age range for which the actual age range is
	 *            requested normally from 0 to <code>getNrOfAgeRanges()-1</code>.
	 * 
	 * @return the actual age range for the given age range. May be one of the
	 *         enum <code>AgeRange.UNKNOWN</code> to indicate an unsupported age
	 *         range, the actual used age range or an artificial age range.
	 * 
	 * @throws IllegalArgumentException
	 *             if the given index is out of range.
	 * @throws UnsupportedOperationException
	 *             if the command is not enabled.
	 */
	AgeRange getAgeRange(int index);

}
