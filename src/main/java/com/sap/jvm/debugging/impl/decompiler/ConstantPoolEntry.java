/*
 * Holds one entry of a class-file constant pool, read from a DataInput in the class-file layout.
 * Utf8, number and MethodHandle entries are complete once read. The other kinds first store pool
 * indices and need resolve, given the whole pool array, before their string getters work. resolve
 * follows indices recursively and caches the result in resolvedValue, so each entry is worked out
 * only once. The static getExternalClass turns descriptors into Java-style type names such as
 * "int[]" or "java.lang.String".
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.io.DataInput;
import java.io.IOException;

/**
 * Base class for all entries in a constant pool
 */
public class ConstantPoolEntry
{
	public static final int CONSTANT_Utf8 = 1;
	public static final int CONSTANT_Integer = 3;
	public static final int CONSTANT_Float = 4;
	public static final int CONSTANT_Long = 5;
	public static final int CONSTANT_Double = 6;
	public static final int CONSTANT_Class = 7;
	public static final int CONSTANT_String = 8;
	public static final int CONSTANT_Fieldref = 9;
	public static final int CONSTANT_Methodref = 10;
	public static final int CONSTANT_InterfaceMethodref = 11;
	public static final int CONSTANT_NameAndType = 12;
	public static final int CONSTANT_MethodHandle = 15;
	public static final int CONSTANT_MethodType = 16;
	public static final int CONSTANT_InvokeDynamic = 18;

	/**
	 * The tag is read as a signed byte, so tags above 127 become negative and end in the
	 * unknown-type error.
	 */
	private final int type;
	/**
	 * Raw payload: an Integer index, an IndexPair of indices, or the value itself for Utf8, number
	 * and MethodHandle entries.
	 */
	private final Object unresolvedValue;
	/**
	 * Null until resolve runs for Class, String, MethodType, ref, NameAndType and InvokeDynamic
	 * entries; resolve treats null as "not done yet".
	 */
	private Object resolvedValue;

	public ConstantPoolEntry(DataInput di) throws IOException
	{
		this.type = di.readByte();
		switch (this.type)
		{
		case CONSTANT_Utf8:
			// readUTF reads a u2 length and then modified UTF-8, which is the class-file Utf8
			// layout.
			this.unresolvedValue = di.readUTF();
			this.resolvedValue = this.unresolvedValue;
			break;
		case CONSTANT_Integer:
			this.unresolvedValue = Integer.valueOf(di.readInt());
			this.resolvedValue = this.unresolvedValue;
			break;
		case CONSTANT_Float:
			this.unresolvedValue = Float.valueOf(di.readFloat());
			this.resolvedValue = this.unresolvedValue;
			break;
		case CONSTANT_Long:
			this.unresolvedValue = Long.valueOf(di.readLong());
			this.resolvedValue = this.unresolvedValue;
			break;
		case CONSTANT_Double:
			this.unresolvedValue = Double.valueOf(di.readDouble());
			this.resolvedValue = this.unresolvedValue;
			break;
		case CONSTANT_Class:
		case CONSTANT_String:
			// readChar reads an unsigned u2, so indices up to 65535 stay positive.
			this.unresolvedValue = (int) di.readChar();
			break;
		case CONSTANT_Fieldref:
		case CONSTANT_Methodref:
		case CONSTANT_InterfaceMethodref:
		case CONSTANT_NameAndType:
			// Refs keep a class index and a NameAndType index; NameAndType keeps a name index and
			// a descriptor index.
			this.unresolvedValue = new IndexPair(di.readChar(), di.readChar());
			break;
		case CONSTANT_MethodHandle:
			// reference kind (u1) and reference index; nothing to resolve
			this.unresolvedValue = new IndexPair(di.readUnsignedByte(), di.readChar());
			this.resolvedValue = this.unresolvedValue;
			break;
		case CONSTANT_MethodType:
			this.unresolvedValue = (int) di.readChar();
			break;
		case CONSTANT_InvokeDynamic:
			// bootstrap method index and NameAndType index
			this.unresolvedValue = new IndexPair(di.readChar(), di.readChar());
			break;
		default:
			// Masking prints the tag as an unsigned value.
			throw new IOException("Unknown constant pool type "
					+ (this.type & 0xff));
		}
	}

	public int getType()
	{
		return this.type;
	}

	// Utf8
	public String getString()
	{
		assert ((this.resolvedValue != null));
		return (String) this.resolvedValue;
	}

	public String asFieldDescriptor()
	{
		// Example: a Class entry "java/lang/String" gives "Ljava/lang/String;"; any other entry
		// returns its string unchanged.
		if (this.type == ConstantPoolEntry.CONSTANT_Class)
		{
			// class reference -> need encapsulating by L...;
			return "L" + getString() + ";";
		}
		else
		{
			return getString();
		}
	}

	public String getExternalClass()
	{
		// A Class entry holds an internal name ("a/B") unless it names an array ("[I"): wrap the
		// name as a descriptor, so that a name such as "Loop" is not read as one ("oo").
		String name = getString();
		return ConstantPoolEntry.getExternalClass(name.startsWith("[") ? name : 'L' + name + ';');
	}

	public static String getExternalClass(String internal)
	{
		// dim counts the '[' characters, taken as the last '[' index plus one. Example:
		// "[[Ljava/lang/String;" gives pos 1, dim 2 and internalType "Ljava/lang/String;", and so
		// "java.lang.String[][]".
		int pos = internal.lastIndexOf('[');
		int dim = (pos + 1);
		String internalType = internal.substring(pos + 1);
		String externalType = null;
		switch (internalType.charAt(0))
		{
		case 'V':
			externalType = "void";
			break;
		case 'B':
			externalType = "byte";
			break;
		case 'C':
			externalType = "char";
			break;
		case 'S':
			externalType = "short";
			break;
		case 'I':
			externalType = "int";
			break;
		case 'J':
			externalType = "long";
			break;
		case 'F':
			externalType = "float";
			break;
		case 'D':
			externalType = "double";
			break;
		case 'Z':
			externalType = "boolean";
			break;
		case 'L':
			externalType = internalType.substring(1, internalType.length() - 1)
					.replace('/', '.');
			break;
		default:
			// For input that is not a descriptor, the first and last characters are stripped if it
			// was an array; in every case slashes become dots.
			if(dim > 0)
			{
				internalType = internalType.substring(1, internalType.length() - 1);
			}
	        externalType = internalType.replace('/', '.');
			break;
		}

		// One "[]" is added for each array dimension.
		for(int i = 0; i < dim; ++i)
		{
			externalType += "[]";
		}
		
		return externalType;
	}

	// Integer
	// Float
	// Long
	// Double
	public Number getNumericValue()
	{
		// constructor only sets this member, no need to resolve
		return (Number) this.unresolvedValue;
	}

	// Fieldref
	// Methodref
	// InterfaceMethodref
	public String getReferenceClass()
	{
		// The ref getters work only after resolve. Before it, resolvedValue is null and the casts
		// lead to a NullPointerException. A resolved ref has the shape (className, (name,
		// descriptor)).
		return (String) ((ObjectPair) this.resolvedValue).first;
	}

	public String getReferenceName()
	{
		return (String) ((ObjectPair) ((ObjectPair) this.resolvedValue).second).first;
	}

	public String getReferenceType()
	{
		return (String) ((ObjectPair) ((ObjectPair) this.resolvedValue).second).second;
	}

	// NameAndType
	public String getNameOfNameAndType()
	{
		return (String) ((ObjectPair) this.resolvedValue).first;
	}

	public String getTypeOfNameAndType()
	{
		return (String) ((ObjectPair) this.resolvedValue).second;
	}

	// InvokeDynamic
	public String getMethodNameOfInvokeDynamic()
	{
		return (String) ((ObjectPair) ((ObjectPair) this.resolvedValue).second).first;
	}

	public String getMethodSigOfInvokeDynamic()
	{
		return (String) ((ObjectPair) ((ObjectPair) this.resolvedValue).second).second;
	}

	public int getBoostrapMethodIndexOfInvokeDynamic()
	{
		// InvokeDynamic resolves to (bootstrap index, (name, descriptor)); the bootstrap index is
		// kept as a number and is not looked up in the pool.
		return ((Integer) ((ObjectPair) this.resolvedValue).first).intValue();
	}

	public void resolve(ConstantPoolEntry[] pool)
	{
		// Entries complete from construction, and entries resolved before, stop here. This keeps
		// the nested resolve calls made by other entries cheap.
		if (this.resolvedValue != null)
		{
			return; // already resolved
		}

		switch (this.type)
		{
		case CONSTANT_Class:
		case CONSTANT_String:
		case CONSTANT_MethodType:
			final int index = ((Integer) this.unresolvedValue).intValue();
			// The target must be a Utf8 entry. Its resolvedValue is set while it is read, so no
			// nested resolve is needed.
			this.resolvedValue = pool[index].getString();
			break;

		case CONSTANT_Fieldref:
		case CONSTANT_Methodref:
		case CONSTANT_InterfaceMethodref:
			final IndexPair pair = (IndexPair) this.unresolvedValue;
			// Both targets are resolved first, because the Class or NameAndType entry may come
			// after this one in the pool.
			pool[pair.first].resolve(pool);
			pool[pair.second].resolve(pool);

			final String className = pool[pair.first].getString();
			final String nameString = pool[pair.second].getNameOfNameAndType();
			final String typeString = pool[pair.second].getTypeOfNameAndType();
			this.resolvedValue = new ObjectPair(className, new ObjectPair(
					nameString, typeString));
			break;

		case CONSTANT_NameAndType:
			final IndexPair pairName = (IndexPair) this.unresolvedValue;
			// Both indices point at Utf8 entries, which are already resolved when read.
			final String namePart = pool[pairName.first].getString();
			final String typePart = pool[pairName.second].getString();
			this.resolvedValue = new ObjectPair(namePart, typePart);
			break;

		case CONSTANT_InvokeDynamic:
			final IndexPair dynamic = (IndexPair) this.unresolvedValue;
			final ConstantPoolEntry nameAndType = pool[dynamic.second];
			// The NameAndType may not be resolved yet, for the same reason as for refs.
			nameAndType.resolve(pool);
			this.resolvedValue = new ObjectPair(Integer.valueOf(dynamic.first), new ObjectPair(
					nameAndType.getNameOfNameAndType(), nameAndType.getTypeOfNameAndType()));
			break;

		default:
			throw new RuntimeException("Unresolvable constant pool type "
					+ (this.type & 0xff));
		}
	}

	public boolean isDoubleSlot()
	{
		// Long and Double take two pool slots in the class-file format, so the index after such an
		// entry holds no entry of its own.
		return (this.type == ConstantPoolEntry.CONSTANT_Double || this.type == ConstantPoolEntry.CONSTANT_Long);
	}

	@Override
	public String toString()
	{
		// MethodHandle, MethodType and InvokeDynamic fall through to the default text. The ref and
		// NameAndType cases call getters that need resolve first.
		switch (this.type)
		{
		case CONSTANT_Utf8:
			return "CONSTANT_Utf8: '" + this.resolvedValue + "'";
		case CONSTANT_Integer:
			return "CONSTANT_Integer: " + this.resolvedValue;
		case CONSTANT_Float:
			return "CONSTANT_Float: " + this.resolvedValue;
		case CONSTANT_Long:
			return "CONSTANT_Long: " + this.resolvedValue;
		case CONSTANT_Double:
			return "CONSTANT_Double: " + this.resolvedValue;
		case CONSTANT_Class:
			return "CONSTANT_Class: " + this.resolvedValue + " ("
					+ this.unresolvedValue + ")";
		case CONSTANT_String:
			return "CONSTANT_String: \"" + this.resolvedValue + "\" ("
					+ this.unresolvedValue + ")";
		case CONSTANT_Fieldref:
			return "CONSTANT_Fieldref: " + getReferenceClass() + " "
					+ getReferenceName() + " " + getReferenceType() + " ("
					+ this.unresolvedValue + ")";
		case CONSTANT_Methodref:
			return "CONSTANT_Methodref: " + getReferenceClass() + " "
					+ getReferenceName() + " " + getReferenceType() + " ("
					+ this.unresolvedValue + ")";
		case CONSTANT_InterfaceMethodref:
			return "CONSTANT_InterfaceMethodref: " + getReferenceClass() + " "
					+ getReferenceName() + " " + getReferenceType() + " ("
					+ this.unresolvedValue + ")";
		case CONSTANT_NameAndType:
			return "CONSTANT_NameAndType: " + getNameOfNameAndType() + " "
					+ getTypeOfNameAndType() + " (" + this.unresolvedValue
					+ ")";
		default:
			return "Unknown type " + this.type;
		}
	}

	/**
	 * Holds two u2 pool indices, or for MethodHandle a reference kind and an index.
	 */
	private static class IndexPair
	{
		public final int first;
		private final int second;

		public IndexPair(int first, int second)
		{
			this.first = first;
			this.second = second;
		}

		@Override
		public String toString()
		{
			return "[" + this.first + ", " + this.second + "]";
		}
	}

	/**
	 * Holds resolved values; nesting two pairs gives (class, (name, descriptor)).
	 */
	private static class ObjectPair
	{
		public final Object first;
		private final Object second;

		public ObjectPair(Object first, Object second)
		{
			this.first = first;
			this.second = second;
		}

		@Override
		public String toString()
		{
			return "[" + this.first + ", " + this.second + "]";
		}
	}
}
