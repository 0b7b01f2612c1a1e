/*
 * Answers prefix searches for packages, types and methods by merging three sources in order: a
 * bundled JDK class-name dictionary, the profiling sessions handled by the superclass, and a JDT
 * declaration search over the workspace. The broad searches query every source and OR the results,
 * while searchForType and searchForTypeMethods return at the first source that reports a hit.
 * Every workspace query goes through the private search helper, whose Requestor wraps JDT matches
 * as PackageImpl, TypeImpl or MethodImpl and forwards them to the listener. The JDK dictionary is
 * shared by all instances and is replaced once by a background thread started from the first
 * constructor; until then, queries run against the dictionary created at class load.
 */
package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchAdaptor;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Method;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Package;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider.Type;
import com.sap.jvm.profiling.ui.workbench.filter.AbstractProfilingTypeNamesProvider;
import com.sap.jvm.profiling.ui.workbench.filter.ClassNameDictionary;
import com.sap.jvm.tracing.Trace;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * An {@link ProfilingTypeNamesProvider} which used by Profiling UI components.
 * 
 */
@SuppressWarnings("restriction")
public class ProfilingTypeNamesProviderImpl extends AbstractProfilingTypeNamesProvider {

	/**
	 * Matches runs of whitespace, so a label such as "foo(int, long)" compacts to "foo(int,long)".
	 */
	private static final Pattern PATTERN = Pattern.compile("\\s+");

	/**
	 * Shared by all instances; the loader thread swaps in the loaded dictionary as a whole, so
	 * readers see either the initial object or the loaded one.
	 */
	private static ClassNameDictionary jDKDictionary = new ClassNameDictionary();
	/**
	 * Checked and set inside the synchronized block before the thread starts, so only the first
	 * constructor launches a loader.
	 */
	private static boolean loadedJDK = false;

	/**
	 * Instances a new {@link ProfilingTypeNamesProviderImpl} that collects the
	 * types with the methods from the given profiling sessions.
	 * 
	 * @param profilingSessions
	 *            the profiling sessions from which the information should be
	 *            collect and can be used for searches
	 */
	public ProfilingTypeNamesProviderImpl(ProfilingSession[] profilingSessions) {
		super(profilingSessions);
		synchronized(jDKDictionary) {
			if (!loadedJDK) {
				loadedJDK = true;
				// Loading runs off the caller's thread so construction does not wait for the
				// resource; on failure the error is only traced and the initial dictionary stays
				// in use.
				new Thread(new Runnable() {
					public void run() {
						try {
							// The resource name is resolved relative to this class's package.
							InputStream in = ProfilingTypeNamesProviderImpl.class.getResourceAsStream("JDK.dic");
							ClassNameDictionary dict = ClassNameDictionary.load(in);
							jDKDictionary = dict;
						} catch (Throwable th) {
							Trace.error("could not load JDK dictionary",th);
						} finally {
							loadedJDK = true;
						}
					}
				}).start();
			}
		}
	}

	/**
	 * One engine is reused for every workspace search made by this instance.
	 */
	private final SearchEngine engine = new SearchEngine();
	/**
	 * Default scope for searches not narrowed to a package or a type.
	 */
	private final IJavaSearchScope workSpaceScope = SearchEngine.createWorkspaceScope();

	/**
	 * All three sources are always queried; the appended '*' turns the text into a JDT prefix
	 * pattern, e.g. "java.ut" becomes "java.ut*".
	 */
	public boolean searchForPackages(String prefix, final ProfilingTypeSearchListener contributor, IProgressMonitor monitor) {

		boolean found = jDKDictionary.matchPackage(prefix, contributor, monitor);

		found |= super.searchForPackages(prefix, contributor, monitor);

		found |= search(prefix + '*', IJavaSearchConstants.PACKAGE, workSpaceScope, contributor, null, monitor);

		return found;
	}

	public boolean searchForMethods(String prefix, final ProfilingTypeSearchListener contributor, IProgressMonitor monitor) {
		boolean found = false;

		// A dot after the first character marks a qualified prefix such as "List.add", which uses
		// the dictionary's smart matching; otherwise plain method-name matching is used.
		if (prefix.indexOf('.') > 0) {
			found = jDKDictionary.matchSmartMethodNames(prefix, contributor, monitor);
		} else {
			found = jDKDictionary.matchMethodNames(prefix, contributor, monitor);
		}

		found |= super.searchForMethods(prefix, contributor, monitor);

		found |= searchInWorkspaceForMethods(prefix, contributor, monitor);

		return found;
	}

	/**
	 * Returns at the first source that matches; the workspace fallback applies only to types that
	 * came from the workspace, listing every method ("*") declared in that type.
	 */
	public boolean searchForTypeMethods(Type type, final ProfilingTypeSearchListener listener, IProgressMonitor monitor) {

		// search in super provider
		if (super.searchForTypeMethods(type, listener, monitor)) {
			return true;
		}

		// search in JDK dictionary
		if (jDKDictionary.matchFullQualifiedMethodNames(type.getFullQualifiedName(), listener, monitor)) {
			return true;
		}

		// search in workspace 
		if (type instanceof ProfilingTypeNamesProviderImpl.TypeImpl) {
			IJavaSearchScope typeScope = SearchEngine.createJavaSearchScope(new IJavaElement[] { ((TypeImpl) type).type });
			return search("*", IJavaSearchConstants.METHOD, typeScope, listener, null, monitor);
		}
		return false;
	}

	public boolean searchForTypes(String prefix, final ProfilingTypeSearchListener contributor, IProgressMonitor monitor) {
		boolean found = false;

		// E.g. "java.util.Li" goes to full-class-name matching, while "Li" goes to simple-name
		// matching.
		if (prefix.indexOf('.') > 0) {
			found = jDKDictionary.matchFullClassNames(prefix, contributor, monitor);
		} else {
			found = jDKDictionary.matchClassNames(prefix, contributor, monitor);
		}

		found |= super.searchForTypes(prefix, contributor, monitor);

		found |= searchInWorkspaceForTypes(prefix, contributor, monitor);

		return found;
	}

	/**
	 * Exact lookup by fully qualified name, stopping at the first source that finds it.
	 */
	public boolean searchForType(final String type, final ProfilingTypeSearchListener listener, IProgressMonitor monitor) {

		// search in super provider
		if (super.searchForType(type, listener, monitor)) {
			return true;
		}

		// search in JDK dictionary
		if (jDKDictionary.matchFirstClassName(type, listener, monitor)) {
			return true;
		}

		// search in workspace
		ProfilingTypeSearchAdaptor adaptor = new ProfilingTypeSearchAdaptor() {
			// The pattern search may yield several types; only the first whose qualified name
			// equals the requested one is passed on, and later ones are ignored through hasFound.
			public void encounteredType(Type foundType) {
				if (hasFound()) {
					return;
				}
				if (foundType.getFullQualifiedName().equals(type)) {
					found = true;
					listener.encounteredType(foundType);
				}
			}

		};

		search(type, IJavaSearchConstants.TYPE, workSpaceScope, adaptor, null, monitor);
		return (adaptor.hasFound());
	}

	/**
	 * Splits at the last dot, e.g. "java.util.Li" gives package "java.util" and pattern "Li*";
	 * each matching workspace package is then searched for types, and the adapter's flag records
	 * whether any of these nested searches found one. Without a dot the prefix is matched against
	 * all workspace types.
	 */
	private boolean searchInWorkspaceForTypes(String prefix, final ProfilingTypeSearchListener contributor, IProgressMonitor monitor) {
		int idx;
		if ((idx = prefix.lastIndexOf('.')) > -1) {
			String packageName = prefix.substring(0, idx);
			final String name = prefix.substring(idx + 1) + '*';

			ProfilingTypeSearchAdaptor adapter = new ProfilingTypeSearchAdaptor() {
				public void encounteredPackage(Package pack) {
					IJavaSearchScope packageScope = SearchEngine.createJavaSearchScope(new IJavaElement[] { ((PackageImpl) pack).pack });
					found |= search(name, IJavaSearchConstants.TYPE, packageScope, contributor, null, monitor);
				}
			};

			search(packageName, IJavaSearchConstants.PACKAGE, workSpaceScope, adapter, null, monitor);

			return adapter.hasFound();
		} else {
			return search(prefix + '*', IJavaSearchConstants.TYPE, workSpaceScope, contributor, null, monitor);
		}
	}

	private boolean searchInWorkspaceForMethods(String prefix, final ProfilingTypeSearchListener contributor, IProgressMonitor monitor) {
		int idx;
		final String sig;
		final String searchPrefix;
		final boolean prefixMatch;
		// E.g. "java.util.List.add(int" gives searchPrefix "java.util.List.add", sig "int" and
		// exact name matching; "foo(" gives sig null with an exact name; no '(' means a plain
		// prefix match.
		if ((idx = prefix.indexOf('(')) != -1) { //looks for exact match and interpret the signature, if search prefix don't already ends with it
			prefixMatch = false;
			sig = idx + 1 == prefix.length() ? null : prefix.substring(idx + 1);
			searchPrefix = prefix.substring(0, idx);

		} else {
			prefixMatch = true;
			sig = null;
			searchPrefix = prefix;
		}

		final ProfilingTypeSearchAdaptor methodAdapter = new ProfilingTypeSearchAdaptor() {
			// Used only when sig is non-null; the appended ')' lets a typed closing parenthesis
			// count, so sig "int" matches parameters "int,long" while sig "int)" matches only a
			// single int parameter.
			public void encounteredMethod(Method method) {
				String signature = method.getSignature() + ')';
				if (signature.startsWith(sig)) {
					contributor.encounteredMethod(method);
				}

			}
		};

		//prefix contains a type name, so search the type and then its methods
		if ((idx = searchPrefix.lastIndexOf('.')) > -1) {
			String typeName = searchPrefix.substring(0, idx);
			final String methodName = searchPrefix.substring(idx + 1) + (prefixMatch ? '*' : "");

			// For each matching type, methods and constructors it declares are searched, then
			// methods of all its superclasses; passing the type as objectType makes inherited
			// methods name and label themselves under that type. found accumulates over every type
			// encountered.
			final ProfilingTypeSearchAdaptor typeAdapter = new ProfilingTypeSearchAdaptor() {
				public void encounteredType(Type type) {
					IType iType = ((TypeImpl) type).type;
					try {
						IJavaSearchScope typeScope = SearchEngine.createJavaSearchScope(new IJavaElement[] { iType });
						found |= search(methodName, IJavaSearchConstants.METHOD, typeScope, sig == null ? contributor : methodAdapter, null, monitor);
						found |= search(methodName, IJavaSearchConstants.CONSTRUCTOR, typeScope, sig == null ? contributor : methodAdapter, null, monitor);
						//search in super classes

						ITypeHierarchy hierarchy = iType.newSupertypeHierarchy(new NullProgressMonitor());
						IType[] superClasses = hierarchy.getAllSuperclasses(iType);
						if (superClasses != null && superClasses.length > 0) {
							typeScope = SearchEngine.createJavaSearchScope(superClasses);
							found |= search(methodName, IJavaSearchConstants.METHOD, typeScope, sig == null ? contributor : methodAdapter, type, monitor);
						}

						super.encounteredType(type);
					} catch (JavaModelException e) {
						Trace.error(e.getMessage(), e);
					}
				}
			};

			//the type name prefix contain package so search all types in package and then search for specific method
			if ((idx = typeName.lastIndexOf('.')) > -1) {
				String packageName = typeName.substring(0, idx);
				final String typeName2 = typeName.substring(idx + 1);

				ProfilingTypeSearchAdaptor packageAdapter = new ProfilingTypeSearchAdaptor() {
					public void encounteredPackage(Package pack) {
						IJavaSearchScope packageScope = SearchEngine.createJavaSearchScope(new IJavaElement[] { ((PackageImpl) pack).pack });
						String typePattern = typeName2;
						// For a nested name only the part after the first '$' is used as the
						// pattern, e.g. "Entry" from "Map$Entry".
						if (typeName2.indexOf('$') != -1) {
							typePattern = typeName2.substring(typePattern.indexOf('$') + 1);
						}
						search(typePattern, IJavaSearchConstants.TYPE, packageScope, typeAdapter, null, monitor);
						// typeAdapter is shared across packages, so its flag stays true once any
						// package yielded a type.
						found |= typeAdapter.hasFound();
					}
				};
				search(packageName, IJavaSearchConstants.PACKAGE, workSpaceScope, packageAdapter, null, monitor);
				return packageAdapter.hasFound();
			} else {
				// Unqualified type name: search the whole workspace for it.
				search(typeName, IJavaSearchConstants.TYPE, workSpaceScope, typeAdapter, null, monitor);
				return typeAdapter.hasFound();
			}

		} else { // search prefix for all packages and types in workspace, will be interpret as method search pattern

			// No dot at all: the text is matched as a method and as a constructor name across the
			// whole workspace.
			boolean found = search(searchPrefix + (prefixMatch ? '*' : ""), IJavaSearchConstants.METHOD, workSpaceScope, sig == null ? contributor
					: methodAdapter, null, monitor);
			found |= search(searchPrefix + (prefixMatch ? '*' : ""), IJavaSearchConstants.CONSTRUCTOR, workSpaceScope, sig == null ? contributor : methodAdapter, null,
					monitor);
			return found;
		}
	}

	/**
	 * Runs one JDT declaration search with wildcard support ('*', '?') and case-sensitive
	 * matching; returns whether the requestor received any package, type or method match. A
	 * CoreException is traced as a warning, and matches delivered before it still count.
	 */
	private boolean search(String prefix, int type, IJavaSearchScope scope, ProfilingTypeSearchListener contributor, Type objectType, IProgressMonitor monitor) {
		SearchPattern pattern = SearchPattern.createPattern(prefix, type, IJavaSearchConstants.DECLARATIONS, SearchPattern.R_PATTERN_MATCH
				| SearchPattern.R_CASE_SENSITIVE);

		// createPattern yields null for text it cannot parse as a pattern.
		if (pattern == null) {
			//if illegal characters
			return false;
		}

		SearchParticipant[] participants = new SearchParticipant[1];
		participants[0] = SearchEngine.getDefaultSearchParticipant();

		Requestor requestor = new Requestor(contributor, objectType);

		try {
			engine.search(pattern, participants, scope, requestor, monitor);
		} catch (CoreException e) {
			Trace.warn("Search failed", e);
		}
		return requestor.hasFound();
	}

	/**
	 * Array methods come only from the JDK dictionary.
	 */
	public void provideArrayMethods(String type, final ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		jDKDictionary.matchArrayMethods(type, listener, monitor);

	}

	/**
	 * Converts each JDT match into the provider's model and forwards it; constructors arrive as
	 * IMethod and so are reported as methods. Elements of other kinds are neither forwarded nor
	 * counted in found.
	 */
	private static class Requestor extends SearchRequestor {

		ProfilingTypeSearchListener contributor;
		boolean found;
		ProfilingTypesProvider.Type objectType;

		Requestor(ProfilingTypeSearchListener contributor, Type objectType) {
			this.contributor = contributor;
			this.objectType = objectType;
		}

		public boolean hasFound() {
			return found;
		}

		@Override
		public void acceptSearchMatch(SearchMatch match) throws CoreException {
			Object element = match.getElement();
			if (element instanceof IPackageFragment) {
				if (!found) {
					found = true;
				}
				contributor.encounteredPackage(new PackageImpl((IPackageFragment) element));
			} else if (element instanceof IMethod) {
				if (!found) {
					found = true;
				}
				MethodImpl method = new MethodImpl((IMethod) element);
				// Set before the listener sees the method, since MethodImpl caches labels computed
				// from objectType.
				method.objectType = objectType;
				contributor.encounteredMethod(method);
			} else if (element instanceof IType) {
				if (!found) {
					found = true;
				}
				contributor.encounteredType(new TypeImpl((IType) element));
			}
		}

	}

	/**
	 * Adapts a JDT package fragment; the name is the fragment's element name.
	 */
	private static class PackageImpl implements Package {

		IPackageFragment pack;

		public PackageImpl(IPackageFragment pack) {
			super();
			this.pack = pack;
		}

		public String getPackageName() {
			return pack.getElementName();
		}
	}

	/**
	 * Extends PackageImpl so a type can also serve as its own package; the is-kind queries answer
	 * false when the Java model throws.
	 */
	private static class TypeImpl extends PackageImpl implements Type {

		IType type;

		public TypeImpl(IType type) {
			super(type.getPackageFragment());
			this.type = type;
		}

		public String getFullQualifiedName() {
			return type.getFullyQualifiedName();
		}

		public String getTypeName() {
			return type.getElementName();
		}

		public boolean isClass() {
			try {
				return type.isClass();
			} catch (JavaModelException e) {
				return false;
			}
		}

		public boolean isEnum() {
			try {
				return type.isEnum();
			} catch (JavaModelException e) {
				return false;
			}
		}

		public boolean isInterface() {
			try {
				return type.isInterface();
			} catch (JavaModelException e) {
				return false;
			}
		}
	}

	/**
	 * Adapts a JDT method; labels, signature and return type are computed on first use and cached
	 * in the fields.
	 */
	private static class MethodImpl extends TypeImpl implements Method {

		IMethod method;
		String methodName;
		String methodSimpleParamsName;
		String returnType;
		String signature;
		ProfilingTypesProvider.Type objectType;

		private boolean isStatic;

		public MethodImpl(IMethod method) {
			super(method.getDeclaringType());
			this.method = method;

			try {
				// If the flags cannot be read, isStatic stays false.
				isStatic = (method.getFlags() & Flags.AccStatic) != 0;
			} catch (JavaModelException e) {
				Trace.debug("Cannot determine the method modifier! ", e);
			}
		}

		/**
		 * Takes the text between the first '(' and first ')' of the full label, e.g. "int,long"
		 * from a label ending "add(int,long)".
		 */
		public String getSignature() {
			if (signature == null) {
				String fullName = getFullQualifiedName();
				signature = fullName.substring(fullName.indexOf('(') + 1, fullName.indexOf(')'));
			}
			return signature;
		}

		public String getMethodName() {
			return method.getElementName();
		}

		/**
		 * The label is built with flag value 129 and qualified parameter types, using objectType
		 * when set; whitespace is stripped when present after the first character.
		 */
		public String getFullQualifiedName() {
			if (methodName == null) {
				IType objType = (objectType != null) ? ((TypeImpl) objectType).type : null;

				StringBuffer name = new StringBuffer();
				NamesUtil.getMethodLabel(method, objType, 129L, name, false);
				methodName = name.toString();
				if (methodName.indexOf(' ') > 0) {
					methodName = removeAllWhitespaces(methodName);
				}
			}
			return methodName;
		}

		/**
		 * Same as getFullQualifiedName but with simple parameter type names, cached separately.
		 */
		public String getFullNameWithSimpleTypes() {
			if (methodSimpleParamsName == null) {
				IType objType = (objectType != null) ? ((TypeImpl) objectType).type : null;

				StringBuffer name = new StringBuffer();
				NamesUtil.getMethodLabel(method, objType, 129L, name, true);
				methodSimpleParamsName = name.toString();
				if (methodSimpleParamsName.indexOf(' ') > 0) {
					methodSimpleParamsName = removeAllWhitespaces(methodSimpleParamsName);
				}

			}
			return methodSimpleParamsName;
		}

		private String removeAllWhitespaces(String source) {

			return PATTERN.matcher(source).replaceAll("");

		}

		/**
		 * Prefers objectType's name, so a method found in a superclass is reported under the type
		 * the search started from, e.g. "Sub.m" rather than "Base.m".
		 */
		public String getFullQualifiedMethodName() {
			StringBuilder fullName = new StringBuilder(objectType != null ? objectType.getFullQualifiedName() : super.getFullQualifiedName());
			fullName.append('.');
			fullName.append(getMethodName());
			return fullName.toString();
		}

		/**
		 * Constructors have no return type and yield null; otherwise the label is built with flag
		 * value 32, and the text after its first ':' is returned trimmed.
		 */
		public String getReturnType() {
			if (returnType == null) {
				if (isConstructor()) {
					returnType = null;
				} else {
					StringBuffer name = new StringBuffer();
					NamesUtil.getMethodLabel(method, null, 32L, name, false);
					returnType = name.substring(name.indexOf(":") + 1).trim();
				}
			}
			return returnType;
		}

		public boolean isConstructor() {
			return NamesUtil.isConstructor(method);
		}

		public boolean isStatic() {
			return this.isStatic;
		}
	}
}
