/*
 * Answers search requests from the profiling UI for packages, types, a single type, methods, a
 * type's methods and class loader names by querying every held ProfilingSession and handing each
 * hit to a ProfilingTypeSearchListener, wrapped as a Package, Type or Method view. Several
 * searches merge results from all sessions in a HashSet so that duplicates are reported once.
 * searchForType and searchForTypeMethods instead stop at the first session that yields a result.
 * Each search polls the IProgressMonitor between steps and returns whether anything matched.
 * Subclasses supply array methods through provideArrayMethods, which searchForMethods calls when
 * the class part of its prefix ends in "[]".
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractProfilingTypeNamesProvider implements ProfilingTypesProvider {

	/**
	 * Shared by every search; when null, every search returns false without touching the listener.
	 */
	private ProfilingSession[] sessions;

	public AbstractProfilingTypeNamesProvider(ProfilingSession[] sessions) {
		this.sessions = sessions;
	}

	/**
	 * Works on the simple type name, so "int[]" is an array and "int" is not.
	 */
	public static boolean isArray(Type type) {
		return type.getTypeName().endsWith("[]");
	}

	public ProfilingSession[] getProfilingSessions() {
		return sessions;
	}

	/**
	 * Returns true when at least one package prefix matched. A cancel while sessions are still
	 * being collected returns false, while a cancel during reporting returns true even though the
	 * listener may have seen only some packages.
	 */
	public boolean searchForPackages(String packageName, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		if (sessions != null) {
			String packages[] = null;
			// With several sessions the prefixes are merged into a set, and an empty set becomes
			// null so that found is false; a single session's array is used exactly as returned.
			if (sessions.length > 1) {
				Set<String> packageSet = new HashSet<String>();
				for (ProfilingSession session : sessions) {
					if (monitor.isCanceled()) {
						return false;
					}
					packages = session.getMatchingPackagePrefixes(packageName);
					for (String pack : packages) {
						packageSet.add(pack);
					}
				}
				if (!packageSet.isEmpty()) {
					packages = packageSet.toArray(new String[packageSet.size()]);
				} else {
					packages = null;
				}
			} else {
				packages = sessions[0].getMatchingPackagePrefixes(packageName);
			}
			boolean found = packages != null && packages.length > 0;
			if (monitor.isCanceled()) {
				return found;
			}
			if (found) {
				for (String pack : packages) {
					if (monitor.isCanceled()) {
						return found;
					}
					listener.encounteredPackage(new PackageImpl(pack));
				}
				return found;
			}
			return found;
		}
		return false;
	}

	/**
	 * Looks up short class names first and falls back to full class names only when the short
	 * lookup gives null or nothing, per session.
	 */
	public boolean searchForTypes(String typeName, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		if (sessions != null) {
			ClassObject[] classes = null;
			if (sessions.length > 1) {
				Set<ClassObject> resultSet = new HashSet<ClassObject>();
				for (ProfilingSession session : sessions) {
					if (monitor.isCanceled()) {
						return false;
					}
					classes = session.getMatchingClassNames(typeName);
					if (classes == null || classes.length == 0)
						classes = session.getMatchingFullClassNames(typeName);
					for (ClassObject clazz : classes) {
						resultSet.add(clazz);
					}
				}
				if (!resultSet.isEmpty()) {
					classes = resultSet.toArray(new ClassObject[resultSet.size()]);
				} else {
					classes = null;
				}
			} else {
				classes = sessions[0].getMatchingClassNames(typeName);
				if (classes == null || classes.length == 0)
					classes = sessions[0].getMatchingFullClassNames(typeName);
			}
			// Unlike the package search, a cancel at this point reports nothing found even if
			// classes were collected.
			if (monitor.isCanceled()) {
				return false;
			}
			boolean found = false;
			if (classes != null) {
				for (ClassObject clazz : classes) {
					if (monitor.isCanceled()) {
						return found;
					}
					// Only non-array classes reach the listener, so a result made up only of array
					// classes returns false.
					if (clazz instanceof NonArrayClassObject) {
						listener.encounteredType(new TypeImpl((NonArrayClassObject) clazz));
						found |= true;
					}
				}
				return found;
			}
			return found;
		}
		return false;
	}

	/**
	 * Needs an exact full-name match: sessions are tried in order, and the first matching
	 * non-array class is reported alone and ends the search with true.
	 */
	public boolean searchForType(String type, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		if (sessions != null) {
			for (ProfilingSession session : sessions) {
				if (monitor.isCanceled()) {
					return false;
				}
				ClassObject[] classes = session.getMatchingFullClassNames(type);
				for (ClassObject clazz : classes) {
					// A cancel skips the rest of this session's classes, and the outer check then
					// returns false before the next session.
					if (monitor.isCanceled()) {
						continue;
					}
					if (clazz.getFullName().equals(type) && clazz instanceof NonArrayClassObject) {
						listener.encounteredType(new TypeImpl((NonArrayClassObject) clazz));
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Example: "a.b.C.ad*" is trimmed to "a.b.C.ad", then split into the class pattern "a.b.C" and
	 * the method prefix "ad". If that class is found, "S.ad" is added for each superclass S, so
	 * inherited methods are searched too.
	 */
	public boolean searchForMethods(String methodPrefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		String prefix = methodPrefix.trim();
		if (prefix.endsWith("*")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}

		if (sessions != null) {
			List<String> prefixes = new ArrayList<String>();
			ClassObject baseType = null;
			prefixes.add(prefix);
			int lastDot = prefix.lastIndexOf('.');
			String methodPrfx = null;
			// A prefix with no dot, or with only a leading dot, is searched as given, without
			// superclass expansion, and baseType stays null.
			if (lastDot > 0) {
				String pattern = prefix.substring(0, lastDot);
				methodPrfx = prefix.substring(lastDot + 1);
				// Array classes are handed to the subclass, and the result is true whatever it
				// reports.
				if (pattern.endsWith("[]")) {
					provideArrayMethods(pattern, listener, monitor);
					return true;
				}
				for (ProfilingSession session : sessions) {
					if (monitor.isCanceled()) {
						return false;
					}
					ClassObject objects[] = session.getMatchingFullClassNames(pattern);
					if (objects != null && objects.length > 0) {
						for (ClassObject obj : objects) {
							if (obj.getFullName().equals(pattern)) {
								baseType = obj;
								// also search the methods inherited from all super classes
								while ((obj = obj.getSuperClass()) != null) {
									// An empty method prefix becomes "S.", which matches every
									// method of that superclass.
									if(methodPrfx.length() > 0) 
										prefixes.add(obj.getFullName() + '.' + methodPrfx);
									else
										prefixes.add(obj.getFullName() + '.');
								}
								break;
							}
						}
						// Stops at the first session where the class has at least one superclass;
						// otherwise later sessions are searched and baseType may be replaced.
						if (prefixes.size() > 1) break;
					}
				}					
			}
			if (monitor.isCanceled()) {
				return false;
			}
			MethodObject[] methods = null;
			Set<MethodObject> resultMethods = new HashSet<MethodObject>();
			Set<MethodObject> resultSuperMethods = new HashSet<MethodObject>();
			for (ProfilingSession session : sessions) {
				if (monitor.isCanceled()) {
					return false;
				}
				for (String prfx : prefixes) {
					// Three lookups are tried in order, each only when the previous one returned
					// nothing and the monitor is not cancelled.
					methods = session.getMatchingFullMethodNames(prfx);
					if (!monitor.isCanceled() && methods.length == 0) {
						methods = session.getMatchingClassAndMethodNames(prfx);
					}
					if (!monitor.isCanceled() && methods.length == 0) {
						methods = session.getMatchingFullClassAndMethodNames(prfx);
					}
					
						// Identity comparison works because the first list element is the prefix
						// object itself, while every superclass prefix is a newly built string.
						if (prfx == prefix) {
							for (MethodObject m : methods) {
								resultMethods.add(m);
							}
						} else {
							for (MethodObject m : methods) {
								resultSuperMethods.add(m);		
							}
						}
				}
			}
			for (MethodObject method : resultMethods) {
				if (monitor.isCanceled()) {
					break;
				}
				listener.encounteredMethod(new MethodImpl(method));
			}  
			for (MethodObject method : resultSuperMethods) {
				if (monitor.isCanceled()) {
					break;
				}
				// Inherited methods are labelled with the searched class rather than their
				// declaring class, and constructors are dropped because they are not inherited.
				MethodImpl m = new MethodImpl(method, baseType);
				if(!m.isConstructor())
					listener.encounteredMethod(m);
			}  
			// True when either set holds a match, even if a cancel stopped reporting early.
			return !(resultMethods.isEmpty() && resultSuperMethods.isEmpty());
		}
		return false;
	}

	public abstract void provideArrayMethods(String pattern, ProfilingTypeSearchListener listener, IProgressMonitor monitor);

	/**
	 * Asks for "FullName." to get all methods of the type. The first session with any method ends
	 * the search with true, even if a cancel skipped reporting some of them.
	 */
	public boolean searchForTypeMethods(final Type type, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		if (sessions != null) {
			for (ProfilingSession session : sessions) {
				if (monitor.isCanceled()) {
					return false;
				}
				MethodObject[] methods = session.getMatchingFullClassAndMethodNames(type.getFullQualifiedName() + '.');
				if (methods != null && methods.length > 0) {
					for (MethodObject method : methods) {
						if (monitor.isCanceled()) {
							continue;
						}
						listener.encounteredMethod(new MethodImpl(method));
					}
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Same merge and null rules as the package search, but a cancel during reporting skips the
	 * remaining loaders and still returns true.
	 */
	public boolean searchForClassLoaders(String loaderPrefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		if (sessions != null) {
			String[] loaderNames = null;
			if (sessions.length > 1) {
				Set<String> resultSet = new HashSet<String>();
				for (ProfilingSession session : sessions) {
					if (monitor.isCanceled()) {
						return false;
					}
					loaderNames = session.getMatchingLoaderNamePrefixes(loaderPrefix);
					for (String loader : loaderNames) {
						resultSet.add(loader);
					}
				}
				if (!resultSet.isEmpty()) {
					loaderNames = resultSet.toArray(new String[resultSet.size()]);
				} else {
					loaderNames = null;
				}
			} else {
				loaderNames = sessions[0].getMatchingLoaderNamePrefixes(loaderPrefix);
			}
			boolean found = loaderNames != null && loaderNames.length > 0;
			if (monitor.isCanceled()) {
				return found;
			}
			if (found) {
				for (String loader : loaderNames) {
					if (monitor.isCanceled()) {
						continue;
					}
					listener.encounteredClassLoaderName(loader);
				}
				return found;
			}
		}
		return false;
	}

	private static class PackageImpl implements ProfilingTypesProvider.Package {

		private String packageName;

		public PackageImpl(String packageName) {
			// A null or empty package name is shown as "<default>".
			this.packageName = packageName == null || packageName.length() == 0 ? "<default>" : packageName;
		}

		public String getPackageName() {
			return packageName;
		}

	}

	/**
	 * Takes its package name from the wrapped class, so a type also serves as its own package
	 * view.
	 */
	private static class TypeImpl extends PackageImpl implements ProfilingTypesProvider.Type {

		private NonArrayClassObject clazz;

		public TypeImpl(NonArrayClassObject clazz) {
			super(clazz.getPackageName());
			this.clazz = clazz;
		}

		@Override
		public String getFullQualifiedName() {
			return clazz.getFullName();
		}

		@Override
		public String getTypeName() {
			return clazz.getName();
		}

		/**
		 * A class here is anything that is not an enum, an interface or a primitive.
		 */
		public boolean isClass() {
			return !clazz.isEnum() && !clazz.isInterface() && !clazz.isPrimitive();
		}

		public boolean isEnum() {
			return clazz.isEnum();
		}

		public boolean isInterface() {
			return clazz.isInterface();
		}

	}

	/**
	 * Wraps the method's declaring class as its TypeImpl. An optional objectType overrides the
	 * owner shown in names, and both full-name forms are built lazily and cached.
	 */
	private static class MethodImpl extends TypeImpl implements ProfilingTypesProvider.Method {

		private MethodObject method;
		private String fullQualifiedName;
		private String fullQualifiedNameWithSimpleTypes;
		private Type objectType;

		public MethodImpl(MethodObject method) {
			super(method.getMethodClass());
			this.method = method;
		}

		public MethodImpl(MethodObject method, ClassObject objectType) {
			super(method.getMethodClass());
			this.method = method;
			this.objectType = new TypeImpl((NonArrayClassObject)objectType);
		}


		@Override
		public String getFullQualifiedName() {
			if (fullQualifiedName == null) {
				// Example: owner "a.B", method "run" and signature "int" give "a.B.run(int)".
				StringBuilder fullName = new StringBuilder(objectType != null ? objectType.getFullQualifiedName() : super.getFullQualifiedName());
				fullName.append('.');
				fullName.append(getMethodName());
				fullName.append('(');
				fullName.append(getSignature());
				fullName.append(')');
				fullQualifiedName = fullName.toString();
			}
			return fullQualifiedName;
		}

		public String getFullNameWithSimpleTypes() {
			if (fullQualifiedNameWithSimpleTypes == null) {
				StringBuilder fullName = new StringBuilder(objectType != null ? objectType.getTypeName() : super.getTypeName());
				fullName.append('.');
				fullName.append(getMethodName());
				fullName.append('(');
				String signature = getSignature();
				if (signature != null) {
					// Each comma-separated parameter type keeps only the text after its last dot,
					// so "java.lang.String,int" becomes "String,int".
					String[] types = signature.split(",");
					for (String type : types) {
						if (type.indexOf('.') != -1) {
							fullName.append(type.substring(type.lastIndexOf('.') + 1));
						} else {
							fullName.append(type);
						}
						// A comma follows every element except the last one in the array, checked
						// by identity.
						if (type != types[types.length - 1]) {
							fullName.append(',');
						}
					}
				}
				fullName.append(')');
				fullQualifiedNameWithSimpleTypes = fullName.toString();
			}
			return fullQualifiedNameWithSimpleTypes;
		}

		public String getMethodName() {
			// Constructors are named "<init>" internally and are shown under the declaring class's
			// simple name.
			if (isConstructor()) {
				return super.getTypeName();
			}
			return method.getName();
		}

		public String getSignature() {
			return method.getSignature();
		}

		public String getFullQualifiedMethodName() {
			StringBuilder fullName = new StringBuilder(objectType != null ? objectType.getFullQualifiedName() : super.getFullQualifiedName());
			fullName.append('.');
			fullName.append(getMethodName());
			return fullName.toString();
		}

		public String getReturnType() {
			// Constructors report no return type.
			return isConstructor() ? null : method.getReturnType();
		}

		public boolean isConstructor() {
			return method.getName().equals("<init>");
		}

		public boolean isStatic() {
			return method.isStatic();
		}

	}

}
