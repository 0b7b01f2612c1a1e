package com.sap.jvm.profiling.core.type;

/**
 * Represents a primitive data type (int, byte, ...), not yet including arrays like int[], byte[][], etc.
 *
 */
public interface PrimitiveClassObject extends NonArrayClassObject {
    /**
     * Tag for boolean type.
     */
    public static final int BOOLEAN_TAG = 0;

    /**
     * Tag for char type.
     */
    public static final int CHAR_TAG = 1;

    /**
     * Tag for float type.
     */
    public static final int FLOAT_TAG = 2;

    /**
     * Tag for double type.
     */
    public static final int DOUBLE_TAG = 3;

    /**
     * Tag for byte type.
     */
    public static final int BYTE_TAG = 4;

    /**
     * Tag for short type.
     */
    public static final int SHORT_TAG = 5;

    /**
     * Tag for int type.
     */
    public static final int INT_TAG = 6;

    /**
     * Tag for long type.
     */
    public static final int LONG_TAG = 7;

    /**
     * Tag for void type.
     */
    public static final int VOID_TAG = 10;

    /**
     * Highest valid tag.
     */
    public static final int MAX_TAG = VOID_TAG;

    /**
     * Returns the associated tag of this primitive, see *_TAG constants.
     *
     * @return tag of this primitive
     */
    public int getTag();
}
