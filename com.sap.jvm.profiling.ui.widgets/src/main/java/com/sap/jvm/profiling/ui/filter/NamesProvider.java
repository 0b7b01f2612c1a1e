package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * Provider interface for querying class/method/package and loaders names.
 * 
 */
public interface NamesProvider {
	/**
	 * Returns package prefix alternatives for the specified prefix parameter.
	 * 
	 * @param prefix
	 *            the package prefix to look for
	 * @return the matching prefixes
	 */
	String[] getMatchingPackagePrefixes(String prefix);
	/**
	 * Returns class name alternatives for the specified prefix parameter.
	 * 
	 * @param prefix
	 *            the class prefix to look for
	 * @return the matching class names.
	 */
	String[] getMatchingClassNames(String prefix);
	/**
	 * Returns fully qualified class name alternatives for the specified prefix
	 * parameter.
	 * 
	 * @param prefix
	 *            the class prefix to look for
	 * @return the matching class names.
	 */
	String[] getMatchingFullClassNames(String prefix);
	/**
	 * Returns fully qualified method name alternatives for the specified prefix
	 * parameter.
	 * 
	 * @param prefix
	 *            the method prefix to look for
	 * @return the matching method names.
	 */
	MethodObject[] getMatchingFullMethodNames(String prefix);
	/**
	 * Returns class and method name alternatives for the specified
	 * package/class/method/signature prefix parameter.
	 * 
	 * @param prefix
	 *            the prefix to look for
	 * @return the matching method names.
	 */
	MethodObject[] getMatchingClassAndMethodNames(String prefix);
	/**
	 * Returns full class-method/signature name alternatives for the specified
	 * prefix parameter.
	 * 
	 * @param prefix
	 *            the method prefix to look for
	 * @return the matching method names.
	 */
	MethodObject[] getMatchingFullClassAndMethodNames(String prefix);
	/**
	 * Returns loader name alternatives for the specified prefix parameter.
	 * 
	 * @param prefix
	 *            the loader prefix to look for
	 * @return the matching loader names
	 */
	String[] getMatchingLoaderNamePrefixes(String prefix);
}
