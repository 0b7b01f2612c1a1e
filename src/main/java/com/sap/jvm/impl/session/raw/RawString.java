package com.sap.jvm.impl.session.raw;

import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

/**
 * Raw class for String.
 * A shared memory String record looks like a Unicode char array.
 * One can access the characters directly.
 */
public class RawString {

    // Cached Raw class.
    private static final Raw rawKlass = Raw.klass();
    /**
     * No zeroing is done for strings: init writes every field and every character.
     */
    private static final Unsafe unsafe = rawKlass.getUnsafe();

    /*
     * Structure definition:
     * ---------------------
     * int     Length
     * int     Hash
     * char[]  Value
     *
     * All fields are accessed via get/set functions!
     */

    // Offsets of the fields in this structure
    private static final int Length_OFFSET = 0;
    /**
     * Fixed layout: Length at 0, Hash at 4, characters from 8.
     */
    private static final int Hash_OFFSET = Length_OFFSET + Raw.SIZEOF_INT;
    private static final int Value_OFFSET = Hash_OFFSET + Raw.SIZEOF_INT;
    private static final int LAST_OFFSET = Value_OFFSET;

    /**
     * Method klass is a singleton pattern.
     */
    private static final RawString rawStringKlass = new RawString();

    /** Get internal instance of klass. */
    @CallerSensitive
    public static RawString klass() throws SecurityException {
        // Same rule as the other raw classes, written the other way round: bootstrap or platform
        // loader callers get the singleton, any other caller gets SecurityException.
        Class cc = Reflection.getCallerClass();
        if (cc.getClassLoader() == null || cc.getClassLoader() == Raw.platformClassLoader) {
            return rawStringKlass;
        }
        throw new SecurityException("illegal call to raw class");
    }

    private RawString() {
    }

    /** Create a String in a chunk of shared memory. */
    public long create(String str) throws OutOfSharedMemoryException {
        // A null str throws NullPointerException here, before any shared memory is allocated.
        int len = str.length();

        // Allocate memory and initialize.
        long addr = rawKlass.allocateSharedMemory(memSize(len));

        // Now initialize
        init(addr, str);

        return addr;
    }

    void init(long addr, String str) {
        int len = str.length();

        setLength(addr, len);
        // The Java hash is stored at creation, so hashCode(addr) can be read without walking the
        // characters.
        setHashCode(addr, str.hashCode());

        for (int i=0; i<len; ++i) {
            setCharAt(addr, i, str.charAt(i));
        }
    }

    void destroyContent(long addr) {
        // does not reference other chunks
    }

    /**
     * Free shared memory allocated for this String.
     */
    public void destroy(long addr) {
        if (addr == 0L) {
            return;
        }

        destroyContent(addr);

        rawKlass.freeSharedMemory(addr);
    }
    /** Get the size that is necessary to store a structure for numChars characters in memory. */
    int memSize(int numChars) {
        // Example with 2-byte chars: 5 characters need 8 + 10 = 18 bytes before align rounds the
        // size up.
        return Raw.align(Value_OFFSET + numChars * Raw.SIZEOF_CHAR);
    }

    // Some methods that are required to access a String record in shared memory

    public boolean equals(long addr, String str) {
        int len = length(addr);
        // A length mismatch rejects the string without reading any characters.
        if (len != str.length()) {
            return false;
        }

        for (int i=0; i<len; ++i) {
            if (charAt(addr, i) != str.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public String asJavaString(long addr) {
        int len = length(addr);
        char[] value = new char[len];
        for(int i = 0; i < len; ++i) {
            value[i] = charAt(addr, i);
        }
        return new String(value);
    }


    /** Get Length field. */
    public int length(long addr) {
        return unsafe.getInt(addr + Length_OFFSET);
    }
    /** Set Length field. */
    private void setLength(long addr, int value) {
        unsafe.putInt(addr + Length_OFFSET, value);
    }

    public char charAt(long addr, int i) {
        int len = length(addr);
        if ((i < 0) || (i >= len)) {
            // Index checks use the stored Length, not the size of the allocated block.
            throw new StringIndexOutOfBoundsException("String index out of range: " + i + " < 0 || " + i + " >= " + len);
        }
        return unsafe.getChar(addr + Value_OFFSET + (i * Raw.SIZEOF_CHAR));
    }
    /**
     * No bounds check here; init only writes indexes below the length it has just stored.
     */
    private void setCharAt(long addr, int i, char c) {
        // Bounds are checked by the caller
        unsafe.putChar(addr + Value_OFFSET + (i * Raw.SIZEOF_CHAR), c);
    }

    /** Get Hash field. */
    public int hashCode(long addr) {
        return unsafe.getInt(addr + Hash_OFFSET);
    }
    /** Set Hash field. */
    private void setHashCode(long addr, int hashCode) {
        unsafe.putInt(addr + Hash_OFFSET, hashCode);
    }
}
