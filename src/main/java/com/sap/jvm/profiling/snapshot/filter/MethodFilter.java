package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Filter of {@link MethodObject}s.
 * <p>
 * <b>WARNING:</b> In general, a filter will return <code>true</code> for a
 * method object even if the {@link MethodObject} is stale. However, there are
 * some exceptions: Class and method names represented as string are expected to
 * be up-to-date in the {@link MethodObject}. If they are not, then the result
 * of <code>matches</code> is not defined.
 */
public class MethodFilter implements SessionAssociated {
	/**
	 * Interned through FilterCache like the class filter. equals compares this reference by
	 * identity.
	 */
	private final MethodFilterImpl filter;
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
	 *            A string describing the identified methods, see
	 *            {@link MethodFilterParser} for the accepted keywords.
	 * @throws FilterParseException
	 *             Thrown if there is an error while parsing the pattern. The
	 *             exception contains details about what went wrong, see
	 *             {@link FilterParseException#getLocalizedMessage()} and
	 *             {@link FilterParseException#getPatternWithError()}.
	 */
	public MethodFilter(final ProfilingSession session, final String name,
			final String pattern) throws FilterParseException {
		assert name != null;

		this.filter = FilterCache
				.intern(new MethodFilterImpl(session, pattern));
		this.hashCode = this.filter.hashCode();
		this.name = name;
	}

	/**
	 * Used by createForMethods. The varargs form also accepts a plain array.
	 */
	private MethodFilter(final ProfilingSession session, final String name,
			final MethodObject... methods) {
		assert name != null;

		this.filter = FilterCache.intern(new MethodFilterImpl(session, methods));
		this.hashCode = this.filter.hashCode();
		this.name = name;
	}

	/**
	 * Creates a method filter based on a {@link ClassFilter}.
	 * 
	 * @param classFilter
	 *            The class filter.
	 * @param name
	 *            The name of the filter.
	 */
	public MethodFilter(final ClassFilter classFilter, final String name) {
		assert name != null;

		// The class filter is wrapped into a method filter implementation, which is interned like
		// the others.
		this.filter = FilterCache.intern(new MethodFilterImpl(classFilter));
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
	public MethodFilter(final ResourceReader reader) throws IOException {
		// The implementation is read first and the name second, mirroring write().
		this.filter = FilterCache.intern(new MethodFilterImpl(reader));
		this.hashCode = this.filter.hashCode();
		this.name = reader.readString();
	}

	private MethodFilter(final MethodFilterImpl filter, final String name) {
		assert name != null;

		this.filter = FilterCache.intern(filter);
		// The hash is taken from the argument. It agrees with the interned instance as long as
		// equal implementations hash equally.
		this.hashCode = filter.hashCode();
		this.name = name;
	}

	/**
	 * Creates a filter for a list of methods.
	 * 
	 * @param session
	 *            The session this filter refers to.
	 * @param name
	 *            The name of the filter to be display to the user.
	 * @param methods
	 *            The array of methods.
	 * 
	 * @return The filter.
	 */
	public static MethodFilter createForMethods(final ProfilingSession session,
			final String name, final MethodObject[] methods) {
		return new MethodFilter(session, name, methods);
	}

	/**
	 * Creates a filter that narrows application of a list of filters to method
	 * objects. A method is accepted only if all filters accept it.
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
	public static MethodFilter createNarrow(final String name,
			final MethodFilter[] filters, final boolean reuseFilter) {
		MethodFilterImpl impl = new MethodFilterImpl(filters, reuseFilter, true);
		return new MethodFilter(impl, name);
	}

	/**
	 * Creates a filter that widen application of a list of filters to method
	 * objects. A method is accepted if one of the filter accepts it.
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
	public static MethodFilter createWide(final String name,
			final MethodFilter[] filters, final boolean reuseFilter) {
		MethodFilterImpl impl = new MethodFilterImpl(filters, reuseFilter,
				false);
		return new MethodFilter(impl, name);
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
		try {
			// Only the syntax is checked, no filter is created
			new MethodFilterParser().parse(pattern);
			return null;
		} catch (FilterParseException ex) {
			return ex;
		}
	}

	/**
	 * Creates a new filter that narrows the application of this filter and a
	 * second filter to {@link MethodObject}s. A {@link MethodObject} is
	 * accepted by the new filter, iff both source filters accept it.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filter
	 *            The other filter to apply to methods.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The new filter.
	 */
	public MethodFilter narrow(final String name, final MethodFilter filter,
			final boolean reuseFilter) {
		return this.narrow(name, new MethodFilter[] { filter }, reuseFilter);
	}

	/**
	 * Creates a new filter that narrows the application of this filter and
	 * other filters to {@link MethodObject}s. A {@link MethodObject} is
	 * accepted by the new filter, iff all source filters accept it.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filters
	 *            The other filters to apply to methods.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The new filter.
	 */
	public MethodFilter narrow(final String name, final MethodFilter[] filters,
			final boolean reuseFilter) {
		// This filter goes at index 0. For filters [f0] the combined array is [this, f0].
		MethodFilter[] filtList = new MethodFilter[filters.length + 1];
		System.arraycopy(filters, 0, filtList, 1, filters.length);
		filtList[0] = this;
		MethodFilterImpl impl = new MethodFilterImpl(filtList, reuseFilter,
				true);
		return new MethodFilter(impl, name);
	}

	/**
	 * Creates a new filter that widen application of a filter and a second
	 * filter to {@link MethodObject}s. A {@link MethodObject} is accepted by
	 * the new filter if one of the filters accept it.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filter
	 *            The other filter to apply to methods.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The new filter.
	 */
	public MethodFilter widen(final String name, final MethodFilter filter,
			final boolean reuseFilter) {
		return this.widen(name, new MethodFilter[] { filter }, reuseFilter);
	}

	/**
	 * Creates a new filter that widen application of a filter and other filter
	 * to {@link MethodObject}s. A {@link MethodObject} is accepted by the new
	 * filter if one of the filters accept it.
	 * 
	 * @param name
	 *            The name of the filter to be displayed to the user.
	 * @param filters
	 *            The other filters to apply to methods.
	 * @param reuseFilter
	 *            Whether a filter may be reused several times as a separate
	 *            filter.
	 * 
	 * @return The new filter.
	 */
	public MethodFilter widen(final String name, final MethodFilter[] filters,
			final boolean reuseFilter) {
		MethodFilter[] filtList = new MethodFilter[filters.length + 1];
		System.arraycopy(filters, 0, filtList, 1, filters.length);
		filtList[0] = this;
		MethodFilterImpl impl = new MethodFilterImpl(filtList, reuseFilter,
				false);
		return new MethodFilter(impl, name);
	}

	/**
	 * Creates an inverse filter for this instance. The returned filter accepts
	 * a method iff this instance does not accept it.
	 * 
	 * @param name
	 *            The name of the inverted filter.
	 * 
	 * @return The inverted filter.
	 */
	public MethodFilter negate(final String name) {
		// The negated implementation is interned, so equality still works by identity.
		return new MethodFilter(filter.negate(), name);
	}

	/**
	 * Tests if the filter accepts a method.
	 * 
	 * @param method
	 *            The method object to test.
	 * 
	 * @return <code>true</code> iff accepted by the filter.
	 */
	public boolean matches(final MethodObject method) {
		return filter.matches(method);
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
		// The order must match the ResourceReader constructor: implementation first, then name.
		filter.write(writer);
		writer.writeString(name);
	}

	MethodFilterImpl getImpl() {
		return filter;
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality ignores the name and depends only on the interned implementation.
		if (obj instanceof MethodFilter) {
			final MethodFilter other = (MethodFilter) obj;
			// Checks that interning made equal implementations identical.
			assert filter.equals(other.filter) == (filter == other.filter);
			return filter == other.filter;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public String toString() {
		// Returns the display name. asString() gives the pattern.
		return name;
	}
	
	@Override
	public ProfilingSession getSession() {
		return this.filter.getSession();
	}
}
