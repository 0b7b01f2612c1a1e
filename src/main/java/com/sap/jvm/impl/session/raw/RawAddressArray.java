package com.sap.jvm.impl.session.raw;

import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * The RawAddressArray class represents a raw array of addresses.
 */
@SuppressWarnings("restriction")
public class RawAddressArray
{
	/**
	 * Raw.klass() checks this class's loader. Initialization therefore fails with a
	 * SecurityException unless the class comes from the bootstrap or platform loader.
	 */
	private static final Raw rawKlass = Raw.klass();
	private static final Unsafe unsafe = rawKlass.getUnsafe();
	
	/**
	 * Facilitate efficient serializing of this class. Alignment
	 * is identical to C++. If compiling a C++ JVM on our target
	 * platforms, the alignment rules need to be checked carefully,
	 * e.g. to find out if 64-bit values like 'long' or 'double' are
	 * always aligned on a 64-bit boundary or if some compilers only
	 * guarantee a 32-bit alignment.
	 */
	private static final int
		/* exact offsets of members, or start offsets of groups */
		Length_OFFSET = 0, Elems_OFFSET = Raw.align(Length_OFFSET + Raw.SIZEOF_INT),
				
		/* end of serializable part, i.e. end of all dynamically allocated members */
		LAST_OFFSET = Elems_OFFSET;
	
	/* DO NOT MAKE THESE PUBLIC!!!!! */
	private static final RawAddressArray rawAddressArrayKlass = new RawAddressArray();
	
	/**
	 * Limit access to unprotected raw functionality (e.g. compare-and-swap)
	 * throughout the entire session implementation to callers from
	 * 'special' classloaders.
	 * 
	 * @return The raw class (usable as a local static variable)
	 */
	@CallerSensitive
	public static RawAddressArray klass() throws SecurityException {
		final Class<?> cc = Reflection.getCallerClass();
		if(cc.getClassLoader() != null && cc.getClassLoader() != Raw.platformClassLoader)
			throw new SecurityException("illegal call to raw class");
		
		return rawAddressArrayKlass;
	}
	
	private RawAddressArray()
	{}
	
	/**
	 * Create a raw address array in shared memory.
	 * 
	 * @param numElems Number of elements array shall contain.
	 * @return Pointer to shared memory block containing entry.
	 * @throws OutOfSharedMemoryException 
	 */
	public long create(int numElems) throws OutOfSharedMemoryException
	{
		// If the allocation throws, nothing has been written and nothing needs releasing.
		long addr = rawKlass.allocateSharedMemory(memSize(numElems));

		// init zeroes every element, so a new array holds only 0 addresses.
		init(addr, numElems);

		return addr;
	}
	
	/**
	 * Init a raw address array in pre-allocated memory.
	 * Primarily used by (serializable) classes containing this object.
	 * 
	 * @param addr Address of pre-allocated memory for this member
	 * @param numElems Number of elements array shall contain.
	 */
	void init(long addr, int numElems)
	{
		/* zap allocated memory */
		unsafe.setMemory(addr, memSize(numElems), (byte)0);
		/* set number of elements in array */
		setLength(addr, numElems);
	}
	
	/**
	 * Destroy a raw address array in shared memory.
	 * 
	 * @param addr Pointer to shared memory block containing array to delete.
	 */
	public void destroy(long addr)
	{
		// Frees only the array block, not what its elements point to.
		if(addr == 0L)
			return;
		
		rawKlass.freeSharedMemory(addr);
	}
	
	/**
	 * Get memory size needed to store raw address array inline, as a member.
	 * 
	 * @param numElems Array length.
	 * @return Size [bytes]
	 */
	int memSize(int numElems)
	{
		// Layout: an int length at 0, and elements from align(4), which is 8 with 8-byte
		// addresses. Example: memSize(32) = align(8 + 32 * 8) = 264.
		return Raw.align(LAST_OFFSET + numElems * Raw.SIZEOF_ADDRESS);
	}

	/**
	 * Get length of raw address array in shared memory.
	 * 
	 * @param addr Pointer to shared memory block containing raw address array.
	 * @return Number of entries in array.
	 */
	public int length(long addr)
	{
		return unsafe.getInt(addr + Length_OFFSET);
	}
	
	/**
	 * Set length of raw address array in shared memory.
	 * 
	 * @param addr Pointer to shared memory block containing array.
	 * @param length Number of entries for array.
	 */
	private void setLength(long addr, int length)
	{
		unsafe.putInt(addr + Length_OFFSET, length);
	}

	/**
	 * Get address of array member in shared memory.
	 * 
	 * @param addr Pointer to shared memory block containing array.
	 * @param offset Array offset of member to return address for.
	 * @return Address in shared memory of array member.
	 */
	public long getAddr(long addr, int offset)
	{
		// Bounds are checked against the length stored in shared memory, which is read again on
		// each access.
		if(offset < 0 || offset >= length(addr))
			throw new ArrayIndexOutOfBoundsException("Array index out of range: "
					+ offset + " < 0 || " + offset + " >= " + length(addr));
		
		return addr + Elems_OFFSET + offset * Raw.SIZEOF_ADDRESS;
	}
	
	/**
	 * Get address in array member.
	 * 
	 * @param addr Pointer to shared memory block containing array.
	 * @param offset Offset of member to get.
	 * @return Value of array member.
	 */
	public long get(long addr, int offset)
	{
		return unsafe.getAddress(getAddr(addr, offset));
	}
	
	/**
	 * Set address in array member.
	 * 
	 * @param addr Pointer to shared memory block containing array.
	 * @param offset Offset of member to set.
	 * @param value Value to write to member.
	 */
	public void set(long addr, int offset, long value)
	{
		unsafe.putAddress(getAddr(addr, offset), value);
	}

	/**
	 * Set array member, if its previous value is still the same.
	 * 
	 * @param addr Pointer to shared memory block containing array.
	 * @param offset Offset of member to set.
	 * @param expected Expected current value.
	 * @param value New value to write to member.
	 * @return true on success, false otherwise
	 */
	public boolean atomicSwap(long addr, int offset, long expected, long value)
	{
		// With 4-byte addresses, only the low 32 bits of expected and value are compared and
		// stored.
		return rawKlass.compareAndSwapAddress(getAddr(addr, offset), expected, value);
	}

	/**
	 * Resize raw address array in shared memory.
	 * 
	 * @param oldAddr Pointer to shared memory block containing array.
	 * @param newLength New length of array.
	 * @return Pointer to shared memory block of new array (or old array, if resizing was not needed).
	 * @throws OutOfSharedMemoryException 
	 */
	public long resize(long oldAddr, int newLength) throws OutOfSharedMemoryException
	{
		int oldLength = length(oldAddr);
		if(newLength == oldLength)
			return oldAddr;

		// If this allocation fails, the old array is left unchanged.
		long newAddr = create(newLength);
		
		/* copy elements from old to new array */
		int elementsToCopy = Math.min(oldLength, newLength);
		// Shrinking drops the trailing entries without freeing what they point to. Growing leaves
		// the new entries at 0, as set by init.
		for(int i = 0; i < elementsToCopy; ++i)
			set(newAddr, i, get(oldAddr, i));

		// The old block is freed, so every reference to oldAddr must be replaced by the returned
		// address.
		destroy(oldAddr);
		
		return newAddr;
	}
}
