package com.sap.jvm.impl.session.raw;

import com.sap.jvm.impl.session.Configuration;
import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * Raw class for SessionStore.
 */
public class RawSessionStore {

    // Cached instances of the Raw classes used by this class.
    private static final RawString        rawStringKlass       = RawString.klass();
    /**
     * Cached once at class load; every instance method uses these singletons.
     */
    private static final RawItem          rawItemKlass         = RawItem.klass();
    private static final RawHashMap       rawHashMapKlass      = RawHashMap.klass();
    private static final RawAddressArray  rawAddressArrayKlass = RawAddressArray.klass();
    private static final Raw              rawKlass             = Raw.klass();
    private static final Unsafe           unsafe               = rawKlass.getUnsafe();


    /*
     * Structure definition:
     * ---------------------
     * int            Type
     * int            Handle
     * int            NumChunkNames
     * String[]       ChunkNames
     * Map<String >  DomainMap
     *
     * All fields are accessed via get/set functions!
     */

    // Offsets of the fields in this structure
    private static final int NumChunkNames_OFFSET = Raw.align(
            rawItemKlass.memSize());
    /**
     * Each field is realigned after the previous one, starting after the item header that the
     * record begins with.
     */
    private static final int ChunkNames_OFFSET = Raw.align(
            NumChunkNames_OFFSET + Raw.SIZEOF_INT);
    private static final int DomainMap_OFFSET = Raw.align(
            ChunkNames_OFFSET + Raw.SIZEOF_ADDRESS);
    /**
     * The domain map lives inside this record, so its full memSize is added here rather than a
     * pointer size.
     */
    private static final int LAST_OFFSET = DomainMap_OFFSET + rawHashMapKlass.memSize();

    /** Raw type number. */
    public static final int TYPE = 1;

    /**
     * Number of slots in ChunkNames. Defaults to 2.
     */
    private static final int DEFAULT_INITIAL_CHUNK_NAMES_LENGTH = 2;
    /** Number of slots when creating the chunk names array. Actual value depends on configuration. */
    private static final int INITIAL_CHUNK_NAMES_LENGTH =
            Configuration.getInitialChunksPerSession(DEFAULT_INITIAL_CHUNK_NAMES_LENGTH);

    /** Number of buckets in the domain map. Defaults to 1024. */
    private static final int DEFAULT_INITIAL_DOMAIN_MAP_SIZE = 1024;
    /** Number of buckets when creating the domain map. Actual value depends on configuration. */
    private static final int INITIAL_DOMAIN_MAP_SIZE =
            Configuration.getInitialDomains(DEFAULT_INITIAL_DOMAIN_MAP_SIZE);

    /**
     * Method klass is a singleton pattern.
     */
    private static final RawSessionStore rawSessionStoreKlass = new RawSessionStore();

    /** Get internal instance of klass. */
    @CallerSensitive
    public static RawSessionStore klass() throws SecurityException {
        // Bootstrap (null) and platform loader callers only; any other caller gets
        // SecurityException.
        Class cc = Reflection.getCallerClass();
        if (cc.getClassLoader() != null && cc.getClassLoader() != Raw.platformClassLoader) {
            throw new SecurityException("illegal call to raw class");
        }
        return rawSessionStoreKlass;
    }
    /** Private constructor, because of singleton pattern. */
    private RawSessionStore() {
    }

    /** Create a SessionStore in a chunk of shared memory. */
    public long create() throws OutOfSharedMemoryException {
        // Allocate memory and initialize.
        long addr = rawKlass.allocateSharedMemory(memSize());
        // Initialize record zeroize.
        unsafe.setMemory(addr, memSize(), (byte)0);

        // Initialize the structure
        try {
            // The record was zeroed first, so a failed init leaves unset fields at 0 when destroy
            // runs.
            init(addr);
        } catch (OutOfSharedMemoryException e) {
            destroy(addr);
            throw e;
        }

        return addr;
    }

    void init(long addr) throws OutOfSharedMemoryException {

        // The item header is at offset 0 and must carry TYPE before the other fields are built.
        rawItemKlass.init(addr, TYPE);

        setChunkNames(addr, rawAddressArrayKlass.create(INITIAL_CHUNK_NAMES_LENGTH));

        // The map is initialized in place at its fixed offset; no separate allocation is made for
        // it.
        rawHashMapKlass.init(getDomainMap(addr), INITIAL_DOMAIN_MAP_SIZE);
    }

    void destroyContent(long addr) {
        if (addr == 0L)  {
            return;
        }

        rawItemKlass.destroyContent(addr);

        // Destroy all chunkNames
        long chunkNames = getChunkNames(addr);
        // Guards against a record whose chunk names array was never created.
        if (chunkNames != 0L) {
            for (int i = 0; i < rawAddressArrayKlass.length(chunkNames); ++i)
            {
                // Each slot's string is released before the array holding the pointers is
                // destroyed.
                rawStringKlass.destroy(rawAddressArrayKlass.get(chunkNames, i));
            }
            // Destroy the array itself
            rawAddressArrayKlass.destroy(chunkNames);
        }

        // Destroy the content of the domain map
        rawHashMapKlass.destroyContent(getDomainMap(addr));
    }

    /**
     * Free shared memory allocated for this SessionStore.
     * Destroy all resources referenced from this SessionStore.
     */
    public void destroy(long addr) {
        if (addr == 0L) {
            return;
        }

        destroyContent(addr);

        rawKlass.freeSharedMemory(addr);
    }

    /** Get the size that is necessary to store this structure in memory. */
    int memSize() {
        return Raw.align(LAST_OFFSET);
    }

    /** Get NumChunkNames field. */
    public int getNumChunkNames(long addr) {
        return unsafe.getInt(addr + NumChunkNames_OFFSET);
    }
    /** Set NumChunkNames field. */
    private void setNumChunkNames(long addr, int value) {
        unsafe.putInt(addr + NumChunkNames_OFFSET, value);
    }

    /** Get ChunkNames field. */
    public long getChunkNames(long addr) {
        return unsafe.getAddress(addr + ChunkNames_OFFSET);
    }
    /** Set ChunkNames field. */
    private void setChunkNames(long addr, long value) {
        unsafe.putAddress(addr + ChunkNames_OFFSET, value);
    }

    /** Append a chunk name and return its index. */
    public Integer addChunkName(long addr, String chunkName) throws OutOfSharedMemoryException {
        // NumChunkNames counts the names in use; the array's length is its capacity.
        long rawChunkNames = getChunkNames(addr);
        int length = rawAddressArrayKlass.length(rawChunkNames);
        int numChunkNames = getNumChunkNames(addr);

        // Add a new chunkName.
        if (numChunkNames + 1 >= length) {
            // resize
            long newRawChunkNames = rawAddressArrayKlass.create(length * 2);
            // Copies only the old capacity; slots from length up to length*2 are left as create
            // returned them.
            for (int i = 0; i < length; ++i)
            {
                rawAddressArrayKlass.set(newRawChunkNames, i,
                        rawAddressArrayKlass.get(rawChunkNames, i));
            }
            // The new array is stored before the old one is destroyed, so the field never refers
            // to a released array.
            setChunkNames(addr, newRawChunkNames);

            rawAddressArrayKlass.destroy(rawChunkNames);

            rawChunkNames = newRawChunkNames;
        }

        // Now add the new chunk name.
        long rawChunkName = rawStringKlass.create(chunkName);
        // Stored at the old count, which becomes the returned index. Example: length 2 with 0
        // names stores at 0; with 1 name, 1+1 >= 2, so the array first grows to 4 and the name
        // goes to slot 1.
        rawAddressArrayKlass.set(rawChunkNames, numChunkNames, rawChunkName);
        setNumChunkNames(addr, numChunkNames + 1);

        // Autoboxed to Integer on return.
        return numChunkNames;
    }

    /** Get DomainMap field - this is a map. */
    public long getDomainMap(long addr) {
        // This is an inlined structure, so its address is defined through
        // the offset and not stored in shared memory.
        return addr + DomainMap_OFFSET;
    }

    /** Get Java-specific field handle. */
    public int getHandle(long addr) {
        return rawItemKlass.getHandle(addr);
    }

    /** Set Java-specific field handle. */
    public void setHandle(long addr, int value) {
        rawItemKlass.setHandle(addr, value);
    }

    /** Get Java-specific field. */
    public int getType(long addr) {
        return rawItemKlass.getType(addr);
    }

}
