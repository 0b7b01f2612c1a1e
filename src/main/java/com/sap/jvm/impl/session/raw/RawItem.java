/*
 * Lays out the common header of shared-memory items: an int handle at offset 0 and an int type at
 * offset 4, eight bytes before alignment. RawHashEntry embeds this header at the start of its own
 * block and forwards its handle and type calls here.
 */
package com.sap.jvm.impl.session.raw;

import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

public class RawItem {
    private static final Raw rawKlass = Raw.klass();

    private static final Unsafe unsafe = rawKlass.getUnsafe();

    private static final int Handle_OFFSET = 0;
    private static final int Type_OFFSET = 4;
    private static final int LAST_OFFSET = 8;

    private static final RawItem rawItemKlass = new RawItem();

    @CallerSensitive
    public static RawItem klass() throws SecurityException {
        Class<?> cc = Reflection.getCallerClass();
        if (cc.getClassLoader() == null || cc.getClassLoader() == Raw.platformClassLoader) {
            return rawItemKlass;
        } else {
            throw new SecurityException("illegal call to raw class");
        }
    }

    private RawItem() {
    }

    public long create(int type) throws OutOfSharedMemoryException {
        long addr = rawKlass.allocateSharedMemory(memSize());
        // init writes both fields, so a bare item needs no zeroing.
        init(addr, type);
        return addr;
    }

    void init(long addr, int type) {
        setType(addr, type);
        // A new item carries handle -1 until setHandle stores another value.
        setHandle(addr, -1);
    }

    /**
     * The header holds only two ints, so there is nothing to release; RawHashEntry.destroyContent
     * still calls this for its header.
     */
    void destroyContent(long addr) {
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

    public int getHandle(long addr) {
        return unsafe.getInt(addr + Handle_OFFSET);
    }

    public void setHandle(long addr, int value) {
        unsafe.putInt(addr + Handle_OFFSET, value);
    }

    public int getType(long addr) {
        return unsafe.getInt(addr + Type_OFFSET);
    }

    private void setType(long addr, int value) {
        unsafe.putInt(addr + Type_OFFSET, value);
    }
    
}
