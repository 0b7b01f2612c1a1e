/*
 * Describes a profiled class by a 64-bit id read from or given to it and an int index chosen by
 * the caller, and leaves the name, package, class loader, array dimension and serialization to
 * subclasses. Full names, internal slash-separated names and both orderings are built from those
 * abstract accessors. compareTo orders by package, then simple name, then index, but compares
 * dotted full names when either side has an empty package. Instances can be chained into a singly
 * linked list through setNext and getNext.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public abstract class ClassObjectImpl implements ClassObject {
	public static final int NO_CLASS_ID = -1;
	public static final int INLINED_AWAY_ID = -2;
	/**
	 * Indexes 1 and 2 are reserved: isNoStack and isInlinedAway test the index against them, never
	 * the id.
	 */
	public static final int NO_CLASS_INDEX = 1;
	public static final int INLINED_AWAY_INDEX = 2;
	
	protected final long    id;          // class id
    protected final int     index;       // class index identifying class
    /**
     * Link to the next class object in a chain. Only setNext changes it and only getNext reads it.
     */
    private ClassObjectImpl next;        // next class in linked list

    /**
     * Reads the id as the first 64-bit value of the stream, while the caller supplies the index.
     * Subclass constructors such as InternalClassObjectImpl read their own fields only after this
     * returns, so the id must come first in the stream.
     */
    ClassObjectImpl(ResourceReader in, int classIndex) throws IOException {
        id        = in.readInt64();	
        index     = classIndex;
    }
    
    ClassObjectImpl(long classId, int classIndex) {
        this.id    = classId;
        this.index     = classIndex;
    }
    
    public abstract ClassLoaderObject getClassLoader();
    
    /**
     * Package "java.lang" and name "String" give "java.lang.String". An empty package yields just
     * the name, with no leading dot.
     */
    public final String getFullName() {
        StringBuffer result = new StringBuffer(getPackageName());
        if (result.length() > 0) {
            result.append('.');
        }
        result.append(getName()); 
        return result.toString();
    }   
    
    public final long getId() {
    	return id;
    }

    public final int getIndex() {
        return index;
    }
    
    public final boolean isArrayClass() {
    	return getArrayDimension() > 0;
    }

    public abstract String getName();
    
    public final String getPackageName() {
        return getPackageNameUTF().toString();
    }
    
    public abstract UTF8String getPackageNameUTF();
    
    public abstract NonArrayClassObjectImpl getSuperClass();
    
    /**
     * The cast needs other to be a ClassObjectImpl, or a ClassCastException is thrown.
     */
    public final boolean isInSamePackage(ClassObject other) {
        return ((ClassObjectImpl) other).getPackageNameUTF().equals(getPackageNameUTF());
    }
    
    public boolean isInternalClass() {
        return false;
    }
    
    public final ClassObjectImpl getNext() {
    	return next;
    }
        
    public final void setNext(ClassObjectImpl classObject) {
        next = classObject;
    }
    
    public abstract void write(PacketResourceWriter out) throws IOException;
    
    /**
     * Explicit comparisons return -1, 0 or 1 and cannot overflow the way index minus the other
     * index could for widely separated values.
     */
    public int compareByIndex(ClassObject other) {
    	int indexOfOther = other.getIndex();
    	return index < indexOfOther ? -1 : 
    		   index > indexOfOther ? 1 : 0;
    }
    
    public int getWordSize() {
        return 8;
    }

    public boolean isNoStack() {
        return index == NO_CLASS_INDEX;
    }
    
    public boolean isInlinedAway() {
        return index == INLINED_AWAY_INDEX;
    }

    /**
     * The index is used as a final tie-break, so distinct objects with equal names compare as 0
     * only when their indexes match. A class with an empty package is compared by full name, so
     * "Foo" against "a.Bar" compares "Foo" with "a.Bar" as whole strings.
     */
    public final int compareTo(ClassObject other) {
        if (this == other) {
            return 0;
        }
        if (!getPackageNameUTF().isEmpty() && !other.getPackageNameUTF().isEmpty()) {
        	int result = getPackageNameUTF().compareTo(other.getPackageNameUTF());
            if(result != 0) {
            	return result;
            }
            result = getNameUTF().compareTo(other.getNameUTF());
            if(result != 0) {
            	return result;
            }
            return compareByIndex(other);
        } else {
        	int result = getFullName().compareTo(other.getFullName());
            if(result != 0) {
            	return result;
            }
            return compareByIndex(other);
        }
    }

    /**
     * Unlike compareTo there is no index tie-break, so two distinct classes whose names differ
     * only in case, or not at all, compare as 0.
     */
    public final int compareToIgnoreCase(ClassObject other) {
        if (this == other) {
            return 0;
        }
        if (!getPackageNameUTF().isEmpty() && !other.getPackageNameUTF().isEmpty()) {
            int result = getPackageNameUTF().compareToIgnoreCase(other.getPackageNameUTF());
            if(result != 0) {
            	return result;
            }
            return getNameUTF().compareToIgnoreCase(other.getNameUTF());
        } else {
            return getFullName().compareToIgnoreCase(other.getFullName());
        }
    }
    
    /**
     * "java.lang.String" becomes "java/lang/String". Classes reporting isSyntheticJavaScriptClass
     * keep their dots unchanged.
     */
    public final String getInternalFullName() {
        if (isSyntheticJavaScriptClass()) {
            return getFullName();
        } else {
            return getFullName().replace('.','/');
        }
    }
    
    public final String toString() {
    	return getFullName();
    }
}
