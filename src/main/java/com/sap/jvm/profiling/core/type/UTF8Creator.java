package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.impl.core.type.UTF8StringImpl;
import com.sap.jvm.util.misc.UTF8Util;

/**
 * Creator for UTF8Strings.
 *
 */
public final class UTF8Creator {

    /**
     * Create a string without interning.
     *
     * @param string
     *            to create
     * @return corresponding string
     */
    public static UTF8String create(final String string) {
        // Encodes the string with UTF8Util.modifiedUTF8 before wrapping the bytes.
        return create(UTF8Util.modifiedUTF8(string));
    }

    /**
     * Create a string without interning.
     *
     * @param data
     *            with UTF8 encoded string to create
     * @return corresponding string
     */
    public static UTF8String create(final byte[] data) {
        return new UTF8StringImpl(data);
    }

    /**
     * Create a string without interning.
     *
     * @param data
     *            containing string data in UTF8 representation
     * @param offset
     *            where data starts
     * @param length
     *            size of the String
     * @return corresponding string
     */
    public static UTF8String create(final byte[] data, final int offset, final int length) {
        // Copies exactly length bytes, so the result does not share the source buffer. A negative
        // length throws here. A range past the end of data makes arraycopy throw
        // IndexOutOfBoundsException.
        final byte[] string = new byte[length];
        System.arraycopy(data, offset, string, 0, length);
        return new UTF8StringImpl(string);
    }
}
