package com.sap.jvm.impl.session.raw;

import com.sap.jvm.impl.session.Configuration;
import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * Raw class for Session.
 */
public class RawSession {

    // Cached Raw classes.
    private static final Raw rawKlass = Raw.klass();
    /**
     * The Unsafe handle comes from Raw, so all field access below uses absolute addresses into
     * shared memory.
     */
    private static final Unsafe unsafe = rawKlass.getUnsafe();
    private static final RawHashEntry rawHashEntryKlass = RawHashEntry.klass();
    private static final RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();

    /*
     * Structure definition:
     * ---------------------
     * long       CreationTime
     * long       ExpirationTime
     * long       TimeoutPeriod
     * long       TotalSize
     * int        Deleted
     * address[]  ChunkArray
     *
     * All fields are accessed via get/set functions!
     */

    // Offsets of the fields in this structure
    private static final int CreationTime_OFFSET = Raw.align64(
            rawHashEntryKlass.memSize());
    /**
     * Each long field is placed with align64 after the previous one, starting right after the hash
     * entry header that this record begins with.
     */
    private static final int ExpirationTime_OFFSET = Raw.align64(
            CreationTime_OFFSET + Raw.SIZEOF_LONG);
    private static final int TimeoutPeriod_OFFSET = Raw.align64(
            ExpirationTime_OFFSET + Raw.SIZEOF_LONG);
    private static final int TotalSize_OFFSET = Raw.align64(
            TimeoutPeriod_OFFSET + Raw.SIZEOF_LONG);
    /**
     * No extra alignment is applied: TotalSize is 64-bit aligned and 8 bytes long, so the int that
     * follows starts on an aligned boundary.
     */
    private static final int Deleted_OFFSET =
            TotalSize_OFFSET + Raw.SIZEOF_LONG;
    /**
     * Realigned after the 4-byte Deleted int so the pointer slot is address-aligned.
     */
    private static final int ChunkArray_OFFSET = Raw.align(
            Deleted_OFFSET + Raw.SIZEOF_INT);
    private static final int LAST_OFFSET =
            ChunkArray_OFFSET + Raw.SIZEOF_ADDRESS;


    /** Raw type number. */
    public static final int TYPE = 3;

    /** Number of slots in ChunkArray. Defaults to 2. */
    private static final int DEFAULT_INITIAL_NUM_CHUNKS = 2;
    /** Number of slots when creating a new chunk array. Actual value depends on configuration. */
    private static final int INITIAL_NUM_CHUNKS = Configuration.getInitialChunksPerSession(DEFAULT_INITIAL_NUM_CHUNKS);


    /**
     * Method klass is a singleton pattern.
     */
    private static final RawSession rawSessionKlass = new RawSession();

    /** Get internal instance of klass. */
    @CallerSensitive
    public static RawSession klass() throws SecurityException
    {
        // Only classes from the bootstrap loader (null) or the platform loader get the singleton;
        // any other caller gets SecurityException. @CallerSensitive is required for getCallerClass
        // to report the real caller.
        Class cc = Reflection.getCallerClass();
        if (cc.getClassLoader() != null && cc.getClassLoader() != Raw.platformClassLoader) {
            throw new SecurityException("illegal call to raw class");
        }
        return rawSessionKlass;
    }
    /** Private constructor, because of singleton pattern. */
    private RawSession() {
    }


    /** Create a Session in a chunk of shared memory. */
    public long create(String name) throws OutOfSharedMemoryException
    {
        // Allocate memory and initialize.
        long addr = rawKlass.allocateSharedMemory(memSize());
        // Initialize record zeroize.
        unsafe.setMemory(addr, memSize(), (byte) 0);

        // Initialize the structure
        try {
            // The record was zeroed first, so if init fails partway, destroy sees any unset
            // pointer field as 0.
            init(addr, name);
        }
        catch (OutOfSharedMemoryException e) {
            // Releases whatever init already set up, plus the record itself, before rethrowing.
            destroy(addr);
            throw e;
        }

        return addr;
    }

    void init(long addr, String name) throws OutOfSharedMemoryException {

        // The hash entry header comes first in the layout, so it is initialized at the record's
        // own address with this record's TYPE.
        rawHashEntryKlass.init(addr, TYPE, name);

        // Create the chunk array
        setChunkArray(addr, rawAddressArrayKlass.create(INITIAL_NUM_CHUNKS));
    }


    void destroyContent(long addr) {
        if (addr == 0L)  {
            return;
        }

        // Header resources are released before the chunk array, the reverse of the order init
        // creates them.
        rawHashEntryKlass.destroyContent(addr);

        // destroy the chunk array
        rawAddressArrayKlass.destroy(getChunkArray(addr));
    }

    /**
     * Free shared memory allocated for this Session.
     * Destroy all resources referenced from this Session.
     */
    public void destroy(long addr) {
        // A 0 address is ignored, so destroy can be called on a record that was never created.
        if (addr == 0L) {
            return;
        }

        // Content must go before the record is freed, because the chunk array pointer is read from
        // inside the record.
        destroyContent(addr);

        rawKlass.freeSharedMemory(addr);
    }

    /** Get the size that is necessary to store this structure in memory. */
    int memSize() {
        return Raw.align(LAST_OFFSET);
    }

    /** Get CreationTime field. */
    public long getCreationTime(long addr) {
        return unsafe.getLong(addr + CreationTime_OFFSET);
    }
    /** Set CreationTime field. */
    public void setCreationTime(long addr, long value) {
        unsafe.putLong(addr + CreationTime_OFFSET, value);
    }

    /** Get ExpirationTime field. */
    public long getExpirationTime(long addr) {
        return unsafe.getLong(addr + ExpirationTime_OFFSET);
    }
    /** Set ExpirationTime field. */
    public void setExpirationTime(long addr, long value) {
        unsafe.putLong(addr + ExpirationTime_OFFSET, value);
    }

    /** Get TimeoutPeriod field. */
    public long getTimeoutPeriod(long addr) {
        return unsafe.getLong(addr + TimeoutPeriod_OFFSET);
    }
    /** Set TimeoutPeriod field. */
    public void setTimeoutPeriod(long addr, long value) {
        unsafe.putLong(addr + TimeoutPeriod_OFFSET, value);
    }

    /** Get TotalSize field. */
    public long getTotalSize(long addr) {
        return unsafe.getLong(addr + TotalSize_OFFSET);
    }
    /** Set TotalSize field. */
    public void setTotalSize(long addr, long value) {
        unsafe.putLong(addr + TotalSize_OFFSET, value);
    }

    /** Get Deleted field. */
    public boolean isDeleted(long addr) {
        // Any nonzero int reads as deleted; setDeleted only ever writes 0 or 1.
        return unsafe.getInt(addr + Deleted_OFFSET) != 0;
    }
    /** Set Deleted field. */
    public void setDeleted(long addr, boolean value) {
        unsafe.putInt(addr + Deleted_OFFSET, value ? 1 : 0);
    }

    /** Get ChunkArray field - this is an array pointer. */
    public long getChunkArray(long addr) {
        return unsafe.getAddress(addr + ChunkArray_OFFSET);
    }
    /** Set ChunkArray field - this is an array pointer. */
    public void setChunkArray(long addr, long value) {
        unsafe.putAddress(addr + ChunkArray_OFFSET, value);
    }

    // === Now all Java-specific fields ===

    /** Get Java-specific field "name" */
    public long getName(long addr) {
        // Name, next, handle and type are held in the hash entry header at the start of this
        // record, so these calls pass the same address through.
        return rawHashEntryKlass.getName(addr);
    }

    /** Get Java-specific field "next" */
    public long getNext(long addr) {
        return rawHashEntryKlass.getNext(addr);
    }

    /** Set Java-specific field "next" */
    public void setNext(long addr, long value) {
        rawHashEntryKlass.setNext(addr, value);
    }

    /** Get Java-specific field. */
    public int getHandle(long addr) {
        return rawHashEntryKlass.getHandle(addr);
    }
    /** Set Java-specific field */
    public void setHandle(long addr, int value) {
        rawHashEntryKlass.setHandle(addr, value);
    }

    /** Get Java-specific field. */
    public int getType(long addr) {
        return rawHashEntryKlass.getType(addr);
    }

}
