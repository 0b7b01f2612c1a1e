package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;

public final class TypedTreeChildCombiner implements TreeChildCombiner {

	public final double threshold;
	
	public TypedTreeChildCombiner(double threshold) {
		this.threshold = threshold;
	}

	/**
	 * Expects children sorted largest first; a child that is not a Quantity counts as zero. Returns
	 * null when the total is zero; otherwise it returns the index of the first child to combine.
	 */
	public int[] getChildrenToCombine(ProviderEntry[] children) {
		long sum = 0;
		for(ProviderEntry entry : children) {
			if (entry instanceof Quantity) {
				sum += ((Quantity) entry).getQuantity();
			}
		}
		if (sum == 0) {
			return null;
		}
		// Hides the smallest tail that sums to less than (1 - threshold) of the total. With
		// threshold 0.9 and children 50,30,12,5,3 the cutoff is 10, so 3 and 5 are hidden and the
		// result is {3}.
		long cutOff = sum - (long) (sum * threshold);
		int nrToHide = 0;
		for(int i = children.length - 1; i >= 0; --i) {
			if (children[i] instanceof Quantity) {
				Quantity quantity = (Quantity) children[i];
				cutOff -= quantity.getQuantity();
			}
			if (cutOff > 0) {
				nrToHide++;
			}
		}
		return new int[] { children.length - nrToHide };
	}

	public boolean regardSortOrder() {
		return true;
	}

}
