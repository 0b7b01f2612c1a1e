/*
 * Lays out a named hash-chain entry in shared memory as a RawItem header (handle and type),
 * followed by two addresses: a RawString holding the name, and the next entry in the same bucket.
 * One stateless instance, handed out by klass(), works on entries passed in as raw addresses.
 * create allocates and fills an entry, destroy frees the name string and then the block, and
 * RawHashMap links entries to each other through the next field.
 */
package com.sap.jvm.impl.session.raw;

import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

public class RawHashEntry {
    private static final RawString rawStringKlass = RawString.klass();
    private static final RawItem rawItemKlass = RawItem.klass();
    private static final Raw rawKlass = Raw.klass();

    private static final Unsafe unsafe = rawKlass.getUnsafe();

    /**
     * The name field starts right after the RawItem header, rounded up by Raw.align, so RawItem
     * accessors still work on the same address.
     */
    private static final int Name_OFFSET = Raw.align(rawItemKlass.memSize());
    private static final int Next_OFFSET = Raw.align(Name_OFFSET + Raw.SIZEOF_ADDRESS);
    private static final int LAST_OFFSET = Next_OFFSET + Raw.SIZEOF_ADDRESS;

    private static final RawHashEntry rawHashEntryKlass = new RawHashEntry();

    @CallerSensitive
    public static RawHashEntry klass() throws SecurityException {
        Class<?> cc = Reflection.getCallerClass();
        // Only classes from the bootstrap loader (null) or Raw.platformClassLoader get the
        // singleton; any other caller gets a SecurityException.
        if (cc.getClassLoader() == null || cc.getClassLoader() == Raw.platformClassLoader) {
            return rawHashEntryKlass;
        } else {
            throw new SecurityException("illegal call to raw class");
        }
    }

    private RawHashEntry() {
    }

    public long create(int type, String name) throws OutOfSharedMemoryException {
        long addr = rawKlass.allocateSharedMemory(memSize());
        // initialize all fields to null / 0
        unsafe.setMemory(addr, memSize(), (byte) 0);
        // The block was zeroed first, so if creating the name string fails, destroy runs on a zero
        // name address and a zero next link.
        try {
            init(addr, type, name);
        } catch (OutOfSharedMemoryException e) {
            destroy(addr);
            throw e;
        }
        return addr;
    }

    void init(long addr, int type, String name) throws OutOfSharedMemoryException {
        rawItemKlass.init(addr, type);
        setName(addr, rawStringKlass.create(name));
    }

    void destroyContent(long addr) {
        if (addr == 0L)
            return;

        rawItemKlass.destroyContent(addr);
        rawStringKlass.destroy(getName(addr));
    }

    public void destroy(long addr) {
        if (addr == 0L)
            return;

        destroyContent(addr);
        rawKlass.freeSharedMemory(addr);
    }

    int memSize() {
        return Raw.align(LAST_OFFSET);
    }

    public long getName(long addr) {
        return unsafe.getAddress(addr + Name_OFFSET);
    }

    private void setName(long addr, long value) {
        unsafe.putAddress(addr + Name_OFFSET, value);
    }

    public long getNext(long addr) {
        return unsafe.getAddress(addr + Next_OFFSET);
    }

    /**
     * Returns where the next link is stored, not its value, so RawHashMap.remove can unlink an
     * entry by writing through this address.
     */
    public long getNextAddr(long addr) {
        return addr + Next_OFFSET;
    }

    public void setNext(long addr, long value) {
        unsafe.putAddress(addr + Next_OFFSET, value);
    }

    /**
     * RawHashMap.get picks a bucket from String.hashCode of a plain name, so the value here for a
     * stored name must match it, or lookups land in another bucket.
     */
    public int hashCode(long addr) {
        return rawStringKlass.hashCode(getName(addr));
    }

    public boolean equals(long addr, String name) {
        return rawStringKlass.equals(getName(addr), name);
    }

    public int getHandle(long addr) {
        return rawItemKlass.getHandle(addr);
    }

    public void setHandle(long addr, int value) {
        rawItemKlass.setHandle(addr, value);
    }

    public int getType(long addr) {
        return rawItemKlass.getType(addr);
    }

}
