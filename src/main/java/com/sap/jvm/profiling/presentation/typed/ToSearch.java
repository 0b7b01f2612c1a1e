package com.sap.jvm.profiling.presentation.typed;

/** 
 * Search iteration values
 */
public class ToSearch {

	/**
	 * Keeps the varargs array itself, and the getter returns it uncopied.
	 */
	public ToSearch(int... toSearch) {
		this.toSearch = toSearch;
	}

	
	private final int[] toSearch;
	
	/**
	 * @return the values to search
	 */
	public int[] getToSearch() {
		return this.toSearch;
	}
}
