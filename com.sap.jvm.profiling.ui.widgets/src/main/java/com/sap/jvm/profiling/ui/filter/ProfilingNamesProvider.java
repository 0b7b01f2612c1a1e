package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;

import java.util.HashSet;

/**
 * A {@link NamesProvider} implementation that queries a
 * {@link ProfilingSession} for the names (java type data).
 * 
 */
public class ProfilingNamesProvider implements NamesProvider {
	/**
	 * The working profiling session.
	 */
	private final ProfilingSession session;

	/**
	 * Creates a new provider instance for the specified profiling session.
	 * 
	 * @param session the working profiling session
	 */
	public ProfilingNamesProvider(ProfilingSession session) {
		this.session = session;
	}

	/**
	 * @see NamesProvider#getMatchingClassNames(String)
	 */
	public String[] getMatchingClassNames(String prefix) {
		// Each match contributes its full name, not a simple name.
		ClassObject[] classes = session.getMatchingClassNames(prefix);
		// The set collapses matches that share a full name, so the result has no duplicates and
		// its order is unspecified.
		HashSet<String> result = new HashSet<String>(classes.length);
		for (ClassObject clazz : classes) {
			result.add(clazz.getFullName());
		}
		classes = null;
		return result.toArray(new String[result.size()]);
	}
	/**
	 * @see NamesProvider#getMatchingFullClassNames(String)
	 */
	public String[] getMatchingFullClassNames(String prefix) {
		ClassObject[] classes = session.getMatchingFullClassNames(prefix);
		HashSet<String> result = new HashSet<String>(classes.length);
		for (ClassObject clazz : classes) {
			result.add(clazz.getFullName());
		}
		classes = null;
		return result.toArray(new String[result.size()]);
	}

	/**
	 * @see NamesProvider#getMatchingPackagePrefixes(String)
	 */
	public String[] getMatchingPackagePrefixes(String prefix) {
		// The methods below pass the session's result through unchanged, without removing
		// duplicates.
		return session.getMatchingPackagePrefixes(prefix);
	}
	/**
	 * @see NamesProvider#getMatchingFullClassAndMethodNames(String)
	 */
	public MethodObject[] getMatchingFullClassAndMethodNames(String prefix) {
		return session.getMatchingFullClassAndMethodNames(prefix);
	}
	/**
	 * @see NamesProvider#getMatchingFullMethodNames(String)
	 */
	public MethodObject[] getMatchingFullMethodNames(String prefix) {
		return session.getMatchingFullMethodNames(prefix);
	}
	/**
	 * @see NamesProvider#getMatchingClassAndMethodNames(String)
	 */
	public MethodObject[] getMatchingClassAndMethodNames(String prefix) {
		return session.getMatchingClassAndMethodNames(prefix);
	}
	/**
	 * @see NamesProvider#getMatchingLoaderNamePrefixes(String)
	 */
	public String[] getMatchingLoaderNamePrefixes(String prefix) {
		return session.getMatchingLoaderNamePrefixes(prefix);
	}
}
