/*
 * Wraps a varargs int array of sort directions, storing and returning that same array without
 * copying.
 */
package com.sap.jvm.profiling.presentation.typed;

public final class SortDirection{
	public SortDirection(int... directions) {
		this.directions = directions;
	}
	
	private final int[] directions;

	/**
	 * @return the directions
	 */
	public int[] getDirections() {
		return this.directions;
	}
}
