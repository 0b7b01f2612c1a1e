package com.sap.jvm.profiling.core.type;

import com.sap.jvm.profiling.SessionAssociated;

/**
 * Represents a method object stored in a profiling dump.
 *
 */
public interface MethodObject extends SessionAssociated {
    /**
     * Returns the id of the method in the dump.
     *
     * @return the id of the method in the dump
     */
    public abstract long getId();

    /**
     * Returns the index of the method in the dump.
     *
     * @return the index of the method in the dump
     */
    public abstract int getIndex();

    /**
     * Returns the method's associated class object.
     *
     * @return the method's associated class object
     */
    public abstract NonArrayClassObject getMethodClass();

    /**
     * Creates a MethodLocationObject for this method object.
     *
     * @return the MethodLocationObject for this method object
     */
    public abstract MethodLocation asMethodLocation();

    /**
     * Gets the (short) method name.
     *
     * @return the (short) method name
     */
    public abstract String getName();

    /**
     * Gets the (short) method name.
     *
     * @return the (short) method name
     */
    public abstract UTF8String getNameUTF();

    /**
     * Returns the full name of a method including the qualified class name plus '.' plus the method name.
     *
     * @return the full name of a method including the qualified class name plus '.' plus the method name
     */
    public abstract String getFullName();

    /**
     * Returns the full name of a method w/o the return type for collection and block objectts without signature.
     *
     * @return the full name of a method w/o the return type for collection and block objectts without signature.
     */
    public abstract String getFullNameWithoutReturnType();

    /**
     * Returns the method's signature.
     *
     * @return the method's signature
     */
    public abstract String getSignature();

    /**
     * Returns the method's signature.
     *
     * @return the method's signature
     */
    public abstract UTF8String getSignatureUTF();

    /**
     * Returns the method's return type.
     *
     * @return the method's return type
     */
    public abstract String getReturnType();

    /**
     * Returns the method's return type.
     *
     * @return the method's return type
     */
    public abstract UTF8String getReturnTypeUTF();

    /**
     * Returns true if this method is a native method, i.e., not implemented in Java.
     *
     * @return true if this method is a native method
     */
    public abstract boolean isNative();

    /**
     * Returns true if this method is a public method.
     *
     * @return true if this method is a public method
     */
    public abstract boolean isPublic();

    /**
     * Returns true if this method is a protected method.
     *
     * @return true if this method is a protected method
     */
    public abstract boolean isProtected();

    /**
     * Returns true if this method is a private method.
     *
     * @return true if this method is a private method
     */
    public abstract boolean isPrivate();

    /**
     * Returns true if this method has no modifier, i.e., is neither public, nor private, nor protected.
     *
     * @return true if this method has no modifier
     */
    public abstract boolean isPackagePrivate();

    /**
     * Returns true if this method has no known visibility information.
     *
     * @return true if this method has no known visibility information
     */
    public abstract boolean hasUnknownVisibility();

    /**
     * Returns true of this method is an abstract method.
     *
     * @return true of this method is an abstract method
     */
    public abstract boolean isAbstract();

    /**
     * Returns true if this method is a static method.
     *
     * @return true if this method is a static method
     */
    public abstract boolean isStatic();

    /**
     * Returns true if this method is statically callable, but neither declared private nor final.
     *
     * @return true if this method is statically callable, but neither declared private nor final
     */
    public abstract boolean isStaticallyCallable();

    /**
     * Returns true if this method overwrites the implementation of a super class.
     *
     * @return true if this method overwrites the implementation of a super class
     */
    public abstract boolean isOverwriting();

    /**
     * Returns true if this method is synthetic, ie. provided by the compiler rather than written by hand.
     *
     * @return true if this method is synthetic, ie. provided by the compiler rather than written by hand
     */
    public abstract boolean isSynthetic();

    /**
     * Returns true if this method is declared with the synchronized modifier.
     *
     * @return true if this method is declared with the synchronized modifier
     */
    public abstract boolean isSynchronized();

    /**
     * Returns true if this method is declared with the strict modifier.
     *
     * @return true if this method is declared with the strict modifier
     */
    public abstract boolean isStrict();

    /**
     * Returns true if this method is declared with the final modifier.
     *
     * @return true if this method is declared with the final modifier
     */
    public abstract boolean isFinal();

    /**
     * Returns true if this method is an empty method, i.e., a method with no bytecodes.
     *
     * @return true if this method is an empty method
     */
    public abstract boolean isEmpty();

    /**
     * Returns true if this method only calls super's constructor with its given parameters, and then returns.
     *
     * @return true if this method only calls super's constructor with its given parameters, and then returns
     */
    public abstract boolean isVanillaConstructor();

    /**
     * Returns true if this method contains at least one backwards branch.
     *
     * @return true if this method contains at least one backwards branch
     */
    public abstract boolean hasLoops();

    /**
     * Returns true if this method contains at least one JSR call.
     *
     * @return true if this method contains at least one JSR call
     */
    public abstract boolean hasJsrs();

    /**
     * Retruns if this method uses Java monitors to synchronize.
     *
     * @return true if this method uses Java monitors to synchronize
     */
    public abstract boolean hasMonitors();

    /**
     * Returns true if this method has an accessor method signature, i.e., returns a field value and has only getfield or putfield or both as its allocation activities.
     *
     * @return true if this method has an accessor method signature, i.e., returns a field value and has only getfield or putfield or both as its allocation sites
     */
    public abstract boolean isAccessor();

    /**
     * Tests if the method is a delegator.
     *
     * @return true if and only if the method is a delegator
     */
    public abstract boolean isDelegator();

    /**
     * Tests if this is a JRuby method bound to a Java method implementing special functionality.
     * 
     * @return true iff this method is a bound JRuby method.
     */
    public abstract boolean isBoundJRubyMethod();

    /**
     * Returns a list of all Java methods this JRuby method is bound to, or null, if no such methods exist.
     * 
     * @return a list of all Java methods this JRuby method is bound to, or null, if no such methods exist.
     */
    public abstract UTF8String[] getBoundJRubyMethods();

    /**
     * Returns true if this is the "no stack" method.
     *
     * @return true if this is the "no stack" method
     */
    public abstract boolean isNoStack();

    /**
     * Returns true if this is the "inlined away" method.
     *
     * @return true if this is the "inlined away" method
     */
    public abstract boolean isInlinedAway();

    /**
     * Compares this method object with o in a lexicographical way. Returns a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this method object and o
     * have the same full name.
     *
     * @param o
     *            the method object to compare against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this and o have the same name
     */
    public abstract int compareTo(final MethodObject o);

    /**
     * Compares this method object with o in a lexicographical way, ignoring case. Returns a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if both have
     * the same name when ignoring case.
     *
     * @param o
     *            the method object to compare against
     * @return a value less than 0 if this is smaller than o, a value larger than 0 if this is larger than o, and 0 if this and o have the same name when ignoring case
     */
    public abstract int compareToIgnoreCase(final MethodObject o);

    /**
     * Compares this method object with o by the index of the method in the method set. Returns a value less than 0 if this's index is smaller than o's index, a value larger than 0 if this is larger than o,
     * and 0 if both have the same index.
     *
     * @param o
     *            the method object to compare against
     * @return a value less than 0 if this's index is smaller than o's index, a value larger than 0 if this is larger than o, and 0 if both have the same index
     */
    public abstract int compareByIndex(final MethodObject o);

    /**
     * Returns true if this is an internal profiling method.
     *
     * @return true if this is an internal profiling method
     */
    public abstract boolean isProfilingMethod();

    /**
     * Returns the line where the method is defined in the source file.
     *
     * @return the line where the method is defined in the source file, -1 if no information is available
     */
    public abstract int getDefinitionLine();

    /**
     * Returns the column where the method is defined in the source file.
     *
     * @return the column where the method is defined in the source file, -1 if no information is available
     */
    public abstract int getDefinitionColumn();
}
