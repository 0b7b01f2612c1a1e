/*
 * Describes one method: its bytecode, constant pool, exception and local variable tables and
 * modifiers, built either from values passed in directly or from a debugger Method whose raw
 * tables are regrouped into entries. Modifiers are packed into one int bit set that the is*
 * methods test. Variable lookups match table entries by slot and bytecode index, retry just past
 * store instructions, and otherwise make up names. getFullyQualifiedName,
 * getAlternativeFullyQualifiedName and toString render the descriptor through Type, naming
 * constructors after the simple class name and printing a trailing varargs parameter with '...'.
 */
package com.sap.jvm.debugging.impl.decompiler;

import com.sap.jvm.debugging.impl.decompiler.ast.Type;
import com.sap.jvm.jdi.Method;

public class MethodInfo {
	
	/**
	 * Bit values follow the class file access_flags layout, so a flags word given to the first
	 * constructor is read correctly by the is* methods; the Method constructor builds the same
	 * layout from the Method's booleans.
	 */
	private final static int PUBLIC = 1;
	private final static int PRIVATE = 2;
	private final static int PROTECTED = 4;
	private final static int STATIC = 8;
	private final static int FINAL = 0x10;
	private final static int SYNCHRONIZED = 0x20;
	private final static int VARARGS = 0x80;
	private final static int NATIVE = 0x100;
	private final static int ABSTRACT = 0x400;
	private final static int STRICTFP = 0x800;
	
	public final String className;
	public final String name;
	public final String signature;
	private final int attributes;
	private final int maxStackSize;
	private final int maxLocals;
	private final byte[] code;
	private final ConstantPoolEntry[] cp; 
	private final ExceptionTableEntry[] exceptions;
	private final LocalVariableTableEntry[] variables;
	private final String[] thrownExceptions;
	
	/**
	 * Stores every argument as given, arrays included, so later changes to the caller's arrays
	 * show through the getters.
	 */
	public MethodInfo(String className, String name, String signature, int attributes, int maxStackSize, int maxLocals, byte[] code, ConstantPoolEntry[] cp, ExceptionTableEntry[] exceptions, LocalVariableTableEntry[] variables, String[] thrownExceptions) {
		this.className = className;
		this.name = name;
		this.signature = signature;
		this.attributes = attributes;
		this.maxStackSize = maxStackSize;
		this.maxLocals = maxLocals;
		this.code = code;
		this.cp = cp;
		this.exceptions = exceptions;
		this.variables = variables;
		this.thrownExceptions = thrownExceptions;
	}
	
	/**
	 * Modifiers are copied bit by bit except strictfp, which stays unset, so isStrictFP is false
	 * for instances built here.
	 */
	public MethodInfo(Method m, ConstantPoolEntry[] cp) {
		// Kept in slash form such as pkg/Foo, the form that getClassName, getFullyQualifiedName
		// and toString turn back into dots.
		this.className = m.declaringType().name().replace('.', '/');
		this.name = m.name();
		this.signature = m.signature();
		this.attributes =  (m.isPublic()?PUBLIC:0) 
		 			  	   |(m.isPrivate()?PRIVATE:0)
					       |(m.isProtected()?PROTECTED:0)
						   |(m.isStatic()?STATIC:0) 
						   |(m.isFinal()?FINAL:0)
						   |(m.isSynchronized()?SYNCHRONIZED:0)
						   |(m.isVarArgs()?VARARGS:0)
						   |(m.isNative()?NATIVE:0)
						   |(m.isAbstract()?ABSTRACT:0);
		// Both limits stay 0 for instances built this way.
		this.maxStackSize = 0;
		this.maxLocals = 0;
		this.code = m.bytecodes();
		this.cp = cp;
		// raw exception table: 4 ints per entry (start, end, handler, catch type cp index)
		int[] exceptionTable = m.getRawExceptionTable();
		// Integer division drops a trailing group of fewer than four ints; 9 ints give 2 entries.
		this.exceptions = new ExceptionTableEntry[exceptionTable.length / 4];
		for (int i = 0; i < this.exceptions.length; i++) {
			int top = i * 4;
			int catchType = exceptionTable[top + 3];
			// A catch type index of 0 marks a handler that catches everything and is stored with a
			// null type name; any other index is resolved through the cp passed in, so that array
			// must cover it.
			String type = catchType != 0 ? this.cp[catchType].getString() : null;
			this.exceptions[i] = new ExceptionTableEntry(exceptionTable[top], exceptionTable[top + 1], exceptionTable[top + 2], type);
		}
		// raw variable table: 5 values per entry (start pc, length, slot, name, type)
		Object[] variableTable = m.getRawVariableTable();
		// As with the exception table, 12 values give 2 entries and the leftover 2 are ignored.
		this.variables = new LocalVariableTableEntry[variableTable.length / 5];
		for (int i = 0; i < this.variables.length; i++) {
			int top = i * 5;
			// Start, length and slot must be Integer objects or the cast throws
			// ClassCastException; name and type are taken through toString.
			int startPc = (Integer)variableTable[top + 0];
			int length = (Integer)variableTable[top + 1];
			int slot = (Integer)variableTable[top + 2];
			String name = variableTable[top + 3].toString();
			String type = variableTable[top + 4].toString();
			this.variables[i] = new LocalVariableTableEntry(startPc, length, name, type, slot);
		}
		// Left empty, so toString prints no throws clause for these instances.
		this.thrownExceptions = new String[0];
	}

	public int getMaxStackSize() {
		return this.maxStackSize;
	}
	
	public int getMaxLocals() {
		return this.maxLocals;
	}
	
	public byte[] getCode() {
		return this.code;
	}
	
	/**
	 * No range check here: an index outside the pool throws ArrayIndexOutOfBoundsException.
	 */
	public ConstantPoolEntry getCpEntry(int index) {
		return this.cp[index];
	}

	public ExceptionTableEntry[] getExceptionTable() {
		return this.exceptions;
	}
	
	public boolean isPublic() {
		return (this.attributes & PUBLIC)!=0;
	}
	
	public boolean isPrivate() {
		return (this.attributes & PRIVATE)!=0;
	}
	
	public boolean isProtected() {
		return (this.attributes & PROTECTED)!=0;
	}
	
	public boolean isPackagePrivate() {
		return !isPublic()&&!isPrivate()&&!isProtected();
	}
	
	public boolean isStatic() {
		return (this.attributes & STATIC)!=0;
	}
	
	public boolean isFinal() {
		return (this.attributes & FINAL)!=0;
	}
	
	public boolean isSynchronized() {
		return (this.attributes & SYNCHRONIZED)!=0;
	}
	
	public boolean hasVarArgs() {
		return (this.attributes & VARARGS)!=0;
	}
	
	public boolean isNative() {
		return (this.attributes & NATIVE)!=0;
	}
	
	public boolean isAbstract() {
		return (this.attributes & ABSTRACT)!=0;
	}
	
	public boolean isStrictFP() {
		return (this.attributes & STRICTFP)!=0;
	}
	
	public String getClassName() {
		return className.replace('/', '.');
	}
	
	/**
	 * Uses the table name when an entry covers this position; otherwise the first slot after the
	 * receiver is named v1 in both kinds of method: static slot 0 gives v1, while instance slot 0
	 * gives this and slot 2 gives v2.
	 */
	public String getVariableName(int bci, int slot) {
		LocalVariableTableEntry lvt = getVariableEntry(bci, slot);
		if (lvt!=null) {
			return lvt.name;
		} else if (isStatic()) {
			return "v"+(slot+1);
		} else {
			if (slot==0) {
				return "this";
			} else {
				return "v"+slot;
			}
		}
	}
	
	/**
	 * Returns the first entry for this slot whose range, startPc inclusive to startPc + length
	 * exclusive, contains bci; an entry with startPc 4 and length 6 covers bci 4 through 9.
	 */
	public LocalVariableTableEntry getVariableEntry(int bci, int slot) {
		for (LocalVariableTableEntry lvt : this.variables) {
			if (lvt.slot==slot&&bci>=lvt.startPc&&bci<lvt.startPc+lvt.length) {
				return lvt;
			}
		}
		int byteCode = ByteCode.getByteCode(bci, this);
		// store instructions: the variable's scope starts after the instruction
		switch (byteCode) {
		case 0x36:
		case 0x37:
		case 0x38:
		case 0x39:
		case 0x3a:
		case 0x3b:
		case 0x3c:
		case 0x3d:
		case 0x3e:
		case 0x3f:
		case 0x40:
		case 0x41:
		case 0x42:
		case 0x43:
		case 0x44:
		case 0x45:
		case 0x46:
		case 0x47:
		case 0x48:
		case 0x49:
		case 0x4a:
		case 0x4b:
		case 0x4c:
		case 0x4d:
		case 0x4e:
		case 0x136:
		case 0x137:
		case 0x138:
		case 0x139:
		case 0x13a:
			// For a store, the lookup is repeated at the index just after the instruction: a store
			// of size 1 at bci 7 is checked at 8 and matches an entry for that slot starting at 8.
			int realBci = bci + ByteCode.getSize(bci, this);
			for (LocalVariableTableEntry lvt : this.variables) {
				if (lvt.slot==slot&&realBci>=lvt.startPc&&realBci<lvt.startPc+lvt.length) {
					return lvt;
				}
			}
			break;
		}
		// Reached when neither lookup matches; getVariableName then falls back to a made-up name.
		return null;
	}
	
	/**
	 * Joins the dotted class name, method name, parameter list and ':' plus return type, each type
	 * as Type prints it; the static initializer is rendered as just static.
	 */
	public String getFullyQualifiedName() {
		if ("<clinit>".equals(this.name)) {
			return "static";
		}
		StringBuilder result = new StringBuilder();
		result.append(this.className.replace('/', '.')).append('.');
		int closingParenthesis = this.signature.lastIndexOf(')');
		assert this.signature.charAt(0) == '(' && closingParenthesis > 0;
		// The return type is everything after the last ')', the parameters everything between the
		// leading '(' and that ')'.
		String returnType = this.signature.substring(closingParenthesis + 1);
		Type[] parameterTypes = Type.createTypes(this.signature.substring(1, closingParenthesis));
		String methodName = this.name;
		String returnTypeAppendix = "";
		if ("<init>".equals(this.name)) {
			// Constructors take the simple class name, so pkg/Foo gives Foo; a name without a
			// slash is used whole, and no return type suffix is added.
			int lastSlash = this.className.lastIndexOf('/');
			methodName = lastSlash > 0 ? this.className.substring(lastSlash + 1) : this.className; 
		} else {
			returnTypeAppendix = ":" + new Type(returnType);
		}
		result.append(methodName).append('(');
		for (int i=0; i<parameterTypes.length; i++) {
			if (i!=0) {
				result.append(", ");
			}
			// In a varargs method the last parameter's text loses its final two characters and
			// gains '...', so an array type printed as String[] shows as String....
			if (i==parameterTypes.length-1&&hasVarArgs()) {//VARARGS
				String type = parameterTypes[i].toString();
				result.append(type.subSequence(0, type.length()-2)).append("...");
			} else {
				result.append(parameterTypes[i]);
			}
		}
		result.append(')');
		result.append(returnTypeAppendix);
		return result.toString();
	}
	
	/**
	 * The fully qualified name without the ":" and return type, which frames also report the
	 * method by. Constructors and the static initializer carry no return type, so theirs is the same.
	 */
	public String getAlternativeFullyQualifiedName() {
		String fullName = getFullyQualifiedName();
		if ("<init>".equals(this.name) || "<clinit>".equals(this.name)) {
			return fullName;
		}
		// The last ':' is the one before the return type, since that suffix is appended last.
		return fullName.substring(0, fullName.lastIndexOf(':'));
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		if (isPublic()) {
			result.append("public ");
		} else if (isPrivate()) {
			result.append("private ");
		} else if (isProtected()) {
			result.append("protected ");
		} else {
			assert isPackagePrivate();
		}
		if (isAbstract()) {
			result.append("abstract ");
		}
		if (isStatic()) {
			result.append("static ");
		}
		if (isFinal()) {
			result.append("final ");
		}
		if (isSynchronized()) {
			result.append("synchronized ");
		}
		if (isNative()) {
			result.append("native ");
		}
		if (isStrictFP()) {
			result.append("strictfp ");
		}
		if ("<clinit>".equals(this.name)) {
			// The static initializer shows only its modifiers, with the trailing space trimmed,
			// e.g. static.
			if (result.charAt(result.length()-1)==' ') {
				result.setLength(result.length()-1);
			}
		} else {
			int closingParenthesis = this.signature.lastIndexOf(')');
			assert this.signature.charAt(0) == '(' && closingParenthesis > 0;
			String returnType = this.signature.substring(closingParenthesis + 1);
			Type[] parameterTypes = Type.createTypes(this.signature.substring(1, closingParenthesis));
			String methodName = this.name;
			if ("<init>".equals(this.name)) {
				int lastSlash = this.className.lastIndexOf('/');
				methodName = lastSlash > 0 ? this.className.substring(lastSlash + 1) : this.className; 
			} else {
				result.append(new Type(returnType)).append(" ");
			}
			result.append(methodName).append('(');
			int slot = isStatic() ? 0 : 1;
			for (int i=0; i<parameterTypes.length; i++) {
				if (i!=0) {
					result.append(", ");
				}
				if (i==parameterTypes.length-1&&hasVarArgs()) {//VARARGS
					String type = parameterTypes[i].toString();
					result.append(type.subSequence(0, type.length()-2)).append("...");
				} else {
					result.append(parameterTypes[i]);
				}
				// Parameter names are taken from the variable table entry of the parameter's slot
				// (after "this" in instance methods; long and double take two slots) that starts at
				// 0. Names are left out where the table has none.
				for (LocalVariableTableEntry lvt : this.variables) {
					if (lvt.slot == slot && lvt.startPc == 0) {
						result.append(' ').append(lvt.name);
						break;
					}
				}
				String descriptor = parameterTypes[i].getTypes()[0];
				// For example, a static method with a long then an int parameter looks up the long
				// at slot 0 and the int at slot 2.
				slot += "J".equals(descriptor) || "D".equals(descriptor) ? 2 : 1;
			}
			result.append(')');
			for (int i=0; i<this.thrownExceptions.length; i++) {
				if (i==0) {
					result.append(" throws ");
				} else {
					result.append(", ");
				}
				result.append(this.thrownExceptions[i].replace('/', '.'));
			}
		}
		if (this.code!=null) {
		}
		return result.toString();
	}
}
