package com.sap.jvm.impl.session.raw;

import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * Byte array in shared memory: an int length at 0, followed by the bytes from offset 4 with no
 * padding.
 */
@SuppressWarnings("restriction")
public class RawByteArray
{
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
		Length_OFFSET = 0, Elems_OFFSET = Length_OFFSET + Raw.SIZEOF_INT,
				
		/* end of serializable part, i.e. end of all dynamically allocated members */
		LAST_OFFSET = Length_OFFSET + Raw.SIZEOF_INT;
	
	/* DO NOT MAKE THESE PUBLIC!!!!! */
	private static final RawByteArray rawByteArrayKlass = new RawByteArray();
	
	/**
	 * Limit access to unprotected raw functionality (e.g. compare-and-swap)
	 * throughout the entire session implementation to callers from
	 * 'special' classloaders.
	 * 
	 * @return The raw class (usable as a local static variable)
	 */
	@CallerSensitive
	public static RawByteArray klass() throws SecurityException {
		final Class<?> cc = Reflection.getCallerClass();
		if(cc.getClassLoader() != null && cc.getClassLoader() != Raw.platformClassLoader)
			throw new SecurityException("illegal call to raw class");

		return rawByteArrayKlass;
	}
	
	private RawByteArray()
	{}
	
	public long create(int numElems) throws OutOfSharedMemoryException
	{
		long addr = rawKlass.allocateSharedMemory(memSize(numElems));

		// Only the length is written. Unlike RawAddressArray, the element bytes are not zeroed, so
		// they hold whatever the block held (zapAllocated when recording is on).
		init(addr, numElems);

		return addr;
	}
	
	void init(long addr, int numElems)
	{
		setLength(addr, numElems);
	}

	public void destroy(long addr)
	{
		if(addr == 0L)
			return;
		
		rawKlass.freeSharedMemory(addr);
	}
	
	int memSize(int numElems)
	{
		// Example with 8-byte addresses: memSize(10) = align(4 + 10) = 16.
		return Raw.align(LAST_OFFSET + numElems * Raw.SIZEOF_BYTE);
	}

	public int length(long addr)
	{
		return unsafe.getInt(addr + Length_OFFSET);
	}

	private void setLength(long addr, int length)
	{
		unsafe.putInt(addr + Length_OFFSET, length);
	}

	public long getAddr(long addr, int offset)
	{
		if(offset < 0 || offset >= length(addr))
			throw new ArrayIndexOutOfBoundsException("Array index out of range: "
					+ offset + " < 0 || " + offset + " >= " + length(addr));
		
		return addr + Elems_OFFSET + offset * Raw.SIZEOF_BYTE;
	}
	
	public byte get(long addr, int offset)
	{
		return unsafe.getByte(getAddr(addr, offset));
	}
	
	public void set(long addr, int offset, byte value)
	{
		unsafe.putByte(getAddr(addr, offset), value);
	}

	public long resize(long oldAddr, int newLength) throws OutOfSharedMemoryException
	{
		int oldLength = length(oldAddr);
		if(newLength == oldLength)
			return oldAddr;

		// If this allocation fails, the old array is left unchanged.
		long newAddr = create(newLength);
		
		/* copy elements from old to new array */
		int elementsToCopy = Math.min(oldLength, newLength);
		// Growing leaves the new bytes uninitialized. The old block is freed, so callers must use
		// the returned address.
		for(int i = 0; i < elementsToCopy; ++i)
			set(newAddr, i, get(oldAddr, i));

		destroy(oldAddr);
		
		return newAddr;
	}
}
