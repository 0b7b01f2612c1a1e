package com.sap.jvm.profiling.dictionary;

import com.sap.jvm.tracing.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This is a simple potential given complete dictionary for {@link Type} and {@link Method} information.<br/>
 * It supports appending jar files for extending the structure.
 */
public class ClassNameDictionary {
	/** Dictionary content header */
	public static String HEADER_DICT = "SAP-JVM Type Dictionary"; //$NON-NLS-1$
	/** The primitive types */
	private static final Type[] PRIMITIVES = new Type[] { new Type("int"), new Type("long"),new Type("double"),new Type("char"),new Type("float"), new Type("short"), new Type("byte"), new Type("boolean"), new Type("void") }; //$NON-NLS-10$ //$NON-NLS-9$ //$NON-NLS-8$ //$NON-NLS-7$ //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	/** The list of all packages */
	public ArrayList<Package> packages = new ArrayList<Package>(1000);
	/** The progress statistic */
	private ProgressStatistic statistic = new ProgressStatistic();

	/**
	 * Loads the dictionary from the given file path. <br/>
	 * The method may report some errors and return null.
	 */
	public static ClassNameDictionary load(String path, ProgressReporter reporter) {
		try {
			return load(new FileInputStream(path), reporter);
		} catch (FileNotFoundException e) {
			Trace.error("Problems on loading the dictionary!", e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Loads a dictionary from the input stream
	 */
	public static ClassNameDictionary load(InputStream input, ProgressReporter reporter) {
		ClassNameDictionary dic = new ClassNameDictionary();
		try {
			DataInputStream in = new DataInputStream(input);
			String header = in.readUTF();
			// The version is only shown in the progress message; no value is rejected.
			int version = in.readInt();

			if(!header.equals(HEADER_DICT)) {
				reporter.error("Invalid dictionary file!");
				return null;
			}

			// File layout: header, version, package count, then per package its name, type count
			// and, per type, a CType ordinal byte plus the type name. The method section follows.
			int pLength = in.readInt();
			reporter.newTask(pLength,
					"Version (" + version + "). Loading the type pool..."); //$NON-NLS-1$ //$NON-NLS-2$
			for(int pPos = 0;pPos < pLength;pPos++) {
				Package p = new Package(in.readUTF());
				dic.packages.add(p);
				int tLength = in.readInt();
				for(int tPos = 0;tPos < tLength;tPos++) {
					CType type = CType.values()[in.readByte()];
					Type t = new Type(in.readUTF(),p,type);
					p.types.add(t);
				}
				reporter.worked(pPos + 1, p.getPackageName());
			}

			// Each method record holds the owner's package and type index, the static and
			// constructor flags, the name (absent for constructors), a parameter count byte, and
			// per parameter an array dimension byte with a package/type index pair.
			// Non-constructors end with the return type in the same form.
			int mLength = in.readInt();
			reporter.newTask(mLength, "Loading and resolving the methods...");
			for(int m = 0;m < mLength;m++) {
				Method method = null;

				// Load the method from the dictionary
				int pPos = in.readInt();
				int tPos = in.readInt();
				// The owner is read without getTypeAtPos because it is never primitive. Parameter
				// and return types may carry package index -1 and go through getTypeAtPos.
				Type type = dic.packages.get(pPos).types.get(tPos);
				// Both flags are stored inverted: a byte of 0 means static or constructor,
				// matching save, which writes 0 for true.
				boolean isStatic = in.readByte() == 0;
				boolean isConstructor = in.readByte() == 0;
				// Constructors carry no name in the file; the constructor form of Method sets
				// "<init>".
				String name = isConstructor?null:in.readUTF();
				Type[] signature = new Type[in.readByte()];
				for(int i = 0;i < signature.length;i++) {
					int arrayD = in.readByte();
					pPos = in.readInt();
					tPos = in.readInt();
					Type t = dic.getTypeAtPos(pPos, tPos);
					assert t != null;
					signature[i] = arrayD > 0?new TypeArray(t,arrayD):t;
				}

				if(isConstructor) {
					method = new Method(type, signature);
				}
				else {
					int arrayD = in.readByte();
					pPos = in.readInt();
					tPos = in.readInt();
					Type returnType = dic.getTypeAtPos(pPos, tPos);
					assert returnType != null;
					returnType = arrayD > 0?new TypeArray(returnType,arrayD):returnType;
					method = new Method(name, type, signature, returnType, isStatic);
				}

				type.methods.add(method);
				reporter.worked(m + 1, method.getMethodName());
			}
		} catch(Exception e) {
			Trace.error("Problems on loading the dictionary!", e); //$NON-NLS-1$
		}
		return dic;
	}

	/**
	 * @return the statistic
	 */
	public ProgressStatistic getStatistic() {
		return statistic;
	}

	/**
	 * Saves the content into a dictionary file at the given path
	 */
	public void save(String path, ProgressReporter reporter) {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
			// Two passes over the packages, one for types and one for methods, so each package
			// reports twice.
			reporter.newTask(packages.size() * 2, "Saving dictionary...");
			// Write types
			int worked = 0,methodCount = 0;

			out.writeUTF(HEADER_DICT);
			out.writeInt(1); // Version
			out.writeInt(packages.size());
			for(Package p:packages) {
				out.writeUTF(p.packageSpec);
				out.writeInt(p.types.size());
				for(Type t:p.types) {
					out.writeByte(t.type.ordinal());
					out.writeUTF(t.className);
					methodCount+=t.methods.size();
				}
				reporter.worked(worked++, p.getPackageName());
			}

			// The method total is gathered during the type pass so that it can precede the method
			// records, which load reads by count.
			out.writeInt(methodCount);

			// save methods
			for(Package p:packages) {
				for(Type t:p.types) {
					// Indices come from the current list order at save time, so sorting before
					// saving still gives indices that load resolves to the same types.
					int[] posType = getTypePos(t);
					for(Method m:t.methods) {
						methodCount--;
						out.writeInt(posType[0]); // Pack index
						out.writeInt(posType[1]); // Pos in pack index
						out.writeByte(m.isStatic() ? 0 : 1);
						out.writeByte(m.isConstructor() ? 0 : 1);
						if(!m.isConstructor())
							out.writeUTF(m.methodName);
						out.writeByte(m.signature.length);
						for(Type sigT:m.signature) {
							int[] pos;
							// Arrays are stored as a dimension plus the base type's position; a
							// TypeArray has no package of its own and cannot be passed to
							// getTypePos.
							if(sigT instanceof TypeArray) {
								TypeArray sigTArr = (TypeArray) sigT;
								out.writeByte(sigTArr.getDimension());
								pos = getTypePos(sigTArr.base);
							} else {
								out.writeByte(0);
								pos = getTypePos(sigT);
							}
							out.writeInt(pos[0]);
							out.writeInt(pos[1]);
						}
						if(!m.isConstructor()) {
							int[] pos;
							if(m.returnType instanceof TypeArray) {
								TypeArray retTArr = (TypeArray) m.returnType;
								out.writeByte(retTArr.getDimension());
								pos = getTypePos(retTArr.base);
							} else {
								out.writeByte(0);
								pos = getTypePos(m.returnType);
							}
							out.writeInt(pos[0]);
							out.writeInt(pos[1]);
						}
					}
				}
				reporter.worked(worked++, p.getPackageName());
			}
			out.flush();
			out.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sorts the dictionary
	 */
	private void sort() {
		// Reorders packages, types and methods, which changes the indices save writes.
		Collections.sort(packages, new Comparator<Package>() {
			@Override
			public int compare(Package o1, Package o2) {
				return o1.packageSpec.compareTo(o2.packageSpec);
			}
		});
		for(Package p:packages)
			p.sort();
	}

	/**
	 * Looks up the dictionary type for the given name; array names are wrapped into a {@link TypeArray}.
	 *
	 * @return the type or null if it is unknown
	 */
	private Type findType(String type) {
		String baseType = type;
		// Check if we have an array to handle!
		int dimension = 0,idx = 0;
		// Every '[' counts as one dimension: "int[][]" gives base "int" and dimension 2, returned
		// as a TypeArray of the shared int entry.
		while((idx = type.indexOf('[', idx)) != -1) {
			dimension++;
			idx++;
		}
		if(dimension > 0) {
			baseType = type.substring(0, type.indexOf('['));
		}

		for(Type t:PRIMITIVES)
			if(t.getTypeName().equals(baseType))
				return dimension > 0?new TypeArray(t, dimension):t;

		// Only packages whose name is a prefix of the searched name are scanned, and then the full
		// name must match exactly.
		for(Package p:packages)
			if(baseType.startsWith(p.getPackageName())) {
				for(Type t:p.types)
					if(t.getFullQualifiedName().equals(baseType))
						return dimension > 0?new TypeArray(t, dimension):t;
			}
		return null;
	}

	/**
	 * Returns the {package index, type index} position of the type; primitives use -1 as package index.
	 */
	private int[] getTypePos(Type type) {
		// Primitives match by identity with the shared PRIMITIVES entries, whose array index is
		// the stored type index; e.g. {-1, 1} is long. Reordering that array changes the meaning
		// of saved files.
		if(type.type == CType.PRIMITIVE) {
			for(int i = 0;i < PRIMITIVES.length;i++)
				if(PRIMITIVES[i] == type)
					return new int[] { -1, i };
			return null;
		} else {
			// Both indexOf calls yield -1 when the type or its package is not in this dictionary.
			return new int[] { packages.indexOf(type.pack), type.pack.types.indexOf(type) };
		}
	}

	/**
	 * Returns the type at the given position. {-1,0} for example will return the primitive int type.
	 */
	private Type getTypeAtPos(int pIdx, int tIdx) {
		if(pIdx == -1) {
			return PRIMITIVES[tIdx];
		} else
			return packages.get(pIdx).types.get(tIdx);
	}

	/**
	 * @return true if the type already holds a method with the same qualified name and signature
	 */
	private static boolean containsMethod(Type t, Method method) {
		String name = method.getFullQualifiedName();
		for(Method m:t.methods)
			if(m.getFullQualifiedName().equals(name))
				return true;
		return false;
	}

	/**
	 * Loads the class and adds its package and type to the dictionary.
	 *
	 * @return false if the class could not be loaded
	 */
	private boolean append(String clazz, ClassLoader cl, boolean checkMethods) {
		try {
			Class<?> c = cl.loadClass(clazz);
			// Lookup package
			Package pack = null;
			String packageName = c.getPackage().getName();
			for(Package p:packages)
				if(packageName.equals(p.getPackageName())) {
					pack = p;
					break;
				}
			if(pack == null) {
				pack = new Package(packageName);
				packages.add(pack);
				statistic.packages++;
			}
			// Lookup type
			Type type = null;
			// The simple form leaves out the package, since the Package entry holds it and
			// getFullQualifiedName joins them again.
			String typeName = resolveInnerClass(c,true);
			for(Type t:pack.types)
				if(typeName.equals(t.getTypeName())) {
					type = t;
					break;
				}
			if(type == null) {
				CType cType = CType.CLASS;
				if(c.isInterface()) {
					cType = CType.INTERFACE;
					statistic.interfaces++;
				}
				else if(c.isEnum()) {
					cType = CType.ENUM;
					statistic.enums++;
				}
				else {
					statistic.classes++;
				}
				
				// Counts only classes defined by the given loader itself, not those it delegated
				// to a parent loader.
				if(c.getClassLoader() == cl) {
					statistic.typesFromCL++;
				}
				type = new Type(typeName, pack, cType);
				pack.types.add(type);
			}

			// Visiting constructor and method signatures pulls their parameter and return types
			// into the dictionary, recursively through updateTypes, so that resolveMethods can
			// find them later. A failure here keeps the type entry and still returns true.
			if(checkMethods) {
				try {
					// Try to load the constructors and methods signatures to ensure that these types
					// are also in the dictionary
					for(Constructor<?> cn:c.getConstructors()) {
						for(Class<?> c2:cn.getParameterTypes())
							updateTypes(c2, cl);
					}
					for(java.lang.reflect.Method m:c.getDeclaredMethods()) {
						for(Class<?> c2:m.getParameterTypes())
							updateTypes(c2, cl);
						updateTypes(m.getReturnType(), cl);
					}
				} catch(Throwable th) {
					// be silent
				}
			}
			return true;
		} catch(Throwable e) {
		}
		// Any Throwable from loading or reflection lands in the catch above and yields false.
		return false;
	}

	/**
	 * Appends the (array base) type of the given class if it is not yet in the dictionary.
	 */
	private void updateTypes(Class<?> clazz, ClassLoader cl) {
		String className = getFQName(clazz, false);
		if(className.indexOf('[') > 0)
			className = className.substring(0, className.lastIndexOf('['));
		// Types already present, including primitives, stop the recursion.
		if(findType(className) == null)
			append(className, cl, true);

	}

	/**
	 * Resolves the given dictionary into concrete method/constructor structure.<br/>
	 * You must provide a classloader containing all types in the dictionary.
	 */
	private void resolveMethods(ClassLoader loader, ProgressReporter reporter) {
		// Now, we try to find all possible methods for the types
		int toWork = statistic.classes + statistic.enums + statistic.interfaces;
		// The total covers only the types counted by append during this run.
		reporter.newTask(toWork, "Resolving the class methods...");
		toWork = 0;
		for(Package p:packages)
			for(Type t:p.types) {
				toWork++;
				reporter.worked(toWork, t.getFullQualifiedName());
				// A type that fails to load or reflect is skipped with its remaining members and
				// adds no statistic.
				try {
					Class<?> clazz = loader.loadClass(t.getFullQualifiedName());
					// All declared methods are taken, including non-public ones, while only public
					// constructors are taken below.
					for(java.lang.reflect.Method m:clazz.getDeclaredMethods()) {
						Type[] params = new Type[m.getParameterTypes().length];
						boolean breaked = false;
						for(int i = 0;i < params.length;i++) {
							// Multiple dimension parameters needs handling
							Class<?> pType = m.getParameterTypes()[i];
							String typeName = getFQName(pType,false);
							Type type = findType(typeName);
							if(type == null) {
								breaked = true;
								break;
							}
							params[i] = type;
						}
						if(!breaked) {
							Type returnType = findType(getFQName(m.getReturnType(),false));
							// A method whose return type is unknown is dropped without being
							// counted as ignored; unknown parameter types drop it and are counted.
							if(returnType != null) {
								Method method = new Method(m.getName(), t, params, returnType, Modifier.isStatic(m.getModifiers()));
								if(!containsMethod(t, method)) {
									t.methods.add(method);
									statistic.methods++;
								}
							}
						} else {
							statistic.ignoredMethodsCount++;
							statistic.ignoredMethods.add(getFullMethodName(m));
						}
					}
					for(Constructor<?> cn:clazz.getConstructors()) {
						Type[] params = new Type[cn.getParameterTypes().length];
						boolean breaked = false;
						for(int i = 0;i < params.length;i++) {
							String typeName = getFQName(cn.getParameterTypes()[i],false);
							Type type = findType(typeName);
							if(type == null) {
								breaked = true;
								break;
							}
							params[i] = type;
						}
						if(!breaked) {
							Method method = new Method(t, params);
							if(!containsMethod(t, method)) {
								t.methods.add(method);
								statistic.constructors++;
							}
						} else {
							statistic.ignoredConstructorsCount++;
							statistic.ignoredConstructors.add(getFullConstructorName(cn));
						}
					}
				} catch(Throwable e) {
				}
			}
	}

	/**
	 * Gets the full qualified class name
	 */
	private String getFQName(Class<?> type, boolean simple) {
		Class<?> baseType = type;
		// For other arrays the canonical name already ends in one "[]" per dimension.
		if(type.isArray() && type.getComponentType().isMemberClass()) {
			// We found a inner type and need to check carefully the external declaration
			baseType = type.getComponentType();
			String typeName = resolveInnerClass(baseType, simple);
			return typeName + "[]";
		} else {
			return resolveInnerClass(baseType, simple);
		}
	}

	/**
	 * Get the qualified name parts
	 */
	private String resolveInnerClass(Class<?> type,boolean simple) {
		// Member classes are joined to their declaring chain with '$': a.b.Outer.Inner becomes
		// "a.b.Outer$Inner", or "Outer$Inner" when simple is set. Only the outermost part uses the
		// canonical or simple name.
		if(type.isMemberClass()) {
			return resolveInnerClass(type.getDeclaringClass(),simple) + '$' + type.getSimpleName();
		} else
			return simple?type.getSimpleName():type.getCanonicalName();
	}

	/**
	 * @return a readable description of the constructor
	 */
	private String getFullConstructorName(Constructor<?> cn) {
		StringBuilder method = new StringBuilder(cn.getDeclaringClass().getSimpleName());
		method.append(".<init>("); //$NON-NLS-1$
		Class<?>[] types = cn.getParameterTypes();
		for(int i = 0;i < types.length;i++) {
			method.append(types[i].getSimpleName());
			if(i + 1 < types.length)
				method.append(',');
		}
		method.append(')');
		return method.toString();
	}

	/**
	 * @return a readable description of the method
	 */
	private String getFullMethodName(java.lang.reflect.Method m) {
		StringBuilder method = new StringBuilder(m.getDeclaringClass().getSimpleName());
		method.append('.');
		method.append(m.getName());
		method.append('(');
		Class<?>[] types = m.getParameterTypes();
		for(int i = 0;i < types.length;i++) {
			method.append(types[i].getSimpleName());
			if(i + 1 < types.length)
				method.append(',');
		}
		method.append(')');
		method.append(m.getReturnType().getSimpleName());
		return method.toString();
	}

	public static class Package {
		private String packageSpec;
		public List<Type> types = new ArrayList<Type>();

		/**
		 * @param name the package name; null or blank means the default package
		 */
		private Package(String name) {
			// Null or blank names, as for classes in the unnamed package, are stored as
			// "<default>".
			if(name == null || name.trim().equals(""))
				packageSpec = "<default>";
			else
				packageSpec = name;
		}

		/**
		 * Sorts the types by name and their methods
		 */
		private void sort() {
			Collections.sort(types, new Comparator<Type>() {
				@Override
				public int compare(Type o1, Type o2) {
					return o1.className.compareTo(o2.className);
				}
			});
			for(Type t:types)
				t.sort();
		}

		/** @return the packageSpec */
		public String getPackageName() {
			return packageSpec;
		}
	}

	
	/**
	 * The ordinal of each constant is written to dictionary files and read back by index, so
	 * constants may only be added at the end; reordering or removing one changes the meaning of
	 * saved files.
	 */
	private static enum CType {CLASS,ENUM,INTERFACE,PRIMITIVE}

	public static class Type {
		private Package pack;
		private CType type;
		private String className;
		public List<Method> methods = new ArrayList<Method>();

		/** Constructor for TypeArray */
		private Type() {
		}

		/**
		 * Creates a non-primitive type of the given package
		 */
		private Type(String name, Package pack, CType type) {
			assert name != null && name.trim().length() > 0;
			assert pack != null;
			assert type != null;
			this.pack = pack;
			this.className = name;
			this.type = type;
		}

		/**
		 * Creates a primitive type
		 */
		private Type(String primitive) {
			assert(primitive != null && primitive.trim().length() > 0);
			this.pack = null;
			this.className = primitive;
			this.type = CType.PRIMITIVE;
		}

		/**
		 * Sorts the methods by name
		 */
		private void sort() {
			// The sort is stable, so overloads keep their order. Constructors named "<init>" sort
			// before names that start with a letter, because '<' comes before letters.
			Collections.sort(methods, new Comparator<Method>() {
				@Override
				public int compare(Method o1, Method o2) {
					return o1.methodName.compareTo(o2.methodName);
				}
			});
		}

		/** @return the qualified class name */
		public String getFullQualifiedName() {
			return (type == CType.PRIMITIVE)?className:getPackageName() + '.' + className;
		}

		/** @return the typeName */
		public String getTypeName() {
			return className;
		}

		/**
		 * @return true if the type is a class
		 */
		public boolean isClass() {
			return type == CType.CLASS;
		}

		/**
		 * @return true if the type is an enum
		 */
		public boolean isEnum() {
			return type == CType.ENUM;
		}

		/**
		 * @return true if the type is an interface
		 */
		public boolean isInterface() {
			return type == CType.INTERFACE;
		}

		/**
		 * @return the package name or an empty string for primitives
		 */
		public String getPackageName() {
			// Primitives have no package, so this returns "" and their qualified name is the bare
			// name.
			return pack==null?"":pack.getPackageName();
		}
	}

	/**
	 * Special class to support arrays
	 */
	private static class TypeArray extends Type {
		private Type base;
		private int dimension;

		/**
		 * @param base
		 * @param dimension
		 */
		private TypeArray(Type base, int dimension) {
			assert base!=null;
			assert dimension>-1;
			this.base = base;
			this.dimension = dimension;
		}

		/** @return the dimension */
		public int getDimension() {
			return dimension;
		}

		@Override
		public String getFullQualifiedName() {
			StringBuilder result = new StringBuilder(base.getFullQualifiedName());
			for(int i = 0; i < dimension; i++)result.append("[]");
			return result.toString();
		}

		@Override
		public String getTypeName() {
			return base.getTypeName();
		}

		@Override
		public boolean isClass() {
			return base.isClass();
		}

		@Override
		public boolean isEnum() {
			return base.isEnum();
		}

		@Override
		public boolean isInterface() {
			return base.isInterface();
		}

		@Override
		public String getPackageName() {
			return base.getPackageName();
		}
	}

	public static class Method {
		private Type type;
		private Type returnType;
		private Type[] signature;
		private String methodName;
		private boolean isConstructor,isStatic;

		/**
		 * Creates a regular method
		 */
		private Method(String name, Type type, Type[] params, Type returnType, boolean isStatic) {
			this.type = type;
			this.signature = params;
			this.returnType = returnType;
			this.methodName = name;
			this.isStatic = isStatic;
			this.isConstructor = false;
		}

		/**
		 * Creates a constructor
		 */
		private Method(Type type, Type[] params) {
			this.type = type;
			this.signature = params;
			this.methodName = "<init>";
			this.isConstructor = true;
		}

		/** @return the qualified type name followed by the method name */
		public String getFullQualifiedMethodName() {
			StringBuilder name = new StringBuilder(type.getFullQualifiedName());
			name.append('.');
			name.append(methodName);
			return name.toString();
		}

		/** @return the methodName */
		public String getMethodName() {
			return methodName;
		}

		/**
		 * @return the qualified name of the return type
		 */
		public String getReturnType() {
			// Constructors have no return type and this field stays null for them; check
			// isConstructor first, as getFullQualifiedName does.
			return returnType.getFullQualifiedName();
		}

		/**
		 * @return the comma separated qualified parameter types
		 */
		public String getSignature() {
			StringBuilder sig = new StringBuilder();
			for(int i = 0;i < signature.length;i++) {
				sig.append(signature[i].getFullQualifiedName());
				if(i + 1 < signature.length)
					sig.append(',');
			}
			return sig.toString();
		}

		/** @return the isConstructor */
		public boolean isConstructor() {
			return isConstructor;
		}

		/** @return the isStatic */
		public boolean isStatic() {
			return isStatic;
		}

		/**
		 * @return the qualified method name with signature and return type
		 */
		public String getFullQualifiedName() {
			StringBuilder name = new StringBuilder(type.getFullQualifiedName());
			name.append('.');
			name.append(methodName);
			name.append('(');
			name.append(getSignature());
			name.append(')');
			if(!isConstructor)
				name.append(getReturnType());
			return name.toString();
		}

		/**
		 * @return the name of the declaring type
		 */
		public String getTypeName() {
			return type.getTypeName();
		}

		/**
		 * @return true if the declaring type is a class
		 */
		public boolean isClass() {
			return type.isClass();
		}

		/**
		 * @return true if the declaring type is an enum
		 */
		public boolean isEnum() {
			return type.isEnum();
		}

		/**
		 * @return true if the declaring type is an interface
		 */
		public boolean isInterface() {
			return type.isInterface();
		}

		/**
		 * @return the package name of the declaring type
		 */
		public String getPackageName() {
			return type.getPackageName();
		}
	}

	/**
	 * Reads the existing JAR files and updates the dictionary
	 * 
	 * @param jars
	 */
	public static void appendJars(ClassNameDictionary dict, String[] jars, ProgressReporter reporter) {
		JarFileLoader cl = new JarFileLoader();
		try {
			// All jars join the loader before any entry is appended, so a class may refer to types
			// from a later jar.
			cl.addFiles(jars);
			for(String jarPath:jars) {
				JarFile file = new JarFile(jarPath);

				reporter.newTask(file.size(), "Reading " + file.getName());
				int items = 0;
				Enumeration<JarEntry> en = file.entries();
				while(en.hasMoreElements()) {
					dict.statistic.jarEntries++;
					JarEntry e = en.nextElement();
					String clazz = e.getName();
					items++;
					reporter.worked(items, e.getName());
					if(clazz.endsWith(".class")) { //$NON-NLS-1$
						// Attention: We ignore all anonymous types
						dict.statistic.jarClassEntries++;
						// Cuts at the first '.', e.g. "a/b/C$D.class" becomes "a/b/C$D"; slashes
						// become dots before append.
						clazz = clazz.substring(0, clazz.indexOf('.')); // Remove the .class extension
						// Type check!
						if(clazz.indexOf('$') != -1) {
							// Is this an inner class?
							String subClass = clazz.substring(clazz.indexOf('$') + 1);
							// The catch is the path for real inner classes. A single non-numeric
							// level such as "C$Inner" makes parseInt throw and is appended. "C$1"
							// parses, and "C$A$B" skips the parse, so both are counted as
							// anonymous and not appended here.
							try {
								// We have a $ sign
								if(subClass.indexOf('$') == -1) {
									// May be an anonymous inner?
									Integer.parseInt(subClass);
								}
								// No inner -> anonymous inner
								dict.statistic.ignoredJarAnonymousTypes++;
							} catch(NumberFormatException e2) {
								// Inner
								clazz = clazz.replace('/', '.');
								// Update the package types with the class
								if(dict.append(clazz, cl, true)) {
									dict.statistic.innerJarTypes++;
								}
								else {
									dict.statistic.ignoredInnerJarTypesCount++;
									dict.statistic.ignoredInnerJarTypes.add(subClass);
								}
							}
						} else {
							// Top-Level class for sure, so append to type dictionary
							// clear the name
							clazz = clazz.replace('/', '.');
							// Update the package types with the class
							if(dict.append(clazz, cl, true)) {
								dict.statistic.jarTypes++;
							}
							else {
								dict.statistic.ignoredJarTypesCount++;
								dict.statistic.ignoredJarTypes.add(clazz);
							}
						}
					}
				}
			}
			// Methods are resolved only after all types are known, and then everything is sorted;
			// save takes its indices from that sorted order.
			dict.resolveMethods(cl, reporter);
			dict.sort();
		} catch(Exception e) {
			Trace.error("The dictionary coud not be updated! " + e.getMessage(), e); //$NON-NLS-1$
		}
		// The statistic is printed even when the update failed.
		System.out.print(dict.statistic);
	}

	/**
	 * A support class which allows to add additional files at runtime
	 */
	private static class JarFileLoader extends URLClassLoader {
		public JarFileLoader() {
			// Starts without URLs; jars are added through addURL, and lookups go to the parent
			// loader first.
			super(new URL[0]);
		}

		public void addFiles(String[] paths) throws MalformedURLException {
			for(String path:paths)
				addFile(path);
		}

		public void addFile(String path) throws MalformedURLException {
			addURL(new File(path).toURL());
		}
	}

	/**
	 * Some statisics
	 */
	public static class ProgressStatistic {
		private int jarEntries,jarClassEntries;
		
		private int innerJarTypes,ignoredInnerJarTypesCount;
		private List<String> ignoredInnerJarTypes = new ArrayList<String>();
		private int ignoredJarAnonymousTypes;
		
		private int jarTypes,ignoredJarTypesCount;
		private List<String> ignoredJarTypes = new ArrayList<String>();
		
		private int packages,interfaces,enums,classes,typesFromCL;
		
		private int methods,ignoredMethodsCount;
		private List<String> ignoredMethods = new ArrayList<String>();
		private int constructors,ignoredConstructorsCount;
		private List<String> ignoredConstructors = new ArrayList<String>();
		
		@Override
		public String toString() {
			StringBuilder out = new StringBuilder();
			out.append('\n');
			out.append("Dictionary Progress Statistic"); //$NON-NLS-1$
			out.append('\n');
			out.append("-----------------------------"); //$NON-NLS-1$
			out.append('\n');

			out.append("Seen JAR entries..................... " + jarEntries); //$NON-NLS-1$
			out.append('\n');
			out.append("Seen .class entries.................. " + jarClassEntries); //$NON-NLS-1$
			out.append('\n');

			out.append("Seen type entries.................... " + jarTypes); //$NON-NLS-1$
			out.append('\n');
			out.append("Seen and ignored type entries........ " + ignoredJarTypesCount); //$NON-NLS-1$
			out.append('\n');
			out.append("Seen inner entries................... " + innerJarTypes); //$NON-NLS-1$
			out.append('\n');
			out.append("Seen and ignored inner entries....... " + ignoredInnerJarTypesCount); //$NON-NLS-1$
			out.append('\n');
			out.append("Seen and ignored anonymous entries... " + ignoredJarAnonymousTypes); //$NON-NLS-1$
			out.append("\n\n");
			
			out.append("Packages............................. " + packages); //$NON-NLS-1$
			out.append('\n');
			out.append("Interfaces........................... " + interfaces); //$NON-NLS-1$
			out.append('\n');
			out.append("Enums................................ " + enums); //$NON-NLS-1$
			out.append('\n');
			out.append("Classes.............................. " + classes); //$NON-NLS-1$
			out.append('\n');
			out.append("Types Loaded from jars............... " + typesFromCL); //$NON-NLS-1$
			out.append("\n\n");
			
			out.append("Methods.............................. " + methods); //$NON-NLS-1$
			out.append('\n');
			out.append("Unresolved methods................... " + ignoredMethodsCount); //$NON-NLS-1$
			out.append('\n');
			out.append("Constructors......................... " + constructors); //$NON-NLS-1$
			out.append('\n');
			out.append("Unresolved constructors.............. " + ignoredConstructorsCount); //$NON-NLS-1$
			out.append("\n\n");

			out.append(" [ Unresolved Types ]\n");
			for(String t : ignoredJarTypes) {
				out.append("    ");
				out.append(t);
				out.append('\n');
			}
			out.append(" [ Unresolved Inner Types ]\n");
			for(String t : ignoredInnerJarTypes) {
				out.append("    ");
				out.append(t);
				out.append('\n');
			}
			out.append(" [ Unresolved Methods ]\n");
			for(String t : ignoredMethods) {
				out.append("    ");
				out.append(t);
				out.append('\n');
			}
			out.append(" [ Unresolved Constructors ]\n");
			for(String t : ignoredConstructors) {
				out.append("    ");
				out.append(t);
				out.append('\n');
			}
			return out.toString();
		}

		/**
		 * @return the jarEntries
		 */
		public int getJarEntries() {
			return jarEntries;
		}

		/**
		 * @return the jarClassEntries
		 */
		public int getJarClassEntries() {
			return jarClassEntries;
		}

		/**
		 * @return the innerJarTypes
		 */
		public int getInnerJarTypes() {
			return innerJarTypes;
		}

		/**
		 * @return the ignoredInnerJarTypesCount
		 */
		public int getIgnoredInnerJarTypesCount() {
			return ignoredInnerJarTypesCount;
		}

		/**
		 * @return the ignoredInnerJarTypes
		 */
		public List<String> getIgnoredInnerJarTypes() {
			return ignoredInnerJarTypes;
		}

		/**
		 * @return the ignoredJarAnonymousTypes
		 */
		public int getIgnoredJarAnonymousTypes() {
			return ignoredJarAnonymousTypes;
		}

		/**
		 * @return the jarTypes
		 */
		public int getJarTypes() {
			return jarTypes;
		}

		/**
		 * @return the ignoredJarTypesCount
		 */
		public int getIgnoredJarTypesCount() {
			return ignoredJarTypesCount;
		}

		/**
		 * @return the ignoredJarTypes
		 */
		public List<String> getIgnoredJarTypes() {
			return ignoredJarTypes;
		}

		/**
		 * @return the packages
		 */
		public int getPackages() {
			return packages;
		}

		/**
		 * @return the interfaces
		 */
		public int getInterfaces() {
			return interfaces;
		}

		/**
		 * @return the enums
		 */
		public int getEnums() {
			return enums;
		}

		/**
		 * @return the classes
		 */
		public int getClasses() {
			return classes;
		}

		/**
		 * @return the typesFromCL
		 */
		public int getTypesFromCL() {
			return typesFromCL;
		}

		/**
		 * @return the methods
		 */
		public int getMethods() {
			return methods;
		}

		/**
		 * @return the ignoredMethodsCount
		 */
		public int getIgnoredMethodsCount() {
			return ignoredMethodsCount;
		}

		/**
		 * @return the ignoredMethods
		 */
		public List<String> getIgnoredMethods() {
			return ignoredMethods;
		}

		/**
		 * @return the constructors
		 */
		public int getConstructors() {
			return constructors;
		}

		/**
		 * @return the ignoredConstructorsCount
		 */
		public int getIgnoredConstructorsCount() {
			return ignoredConstructorsCount;
		}

		/**
		 * @return the ignoredConstructors
		 */
		public List<String> getIgnoredConstructors() {
			return ignoredConstructors;
		}
	}

	/**
	 * Input to report progress on dictionary operation
	 */
	public interface ProgressReporter {
		/**
		 * Notifies about a new task
		 * @param max
		 * @param message
		 */
		void newTask(int max, String message);
		/**
		 * Notifies about worked done values
		 * @param worked
		 * @param message
		 */
		void worked(int worked, String message);
		/**
		 * Reports an error
		 * @param message
		 */
		void error(String message);
	}
}
