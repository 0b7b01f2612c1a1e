package jdk.internal.misc;

/**
 * Valid indexes are bounded by getMaxAnnotations. A key can be set only once per index, with at
 * most 15 characters and a note of at most 31. Values may be up to 256 characters, and longer
 * values throw IllegalArgumentException. A null value or clearAnnotations leaves an annotation
 * that reads back as the empty string, never null.
 */
public interface JavaLangThreadAccess
{
    /**
     * Retrieve the maximal allowed number of thread annotations.
     * All valid annotation ranges (except of a null range) can be used
     * in getter and setter routines.
     */
    public int getMaxAnnotations();
 	
    /**
     * Set a thread annotation key to a specified range, even to
     * a null range. When setting to a null range, this call can also
     * be used to name (or document) thread annotation keys.
     * The key has a maximal allowed length of 15. The name has
     * a maximal allowed length of 31.
     * A setting is only allowed if the thread annotation key was not set before.
     *
     * @param idx The index of this so far not used thread annotation key.
     * @param key Key name of the thread annotation.
     * @param note Documentary note for this key (merely 31 characters).
     */
    public void setAnnotationKey(int idx, String key, String note);

    /**
     * Get the current value of a thread annotation.
     * The complete range is returned in form of a String.
     * In case a thread annotation is not set,
     * zero length string (not null!) is returned.
     *
     * @param idx The index of this thread annotation.
     * @return Thread annotation string, or zero length string.
     */
    public String getAnnotation(Thread t, int idx);

    /**
     * Set a value of a thread annotation.
     * The complete range is up to 256 characters in length.
     * Overtaking 256 characters, IllegalArgumentException is thrown.
     * Non-ASCII strings are converted to byte strings, ignoring the following bytes.
     * By providing a null string the annotation is set to zero in length.
     *
     * @param idx The index of the thread annotation.
     * @param s Desired value of the annotation.
     */
    public void setAnnotation(Thread t, int idx, String s);

    /**
     * Reset all annotations of a specific thread to the zero length string.
     */
    public void clearAnnotations(Thread t);
}
