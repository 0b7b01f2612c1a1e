/*
 * Loads a binary dictionary of packages, their types and the methods of those types from a stream,
 * then answers prefix searches over it. Each hit is reported to a ProfilingTypeSearchListener, and
 * an IProgressMonitor is checked so a search can stop early. All packages and types are read
 * before any method, so method records can point at any type by package index and type index. Each
 * match method walks the package-to-type-to-method tree in load order and returns whether anything
 * matched; on cancellation it returns what it had found so far. matchArrayMethods fills the
 * arrayMethods cache on first use and copies those methods onto a throwaway array type.
 */
package com.sap.jvm.profiling.ui.workbench.filter;

import com.sap.jvm.profiling.ui.search.ProfilingTypeSearchListener;
import com.sap.jvm.profiling.ui.search.ProfilingTypesProvider;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ClassNameDictionary {

	/**
	 * The first UTF string of a stream must equal this value; load returns null for any stream
	 * whose header differs.
	 */
	public static String HEADER_DICT = "SAP-JVM Type Dictionary"; //$NON-NLS-1$

	public static String PRIMITIVE_VOID = "void"; //$NON-NLS-1$

	/**
	 * When a record's package index is -1, its type index selects from this array, so index 1
	 * resolves to long and index 8 to void. The order is part of the stream format.
	 */
	private static final TypeImpl[] PRIMITIVES = new TypeImpl[] {
			new TypeImpl("int"), new TypeImpl("long"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeImpl("double"), new TypeImpl("char"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeImpl("float"), new TypeImpl("short"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeImpl("byte"), new TypeImpl("boolean"), //$NON-NLS-1$ //$NON-NLS-2$
			new TypeImpl(PRIMITIVE_VOID)
	};

	public static interface ProgressReporter {
		void newTask(int totalWork, String taskName);
		void worked(int workedAmount, String taskName);
	}

	/**
	 * load turns a stream byte into a constant through CType.values(), so byte 0 is CLASS, 1 ENUM
	 * and 2 INTERFACE. Reordering the constants changes how dictionaries are read.
	 */
	private static enum CType {CLASS, ENUM, INTERFACE, PRIMITIVE};

	/**
	 * A primitive or package-qualified type together with the methods load attached to it. pack is
	 * null for primitives and for array types.
	 */
	private static class TypeImpl implements ProfilingTypesProvider.Type {

		PackageImpl pack;
		CType type;
		String className;
		private List<MethodImpl> methods = new ArrayList<MethodImpl>();

		/**
		 * Leaves every field null; TypeArrayImpl overrides each query to answer from its base
		 * type.
		 */
		TypeImpl() {/*ONLY for Arrays*/}

		TypeImpl(String primitive) {
			assert primitive != null && primitive.trim().length() > 0;
			this.pack = null;
			this.className = primitive;
			this.type = CType.PRIMITIVE;
		}

		TypeImpl(String name, PackageImpl pack, CType type) {
			assert name != null && name.trim().length() > 0;
			assert pack != null;
			assert type != null;
			this.pack = pack;
			this.className = name;
			this.type = type;
		}

    /**
     * Joins package and simple name with a dot unless the type is primitive or has no package:
     * java.lang plus String gives java.lang.String, and int stays int. Default-package types come
     * out as "<default>.Name".
     */
    public String getFullQualifiedName() {
        return type != CType.PRIMITIVE && this.pack != null ? this.getPackageName()+'.'+className : className;
    }

    public String getTypeName() {
      return className;
    }

		public boolean isClass() {
		  return this.type == CType.CLASS;
		}

    public boolean isEnum() {
      return this.type == CType.ENUM;
    }

    public boolean isInterface() {
      return this.type == CType.INTERFACE;
    }

    /**
     * Primitives answer an empty string rather than null.
     */
    public String getPackageName() {
      return this.pack == null ? "" : pack.getPackageName();
    }
	}

	/**
	 * An array of base with dimension pairs of brackets. Every query is delegated to base.
	 */
	private static class TypeArrayImpl extends TypeImpl {

	  TypeImpl base;
	  int dimension;


	  TypeArrayImpl(TypeImpl base, int dimension) {
	    assert base != null;
	    assert dimension > -1;
	    this.base = base;
	    this.dimension = dimension;
	  }

	  @Override
    public String getFullQualifiedName() {
	    // Starts from the base's simple name, so the package is dropped: java.lang.String with
	    // dimension 2 prints as String[][].
	    StringBuilder result = new StringBuilder(base.getTypeName());
	    for ( int i = 0; i < dimension; i++) {
	      result.append("[]"); //$NON-NLS-1$
	    }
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

	/**
	 * One package with its types in stream order; a type's index in this list is the type index
	 * used by method records.
	 */
	private static class PackageImpl implements ProfilingTypesProvider.Package {

		private String packageSpec;
		private List<TypeImpl> types;

		PackageImpl(String name) {
			types = new ArrayList<TypeImpl>();
			// A null or blank name becomes "<default>", so no package has an empty name. The
			// matchers compare prefixes against this label.
			if ( name == null || name.trim().equals("")) { //$NON-NLS-1$
				this.packageSpec = "<default>"; //$NON-NLS-1$
			} else {
				this.packageSpec = name;
			}
		}

    public String getPackageName() {
      return this.packageSpec;
    }
	}

	private static class MethodImpl implements ProfilingTypesProvider.Method {
		TypeImpl type;
		TypeImpl returnType;
		TypeImpl[] signature;
		String methodName;
		boolean isConstructor;
		boolean isStatic;

		/**
		 * Regular method; returnType may be a TypeArrayImpl, and a null returnType is reported as
		 * void.
		 */
		MethodImpl(String name, TypeImpl type, TypeImpl params[], TypeImpl returnType, boolean isStatic) {
			this.type = type;
			this.signature = params;
			this.returnType = returnType;
			this.methodName = name;
			this.isStatic = isStatic;
			this.isConstructor = false;
		}

		/**
		 * The name is the declaring type's simple name; returnType stays null and isStatic stays
		 * false.
		 */
		MethodImpl(TypeImpl type, TypeImpl[] params) { // CONSTRUCTOR
			this.type = type;
			this.signature = params;
			this.methodName = type.getTypeName();
			this.isConstructor = true;
		}

		public String getFullQualifiedMethodName() {
			StringBuilder name = new StringBuilder(type.getFullQualifiedName());
			name.append('.').append(methodName);
			return name.toString();
		}

    public String getMethodName() {
      return methodName;
    }

    public String getReturnType() {
      // A constructor reports its declaring type as its return type; otherwise a null returnType
      // reads as void.
      return this.isConstructor ? type.getFullQualifiedName() : returnType == null ? ClassNameDictionary.PRIMITIVE_VOID : returnType.getFullQualifiedName();
    }

    /**
     * Joins the parameters' names with commas and no spaces: int and java.lang.String give
     * "int,java.lang.String". No parameters give an empty string.
     */
    public String getSignature() {
			StringBuilder sig = new StringBuilder();
			for ( int i = 0; i < this.signature.length; i++) {
				sig.append(this.signature[i].getFullQualifiedName());
				if ( ( i+1 ) < this.signature.length )
					sig.append(',');
			}
			return sig.toString();
		}

		public boolean isConstructor() {
			return isConstructor;
		}

		public boolean isStatic() {
			return isStatic;
		}

    /**
     * For example, java.lang.String.substring(int,int).
     */
    public String getFullQualifiedName() {
			StringBuilder name = new StringBuilder(type.getFullQualifiedName());
			name.append('.').append(methodName).append('(');
			name.append(this.getSignature()).append(')');
			return name.toString();
		}

    /**
     * Uses simple names throughout, as in String.indexOf(String,int). Array parameters go through
     * getFullQualifiedName, which for TypeArrayImpl already omits the package and adds the
     * brackets.
     */
    public String getFullNameWithSimpleTypes() {
	    StringBuilder name = new StringBuilder(type.getTypeName());
      name.append('.').append(methodName).append('(');
      for ( int i = 0; i < this.signature.length; i++) {
        if (signature[i] instanceof TypeArrayImpl) {
          name.append(signature[i].getFullQualifiedName());
        } else {
          name.append(signature[i].getTypeName());
        }
        if ( ( i+1 ) < this.signature.length )
          name.append(',');
      }
      name.append(')');
      return name.toString();
    }

    public String getTypeName() {
      return type.getTypeName();
    }

    public boolean isClass() {
      return type.isClass();
    }

    public boolean isEnum() {
      return type.isEnum();
    }

    public boolean isInterface() {
      return type.isInterface();
    }

    public String getPackageName() {
      return type.getPackageName();
    }

	}

	/**
	 * Packages in stream order; a package's position here is the package index that method,
	 * parameter and return-type records refer to.
	 */
	private List<PackageImpl> packages = new ArrayList<PackageImpl>(1000);
	/**
	 * Instance methods of java.lang.Object, filled on the first call to matchArrayMethods and
	 * reused after that.
	 */
	private List<MethodImpl> arrayMethods = new ArrayList<MethodImpl>();

	/**
	 * Returns null only if the file cannot be opened; all other outcomes are those of
	 * load(InputStream).
	 */
	public static ClassNameDictionary load(String path) {
		try {
			return ClassNameDictionary.load(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			Trace.error("Problems on loading the dictionary!", new Object[] {e}); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Reads the header, then a version int, then the packages with their types, then the methods.
	 * It returns null on a wrong header. If any exception is thrown while reading, it is logged
	 * and the dictionary is returned holding whatever was read up to that point.
	 */
	public static ClassNameDictionary load(InputStream input) {
		ClassNameDictionary dic = new ClassNameDictionary();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(input));
			String header = in.readUTF();
			// The version is read and discarded; it must still be consumed before the package
			// count.
			in.readInt(); // version ...
			if (!header.equals(HEADER_DICT)) {
				Trace.warn("The Type Dictionary could not be read! "); //$NON-NLS-1$
				return null;
			}
			// Read the packages
			int pLength = in.readInt();
			for (int pPos = 0; pPos < pLength; pPos++) {
				PackageImpl p = new PackageImpl(in.readUTF());
				dic.packages.add(p);
				// Read the types
				int tLength = in.readInt();
				for (int tPos = 0; tPos < tLength; tPos++) {
					// The byte is an ordinal into CType; a value outside 0 to 3 throws and ends
					// loading.
					CType type = CType.values()[in.readByte()];
					TypeImpl t = new TypeImpl(in.readUTF(), p, type);
					p.types.add(t);
				}
			}
			// Read global the methods
			int mLength = in.readInt();
			for (int m = 0; m < mLength; m++) {
				MethodImpl method = null;
				int pPos = in.readInt();
				int tPos = in.readInt();
				// The declaring type is looked up directly in packages, so unlike parameter types
				// it cannot be a primitive.
				TypeImpl type = dic.packages.get(pPos).types.get(tPos);

				// A zero byte means static, and a zero in the next byte means constructor.
				// Constructor records carry no name string.
				boolean isStatic = in.readByte() == 0;
				boolean isConstructor = in.readByte() == 0;
				String name = isConstructor ? null : in.readUTF();
				// The parameter count is read as a signed byte.
				TypeImpl[] signature = new TypeImpl[in.readByte()];
				for ( int i = 0; i < signature.length; i++) {
				  // Each parameter is stored as a dimension byte, a package index and a type
				  // index. A dimension above zero wraps the type, so dimension 2 on int gives
				  // int[][].
				  int arrayD = in.readByte();
					pPos = in.readInt();
					tPos = in.readInt();
					TypeImpl t = dic.getTypeAtPos( pPos, tPos);
					assert t != null;
					signature[i] = (arrayD > 0 ? new TypeArrayImpl(t, arrayD): t);
				}
				// Only non-constructors carry a return-type record, in the same three-field layout
				// as a parameter.
				if ( isConstructor ) {
					method = new MethodImpl(type,signature);
				} else {
				  int arrayD = in.readByte();
					pPos = in.readInt();
					tPos = in.readInt();
					TypeImpl returnType = dic.getTypeAtPos( pPos, tPos);
	        assert returnType != null;
	        returnType = (arrayD > 0 ? new TypeArrayImpl(returnType, arrayD): returnType);
					method = new MethodImpl(name,type,signature, returnType, isStatic);
				}
				// Methods are reachable only through their declaring type's list, which is what
				// every matcher walks.
				type.methods.add(method);
			}
		} catch (Exception e) {
			Trace.error("Problems on loading the dictionary!", new Object[] {e}); //$NON-NLS-1$
		}
		return dic;
	}

	// -------------------------------------------------------------------------------------------------------------
	//
	// Matchings
	//
	// -------------------------------------------------------------------------------------------------------------

	public boolean matchPackage(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		// The total reported to the listener is the package count; this matcher steps once per
		// package.
		int work = packages.size();
		int worked = 1;
		boolean found = false;
		for (PackageImpl e : packages) {
			if (monitor.isCanceled()) return found;
			// Plain prefix test, so "<default>" is matched only by a prefix such as "<def".
			if (e.getPackageName().startsWith(prefix)) {
				found = true;
				listener.encounteredPackage(e);
			}
			listener.searchingTaskStepped(e.getPackageName(), worked++, work);
		}
		return found;
	}

	/**
	 * Matches method simple names over every method of every type. The prefix must be non-empty,
	 * because its first character is read.
	 */
	public boolean matchMethodNames(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		int work = packages.size();
		int worked = 1;
		boolean found = false;
		for (PackageImpl p : packages) {
			if (monitor.isCanceled()) return found;
			for (TypeImpl t : p.types) {
				if (monitor.isCanceled()) return found;
				// Steps once per type against a total that counts packages.
				listener.searchingTaskStepped("", worked++, work); //$NON-NLS-1$
				for (MethodImpl m : t.methods) {
					if (monitor.isCanceled()) return found;
					// Comparing the first characters is a cheap reject before the full startsWith.
					if (m.methodName.charAt(0) == prefix.charAt(0) && m.getMethodName().startsWith(prefix)) {
						found = true;
						listener.encounteredMethod(m);
					}
				}
			}
		}
		return found;
	}

	/**
	 * Narrows the search by package, then by type, before testing methods. For the prefix
	 * java.util.List.ad, package java.util and type java.util.List pass, and methods named
	 * java.util.List.add... are reported.
	 */
	public boolean matchFullQualifiedMethodNames(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		int work = packages.size();
		int worked = 1;
		boolean found = false;
		for (PackageImpl p : packages) {
			if (monitor.isCanceled()) return found;
			// Packages whose name is not a leading part of the prefix are skipped along with all
			// their types.
			if ( prefix.startsWith(p.getPackageName()) ) {
				for (TypeImpl t : p.types) {
					if (monitor.isCanceled()) return found;
					listener.searchingTaskStepped("", worked++, work); //$NON-NLS-1$
					if (prefix.startsWith(t.getFullQualifiedName())) {
						for (MethodImpl m : t.methods) {
							if (monitor.isCanceled()) return found;
							if (m.getFullQualifiedMethodName().startsWith(prefix)) {
								found = true;
								listener.encounteredMethod(m);
							}
						}
					}
				}
			}
		}
		return found;
	}

	/**
	 * Splits at the last dot: java.util.Map.put gives class pattern java.util.Map and method
	 * pattern put. A prefix with no dot falls back to matchMethodNames.
	 */
	public boolean matchSmartMethodNames(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor ) {
		int idx = prefix.lastIndexOf('.');
		if ( idx == -1)
			return matchMethodNames(prefix, listener, monitor);
		String methodPattern = prefix.substring(idx+1);
		String classPattern = prefix.substring(0,idx);
		// Class pattern plus '$', used to report the nested types of the named class, such as
		// Map$Entry for Map.
		String innerClassPattern = classPattern + '$';
		int work = packages.size();
		int worked = 1;
		boolean found = false;
		// A dot left in the class pattern means a qualified class name; the type must equal it
		// exactly.
		if ( classPattern.lastIndexOf('.') != -1) { // FULL QUALIFIED CLASS NAME
			for (PackageImpl p : packages) {
				if (monitor.isCanceled()) return found;
				if ( classPattern.startsWith(p.getPackageName()) ) {
					for (TypeImpl t : p.types) {
						if (monitor.isCanceled()) return found;
						listener.searchingTaskStepped("", worked++, work); //$NON-NLS-1$
						if (classPattern.equals(t.getFullQualifiedName())) {
							for (MethodImpl m : t.methods) {
								if (monitor.isCanceled()) return found;
								if (m.getFullQualifiedMethodName().startsWith(prefix)) {
									found = true;
									listener.encounteredMethod(m);
								}
							}
						}
            // Types are checked whether or not the class itself matched, so nested types are
            // reported even when they are the only hits.
            if (t.getFullQualifiedName().startsWith(innerClassPattern)) {
              found = true;
              listener.encounteredType(t);
            }
					}
				}
			}
		} else { // ONLY CLASS NAME
			for (PackageImpl p : packages) {
				if (monitor.isCanceled()) return found;
				for (TypeImpl t : p.types) {
					if (monitor.isCanceled()) return found;
				  // For nested types only the part after the last '$' is compared, so Entry.get
				  // finds the methods of Map$Entry. Reusing idx here is possible because its first
				  // value is no longer needed.
				  if ((idx = t.className.lastIndexOf('$')) != -1) { // Special case for inner classes
            String innerClass = t.className.substring(idx + 1);
            if (innerClass.equals(classPattern)) {
              for (MethodImpl m : t.methods) {
                if (monitor.isCanceled()) return found;
                if (m.getMethodName().startsWith(methodPattern)) {
                  found = true;
                  listener.encounteredMethod(m);
                }
              }
            }
            if (t.className.startsWith(innerClassPattern)) {
              found = true;
              listener.encounteredType(t);
            }
          } else if (t.getTypeName().equals(classPattern)) {
						for (MethodImpl m : t.methods) {
							if (monitor.isCanceled()) return found;
							if (m.getMethodName().startsWith(methodPattern)) {
								found = true;
								listener.encounteredMethod(m);
							}
						}
					}
				}
				// This branch steps once per package, while the qualified branch steps once per
				// type.
				listener.searchingTaskStepped(p.getPackageName(), worked++, work);
			}
		}
		return found;
	}

	/**
	 * Matches simple type names; the prefix must be non-empty. A prefix containing '$' is matched
	 * against the whole name, so Map$E finds Map$Entry. Without '$', nested types are matched only
	 * on the part after the last '$', so Ent also finds Map$Entry.
	 */
	public boolean matchClassNames(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor ) {
		int work = packages.size();
		int worked = 1;
		boolean found = false;
		boolean innerClassPattern = prefix.indexOf('$') != -1;
		for (PackageImpl p : packages) {
			if ( monitor.isCanceled() ) return found;
			for (TypeImpl t : p.types) {
				if ( monitor.isCanceled() ) return found;
				if (innerClassPattern) {
          if (t.className.charAt(0) == prefix.charAt(0) && t.className.startsWith(prefix)) {
            found = true;
            listener.encounteredType(t);
          }
				} else {
          int idx;
          if ((idx = t.className.lastIndexOf('$')) != -1) { // Special case for inner classes
            String innerClass = t.className.substring(idx + 1);
            if (innerClass.charAt(0) == prefix.charAt(0) && innerClass.startsWith(prefix)) {
              found = true;
              listener.encounteredType(t);
            }
          } else if (t.className.charAt(0) == prefix.charAt(0) && t.className.startsWith(prefix)) {
            found = true;
            listener.encounteredType(t);
          }
				}
				listener.searchingTaskStepped(t.getFullQualifiedName(), worked++, work);
			}
		}
		return found;
	}

	/**
	 * Only packages whose label is a leading part of the prefix are scanned. For java.util.Ar,
	 * packages java and java.util qualify and java.util.ArrayList matches.
	 */
	public boolean matchFullClassNames(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor) {
		int work = packages.size();
		int worked = 1;
		boolean found = false;
		for (PackageImpl p : packages) {
			if ( monitor.isCanceled() ) return found;
			if ( prefix.startsWith(p.packageSpec) ) {
				for (TypeImpl t : p.types) {
					if ( monitor.isCanceled() ) return found;
					if (t.getFullQualifiedName().startsWith(prefix)) {
						found = true;
						listener.encounteredType(t);
					}
				}
			}
			listener.searchingTaskStepped(p.getPackageName(), worked++, work);
		}
		return found;
	}

  /**
   * Reports only the first type in load order whose simple name starts with the prefix, and
   * returns true at once. On cancellation or no match it returns false.
   */
  public boolean matchFirstClassName(String prefix, ProfilingTypeSearchListener listener, IProgressMonitor monitor ) {
	  int work = packages.size();
	  int worked = 1;
	  for (PackageImpl p : packages) {
	    if ( monitor.isCanceled() ) return false;
	    for (TypeImpl t: p.types ) {
	      if ( monitor.isCanceled() ) return false;
	      if ( t.className.startsWith(prefix)) {
	        listener.encounteredType(t);
	        return true;
	      }
	      listener.searchingTaskStepped(t.getFullQualifiedName(), worked++, work);
	    }
	  }
	  return false;
	}

	/**
	 * Expects a name containing '[', such as java.lang.String[][]; without one, substring receives
	 * -1 and throws.
	 */
	public void matchArrayMethods(String type, ProfilingTypeSearchListener listener, IProgressMonitor monitor ) {
	  // Only filled while the cache is empty, so a dictionary without these methods is scanned
	  // again on every call.
	  if (arrayMethods.isEmpty()) { // Initialize the global array type methods
	    for (PackageImpl p: packages ) {
	      if (p.getPackageName().equals("java.lang")) { //$NON-NLS-1$
  	      for (TypeImpl t : p.types) {
  	        if (t.getTypeName().equals("Object")) { //$NON-NLS-1$
    	        for (MethodImpl m: t.methods) {
    	          if (!m.isConstructor() && !m.isStatic())
    	            arrayMethods.add(m);
    	        }
    	      }
    	    }
	      }
	    }
	  }
	  if ( monitor.isCanceled() ) return;
	  // For java.lang.String[][], arrayType is java.lang.String and the last dot is at 9. That
	  // gives package java.lang and base name String[][]. The index is valid in type because
	  // arrayType is its prefix.
	  int idx = type.indexOf('[');
	  String arrayType = type.substring(0,idx);
	  idx = arrayType.lastIndexOf('.');
	  PackageImpl p = null;
	  String baseType = type;
	  TypeImpl arr_type = null;
	  // With no dot, as in int[], p stays null and the whole string becomes the type name.
	  if ( idx != -1) {
	    p = new PackageImpl(arrayType.substring(0,idx));
	    baseType = type.substring(idx + 1);
	  }
	  arr_type = new TypeImpl(baseType,p,CType.CLASS);

	  for (MethodImpl m: arrayMethods) {
	    // The copies share signature and returnType with Object's methods; only the declaring type
	    // changes, so a name prints as java.lang.String[][].toString.
	    MethodImpl m_arr = new MethodImpl(m.methodName, arr_type,m.signature,m.returnType,m.isStatic);
	    arr_type.methods.add(m_arr);
	  }

	  if ( monitor.isCanceled() ) return;

	  for (MethodImpl m: arr_type.methods) {
	    listener.encounteredMethod(m);
	  }
	}

	// -------------------------------------------------------------------------------------------------------------
	//
	// Private helper methods
	//
	// -------------------------------------------------------------------------------------------------------------

	private TypeImpl getTypeAtPos(int pIdx, int tIdx) {
		// Package index -1 selects a primitive by type index; any other pair indexes the loaded
		// packages.
		if (pIdx == -1) {
			return PRIMITIVES[tIdx];
		}

		return this.packages.get(pIdx).types.get(tIdx);
	}
}
