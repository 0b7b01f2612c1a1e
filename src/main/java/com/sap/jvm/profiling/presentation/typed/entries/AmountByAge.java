/*
 * Holds a per-age distribution of amounts, copied into a long array, with its total and maximum
 * computed once at construction. Entries compare by distribution length first and then element by
 * element. getSum adds aligned ages across many entries into an array as long as the longest
 * distribution.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class AmountByAge implements ProviderEntry {

	private final long[] distribution;

	private final long total;
	private final long max;
	
	public AmountByAge(int[] amounts) {
		distribution = new long[amounts.length];
		long totalTmp = 0;
		// The maximum starts at 0, so empty or all-negative input yields a max of 0.
		long maxTmp = 0;
		
		for(int i=0; i<amounts.length; i++) {
			
			// The int is widened to long, so the running total sums in long arithmetic instead of
			// int.
			long amount = amounts[i];
			
			distribution[i] = amount;
			totalTmp += amount;
			maxTmp = Math.max(amount, maxTmp);
		}
		
		total = totalTmp;
		max = maxTmp;
	}
	
	public AmountByAge(long[] amounts) {
		distribution = new long[amounts.length];
		long totalTmp = 0;
		long maxTmp = 0;
		
		for(int i=0; i<amounts.length; i++) {
			
			long amount = amounts[i];
			
			distribution[i] = amount;
			totalTmp += amount;
			maxTmp = Math.max(amount, maxTmp);
		}
		
		total = totalTmp;
		max = maxTmp;
	}
	
	public long getTotal() {
		return total;
	}

	public long getMax() {
		return max;
	}
	
	public long[] getDistribution() {
		return distribution;
	}

	@Override
	public int compareTo(ProviderEntry otherEntry, EntryContext context) {
		
		AmountByAge other = (AmountByAge) otherEntry;
		
		// A shorter distribution sorts first whatever its contents; for example [9] comes before
		// [0, 0].
		if(other.distribution.length != distribution.length) {
			if(distribution.length < other.distribution.length)
				return -1;
			else
				return 1;
		}
		
		for(int i=0; i < distribution.length; i++) {
			if(distribution[i] < other.distribution[i])
				return -1;
			if(distribution[i] > other.distribution[i])
				return 1;
		}
		
		return 0;
	}
	
	/**
	 * Every entry must be an AmountByAge, or the cast throws. Shorter distributions add only into
	 * the leading ages, so [1, 2] and [3] sum to [4, 2]. An empty array gives an empty sum.
	 */
	public static long[] getSum(ProviderEntry[] entries) {
		
		int maxDistrLength = 0;
		
		for(int i=0; i<entries.length; i++) 
			maxDistrLength = Math.max(maxDistrLength, ((AmountByAge)entries[i]).distribution.length);
		
		long[] sum = new long[maxDistrLength];
		
		for(int i=0; i<entries.length; i++) {
			AmountByAge entry = (AmountByAge) entries[i];
			
			for(int age=0; age < entry.distribution.length; age++)
				sum[age] += entry.distribution[age];
		}
		
		return sum;
	}

}
