/*
 * Represents a method as a persistable aggregation key: the receiver's package and class name, the
 * method name, signature and return type, two flags, a bit set of modifiers and an optional label.
 * The constructors take these from a MethodObject, read on readerInstance rebuilds them in the
 * order write emits them, and getModifiedEntry copies an entry under a new label. Ordering uses
 * the case-insensitive full name, which includes the label, while equals and hashCode compare the
 * name parts and label exactly.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Persistent aggregation entry for methods.
 */
public class NormalMethodPers implements ModifiableKeyEntry, UniqueEntry {

	/**
	 * Receiver for read; every field it defaults is overwritten by what read returns.
	 */
	final static NormalMethodPers readerInstance = new NormalMethodPers();
	
	/**
	 * Bit flags packed into typeIndex. The constructors set one of the first five, and the upper
	 * three add to it: a public static native method gives 1 | 32 | 128 = 161.
	 */
	private static final int PUBLIC_INDEX = 1;
	private static final int PROTECTED_INDEX = 2;
	private static final int PRIVATE_INDEX = 4;
	private static final int PACKAGE_PRIVATE_INDEX = 8;
	private static final int UNKNOWN_TYPE_INDEX = 16;
	private static final int STATIC_INDEX = 32;
	private static final int FINAL_INDEX = 64;
	private static final int NATIVE_INDEX = 128;
	
	private boolean isNoStack;
	private boolean isInlinedAway;
	private UTF8String packageName;
	private UTF8String className;
	private UTF8String name;
	private UTF8String signature;
	private UTF8String returnType;
	private int typeIndex;
	/**
	 * Optional label set by getModifiedEntry or read; null means unlabeled, and it is then left
	 * out of the full name, equality and hash.
	 */
	String label = null;
	
	/**
	 * Defaults to isNoStack true and unknown type; read and getModifiedEntry then overwrite all
	 * fields.
	 */
	NormalMethodPers() {
		isNoStack = true;
		isInlinedAway = false;
		packageName = null;
		className = null;
		name = null;
		signature = null;
		returnType = null;
		typeIndex = UNKNOWN_TYPE_INDEX;
	}
	
	NormalMethodPers(MethodObject methodObject) {
		// Uses the method's declaring class as the receiver class.
		this(methodObject, methodObject.getMethodClass());
	}
	
	NormalMethodPers(MethodObject methodObject, ClassObject receiverClass) {
		isNoStack = methodObject.isNoStack();
		isInlinedAway = methodObject.isInlinedAway();
		// Package and class name come from the receiver class, which may differ from the declaring
		// class used for the final check below.
		packageName = receiverClass.getPackageNameUTF();
		className = receiverClass.getNameUTF();
		name = methodObject.getNameUTF();
		signature = methodObject.getSignatureUTF();
		returnType = methodObject.getReturnTypeUTF();
		// method type information is optional
		if (methodObject.getSession().getCapabilities().hasAdditionalMethodAttributes()) {
			// Access is tested in the order public, protected, private, so one access bit is set;
			// anything else is taken as package-private.
			if (methodObject.isPublic()) {
				typeIndex = PUBLIC_INDEX;
			} else if (methodObject.isProtected()) {
				typeIndex = PROTECTED_INDEX;
			} else if (methodObject.isPrivate()) {
				typeIndex = PRIVATE_INDEX;
			} else {
				assert methodObject.isPackagePrivate();
				typeIndex = PACKAGE_PRIVATE_INDEX;
			}
		} else {
			// Without the capability only the unknown bit is set, so all four access getters
			// return false and isUnknownType returns true.
			typeIndex = UNKNOWN_TYPE_INDEX;
		}
		if (methodObject.isStatic()) {
			typeIndex |= STATIC_INDEX;
		}
		// A method of a final declaring class counts as final even when the method itself is not
		// declared final.
		if (methodObject.isFinal() || methodObject.getMethodClass().isFinal()) {
			typeIndex |= FINAL_INDEX;
		}
		if (methodObject.isNative()) {
			typeIndex |= NATIVE_INDEX;
		}
	}
	
	public boolean isPublic() {
		return (typeIndex & PUBLIC_INDEX) != 0;
	}
	
	public boolean isProtected() {
		return (typeIndex & PROTECTED_INDEX) != 0;
	}
	
	public boolean isPrivate() {
		return (typeIndex & PRIVATE_INDEX) != 0;
	}
	
	public boolean isPackagePrivate() {
		return (typeIndex & PACKAGE_PRIVATE_INDEX) != 0;
	}

	public boolean isUnknownType() {
		return (typeIndex & UNKNOWN_TYPE_INDEX) != 0;
	}

	public boolean isStatic() {
		return (typeIndex & STATIC_INDEX) != 0;
	}
	
	public boolean isFinal() {
		return (typeIndex & FINAL_INDEX) != 0;
	}
	
	public boolean isNative() {
		return (typeIndex & NATIVE_INDEX) != 0;
	}
	
	public boolean isNoStack() {
		return isNoStack;
	}
	
	public boolean isInlinedAway() {
		return isInlinedAway;
	}
	
	public String getPackageName() {
		return packageName.toString();
	}
	
	public String getClassName() {
		return className.toString();
	}
	
	/**
	 * @return the basic name of the method (without signature, return type or class name).
	 */
	public String getName() {
		return name.toString();
	}
	
	/**
	 * Package "p", class "C", name "m", signature "I", return type "V" and label "x" give
	 * "p.C.m(I)V x"; an empty package drops the leading dot.
	 */
	public String getFullName() {
		StringBuffer result = new StringBuffer();
		result.append(getPackageName());
		if (result.length() > 0) {
			result.append('.');
		}
		result.append(getClassName());
		result.append('.');
		result.append(getName());
		result.append('(');
		result.append(getSignature());
		result.append(')');
		result.append(getReturnType());
		if (label != null) {
			result.append(" ").append(label);
		}
		return result.toString();
	}
	
	public String getSignature() {
		return signature.toString();
	}
	
	public String getReturnType() {
		return returnType.toString();
	}

	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		NormalMethodPers instance = new NormalMethodPers();
		instance.isNoStack = reader.readBoolean();
		instance.isInlinedAway = reader.readBoolean();
		instance.packageName = reader.readInternedUTF();
		instance.className = reader.readInternedUTF();
		instance.name = reader.readInternedUTF();
		instance.signature = reader.readInternedUTF();
		instance.returnType = reader.readInternedUTF();
		// typeIndex is read back as the whole bit set, so the modifier flags come back as they
		// were written.
		instance.typeIndex = reader.readInt32();
		// A boolean flag precedes the optional label so read knows whether a string follows; write
		// emits the same flag.
		boolean hasLabel = reader.readBoolean();
		if (hasLabel) {
			instance.label = reader.readString();
		}
		return instance;
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeBoolean(isNoStack);
		writer.writeBoolean(isInlinedAway);
		writer.writeUTF(packageName);
		writer.writeUTF(className);
		writer.writeUTF(name);
		writer.writeUTF(signature);
		writer.writeUTF(returnType);
		writer.writeInt32(typeIndex);
		writer.writeBoolean(label != null);
		if (label != null) {
			writer.writeString(label);
		}
	}

	public int compareTo(ProviderEntry other, EntryContext context) {
		if (this == other) {
			return 0;
		}
		NormalMethodPers otherMethod = (NormalMethodPers)other;
		// Ordering ignores case but includes the label, so a labeled and an unlabeled copy of one
		// method compare as different.
		return getFullName().compareToIgnoreCase(otherMethod.getFullName());
	}
	
	public int compareToUnique(UniqueEntry other) {
		return compareTo(other, null);
	}

	public PersistableProviderEntry getPersistable() {
		return this;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof NormalMethodPers) {
			NormalMethodPers other = (NormalMethodPers)obj;
			// Labels match when both are null or both are equal strings.
			boolean labelsMatch = label == other.label || label != null && label.equals(other.label);
			// Unlike compareTo, this is case-sensitive and ignores the flags and typeIndex.
			return packageName.equals(other.packageName) &&
					className.equals(other.className) &&
					name.equals(other.name) &&
					signature.equals(other.signature) &&
					returnType.equals(other.returnType) &&
					labelsMatch;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int hc = 17;
		int hashMultiplier = 59;
		hc = hc * hashMultiplier + packageName.hashCode();
		hc = hc * hashMultiplier + className.hashCode();
		hc = hc * hashMultiplier + name.hashCode();
		hc = hc * hashMultiplier + signature.hashCode();
		hc = hc * hashMultiplier + returnType.hashCode();
		// Unlabeled entries skip this step rather than mixing in a fixed value.
		if (label != null) {
			hc = hc * hashMultiplier + label.hashCode();
		}
		return hc;
	}

	/**
	 * Shares the UTF8 name objects and keeps all flags; only the label differs, and this entry is
	 * left unchanged.
	 */
	public NormalMethodPers getModifiedEntry(String newLabel) {
		NormalMethodPers modified = new NormalMethodPers();
		modified.isNoStack = isNoStack;
		modified.isInlinedAway = isInlinedAway;
		modified.packageName = packageName;
		modified.className = className;
		modified.name = name;
		modified.signature = signature;
		modified.returnType = returnType;
		modified.typeIndex = typeIndex;
		modified.label = newLabel;
		return modified;
	}

	public String getModificationLabel() {
		return label;
	}
}
