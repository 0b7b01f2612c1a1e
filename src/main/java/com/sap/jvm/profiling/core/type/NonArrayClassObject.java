package com.sap.jvm.profiling.core.type;

/**
 * The base interface for non-array classes.
 *
 */
public interface NonArrayClassObject extends ClassObject {
    /**
     * Returns true if this is an interface rather than a class.
     *
     * @return true if this is an interface rather than a class
     */
    public abstract boolean isInterface();

    /**
     * Returns the access protection type of the class.
     *
     * @return the access protection type of the class
     */
    public abstract ProtectionType getProtection();

    /**
     * Returns true if this class is declared as static.
     *
     * @return true if this class is declared as static
     */
    public abstract boolean isStatic();

    /**
     * Returns true if this class is declared final.
     *
     * @return true if this class is declared final
     */
    public abstract boolean isFinal();

    /**
     * Returns true if this class is declared abstract.
     *
     * @return true if this class is declared abstract
     */
    public abstract boolean isAbstract();

    /**
     * Returns true if this class is declared synthetic.
     *
     * @return true if this class is declared synthetic
     */
    public abstract boolean isSynthetic();

    /**
     * Returns true if this class is an annotation.
     *
     * @return true if this class is an annotation
     */
    public abstract boolean isAnnotation();

    /**
     * Returns true if this class is an enum.
     *
     * @return true if this class is an enum
     */
    public abstract boolean isEnum();

    /**
     * Returns true if this class has a finalizer.
     *
     * @return true if this class has a finalizer
     */
    public abstract boolean hasFinalizer();

    /**
     * Returns true if this is an internal JRuby class.
     *
     * @return true if this is an internal JRuby class
     */
    public abstract boolean isSyntheticJRubyClass();

    /**
     * Returns the number of directly implemented interfaces by this non-array class.
     *
     * @return the number of directly implemented interfaces by this non-array class
     */
    public abstract int getNrOfInterfaces();

    /**
     * Returns the n'th interface of this non-array class.
     *
     * @param n
     *            the requested interface number
     * @return the n'th interface
     */
    public abstract NonArrayClassObject getInterface(final int n);

    /**
     * Returns the number of static fields for this non-array class.
     *
     * @return the number of static fields for this non-array class
     */
    public abstract int getNrOfStaticFields();

    /**
     * Returns the number of instance fields declared by this class.
     *
     * @return the number of instance fields declared by this class
     */
    public abstract int getNrOfDeclaredInstanceFields();

    /**
     * Returns the named of the static field with the given index of the non-array class.
     *
     * @param fieldIdx
     *            the number of the requested static field
     * @return the name of the field
     */
    public abstract String getStaticFieldName(final int fieldIdx);

    /**
     * Returns the name of the instance field with the given index of the non-array class.
     *
     * @param fieldIdx
     *            the number of the requested instance field
     * @return the name of the field
     */
    public abstract String getInstanceFieldName(final int fieldIdx);

    /**
     * Returns the size in bytes for an instance of this class.
     *
     * @return the size in bytes for an instance of this class
     */
    public abstract int getInstanceSize();

    /**
     * Returns the name of the source file where the class is defined as string.
     *
     * @return the name of the source file where the class is defined, or an empty string, if this information is not available
     */
    public abstract UTF8String getFilenameUTF();

    /**
     * Returns the name of the source file where the class is defined.
     *
     * @return the name of the source file where the class is defined, or an empty string, if this information is not available
     */
    public abstract String getFilename();

    /**
     * Returns the name of the source code of the class as string.
     *
     * @return the name of the source code of the class, or an empty string, if this information is not available
     */
    public abstract String getSourceCode();
}
