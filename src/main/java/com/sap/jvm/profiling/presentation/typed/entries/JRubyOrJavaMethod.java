package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.JRubyMethodCategorizer;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

import org.apache.poi.ss.formula.eval.NotImplementedException;

/**
 * The <code>JRubyOrJavaMethod</code> class is a wrapper for methods so that JRuby methods and
 * conventional Java methods can be differentiated easily.
 */
public abstract class JRubyOrJavaMethod implements UniqueEntry{
	/**
	 * RUBY_SYNTHETIC starts with RUBY, so the longer marker has to be tested first when stripping.
	 */
	private static final String RUBY_SYNTHETIC = "$RUBY$SYNTHETIC";
	private static final String RUBY = "$RUBY$";

	private final MethodLocation location;
	private final String methodName;
	private final String fileName;

	/**
	 * Creates a JRubyOrJavaMethod entry using the {@link MethodLocation} of a {@link MethodObject}. If it
	 * is no JRuby compiled/interpreted method the values of {@link #getJRubyMethodName()} and
	 * {@link #getJRubyFileName()} will be <code>null</code>.
	 *
	 * @param method
	 *            method which should be checked for JRuby method
	 *
	 */
	public JRubyOrJavaMethod (MethodObject method) {
		this(method.asMethodLocation());
	}

	/**
	 * Creates a JRubyOrJavaMethod entry using a {@link MethodLocation}. If the {@link MethodLocation}
	 * does not use a JRuby compiled/interpreted method the values of {@link #getJRubyMethodName()} and
	 * {@link #getJRubyFileName()} will be <code>null</code>.
	 *
	 * @param location
	 *            method location which should be checked for JRuby method
	 */
	public JRubyOrJavaMethod (MethodLocation location) {
		this.location = location;

		MethodObject method = location.getMethod();

		// For a bound method only the first bound method names the entry. The file name stays null
		// even though isJRubyMethod is true. The bound array must not be empty.
		if (method.isBoundJRubyMethod()) {
			this.methodName = method.getBoundJRubyMethods()[0].toString();
			this.fileName = null;
		} else {
			JRubyMethodCategorizer categorizer = method.getSession().getJRubyMethodCategorizer();

			// Compiled methods take their file name from the class's file name and have their name
			// sanitized. Interpreted methods use the class's full name as the file name and keep
			// their raw method name.
			if (categorizer.isCompiledJRuby(method)) {
				this.methodName = sanitizeCompiledMethodName(method.getName());
				this.fileName = method.getMethodClass().getFilename();
			} else if (categorizer.isInterpretedJRuby(method)) {
				this.fileName = method.getMethodClass().getFullName();
				this.methodName = method.getName();
			} else {
				// Plain Java methods leave both fields null, which is what makes isJRubyMethod
				// return false.
				this.methodName = null;
				this.fileName = null;
			}
		}
	}

	/**
	 * Drops everything up to and including the marker. For example, "foo$RUBY$bar" becomes "bar",
	 * and "x$RUBY$SYNTHETIC__file__" becomes "(root)". A name without a marker is returned
	 * unchanged.
	 */
	private String sanitizeCompiledMethodName(String name) {
		// the real JRuby method name follows the $RUBY$ (or $RUBY$SYNTHETIC) marker;
		// __file__ is translated to (root)
		String realName = name;
		int index = realName.indexOf(RUBY);

		if (index >= 0) {
			realName = realName.substring(index);

			if (realName.startsWith(RUBY_SYNTHETIC)) {
				realName = realName.substring(RUBY_SYNTHETIC.length());
			} else {
				realName = realName.substring(RUBY.length());
			}

			if (realName.equals("__file__")) {
				realName = "(root)";
			}
		}

		return realName;
	}

	/**
	 * Checks if the underlying entry is a JRuby method. If this is not the case "getJRubyMethodName()" and the
	 * file name will return <code>null</code>.
	 * @return <code>true</code> if the underlying entry is a JRuby method, <code>false</code> otherwise
	 */
	public boolean isJRubyMethod() {
		return this.methodName != null;
	}

	/**
	 * The method if the entry
	 *
	 * @return The method if the entry
	 */
	public MethodObject getMethod() {
		return this.location.getMethod();
	}

	/**
	 * The location of this event
	 *
	 * @return The location of this event.
	 */
	public MethodLocation getLocation() {
		return this.location;
	}

	/**
	 *
	 * @return The name of the JRuby method if, and only if {@link #isJRubyMethod()} returns <code>true</code>.
	 * 			If {@link #isJRubyMethod()} returns <code>false</code> the method name returns <code>null</code>.
	 */
	public String getJRubyMethodName() {
		return this.methodName;
	}

	/**
	 *
	 * @return The name of the file which holds the method in JRuby if {@link #isJRubyMethod()}
	 * 			returns <code>true</code>. If {@link #isJRubyMethod()} returns <code>false</code> the file name
	 * 			returns <code>null</code>.
	 */
	public String getJRubyFileName() {
		return this.fileName;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>
	 * {@link JRubyOrJavaMethod} instances are first compared to each other using the {@link #getLocation() location}'s
	 * {@link MethodLocation#compareToIgnoreCase(MethodLocation) compareToIgnoreCase} method and then, for equal
	 * results, by method index and line number.
	 * </p>
	 *
	 * @see #getLocation()
	 */
	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		JRubyOrJavaMethod otherMethod = (JRubyOrJavaMethod) other;

		// The case-insensitive location comparison decides first. Method index and line number
		// only break ties.
		int result = this.location.compareToIgnoreCase(otherMethod.location);
		if (result != 0) return result;

		return this.location.compareByMethodIndexAndLineNr(otherMethod.location);
	}

	/**
	 * {@inheritDoc}
	 * @see #compareTo(ProviderEntry, EntryContext).
	 */
	@Override
	public int compareToUnique(UniqueEntry other) {
		JRubyOrJavaMethod otherMethod = (JRubyOrJavaMethod) other;
		// Unlike compareTo, this skips the case-insensitive step, so only method index and line
		// number decide.
		return this.location.compareByMethodIndexAndLineNr(otherMethod.location);
	}

	/**
	 * @return A {@link PersistableProviderEntry} representing this entry persistently.
	 */
	@Override
	public PersistableProviderEntry getPersistable() {
		throw new NotImplementedException("NI");
	}
}
