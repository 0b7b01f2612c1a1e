package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;

public final class MethodLocationImpl implements MethodLocation {
	private final MethodObject method;
	private final int lineNr;
	private final int index;
	/**
	 * Refers to this object itself when the location has no line number.
	 */
	private final MethodLocationImpl locationWithoutLineNr;
	
	public MethodLocationImpl(MethodObject method, int index) {
		this.method             = method;
		this.lineNr             = 0;
		this.locationWithoutLineNr = this;
		this.index              = index;
	}
	
	/**
	 * The method is taken from the base location, so every lined location shares its base's
	 * MethodObject.
	 */
	public MethodLocationImpl(MethodLocationImpl locationWithoutLineNr, int lineNr, int index) {
		this.method             = locationWithoutLineNr.method;
		this.lineNr             = lineNr;
		this.locationWithoutLineNr = locationWithoutLineNr;
		this.index              = index;
	}
	
	public int compareByMethodIndexAndLineNr(MethodLocation other) {
        int result = method.compareByIndex(other.getMethod());
        if (result != 0) {
            return result;
        }
        int lineNrOfOther = other.getLineNumber();
        return lineNr < lineNrOfOther ? -1 : 
        	   lineNr > lineNrOfOther ? 1 : 0;
    }
    
    /**
     * Locations with equal method ordering and equal line compare as 0 even when their indexes
     * differ.
     */
    public int compareTo(MethodLocation otherLocation) {
        int result = method.compareTo(otherLocation.getMethod());
        if (result != 0) {
            return result;
        }
        if (otherLocation.getLineNumber() == lineNr) {
            return 0;
        } 
        if (otherLocation.getLineNumber() > lineNr) {
            return -1;
        }
        return 1;
    } 

    /**
     * Like compareTo, but delegates the method comparison to the case-insensitive ordering.
     */
    public int compareToIgnoreCase(MethodLocation otherLocation) {
        int result = method.compareToIgnoreCase(otherLocation.getMethod());
        if (result != 0) {
            return result;
        }
        if (otherLocation.getLineNumber() == lineNr) {
            return 0;
        } 
        if (otherLocation.getLineNumber() > lineNr) {
            return -1;
        }
        return 1;
    } 
	
	public int getIndex() {
		return index;
	}
	
	public int getLineNumber() {
		return lineNr;
	}	
	
	public MethodObject getMethod() {		
		return method;
	}
		
	public MethodLocation getMethodLocationWithoutLineNr() {
		return locationWithoutLineNr;
	}
	
	public ProfilingSession getSession() {
		return method.getSession();
	}
	  
    public int hashCode() {
        return method.hashCode()^(31*lineNr);
    }
    
    public String toString() {
        StringBuffer buffer = new StringBuffer(method.toString());
        if (lineNr != 0) {
            buffer.append(":");
            buffer.append(lineNr);
        }
        return buffer.toString();
    }

    /**
     * Both this and isInlinedAway answer for the method, not for the line.
     */
    public boolean isNoStack() {
        return method.isNoStack();
    }

    public boolean isInlinedAway() {
        return method.isInlinedAway();
    }

}
