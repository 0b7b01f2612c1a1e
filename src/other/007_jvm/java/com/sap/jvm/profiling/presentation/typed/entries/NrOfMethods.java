/*
 * Holds a method count, optionally the methods themselves, and up to three denominators (total,
 * displayed, parent) for showing the count as a share, with -1 marking a denominator as absent.
 * Instances compare by count, sum into a plain count, and produce NrOfMethodsDiff objects that
 * compare an old and a new entry. All fields are final, so the chosen constructor fixes which
 * shares are available.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfMethods implements Quantity, Diffable {
	private final long nrOfMethods;
	private final long totalNrOfMethods;
	private final long nrOfDisplayedMethods;
	private final long nrOfParentMethods;
	private final boolean showSign;
	/**
	 * Set only by the array constructor, where the count equals the array length; null otherwise.
	 */
	private final MethodObject[] methods;
	
	public NrOfMethods(long nrOfMethods) {
		this.nrOfMethods = nrOfMethods;
		this.totalNrOfMethods = -1;
		this.nrOfDisplayedMethods = -1;
		this.nrOfParentMethods = -1;
		this.showSign = false;
		this.methods = null;
	}

	public NrOfMethods(MethodObject[] methods) {
		// A null array throws NullPointerException here.
		this.nrOfMethods = methods.length;
		this.totalNrOfMethods = -1;
		this.nrOfDisplayedMethods = -1;
		this.nrOfParentMethods = -1;
		this.showSign = false;
		this.methods = methods;
	}
	
	public NrOfMethods(long nrOfMethods, long nrOfTotalMethods) {
		this.nrOfMethods = nrOfMethods;
		this.totalNrOfMethods = nrOfTotalMethods;
		this.nrOfDisplayedMethods = -1;
		this.nrOfParentMethods = -1;
		this.showSign = false;
		this.methods = null;
	}

	public NrOfMethods(long nrOfMethods, long nrOfTotalMethods, boolean showSign) {
		this.nrOfMethods = nrOfMethods;
		this.totalNrOfMethods = nrOfTotalMethods;
		this.nrOfDisplayedMethods = -1;
		this.nrOfParentMethods = -1;
		this.showSign = showSign;
		this.methods = null;
	}

	public NrOfMethods(long nrOfMethods, long nrOfTotalMethods, long nrOfDisplayedMethods) {
		this.nrOfMethods = nrOfMethods;
		this.totalNrOfMethods = nrOfTotalMethods;
		this.nrOfDisplayedMethods = nrOfDisplayedMethods;
		this.nrOfParentMethods = -1;
		this.showSign = false;
		this.methods = null;
	}

	public NrOfMethods(long nrOfMethods, long nrOfTotalMethods, long nrOfDisplayedMethods, long nrOfParentMethods) {
		this.nrOfMethods = nrOfMethods;
		this.totalNrOfMethods = nrOfTotalMethods;
		this.nrOfDisplayedMethods = nrOfDisplayedMethods;
		this.nrOfParentMethods = nrOfParentMethods;
		this.showSign = false;
		this.methods = null;
	}

	public long getNrOfMethods() {
		return nrOfMethods;
	}	
	
	public long getTotalNrOfMethods() {
		return totalNrOfMethods;
	}	
	
	public long getNrOfDisplayedMethods() {
		return nrOfDisplayedMethods;
	}	
	
	public long getNrOfParentMethods() {
		return nrOfParentMethods;
	}	
	
	public MethodObject[] getMethods() { 
		return methods;
	}

	public boolean hasTotalMethodsPercentage() {
		return totalNrOfMethods >= 0;
	}
	
	public boolean hasDisplayedMethodsPercentage() {
		return nrOfDisplayedMethods >= 0;
	}
	
	public boolean hasParentMethodsPercentage() {
		return nrOfParentMethods >= 0;
	}
	
	/**
	 * Only the total denominator decides this, even when displayed or parent denominators are set.
	 */
	public boolean hasPercentage() {
		return hasTotalMethodsPercentage();
	}
	
	/**
	 * Picks the most specific denominator present: parent first, then displayed, and otherwise
	 * falls back to the total.
	 */
	public double getPercentage() {
		if (nrOfParentMethods >= 0) {
			return getParentMethodsPercentage();
		} else if (nrOfDisplayedMethods >= 0) {
			return getDisplayedMethodsPercentage();
		}		
		return getTotalMethodsPercentage();
	}

	public double getTotalMethodsPercentage() {
		// A zero denominator yields 0 instead of NaN or infinity; the two methods below apply the
		// same guard.
		if (totalNrOfMethods == 0) {
			return 0;
		}
		// Returns a fraction, not a percent, and takes the absolute count so signed differences
		// give positive shares: a count of -3 over a total of 12 gives 0.25.
		return ((double)Math.abs(nrOfMethods)) / totalNrOfMethods;
	}
	
	public double getDisplayedMethodsPercentage() {
		if (nrOfDisplayedMethods == 0) {
			return 0;
		}
		return ((double)Math.abs(nrOfMethods)) / nrOfDisplayedMethods;
	}
	
	public double getParentMethodsPercentage() {
		if (nrOfParentMethods == 0) {
			return 0;
		}
		return ((double)Math.abs(nrOfMethods)) / nrOfParentMethods;		
	}	
	
	public boolean showSign() {
		return showSign;
	}

	//
	// OVERRIDE HELPER METHODS
	//

	public long getQuantity() {
		return nrOfMethods;
	}

	public int compareTo(ProviderEntry other,EntryContext context) {
		// Throws ClassCastException if other is not a NrOfMethods; context is not used.
		NrOfMethods otherMethods = (NrOfMethods)other;
		return (nrOfMethods < otherMethods.nrOfMethods)?-1:(nrOfMethods > otherMethods.nrOfMethods)?1:0;
	}
	
	public Difference getDifference(ProviderEntry newEntry,ProviderEntry oldEntry) {
		// A null old entry gives an old count of 0; the difference itself comes from
		// DiffEntryUtils.getDiffQuantity with the new entry first.
		return new NrOfMethodsDiff(DiffEntryUtils.getDiffQuantity((NrOfMethods) newEntry, (NrOfMethods) oldEntry),oldEntry!=null?((NrOfMethods)oldEntry).getNrOfMethods():0);
	}
	
	public ProviderEntry getAccumulation(ProviderEntry[] entries) {
		// Every entry must be a NrOfMethods; an empty array gives 0, and the result keeps no
		// denominators or method array.
		long resultValue = 0;
		for (ProviderEntry entry : entries) {
			resultValue += ((NrOfMethods)entry).getQuantity();
		}
		return new NrOfMethods(resultValue);
	}
}
