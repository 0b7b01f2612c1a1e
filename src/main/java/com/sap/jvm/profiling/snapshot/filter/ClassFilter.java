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
 * Filter of {@link ClassObject}s.
 * <p>
 * <b>WARNING:</b> In general, a filter will return <code>true</code> for a class
 * object even if the {@link ClassObject} is stale. However, there are some
 * exceptions: Class names and package names represented as string are expected
 * to be up-to-date in the {@link ClassObject}. If they are not, then the result
 * of <code>matches</code> is not defined.
 */
public final class ClassFilter implements SessionAssociated {
	/**
	 * The implementation is interned through FilterCache, so filters with equal implementations
	 * share one instance. equals and hashCode depend on that shared instance.
	 */
	private final ClassFilterImpl filter;
	private final String name;

	// Just for efficiency
	private final int hashCode;

	/**
	 * Creates a new filter from a string pattern.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param pattern
	 *            A string describing the identified classes, see
	 *            {@link ClassFilterParser} for the accepted keywords.
	 * @throws FilterParseException
	 *             Thrown if there is an error while parsing the pattern. The
	 *             exception contains details about what went wrong, see
	 *             {@link FilterParseException#getLocalizedMessage()} and
	 *             {@link FilterParseException#getPatternWithError()}.
	 */
	public ClassFilter(final ProfilingSession session, final String name,
			final String pattern) throws FilterParseException {
		assert name != null;
		assert session != null;

		// Interning happens before the hash is taken, so the cached hash belongs to the shared
		// instance that equals compares by identity.
		this.filter = FilterCache.intern(new ClassFilterImpl(session, pattern));
		this.hashCode = this.filter.hashCode();
		this.name = name;
	}

	/**
	 * Creates a new filter form a {@link ResourceReader}.
	 * 
	 * @param reader
	 *            The reader.
	 * @throws IOException
	 *             Thrown if there is an I/O related error.
	 */
	public ClassFilter(final ResourceReader reader) throws IOException {
		// The implementation is read before the name. This order must mirror write(), which writes
		// the implementation first and the name after it.
		this.filter = FilterCache.intern(new ClassFilterImpl(reader));
		this.hashCode = this.filter.hashCode();
		this.name = reader.readString();
	}

	/**
	 * Every factory method ends here, so every filter they build is interned. The non-null name is
	 * checked only when assertions are enabled.
	 */
	private ClassFilter(final ClassFilterImpl filter, final String name) {
		assert name != null;

		// The hash below is taken from the argument, not from the interned instance. The two agree
		// as long as equal implementations hash equally.
		this.filter = FilterCache.intern(filter);
		this.hashCode = filter.hashCode();
		this.name = name;
	}

	/**
	 * Creates a filter for a list of classes.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be display to the user.
	 * @param classes
	 *            The array of classes.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createForClasses(final ProfilingSession session,
			final String name, final ClassObject[] classes) {
		ClassFilterImpl impl = new ClassFilterImpl(session, classes);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a filter for a list of class loaders.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param loaders
	 *            The array of class loaders.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createForLoaders(final ProfilingSession session,
			final String name, final ClassLoaderObject[] loaders) {
		ClassFilterImpl impl = new ClassFilterImpl(session, loaders);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a filter for a list of packages. The packages are given by their
	 * internal name, see {@link PackageName}. Only classes in this exact
	 * package will be accepted but not classes in another package of a sub
	 * package.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param packages
	 *            The array of packages.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createForPackages(final ProfilingSession session,
			final String name, final PackageName[] packages) {
		ClassFilterImpl impl = new ClassFilterImpl(session, packages);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a filter for a list of packages. The packages are given in their
	 * source format, e.g. as returned by {@link UTF8String#toString()}. Only
	 * classes in this exact package will be accepted but not classes in another
	 * package of a sub package.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param rawPackages
	 *            The array of packages.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createForPackages(final ProfilingSession session,
			final String name, final UTF8String[] rawPackages) {
		// false restricts matches to the exact packages given.
		ClassFilterImpl impl = new ClassFilterImpl(session, rawPackages, false);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a filter for a list of packages. The packages are given in their
	 * source format, e.g. as returned by {@link UTF8String#toString()}. The
	 * classes may be in one of the given packages or in one of its sub
	 * packages.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param rawPackages
	 *            The array of packages.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createForSubPackages(
			final ProfilingSession session, final String name,
			final UTF8String[] rawPackages) {
		// true also accepts classes in sub packages of the given packages.
		ClassFilterImpl impl = new ClassFilterImpl(session, rawPackages, true);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a filter that narrows application of a list of filters to class
	 * objects. A class is accepted only if all filters accept it.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filters
	 *            The array of filters.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createNarrow(final String name,
			final ClassFilter[] filters, final boolean reuseFilter) {
		// true makes the combination a conjunction: every filter must accept the class.
		ClassFilterImpl impl = new ClassFilterImpl(filters, reuseFilter, true);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a filter that widen application of a list of filters to class
	 * objects. A class is accepted if one of the filter accepts it.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filters
	 *            The array of filters.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createWide(final String name,
			final ClassFilter[] filters, final boolean reuseFilter) {
		// false makes the combination a disjunction: one accepting filter is enough.
		ClassFilterImpl impl = new ClassFilterImpl(filters, reuseFilter, false);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a filter accepting any class.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * 
	 * @return The filter.
	 */
	public static ClassFilter createAny(final ProfilingSession session,
			final String name) {
		ClassFilterImpl impl = new ClassFilterImpl(session);
		return new ClassFilter(impl, name);
	}

	/**
	 * Parses a pattern and returns the parse exception if any.
	 * 
	 * @param pattern
	 *            The pattern to parse.
	 * 
	 * @return <code>null</code> if the pattern is valid, otherwise a parser
	 *         exception describing the error.
	 */
	public static FilterParseException getParseException(final String pattern) {
		// This needs no session because it only checks the syntax and builds no filter.
		try {
			// Only the syntax is checked, no filter is created
			new ClassFilterParser().parse(pattern);
			return null;
		} catch (FilterParseException ex) {
			return ex;
		}
	}

	/**
	 * Creates a new filter that narrows the application of this filter and a
	 * second filter to {@link ClassObject}s. A {@link ClassObject} is accepted
	 * by the new filter, iff both source filters accept it. This method can
	 * be called on an existing filter just as
	 * {@link #createNarrow(String, ClassFilter[], boolean)} with two filters.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filter
	 *            The other filter to apply to classes.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The narrowed filter.
	 */
	public ClassFilter narrow(final String name, final ClassFilter filter,
			final boolean reuseFilter) {
		return this.narrow(name, new ClassFilter[] { filter }, reuseFilter);
	}

	/**
	 * Creates a new filter that narrows the application of this filter and
	 * other filters to {@link ClassObject}s. A {@link ClassObject} is accepted
	 * by the new filter, iff all source filters accept it. This method can
	 * be called on an existing filter just as
	 * {@link #createNarrow(String, ClassFilter[], boolean)}.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filters
	 *            The other filters to apply to classes.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The narrowed filter.
	 */
	public ClassFilter narrow(final String name, final ClassFilter[] filters,
			final boolean reuseFilter) {
		// This filter goes at index 0, ahead of the others. For two other filters f0 and f1 the
		// array becomes [this, f0, f1].
		ClassFilter[] filtList = new ClassFilter[filters.length + 1];
		System.arraycopy(filters, 0, filtList, 1, filters.length);
		filtList[0] = this;
		ClassFilterImpl impl = new ClassFilterImpl(filtList, reuseFilter, true);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates a new filter that widen application of a filter and a second
	 * filter to {@link ClassObject}s. A {@link ClassObject} is accepted by the
	 * new filter if one of the filters accept it. See also
	 * {@link #createWide(String, ClassFilter[], boolean)}.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filter
	 *            The other filter to apply to classes.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The wide filter.
	 */
	public ClassFilter widen(final String name, final ClassFilter filter,
			final boolean reuseFilter) {
		return this.widen(name, new ClassFilter[] { filter }, reuseFilter);
	}

	/**
	 * Creates a new filter that widen application of a filter and other filter
	 * to {@link ClassObject}s. A {@link ClassObject} is accepted by the new
	 * filter if one of the filters accept it. See also
	 * {@link #createWide(String, ClassFilter[], boolean)}.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filters
	 *            The other filters to apply to classes.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The wide filter.
	 */
	public ClassFilter widen(final String name, final ClassFilter[] filters,
			final boolean reuseFilter) {
		ClassFilter[] filtList = new ClassFilter[filters.length + 1];
		System.arraycopy(filters, 0, filtList, 1, filters.length);
		filtList[0] = this;
		ClassFilterImpl impl = new ClassFilterImpl(filtList, reuseFilter, false);
		return new ClassFilter(impl, name);
	}

	/**
	 * Creates an inverse filter for this instance. The returned filter accepts
	 * a class iff this instance does not accept it.
	 * 
	 * @param name
	 *            The name of the inverted filter.
	 * 
	 * @return The inverted filter.
	 */
	public ClassFilter negate(final String name) {
		// The negated implementation is interned too. Negating the same filter twice gives equal
		// filters whatever names are passed.
		return new ClassFilter(this.filter.negate(), name);
	}

	/**
	 * Tests if the filter accepts a class.
	 * 
	 * @param clazz
	 *            The class object to test.
	 * 
	 * @return <code>true</code> iff accepted by the filter.
	 */
	public boolean matches(final ClassObject clazz) {
		return filter.matches(clazz);
	}

	/**
	 * Returns the name of the filter as specified during creation.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the filter as a query string again. It might not be tokenwise
	 * equivalent to the string given by the user.
	 * 
	 * @return The filter as a string.
	 */
	public String asString() {
		return filter.asString();
	}

	/**
	 * Writes the filter in serialized form to a {@link ResourceWriter}.
	 * 
	 * @param writer
	 *            The writer.
	 * @throws IOException
	 *             Thrown if there is an I/O related error.
	 */
	public void write(final ResourceWriter writer) throws IOException {
		// Field order is the implementation, then the name. The ResourceReader constructor reads
		// them back in this same order.
		filter.write(writer);
		writer.writeString(name);
	}

	/**
	 * Pretty prints a pattern.
	 * 
	 * @param prettyPrinter
	 *            The pretty printer.
	 * @param pattern
	 *            The pattern.
	 */
	public static void prettyPrint(final FilterPrettyPrinter prettyPrinter,
			final String pattern) {
		ClassFilterImpl.prettyPrint(prettyPrinter, pattern);
	}

	/**
	 * Package-private so code in this package can reach the shared implementation.
	 */
	ClassFilterImpl getImpl() {
		return filter;
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality ignores the display name. Two filters with different names but the same
		// interned implementation are equal.
		if (obj instanceof ClassFilter) {
			final ClassFilter other = (ClassFilter) obj;
			// Checks the interning invariant: equal implementations must be the very same
			// instance, so identity comparison is enough.
			assert filter.equals(other.filter) == (filter == other.filter);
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
		// Returns the display name, not the pattern. Use asString() to get the query form.
		return name;
	}

	@Override
	public ProfilingSession getSession() {
		return this.filter.getSession();
	}
}
