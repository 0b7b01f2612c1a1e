package com.sap.jvm.profiling.presentation.impl.typed.renderer.axis;

/**
 * Class extending {@link AbstractAxisModel} with functionality to automatically find suitable tick sizes for decimal 
 * number based axes.
 * 
 */
public abstract class DecimalAxisModel extends AbstractAxisModel {

	@Override
	protected long[] getPossibleTickSizes() {
		// The first pass only counts the entries of the sequence 1, 2, 5, 10, 20, 50, … that fit
		// in a long. The second pass fills an array of exactly that length.
		int length = 1; // start with tick size 1		
		long tickSize = 1;
		while (tickSize < Long.MAX_VALUE / 2) { // stop before the tick sizes overflow
			length++; // one for the tickSize * 2
			if (tickSize >= Long.MAX_VALUE / 5){
				break;
			}
			length++; // one for the tickSize * 5
			if (tickSize >= Long.MAX_VALUE / 10){
				break;
			}
			length++; // one for the tickSize * 10
			tickSize *= 10;
		}
		
		tickSize = 1;
		long[] possibleTickSizes = new long[length];
		for (int i = 0; i < length; ) {
			possibleTickSizes[i++] = tickSize; // the base tickSize
			// These guards let the last decade end after its 1× or 2× entry without writing past
			// the array.
			if (i < length) { // tickSize * 2
				possibleTickSizes[i++] = tickSize * 2;
			}
			if (i < length) { // tickSize * 5
				possibleTickSizes[i++] = tickSize * 5;
			}
			tickSize *= 10;
		}
		return possibleTickSizes;
	}	
	
	@Override
	public int getNrOfMinorTicks(long majorTickSize, long min, long max) {
		// Reduces the tick size toward its leading digit. 200 becomes 2 and gives 4, while 50
		// becomes 5 and 10 becomes 1, and both give 5.
		long nrOfMinorTicks = majorTickSize;
		while (nrOfMinorTicks > 5) {
			nrOfMinorTicks /= 10;
		}
		if (nrOfMinorTicks == 2) {
			return 4; 
		} else {
			return 5;
		}
	}
	
}
