package com.sap.jvm.impl.session.raw;

import com.sap.jvm.impl.session.SharedPoolImpl;
import com.sap.jvm.session.OutOfSharedMemoryException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * Entry point to the native shared pool and to Unsafe. Static initializers run in textual order,
 * and two of them depend on earlier ones. The native library must be loaded before globalVmId
 * calls into it. SIZEOF_ADDRESS must be set before addressSpecific is chosen.
 */
@SuppressWarnings("restriction")
public final class Raw {

	/* platform classloader, may be 'null' */
	protected static ClassLoader platformClassLoader = null;
	static
	{
		/* get platform classloader if available (otherwise remains null) */
		try
		{
			// Looked up reflectively. If the method is missing or the call fails,
			// platformClassLoader stays null and the klass() checks then admit only bootstrap
			// callers.
			Method getPlatformClassLoader = ClassLoader.class.getMethod("getPlatformClassLoader");
			platformClassLoader = (ClassLoader)getPlatformClassLoader.invoke((Object)null);
		}
		catch (ReflectiveOperationException | IllegalArgumentException e) {}
		
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			@Override
			public Object run() {
				// Must run before the globalVmId initializer further down, which calls native
				// methods.
				System.loadLibrary("sapsession");
				return null;
			}
		});
	}

	/**
	 * This class provides unprotected access to shared memory.
	 * 
	 * We keep a private static Raw instance and allow access
	 * through {@link #klass()}, protected by a caller sensitive
	 * classloader check.
	 */
	private static final Raw rawKlass = new Raw();
	
	/**
	 * Limit access to unprotected raw functionality (e.g. compare-and-swap)
	 * throughout the entire session implementation to callers from
	 * 'special' classloaders.
	 * 
	 * @return The raw class (usable as a local static variable)
	 */
	@CallerSensitive
	public static Raw klass() throws SecurityException {
		// Only classes loaded by the bootstrap loader (null) or the platform loader receive the
		// instance. Any other caller gets a SecurityException.
		final Class<?> cc = Reflection.getCallerClass();
		if(cc.getClassLoader() != null && cc.getClassLoader() != platformClassLoader)
			throw new SecurityException("illegal call to raw class");

		return rawKlass;
	}
	
	/* JDK 'unsafe' */
	private static final Unsafe unsafe = Unsafe.getUnsafe();
	
	/* constructor for 'DirectByteBuffer' class */
	private static final Constructor<ByteBuffer> directByteBufferConstructor = getDirectByteBufferConstructor();

	/* type sizes */
	public static final int SIZEOF_BYTE   = 1;
	public static final int SIZEOF_SHORT  = 2;
	public static final int SIZEOF_CHAR   = 2;
	public static final int SIZEOF_INT    = 4;
	public static final int SIZEOF_FLOAT  = 4;
	public static final int SIZEOF_DOUBLE = 8;
	public static final int SIZEOF_LONG   = 8;
	/** In bytes. Corresponds to 'size_t' in C. */
	public static final int SIZEOF_ADDRESS;

	/* alignment implementation */
	private static final int ALIGN_MASK;
	private static final int ALIGN64_MASK = ~7;
	
	static
	{
		SIZEOF_ADDRESS = unsafe.addressSize();
		// Assumes a power-of-two address size. With 8 the mask is ~7, with 4 it is ~3.
		ALIGN_MASK = ~(SIZEOF_ADDRESS - 1);
	}
	
	/* global VM ID */
	private static final long globalVmId = getGlobalVmId();
	
	/**
	 * Implementation for 'compare and swap' address operations,
	 * depending on the address size of the VM.
	 */
	private static interface AddressSizeSpecific {
		public boolean compareAndSwapAddress(long addr, long expectedValue, long newValue);
	}
	
	/**
	 * Use Unsafe.compareAndSetLong.
	 */
	private static class AddressSize64Bit implements AddressSizeSpecific {
		@Override
		public boolean compareAndSwapAddress(long addr, long expectedValue, long newValue) {
			return unsafe.compareAndSetLong(null, addr, expectedValue, newValue);
		}
	}
	
	/**
	 * Use Unsafe.compareAndSetInt. For this, we need to convert the 64-bit
	 * expected and new value into unsigned 32-bit integers.
	 */
	private static class AddressSize32Bit implements AddressSizeSpecific {
		@Override
		public boolean compareAndSwapAddress(long addr, long expectedValue, long newValue) {
			// Only the low 32 bits of both values take part. For example, expected 0x100000005 is
			// compared as 5.
			return unsafe.compareAndSetInt(null, addr, (int)(expectedValue & 0xFFFFFFFFL), (int)(newValue & 0xFFFFFFFFL));
		}
	}
	
	/* address size specific instance */
	private static AddressSizeSpecific addressSpecific = SIZEOF_ADDRESS == 8 ?
		new AddressSize64Bit() : new AddressSize32Bit();
	
	public Unsafe getUnsafe() {
		return unsafe;
	}

	/**
	 * Returns a pointer to the beginning of the shared pool.
	 */
    public long getSharedPoolRoot() {
    	return getSharedPoolRoot0();
    }

	/**
	 * Returns the size of the entire shared pool (in bytes).
	 */
    public long getSharedPoolSize() {
    	return getSharedPoolSize0();
    }

	/**
	 * Allocates memory in the shared pool.
	 * 
	 * @param   size Amount of memory to allocate (in bytes).
	 * @return  Pointer to the allocated memory (never 0!)
	 */
    public long allocateSharedMemory(long size) throws OutOfSharedMemoryException {
    	// The native call returns 0 on failure, so a returned address is never 0.
    	long addr = allocateSharedMemory0(size);
    	if(addr == 0L)
    		throw new OutOfSharedMemoryException("failed to allocate " + size + " bytes of shared memory");
    	// Recording happens only after a successful allocation, and it also fills the block with
    	// zapAllocated.
    	if(recordAllocations)
    		AllocationRecord.allocate(addr, size);
    	
    	return addr;
    }
    
	/**
	 * Frees memory in the shared pool.
	 * 
	 * @param   addr  Pointer to allocated memory.
	 */
    public void freeSharedMemory(long addr) {
    	// The record is removed and the block filled with zapFreed before the native free, because
    	// the memory must not be touched afterwards.
    	if(recordAllocations)
    		AllocationRecord.free(addr);
    	freeSharedMemory0(addr);
    }

    /**
     * Compare-and-swap an address in shared memory.
     * 
     * @return true if successful, false otherwise.
     */
    public boolean compareAndSwapAddress(long addr, long expectedValue, long newValue) {
    	return addressSpecific.compareAndSwapAddress(addr, expectedValue, newValue);
    }
    
    /**
     * Construct a global thread ID from VM ID, VM UID and thread ID.
     */
    public long constructGlobalThreadId(int vmId, int vmUid, long localThreadId) {
    	// A global thread ID holds, from low to high bits, 26 bits of thread ID, 12 bits of VM ID
    	// and 26 bits of VM UID (26 + 12 + 26 = 64).
    	return constructGlobalThreadId(constructGlobalVmId(vmId, vmUid), localThreadId);
    }
    
    /**
     * Extract VM ID from global thread ID.
     */
    public int extractVmId(long gtid) {
    	// The unsigned shift keeps a set top bit from sign-extending into the extracted value.
    	return (int)((gtid >>> BITS_THREAD_ID) & MAX_VM_ID);
    }

    /**
     * Extract VM UID from global thread ID.
     */
    public int extractVmUid(long gtid) {
    	return (int)((gtid >>> (BITS_THREAD_ID + BITS_VM_ID)) & MAX_VM_UID);
    }

    /**
     * Extract thread ID from global thread ID.
     */
    public long extractThreadId(long gtid) {
    	return (gtid & MAX_THREAD_ID);
    }

    /**
     * Return the global thread ID for my current VM and the given
     * local thread ID.
     */
    public long getGlobalThreadId(long localThreadId) {
    	// globalVmId is computed once at class initialization, so every ID built here carries this
    	// VM's ID and UID.
    	return constructGlobalThreadId(globalVmId, localThreadId);
    }
    
    /**
     * Check if the entire VM corresponding to the given
     * global thread ID is currently valid.
     */
    public boolean isValidGlobalThreadId(long gtid) {
    	return isValidVm(extractVmId(gtid), extractVmUid(gtid));
    }
    
    /** Align integer (value). */
    public static int align(int size) {
		// Rounds up to a multiple of SIZEOF_ADDRESS. With 8, align(13) = (13 + 7) & ~7 = 16, and
		// align(16) stays 16.
		return (size + SIZEOF_ADDRESS - 1) & ALIGN_MASK;
	}

    /** Align integer (value) to 8 bytes (used e.g. for doubles). */
    public static int align64(int size) {
		// Example: align64(20) = (20 + 7) & ~7 = 24.
		return (size + 8 - 1) & ALIGN64_MASK;
	}
    
    private static Constructor<ByteBuffer> getDirectByteBufferConstructor() {
    	return AccessController.doPrivileged(new PrivilegedAction<Constructor<ByteBuffer>>() {
            @SuppressWarnings("unchecked")
            public Constructor<ByteBuffer> run() {
                try {
                    // Loaded through the bootstrap loader. Any failure becomes an InternalError,
                    // so class initialization of Raw fails.
                    Class<?> clazz = Class.forName("java.nio.DirectByteBuffer", true, null);
                    Constructor<ByteBuffer> ctor = (Constructor<ByteBuffer>)clazz.getDeclaredConstructor(new Class[] { long.class, int.class });
                    ctor.setAccessible(true);
                    return ctor;
                } catch (Exception e) {
                    throw new InternalError("cannot get constructor for direct byte buffer: " + e);
                }
            }
        });
    }

	/* VM ID bits etc. */
	private static final int BITS_VM_UID         = 26;
	private static final int MAX_VM_UID          = (1 << BITS_VM_UID) - 1;
	private static final int BITS_VM_ID          = 12;
	private static final int MAX_VM_ID           = (1 << BITS_VM_ID) - 1;
	private static final int BITS_THREAD_ID      = 26;
	/**
	 * Computed in int and then widened: (1 << 26) - 1 = 67108863.
	 */
	private static final long MAX_THREAD_ID      = (1 << BITS_THREAD_ID) - 1;
	
	private static int getVmUid() {
		return getVmUid0();
	}
	
	private static int getVmId() {
		return getVmId0();
	}
	
	private static boolean isValidVm(int vmId, int vmUid) {
		return isValidVm0(vmId, vmUid);
	}

	private static long getGlobalVmId() {
		return constructGlobalVmId(getVmId(), getVmUid());
	}

	private static long constructGlobalThreadId(long gvid, long localThreadId) {
		// gvid has its low 26 bits clear, so OR-ing in a thread ID up to MAX_THREAD_ID leaves the
		// VM part intact.
		if(localThreadId > MAX_THREAD_ID)
			throw new InternalError("Thread ID too large: " + localThreadId + " > " + MAX_THREAD_ID);
		
		/* combine IDs in 64-bit number */
		return (gvid | localThreadId);
	}
		
	/**
	 * Example: vmId 3 and vmUid 5 give (5L << 38) | (3L << 26). The long casts before shifting
	 * matter, because an int shifted by 38 would be shifted by only 6.
	 */
	private static long constructGlobalVmId(int vmId, int vmUid) {
		/* check parameter boundaries */
		if(vmId > MAX_VM_ID)
			throw new InternalError("VM ID too large: " + vmId + " > " + MAX_VM_ID);
		if(vmUid > MAX_VM_UID)
			throw new InternalError("VM UID too large: " + vmUid + " > " + MAX_VM_UID);

		/* combine VM ID and UID in 64-bit number */
		return ((long)vmUid << (BITS_VM_ID + BITS_THREAD_ID)) | ((long)vmId << BITS_THREAD_ID);
	}

    public ByteBuffer createDirectByteBuffer(long addr, int length) {
        // Address 0 and negative lengths are rejected, while length 0 is accepted.
        if((addr == 0) || length < 0)
            throw new IllegalArgumentException("Illegal arguments for DirectByteBuffer: addr=" + addr + ", length=" + length);
        
        try {
            return directByteBufferConstructor.newInstance(addr, length);
        } catch(IllegalAccessException e) {
            throw new InternalError("Cannot create direct byte buffer: " + e);
        } catch(InstantiationException e) {
            throw new InternalError("Cannot create direct byte buffer: " + e);
        } catch(InvocationTargetException e) {
            throw new InternalError("Cannot create direct byte buffer: " + e);
        }
    }
	
	/* native SAP JVM access */
	private static native long getSharedPoolRoot0();
	private static native long getSharedPoolSize0();
	private static native long allocateSharedMemory0(long size);
	private static native void freeSharedMemory0(long addr);
	private static native int  getVmUid0();
	private static native int  getVmId0();
	private static native boolean isValidVm0(int vmId, int vmUid);
	
	/**
	 * Read once at class initialization, so later changes to the property have no effect.
	 */
	private static final boolean recordAllocations = readRecordAllocationsProperty();
	private static boolean readRecordAllocationsProperty() {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				return System.getProperty("com.sap.jvm.session.raw.recordAllocations", "false").equals("true");
			}
		}).booleanValue();
	}
	
	/**
	 * Extends Throwable so that each record captures the stack trace of its allocation. That trace
	 * is printed on errors and by dump().
	 */
	private static class AllocationRecord extends Throwable {
		private static final long serialVersionUID = 8833943409441088450L;
		private long addr;
		private long size;
		private static HashMap<Long,AllocationRecord> map = new HashMap<Long,AllocationRecord>();

		private static final byte zapAllocated = (byte)0xA1;
		private static final byte zapFreed = (byte)0xF7;
		
		private AllocationRecord(long addr, long size) {
			this.addr = addr;
			this.size = size;
		}
		
		static {
			// Registered when this nested class is first initialized, which is on the first
			// recorded allocate or free. The hook destroys the shared pool first, so anything
			// still in map afterwards was never freed.
			if(Raw.recordAllocations)
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						RawSharedPool rawSharedPoolKlass = RawSharedPool.klass();
						try {
							Field rawSharedPoolField = SharedPoolImpl.class.getDeclaredField("rawSharedPool");
							rawSharedPoolField.setAccessible(true);
							long rawSharedPool = rawSharedPoolField.getLong(null);
							rawSharedPoolKlass.destroy(rawSharedPool);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
						dump();
					}
				});
		}
		
		static synchronized void allocate(long addr, long size) {
			// On a duplicate, the new record has already replaced the old one in map, and the
			// memory is not filled.
			AllocationRecord record = map.put(addr, new AllocationRecord(addr, size));
			if(record != null)
				reportError("duplicate allocation (addr=" + asAddr(addr) + ", size=" + size + "), already have: ", record);
			else
				unsafe.setMemory(addr, size, zapAllocated);
		}

		static synchronized void free(long addr) {
			// Freeing address 0 is ignored and not reported.
			if(addr == 0L)
				return;
			
			AllocationRecord record = map.remove(addr);
			if(record == null)
				reportError("free without allocation (addr=" + asAddr(addr) + ")", null);
			else
				unsafe.setMemory(record.addr, record.size, zapFreed);
		}
		
		static void reportError(String error, AllocationRecord record) {
			new Throwable("ERROR: " + error).printStackTrace(System.err);
			if(record != null)
				record.printStackTrace(System.err);
		}
		
		static String asAddr(long addr) {
			return "0x" + Long.toHexString(addr);
		}
		
		static void dump() {
			if(map.size() == 0) {
				System.err.println("no recorded allocations");
				return;
			}
			
			int numLines = 0;
			for(AllocationRecord record : map.values()) {
				System.err.println("Allocated " + record.size + " bytes at " + asAddr(record.addr));
				record.printStackTrace(System.err);
				// The check comes after the print, so at most 101 records are printed.
				if(++numLines > 100) {
					System.err.println("more than 100 recorded allocations, skipping the rest...");
					break;
				}
			}
		}
	};
	
	/* class is virtually impossible to instantiate... */
	private Raw() {}
}
