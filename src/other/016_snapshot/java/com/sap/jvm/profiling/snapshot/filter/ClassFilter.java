package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A filter for classes.
 */
public final class ClassFilter implements SessionAssociated {

    /**
     * Always the instance returned by FilterCache.intern, so two filters with equal impls in one
     * session share one impl object, and equals() can compare by identity.
     */
    private final ClassFilterImpl                   filter;
    /**
     * Cached at construction. It is safe to cache because the impl is fixed once interned.
     */
    private final int                               hashCode;
    private final String                            name;

    /**
     * Constructor for filter from a filter string, converting string to
     * impls
     */
    public ClassFilter(ProfilingSession session, String name, String pattern) throws FilterParseException {
        assert name != null;
        assert session != null;
        // Interning has to come before hashCode and equals are used. Without it, equal patterns
        // would become distinct objects and equals() would return false.
        this.filter = FilterCache.intern(new ClassFilterImpl(session, pattern));
        this.hashCode = filter.hashCode();
        this.name = name;
    }

    /**
     * Constructor for reading from stream.
     *
     */
    public ClassFilter(ResourceReader reader) throws IOException {
        // The impl is read first and the name second. This must mirror the order in write().
        this.filter = FilterCache.intern(new ClassFilterImpl(reader));
        this.hashCode = filter.hashCode();
        this.name = reader.readString();
    }

    private ClassFilter(ClassFilterImpl filter, String name) {
        assert name != null;
        // Every constructor interns, so each ClassFilter holds the canonical impl for its session.
        this.filter = FilterCache.intern(filter);
        // The hash is taken from the argument rather than the interned result. The two agree
        // because the cache lookup only returns an impl that is equal to the argument.
        this.hashCode = filter.hashCode();
        this.name = name;
    }

    /**
     * Create filter for given classes.
     */
    public static ClassFilter createForClasses(ProfilingSession session, String name, ClassObject[] classes) {
        return new ClassFilter(new ClassFilterImpl(session, classes), name);
    }

    /**
     * Create filter for given class loaders.
     */
    public static ClassFilter createForLoaders(ProfilingSession session, String name, ClassLoaderObject[] loaders) {
        return new ClassFilter(new ClassFilterImpl(session, loaders), name);
    }

    /**
     * Create filter for given packages.
     */
    public static ClassFilter createForPackages(
            ProfilingSession session, String name, PackageName[] packages) {
        return new ClassFilter(new ClassFilterImpl(session, packages), name);
    }

    /**
     * Create filter for given oackages, given as UTF8Strings
     * (does not take care whether this is a correct package name!)
     */
    public static ClassFilter createForPackages(ProfilingSession session, String name, UTF8String packages[]) {
        // The boolean chooses exact packages (false) or packages plus their sub-packages (true),
        // as createForSubPackages shows.
        return new ClassFilter(new ClassFilterImpl(session, packages, false), name);
    }

    /**
     * Create filter for sub-packages of given packages.
     */
    public static ClassFilter createForSubPackages(ProfilingSession session, String name, UTF8String packages[]) {
        return new ClassFilter(new ClassFilterImpl(session, packages, true), name);
    }

    /**
     * Narrow filter with other filters.
     */
    public static ClassFilter createNarrow(String name, ClassFilter[] otherFilters, boolean takeToCache) {
        // The third argument selects narrowing (true) or widening (false), matching narrow() and
        // widen() below.
        return new ClassFilter(new ClassFilterImpl(otherFilters, takeToCache, true), name);
    }

    /**
     * Widen filter with other filters.
     */
    public static ClassFilter createWide(String name, ClassFilter[] otherFilters, boolean takeToCache) {
        return new ClassFilter(new ClassFilterImpl(otherFilters, takeToCache, false), name);
    }

    /**
     * Create filter that applies to any class.
     */
    public static ClassFilter createAny(ProfilingSession session, String name) {
        return new ClassFilter(new ClassFilterImpl(session), name);
    }

    /**
     * Checks string for match field, returns null or exception for problems
     */
    public static FilterParseException getParseException(String cl) {
        // The parse result is discarded; only whether parsing throws matters. A valid string gives
        // null.
        try {
            new ClassFilterParser().parse(cl);
            return null;
        } catch (FilterParseException ex) {
            return ex;
        }
    }

    /**
     * Creates a filter that narrows this one by other filter.
     * @param newName of the new filter
     * @param other The filter to narrow
     */
    public ClassFilter narrow(String newName, ClassFilter other, boolean takeToCache) {
        return narrow(newName, new ClassFilter[] { other }, takeToCache);
    }

    /**
     * Creates a filter that narrows this one by other filter.
     * @param newName of the new filter
     * @param others The filters to narrow
     */
    public ClassFilter narrow(String newName, ClassFilter[] others, boolean takeToCache) {
        // This filter goes at index 0 and the others are shifted up by one. For example, two
        // others give the array [this, others[0], others[1]].
        ClassFilter[] toNarrow = new ClassFilter[others.length + 1];
        System.arraycopy(others, 0, toNarrow, 1, others.length);
        toNarrow[0] = this;
        return new ClassFilter(new ClassFilterImpl(toNarrow, takeToCache, true), newName);
    }

    /**
     * Creates a filter that widens this filter by other filter.
     * @param newName of the new filter
     * @param other The filter to widen by.
     */
    public ClassFilter widen(String newName, ClassFilter other, boolean takeToCache) {
        return widen(newName, new ClassFilter[] { other }, takeToCache);
    }

    /**
     * Creates a filter that widens this filter by others.
     * @param newName of the new filter
     * @param others The filters to widen by.
     */
    public ClassFilter widen(String newName, ClassFilter[] others, boolean takeToCache) {
        // Same layout as narrow(): this filter first, then the others in their given order.
        ClassFilter[] toWiden = new ClassFilter[others.length + 1];
        System.arraycopy(others, 0, toWiden, 1, others.length);
        toWiden[0] = this;
        return new ClassFilter(new ClassFilterImpl(toWiden, takeToCache, false), newName);
    }

    /**
     * Creates a filter that matches exactly what this filter does not match.
     * @param newName of the new filter
     */
    public ClassFilter negate(String newName) {
        return new ClassFilter(filter.negate(), newName);
    }

    /**
     * Checks a class object for a match with the filter.
     */
    public boolean matches(ClassObject clazz) {
        return filter.matches(clazz);
    }

    /**
     * @return The name of the filter
     */
    public String getName() {
        return name;
    }

    /**
     * @return The pattern string of the filter
     */
    public String asString() {
        return filter.asString();
    }

    /**
     * Write filter to stream. It assumes the stream in at the right position.
     *
     */
    public void write(ResourceWriter writer) throws IOException {
        // The impl is written before the name, which is the order the ResourceReader constructor
        // reads them.
        filter.write(writer);
        writer.writeString(name);
    }

    /**
     * Prints a pattern to the printer in a pretty variant.
     *
     */
    public static void prettyPrint(FilterPrettyPrinter printer, String pattern) {
        ClassFilterImpl.prettyPrint(printer, pattern);
    }

    ClassFilterImpl getImpl() {
        return filter;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ClassFilter) {
            ClassFilter other = (ClassFilter) obj;
            // Checks the interning invariant: impls that are equal must be the same object.
            assert filter.equals(other.filter) == (filter == other.filter);
            // The name takes no part in equality. Filters with different names but the same
            // interned impl are equal.
            return filter == ((ClassFilter) obj).filter;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public ProfilingSession getSession() {
        return filter.getSession();
    }
}
