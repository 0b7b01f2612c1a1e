/*
 * Memoizes one boolean per non-negative index, computed by subclasses in getBooleanImpl, and packs
 * four results per byte at two bits each so that a zero pair means not yet computed. getBoolean
 * allocates and grows the array lazily with double-checked locking, computes only on a miss, and
 * ORs the result bits in under the object lock.
 */
package com.sap.jvm.profiling.util;

public abstract class AbstractBooleanByIndexCache {
	
	private byte[]cache;
	/* cache 2 bits per index: 00 = not calculated, 01 = true, 10 = false, 11 = unused */
	protected boolean getBoolean(int index){
		byte[] temp = cache;
		
		if (temp == null){
			synchronized (this) {
				temp = cache;
				if (temp == null) {
					cache = new byte[0x8000];
					temp = cache;
				}
			}
		}

		int cacheIndex = index >> 2; /* 0-3=>0, 4-7=>1 */
		if (cacheIndex >= temp.length){
			synchronized (this) {
				temp = cache;
				if (cacheIndex >= temp.length){
					byte[] t = new byte[Math.max(cacheIndex + 1, (int)(cache.length * 1.5))];
					System.arraycopy(cache, 0, t, 0, cache.length);
					cache = t;
					temp = cache;
				}
			}
		}
		
		// Index 6 maps to byte 1 with shift 4, so its state sits in bits 4 and 5.
		int shift = (index & 0x3) << 1; /* 0,1,2,3 => 0,2,4,6 */
		int cacheValue = (cache[cacheIndex] >> shift) & 0x3; /* value is 0,1 or 2*/

		if (cacheValue == 0){
			if (getBooleanImpl(index)){
				synchronized (this) {
					cache[cacheIndex] |= (1 << shift); /* cache True*/
				}
				return true;
			}
			synchronized (this) {
				cache[cacheIndex] |= (2 << shift); /* cache False*/
			}
			return false;
		} else if (cacheValue == 1){
			return true;
		} else {
			return false;
		}
	}
	
	protected abstract boolean getBooleanImpl(int index);
}
