package com.sap.jvm.inspector.board;

/**
 * Base of the attribute implementations: answers the type questions of
 * {@link AttributeSpecification} from the data type and whether the attribute is an array.
 */
public abstract class AbstractAttributeSpecificationImpl implements AttributeSpecification {

    private boolean isScalar(AttributeDataType type) {
        return getDataType() == type && !isArray();
    }

    private boolean isArrayOf(AttributeDataType type) {
        return getDataType() == type && isArray();
    }

    public boolean isBool() {
        return isScalar(AttributeDataType.TYPE_BOOL);
    }

    public boolean isBoolArray() {
        return isArrayOf(AttributeDataType.TYPE_BOOL);
    }

    public boolean isByte() {
        return isScalar(AttributeDataType.TYPE_INT8);
    }

    public boolean isByteArray() {
        return isArrayOf(AttributeDataType.TYPE_INT8);
    }

    public boolean isShort() {
        return isScalar(AttributeDataType.TYPE_INT16);
    }

    public boolean isShortArray() {
        return isArrayOf(AttributeDataType.TYPE_INT16);
    }

    public boolean isInt() {
        return isScalar(AttributeDataType.TYPE_INT32);
    }

    public boolean isIntArray() {
        return isArrayOf(AttributeDataType.TYPE_INT32);
    }

    public boolean isLong() {
        return isScalar(AttributeDataType.TYPE_INT64);
    }

    public boolean isLongArray() {
        return isArrayOf(AttributeDataType.TYPE_INT64);
    }

    public boolean isFloat() {
        return isScalar(AttributeDataType.TYPE_FLOAT);
    }

    public boolean isFloatArray() {
        return isArrayOf(AttributeDataType.TYPE_FLOAT);
    }

    public boolean isDouble() {
        return isScalar(AttributeDataType.TYPE_DOUBLE);
    }

    public boolean isDoubleArray() {
        return isArrayOf(AttributeDataType.TYPE_DOUBLE);
    }
}
