package com.sap.jvm.profiling.core.type;

/**
 * Java (non-array) classes have a protection type, which can be PUBLIC, PROTECTED, PRIVATE, or PACKAGE_PRIVATE.
 *
 */
public enum ProtectionType {
    /**
     * The four access levels of a non-array class.
     */
    IS_PUBLIC,

    IS_PROTECTED,

    IS_PRIVATE,

    IS_PACKAGE_PRIVATE;
}
