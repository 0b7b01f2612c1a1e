package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.TreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;

public final class TypedTreeChildCombiner implements TreeChildCombiner
{
	public final double threshold;

	public TypedTreeChildCombiner(double threshold)
	{
		this.threshold = threshold;
	}

	public int getChildrenToCombineDescending(ProviderEntry[] children)
	{
		long sum = 0;
		for(final ProviderEntry entry : children) {
			
			if (entry instanceof Quantity)
			{
				sum += ((Quantity)entry).getQuantity();
			}
		}
		
		if (sum == 0) {
			return 0;
		}
		
		// Example: a sum of 1000 with threshold 0.9 gives a cutOff of 100.
		long cutOff = sum - (long)(sum * this.threshold);
		
		// count the smallest children (from the end) whose quantities stay below the cut off
		int nrToHide = 0;
		// Walks from the last child, so with descending order the smallest children are counted
		// first. Children that are not a Quantity count as zero here.
		for(int i = children.length - 1; i >= 0; i--) {
			
			if (children[i] instanceof Quantity) {
				Quantity quantity = (Quantity)children[i];
				cutOff -= quantity.getQuantity(); 
			}
			if (cutOff > 0) {
				nrToHide++;
			}
		}
		
		return nrToHide;
	}
}
