/*
 * Memoizes one boolean per int key computed by getBooleanImpl. Two bits per key are stored in a
 * byte array that is created on first use and grown under the instance lock. Later lookups of a
 * key read the stored bits instead of calling getBooleanImpl again.
 */
package com.sap.jvm.profiling.util;

public abstract class AbstractBooleanByIndexCache {

	private byte[] cache;

	protected boolean getBoolean(int key) {
		if(cache == null)
			synchronized(this) {
				if(cache == null)
					cache = new byte[32768]; // 4 entries per byte, 2 bits per entry
			}
		
		// Four keys share a byte: key 10 uses byte 2, with its bits at shift (10 & 3) << 1 = 4.
		int id = key >> 2;
		if(id >= cache.length)
			synchronized(this) {
				if(id >= cache.length) {
					// Grows to the larger of id + 1 and 1.5 times the length, so 32768 bytes and
					// id 50000 give 50001.
					byte[] cache2 = new byte[Math.max(id + 1, (int)(cache.length * 1.5))];
					System.arraycopy(cache, 0, cache2, 0, (int)cache.length);
					cache = cache2;
				}
			}
		
		int shiftVal = (key & 3) << 1;
		int maskVal = 0x03 << shiftVal;
		int val = (cache[id] & maskVal) >> shiftVal; // 0 = nothing cache yet, 1 = true, 2 = false
		
		if(val == 0) {
			boolean ret = getBooleanImpl(key);
			synchronized(this) {
				if(ret)
					cache[id] |= 1 << shiftVal;
				else
					cache[id] |= 2 << shiftVal;
			}
			return ret;
		}
		
		return val == 1;
	}
	
	protected abstract boolean getBooleanImpl(int key);

}
