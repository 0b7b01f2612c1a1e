package com.sap.jvm.profiling.impl.memory.snapshot.classstatistic.internal;

/** 
 * Helper methods for raw int values that stand either for an int value
 * or for a long value kept in a separate long array.
 * A long value is referenced by its 0-based array index, which is
 * given a NEGATIVE value: 0 --> -1, 1 --> -2, ...
 * (By this a distinction between int and long values is possible.)
 */
public final class LongArrayUtils_not_used {

	/**
	 * Returns either the given raw int value
	 * or the long value that relates to the negative
	 * int value given. A negative int value gives the
	 * index+1 of the array that has to be returned. 
	 * 
	 * @param rawValue original raw int value
	 * @param longArray array that contains the long
	 *        values within the combined array
	 * @return properly adjusted long value
	 */
	public static long getValue(int rawValue, long[] longArray){
		// A negative raw value -k refers to longArray[k-1], so -3 returns longArray[2]. Zero and
		// positive values are returned unchanged.
		if(rawValue < 0){
			// negative => position in long array
			return longArray[-rawValue-1];
		}
		return rawValue;
	}

	/**
	 * Compares two raw int values whether the first one is
	 * less than the second one. 
	 * 
	 * @param rawValue1 values that is first argument
	 * @param rawValue2 rawValue that is second argument
	 * @param longArray long array of the combined array
	 * @return <code>true</code> if rawValue1 < rawValue2,
	 *         else <code>false</code>
	 */
	public static boolean isLower(final int rawValue1, final int rawValue2, final long[] longArray){
		// Ordering rule: any value held in the long array counts as greater than any plain int
		// value, so only the both-long case reads the array.
		if(rawValue1 < 0){
      // complicated case: both values are long values
      if(rawValue2 < 0){
      	return longArray[-rawValue1-1] < longArray[-rawValue2-1];
      }
			// first value is long value => always larger than second one
      return false;
		}
		// here, first value is for sure int value
		if(rawValue2 < 0){
			// first value is int, second value is long value
			// => first value is always lower
			return true;
		}
		// here both raw values are int values
		return rawValue1 < rawValue2; 
	}
	
  /**
   * Simply concatenates two long arrays.
   * 
   * @param longArray1 first long array
   * @param longArray2 second long array
   * @return concatenation of long arrays
   */
	public static long[] combine(long[] longArray1, long[] longArray2){
    // Elements of longArray1 keep their positions, while those of longArray2 move up by
    // longArray1.length. That is the shift adjust applies to indices into longArray2.
    final int len = longArray1.length+longArray2.length;
    final long[] result = new long[len];
    System.arraycopy(longArray1,0,result,0,longArray1.length);
    System.arraycopy(longArray2,0,result,longArray1.length,longArray2.length);
    return result;
  }
  
  /**
   * Iterates through the given arrays and adjusts the indices
   * to the long array found in them: 
   * 	- negative values are indices in the long array and
   *    non-negative values are plain int values.
   * As another long array is put in front of the long array the
   * indices refer to, each negative index is shifted by the length
   * of the prepended long array.
   * 
   * @param intArray int arrays that are to adjust. The arrays are
   * 				 overwritten in place.  
   * @param prependedLongArrayLength length of the long array
   *        stored before the referenced long array
   */
	public static void adjust(final int[][] intArray, final int prependedLongArrayLength) {
		for(int i = 0; i < intArray.length; i++){
			final int[] tmp = intArray[i];
			for(int j = 0; j < tmp.length; j++){
				if(tmp[j] < 0){
					// With a prepended length of 5, -1 (index 0) becomes -6 (index 5), which is
					// the element's place after combine. Zero and positive values stay untouched.
					tmp[j] -= prependedLongArrayLength;
				}
			}
		}
	}
}
