/*
 * Stores a method's description as plain persisted data. It holds the package, class and method
 * names, signature and return type, the no-stack and inlined-away flags, an int of bit flags for
 * access and modifiers, and an optional label. An entry is filled from a live method object, from
 * a stream by read, or by getModifiedEntry, which copies it with a new label. write and read share
 * a fixed field order. Display and uniqueness ordering both compare the full name from getFullName
 * ignoring case; equals and hashCode use the five names and the label but not the flags.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalMethodPers
implements ModifiableKeyEntry, UniqueEntry {

    /**
     * Built by the no-argument constructor, which leaves every name null. read only uses the
     * stream, so this instance just serves as the receiver.
     */
    static final NormalMethodPers readerInstance = new NormalMethodPers();

    /**
     * The constructor taking a method object sets exactly one of these four access bits or the
     * unknown bit below, then may OR in the modifier bits. A public static method gets 0x1 | 0x20
     * = 0x21.
     */
    private static final int PUBLIC_INDEX = 0x1;
    private static final int PROTECTED_INDEX = 0x2;
    private static final int PRIVATE_INDEX = 0x4;
    private static final int PACKAGE_PRIVATE_INDEX = 0x8;

    private static final int UNKNOWN_TYPE_INDEX = 0x10;

    private static final int STATIC_INDEX = 0x20;
    private static final int FINAL_INDEX = 0x40;
    private static final int NATIVE_INDEX = 0x80;

    private boolean isNoStack;
    private boolean isInlinedAway;
    private UTF8String packageName;
    private UTF8String className;
    private UTF8String name;
    private UTF8String signature;
    private UTF8String returnType;
    private int typeIndex;
    /**
     * Optional modification label, appended to the full name and persisted behind a presence flag;
     * null means unlabeled.
     */
    String label = null;

    /**
     * Blank state for read, getModifiedEntry and the reader instance: no-stack set, no names, and
     * the unknown access bit.
     */
    NormalMethodPers() {
        this.isNoStack = true;
        this.isInlinedAway = false;
        this.packageName = null;
        this.className = null;
        this.name = null;
        this.signature = null;
        this.returnType = null;
        this.typeIndex = UNKNOWN_TYPE_INDEX;
    }

    NormalMethodPers(MethodObject methodObject) {
        // Uses the method's own declaring class as the receiver class.
        this(methodObject, methodObject.getMethodClass());
    }

    NormalMethodPers(MethodObject methodObject, ClassObject receiverClass) {
        this.isNoStack = methodObject.isNoStack();
        this.isInlinedAway = methodObject.isInlinedAway();
        // The package and class names come from the receiver class argument, which may differ from
        // the method's declaring class.
        this.packageName = receiverClass.getPackageNameUTF();
        this.className = receiverClass.getNameUTF();
        this.name = methodObject.getNameUTF();
        this.signature = methodObject.getSignatureUTF();
        this.returnType = methodObject.getReturnTypeUTF();

        if (methodObject.isPublic()) {
            this.typeIndex = PUBLIC_INDEX;
        } else if(methodObject.isProtected()) {
            this.typeIndex = PROTECTED_INDEX;
        } else if(methodObject.isPrivate()) {
            this.typeIndex = PRIVATE_INDEX;
        } else {
            // Reached when the method is neither public, protected nor private. Package-private is
            // recorded only when the session has no system info and its capabilities report extra
            // method attributes; otherwise the access is marked unknown.
            ProfilingSession session = methodObject.getSession();
            ProfilingCapabilities capabilities = session.getCapabilities();
            if(session.getSystemInfo() == null && capabilities.hasAdditionalMethodAttributes()) {
                assert methodObject.isPackagePrivate();
                this.typeIndex = PACKAGE_PRIVATE_INDEX;
            } else {
                this.typeIndex = UNKNOWN_TYPE_INDEX;
            }
        }
        if (methodObject.isStatic()) {
            this.typeIndex |= STATIC_INDEX;
        }
        // Checks the declaring class via getMethodClass, not the receiver class, so a method in a
        // final class is marked final even when the method itself is not declared final.
        if (methodObject.isFinal() || methodObject.getMethodClass().isFinal()) {
            this.typeIndex |= FINAL_INDEX;
        }
        if (methodObject.isNative()) {
            this.typeIndex |= NATIVE_INDEX;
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
        return this.packageName.toString();
    }

    public String getClassName() {
        return this.className.toString();
    }

    public String getName() {
        return this.name.toString();
    }

    public String getFullName() {
        // With package "java.lang", class "String", name "length", an empty signature and return
        // type "I", this gives "java.lang.String.length()I". An empty package drops the leading
        // dot, and a label "x" appends " x".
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
        return this.signature.toString();
    }

    public String getReturnType() {
        return this.returnType.toString();
    }

    public PersistableProviderEntry read(ResourceReader reader)
    throws IOException {
        // Starts from the blank defaults and overwrites every field in write's order, reading the
        // label only when its flag is true.
        NormalMethodPers instance = new NormalMethodPers();
        instance.isNoStack = reader.readBoolean();
        instance.isInlinedAway = reader.readBoolean();
        instance.packageName = reader.readInternedUTF();
        instance.className = reader.readInternedUTF();
        instance.name = reader.readInternedUTF();
        instance.signature = reader.readInternedUTF();
        instance.returnType = reader.readInternedUTF();
        // The flag int is restored exactly as written, so the bits computed from the source
        // session survive a round trip.
        instance.typeIndex = reader.readInt32();
        boolean hasLabel = reader.readBoolean();
        if( hasLabel ) {
            instance.label = reader.readString();
        }
        return instance;
    }

    public void write(ResourceWriter writer)
    throws IOException {
        writer.writeBoolean(isNoStack);
        writer.writeBoolean(isInlinedAway);
        writer.writeUTF(packageName);
        writer.writeUTF(className);
        writer.writeUTF(name);
        writer.writeUTF(signature);
        writer.writeUTF(returnType);
        writer.writeInt32(typeIndex);
        writer.writeBoolean(label!=null);
        if( label!=null )
        {
            writer.writeString(label);
        }
    }

    public int compareTo(ProviderEntry other, EntryContext context) {
        // The identity check avoids building two full-name strings for the same entry.
        if (this == other) {
            return 0;
        }

        NormalMethodPers otherMethod = (NormalMethodPers) other;

        // Because the full name includes the label, the same method with and without a label
        // compares as two different entries.
        return getFullName().compareToIgnoreCase(otherMethod.getFullName());
    }

    public int compareToUnique(UniqueEntry other) {
        /* Comparison for uniqueness is the same as for display, so delegate.
         */
        return compareTo(other, null);
    }

    public PersistableProviderEntry getPersistable() {
        /* Nothing to convert. */
        return this;
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof NormalMethodPers) {
            NormalMethodPers other = (NormalMethodPers)obj;
            // Labels match when both are null or hold the same text.
            boolean labelsMatch = label == other.label
                || (label!=null && label.equals(other.label));
            // The flags and the bit-mask int are left out, so entries differing only in modifiers
            // are equal.
            return
                this.packageName.equals(other.packageName) &&
                this.className.equals(other.className) &&
                this.name.equals(other.name) &&
                this.signature.equals(other.signature) &&
                this.returnType.equals(other.returnType) &&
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
        // A null label adds nothing to the hash, matching equals, where null only equals null.
        if( label!=null )
        {
            hc = hc * hashMultiplier + label.hashCode();
        }
        return hc;
    }

    public NormalMethodPers getModifiedEntry(String newLabel) {
        // Copies every field and shares the same name objects, changing only the label; the
        // receiver itself is left unchanged.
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
        return this.label;
    }
}
