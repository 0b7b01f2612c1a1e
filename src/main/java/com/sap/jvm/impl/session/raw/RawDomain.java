package com.sap.jvm.impl.session.raw;

import com.sap.jvm.impl.session.Configuration;
import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * The RawDomain class represents all the sessions under a domain (or scope) name.
 * 
 * A domain starts with a {@link RawHashEntry} (holding its name and type),
 * followed by a hash map of its sessions.
 */
@SuppressWarnings("restriction")
public class RawDomain
{
	/**
	 * The offsets below call rawHashEntryKlass and rawHashMapKlass, so these fields must stay
	 * declared above them. Otherwise they would still be null while the offsets are computed.
	 */
	private static final RawHashMap rawHashMapKlass = RawHashMap.klass();
	private static final RawHashEntry rawHashEntryKlass = RawHashEntry.klass();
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
		SessionMap_OFFSET = Raw.align(rawHashEntryKlass.memSize()),
				
		/* end of serializable part, i.e. end of all dynamically allocated members */
		LAST_OFFSET = SessionMap_OFFSET + rawHashMapKlass.memSize();
	
	/** Incarnation identifier of domain. */
	public static final int TYPE = 2;

	private static final int DEFAULT_INITIAL_SESSION_MAP_SIZE = 1024;
	private static final int INITIAL_SESSION_MAP_SIZE = Configuration.getInitialSessionsPerDomain(DEFAULT_INITIAL_SESSION_MAP_SIZE);
	
	/* DO NOT MAKE THESE PUBLIC!!!!! */
	private static final RawDomain rawDomainKlass = new RawDomain();
	
	/**
	 * Limit access to unprotected raw functionality (e.g. compare-and-swap)
	 * throughout the entire session implementation to callers from
	 * 'special' classloaders.
	 * 
	 * @return The raw class (usable as a local static variable)
	 */
	@CallerSensitive
	public static RawDomain klass() throws SecurityException {
		final Class<?> cc = Reflection.getCallerClass();
		if(cc.getClassLoader() != null && cc.getClassLoader() != Raw.platformClassLoader)
			throw new SecurityException("illegal call to raw class");

		return rawDomainKlass;
	}
	
	private RawDomain()
	{}
	
	public long create(String name) throws OutOfSharedMemoryException
	{
		long addr = rawKlass.allocateSharedMemory(memSize());
		// Zeroed before init so that if init fails part way, destroy reads zeros rather than
		// leftover data.
		unsafe.setMemory(addr, memSize(), (byte)0);
		
		/* release the domain again if its content cannot be allocated */
		try
		{
			init(addr, name);
		}
		catch(OutOfSharedMemoryException e)
		{
			destroy(addr);
			throw e;
		}

		return addr;
	}
	
	void init(long addr, String name) throws OutOfSharedMemoryException
	{
		// The domain starts with its hash entry, so the domain address is also the entry address
		// used by the delegating accessors below. TYPE marks the entry as a domain.
		rawHashEntryKlass.init(addr, TYPE, name);
		// The session map lives inline after the entry. If its init throws, create destroys the
		// entry that was already initialized.
		rawHashMapKlass.init(getSessionMap(addr), INITIAL_SESSION_MAP_SIZE);
	}

	void destroyContent(long addr)
	{
		if(addr == 0L)
			return;
		
		rawHashEntryKlass.destroyContent(addr);
		// Only the map's content is destroyed here. Its memory is part of this block and is freed
		// along with it.
		rawHashMapKlass.destroyContent(getSessionMap(addr));
	}

	public void destroy(long addr)
	{
		if(addr == 0L)
			return;
		
		destroyContent(addr);
		rawKlass.freeSharedMemory(addr);
	}
	
	int memSize()
	{
		return Raw.align(LAST_OFFSET);
	}

	public long getSessionMap(long addr)
	{
		// Returns an address inside this block, not a pointer stored in it.
		return addr + SessionMap_OFFSET;
	}
	
	public long getName(long addr)
	{
		return rawHashEntryKlass.getName(addr);
	}
	
	public long getNext(long addr)
	{
		return rawHashEntryKlass.getNext(addr);
	}
	
	public void setNext(long addr, long value)
	{
		rawHashEntryKlass.setNext(addr, value);
	}
	
	public int getHandle(long addr)
	{
		return rawHashEntryKlass.getHandle(addr);
	}
	
	public void setHandle(long addr, int value)
	{
		rawHashEntryKlass.setHandle(addr, value);
	}
	
	public int getType(long addr)
	{
		return rawHashEntryKlass.getType(addr);
	}
}
