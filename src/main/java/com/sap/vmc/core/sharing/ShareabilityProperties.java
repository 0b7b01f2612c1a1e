package com.sap.vmc.core.sharing;

/**
 * Class to represent shareability properties information.
 */
@Deprecated
public class ShareabilityProperties {

	// Defined constants which can be used to interpret return values of bit set
	public static final int REASON_OK_DEFINED =
		0x10;
	public static final int REASON_OK_DERIVED =
		0x20;
	public static final int REASON_NOT_SERIALIZABLE =
		0x40;
	public static final int REASON_HAS_READOBJECT =
		0x80;
	public static final int REASON_HAS_WRITEOBJECT =
		0x100;
	public static final int REASON_HAS_READEXTERNAL =
		0x200;
	public static final int REASON_HAS_WRITEEXTERNAL =
		0x400;
	public static final int REASON_HAS_READRESOLVE =
		0x800;
	public static final int REASON_HAS_WRITEREPLACE =
		0x1000;
	public static final int REASON_NOT_SERIALIZABLE_AND_NONTRIVIAL_CONSTRUCTOR =
		0x2000;
	public static final int REASON_HAS_TRANSIENT_FIELDS =
		0x4000;
	public static final int REASON_HAS_SERIALPERSISTENTFIELDS_FIELD =
		0x8000;
	public static final int REASON_HAS_NONTRIVIAL_FINALIZER =
		0x10000;
	public static final int REASON_IS_REFERENCE =
		0x20000;
	public static final int REASON_NOT_SHAREABLE_CLASS_LOADER =
		0x40000;
	public static final int REASON_ENUM_HAS_NONFINAL_MEMBERS =
		0x80000;
	public static final int REASON_ENUM_HAS_NONCONSTANT_CONSTRUCTOR_CODE =
		0x100000;
	public static final int REASON_ENUM_HAS_NONCONSTANT_CONSTRUCTOR_ARGS =
		0x200000;
	public static final int REASON_ENUM_HAS_NONCONSTANT_CLINIT_CODE =
		0x400000;
	public static final int REASON_ENUM_NOT_PARSEABLE =
		0x800000;	

	// Bit positions of the first and the last reason
	public static final int REASON_FIRST =
		4;
	public static final int REASON_LAST =
		24;
	/**
	 * Either OK bit alone makes a class shareable, whatever other reason bits are set.
	 */
	public static final int REASON_OK =
		REASON_OK_DEFINED | REASON_OK_DERIVED;
	
	// Reason texts, corresponding to defined constants, one after one.	
	private static final String[] REASON_MESSAGES = {
		"  It is a defined shareable class.",
		"  It is a derived shareable class.",
 		"  It is not serializable.",
		"  It has a custom serialization method " +
		"'readObject(ObjectInputStream)'.",
		"  It has a custom serialization method " +
		"'writeObject(ObjectOutputStream)'.",
		"  It has a custom serialization method " +
		"'readExternal(ObjectInput)'.",
		"  It has a custom serialization method " +
		"'writeExternal(ObjectOutput)'.",
		"  It has a custom serialization method 'readResolve()'.",
		"  It has a custom serialization method 'writeReplace()'.",
		"  It has a nonserializable base class " +
		"which has a nontrivial default constructor.",
		"  It has transient fields.",
		"  It has an 'ObjectStreamField[] serialPersistentFields' field.",
		"  It has a nontrivial finalizer.",
		"  It is derived from 'Reference'.",
		"  It does not have a shareable class loader.",
		"  It is an enum class and has non-final member variables.",
		"  It is an enum class and has a constructor with non-constant input.",
		"  It is an enum class and has non-constant constructor arguments.",
		"  It is an enum class and has non-constant class initialization code.",
		"  It is an enum class and the VM was unable to analyze it " +
		"(should not happen - please report as bug)."
	};

	private Class<?> clazz;
	private int reasonCode;
	
	/**
	 * Constructs a new <code>ShareabilityProperties</code> object for the given class and
	 * according to the <code>reasonCode</code>.
	 * @param clazz The class that was analyzed for shareability.
	 * @param reasonCode The bit encoded reason information.
	 */
	public ShareabilityProperties(Class<?> clazz, int reasonCode) {
		this.clazz = clazz;
		this.reasonCode = reasonCode;
		// For Class.class the analyzer's flags are replaced entirely, so it is never shareable and
		// never defined shareable. examineObject therefore does not traverse the transient fields
		// of a Class value.
		if(clazz == Class.class) {
			// special case
			this.reasonCode = REASON_NOT_SHAREABLE_CLASS_LOADER;
		}
	}

	/**
	 * Returns the described class.
	 * @return The described class.
	 */
	public Class<?> getDescribedClass() {
		return this.clazz;
	}
	
	/**
	 * Returns whether class is shareable.
	 * @return true if described class is shareable.
	 */
	public boolean isShareable() {
		// True if either REASON_OK_DEFINED or REASON_OK_DERIVED is set.
		return (reasonCode & REASON_OK) != 0;
	}
	
	
	/**
	 * 
	 * @return true if is 'defined shareable'.
	 */
	public boolean isDefinedShareable() {
		return (reasonCode & REASON_OK_DEFINED) != 0;
	}

	
	/**
	 * 
	 * @return true if defined as 'derived shareable'.
	 */
	public boolean isDerivedShareable() {
		return (reasonCode & REASON_OK_DERIVED) != 0;
	}

	
	/**
	 * 
	 * @return true if defined as 'notserializable'.
	 */
	public boolean isNotSerializable() {
		return (reasonCode & REASON_NOT_SERIALIZABLE) != 0;
	}

	
	/**
	 * 
	 * @return true if class has 'readObject'.
	 */
	public boolean hasReadObject() {
		return (reasonCode & REASON_HAS_READOBJECT) != 0;
	}

	
	/**
	 * 
	 * @return true if class has 'writeObject'.
	 */
	public boolean hasWriteObject() {
		return (reasonCode & REASON_HAS_WRITEOBJECT) != 0;
	}

	
	/**
	 * 
	 * @return true if class has 'readExternal'.
	 */
	public boolean hasReadExternal() {
		return (reasonCode & REASON_HAS_READEXTERNAL) != 0;
	}


	/**
	 * 
	 * @return true if class has 'writeExternal'.
	 */
	public boolean hasWriteExternal() {
		return (reasonCode & REASON_HAS_WRITEEXTERNAL) != 0;
	}


	/**
	 * 
	 * @return true if class has 'readResolve'.
	 */
	public boolean hasReadResolve() {
		return (reasonCode & REASON_HAS_READRESOLVE) != 0;
	}


	/**
	 * 
	 * @return true if class has 'writeReplace'.
	 */
	public boolean hasWriteReplace() {
		return (reasonCode & REASON_HAS_WRITEREPLACE) != 0;
	}

	/**
	 * 
	 * @return true if class has nonserializable 
	 * base class with non-trivial constructor.
	 */
	public boolean hasNonSerializableBaseClass() {
		return (reasonCode & REASON_NOT_SERIALIZABLE_AND_NONTRIVIAL_CONSTRUCTOR) != 0;
	}


	/**
	 * 
	 * @return true if class has transient fields.
	 */
	public boolean hasTransientFields() {
		return (reasonCode & REASON_HAS_TRANSIENT_FIELDS) != 0;
	}

	
	/**
	 * 
	 * @return true if class has field 'serialPersistentFields'.
	 */
	public boolean hasSerialPersistentFieldsField() {
		return (reasonCode & REASON_HAS_SERIALPERSISTENTFIELDS_FIELD) != 0;
	}
	
	/**
	 * 
	 * @return true if class has a non-trivial finalizer.
	 */
	public boolean hasNonTrivialFinalizer() {
		return (reasonCode & REASON_HAS_NONTRIVIAL_FINALIZER) != 0;
	}

	
	/**
	 * 
	 * @return true if class is derived from Reference class.
	 */
	public boolean isReference() {
		return (reasonCode & REASON_IS_REFERENCE) != 0;
	}

	
	/**
	 * 
	 * @return true if class has a nonshareable classloader.
	 */
	public boolean hasNonShareableClassLoader() {
		return (reasonCode & REASON_NOT_SHAREABLE_CLASS_LOADER) != 0;
	}


	/**
	 * Return true if enum has nonfinal members.
	 */
	public boolean isEnumWithNonFinalMembers() {
		return (reasonCode & REASON_ENUM_HAS_NONFINAL_MEMBERS) != 0;
	}

	/**
	 * Return true if enum has nonconstant enum constant constructor.
	 */
	public boolean isEnumWithNonConstantConstructor() {
		return (reasonCode & REASON_ENUM_HAS_NONCONSTANT_CONSTRUCTOR_CODE) != 0;
	}

	/**
	 * Return true if enum has nonconstant enum constant constructor args.
	 */
	public boolean isEnumWithNonConstantConstructorArguments() {
		return (reasonCode & REASON_ENUM_HAS_NONCONSTANT_CONSTRUCTOR_ARGS) != 0;
	}

	/**
	 * Return true if enum has nonconstant class initializer.
	 */
	public boolean isEnumWithNonConstantClassInitializer() {
		return (reasonCode & REASON_ENUM_HAS_NONCONSTANT_CLINIT_CODE) != 0;
	}


	/**
	 * Return true if underlying VM could not analyze enum class.
	 */
	public boolean isUnparseableEnum() {
		return (reasonCode & REASON_ENUM_NOT_PARSEABLE) != 0;
	}


	/**
	 * Returns a string describing all the properties.
	 */
	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer("Class '");
		strBuf.append(clazz.getName());
		strBuf.append("' is ");
		// Same test as isShareable.
		if((reasonCode & REASON_OK) == 0) {
			strBuf.append("not ");
		}
		strBuf.append("a shareable class: ");
		// Every bit in the range is tested on its own. For example, 0x40 | 0x4000 prints the
		// messages at index 2 and 10.
		for(int i = REASON_FIRST; i <= REASON_LAST; i++) {
			if((reasonCode & (1 << i)) != 0) {
				// Each reason goes on its own line with the platform line separator; the messages
				// carry their own two-space indent.
				strBuf.append(System.getProperty("line.separator"));
				strBuf.append(REASON_MESSAGES[i - REASON_FIRST]);
			}
		}
		
		return strBuf.toString();
	}
}
