package com.sap.jvm.impl.session.raw;

import com.sap.jvm.impl.session.Configuration;
import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * The RawChunk class represents a raw chunk.
 * 
 * A chunk holds its size, an accessor, the number of buffers it consists of
 * and an address array pointing to its byte array buffers.
 */
@SuppressWarnings("restriction")
public class RawChunk
{
	/**
	 * These klass() calls run during class initialization, so this class must come from the
	 * bootstrap or platform loader. The unsafe field reads rawKlass and must stay below it.
	 */
	private static final RawByteArray rawByteArrayKlass = RawByteArray.klass();
	private static final RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();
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
		Size_OFFSET = 0, Accessor_OFFSET = Raw.align64(Size_OFFSET + Raw.SIZEOF_LONG),
		NumBuffers_OFFSET = Accessor_OFFSET + Raw.SIZEOF_LONG, Buffers_OFFSET = Raw.align(NumBuffers_OFFSET + Raw.SIZEOF_INT),
		
		/* end of serializable part, i.e. end of all dynamically allocated members */
		LAST_OFFSET = Buffers_OFFSET + Raw.SIZEOF_ADDRESS;
	
	private static final int DEFAULT_INITIAL_BUFFER_ARRAY_SIZE = 32;
	/**
	 * The default handed in is 32 buffers.
	 */
	private static final int INITIAL_BUFFER_ARRAY_SIZE = Configuration.getInitialBuffersPerChunk(DEFAULT_INITIAL_BUFFER_ARRAY_SIZE);
	
	/* DO NOT MAKE THESE PUBLIC!!!!! */
	private static final RawChunk rawChunkKlass = new RawChunk();
	
	/**
	 * Limit access to unprotected raw functionality (e.g. compare-and-swap)
	 * throughout the entire session implementation to callers from
	 * 'special' classloaders.
	 * 
	 * @return The raw class (usable as a local static variable)
	 */
	@CallerSensitive
	public static RawChunk klass() throws SecurityException {
		final Class<?> cc = Reflection.getCallerClass();
		if(cc.getClassLoader() != null && cc.getClassLoader() != Raw.platformClassLoader)
			throw new SecurityException("illegal call to raw class");
		
		return rawChunkKlass;
	}
	
	
	private RawChunk()
	{}
	
	public long create() throws OutOfSharedMemoryException
	{
		long addr = rawKlass.allocateSharedMemory(memSize());
		// Zeroing first leaves Buffers at 0 if init fails, so the destroy in the catch frees only
		// the chunk block.
		unsafe.setMemory(addr, memSize(), (byte)0);
		
		/* release the chunk again if its content cannot be allocated */
		try
		{
			init(addr);
		}
		catch(OutOfSharedMemoryException e)
		{
			destroy(addr);
			throw e;
		}

		return addr;
	}
	
	void init(long addr) throws OutOfSharedMemoryException
	{
		setBuffers(addr, rawAddressArrayKlass.create(INITIAL_BUFFER_ARRAY_SIZE));
	}

	void destroyContent(long addr)
	{
		if(addr == 0L)
			return;

		long buffers = getBuffers(addr);
		if(buffers != 0L)
		{
			// Walks the full array length, not getNumBuffers. Zero entries are skipped by
			// RawByteArray.destroy.
			for(int i = 0; i < rawAddressArrayKlass.length(buffers); ++i)
				rawByteArrayKlass.destroy(rawAddressArrayKlass.get(buffers, i));

			rawAddressArrayKlass.destroy(buffers);
		}
	}

	public void destroy(long addr)
	{
		if(addr == 0L)
			return;

		// The content goes before the block, because the buffers pointer is read from the block.
		destroyContent(addr);
		rawKlass.freeSharedMemory(addr);
	}
	
	int memSize()
	{
		// With 8-byte addresses: Size 0, Accessor 8, NumBuffers 16, Buffers align(20) = 24,
		// LAST_OFFSET 32. With 4-byte addresses, Buffers is at 20 and the size is 24.
		return Raw.align(LAST_OFFSET);
	}

	public long getSize(long addr)
	{
		return unsafe.getLong(addr + Size_OFFSET);
	}
	
	public void setSize(long addr, long value)
	{
		unsafe.putLong(addr + Size_OFFSET, value);
	}
	
	public long getAccessor(long addr)
	{
		return unsafe.getLong(addr + Accessor_OFFSET);
	}
	
	public void setAccessor(long addr, long value)
	{
		unsafe.putLong(addr + Accessor_OFFSET, value);
	}
	
	public int getNumBuffers(long addr)
	{
		return unsafe.getInt(addr + NumBuffers_OFFSET);
	}

	public void setNumBuffers(long addr, int value)
	{
		unsafe.putInt(addr + NumBuffers_OFFSET, value);
	}

	public long getBuffers(long addr)
	{
		return unsafe.getAddress(addr + Buffers_OFFSET);
	}
	
	public void setBuffers(long addr, long value)
	{
		unsafe.putAddress(addr + Buffers_OFFSET, value);
	}
}
