/*
 * Immutable key that pairs a breakpoint name with its BreakpointType, used for map lookups and
 * matching.
 */
package com.sap.jvm.debugging.presentation;

public class BreakpointNameWithType {
    private final String name;
    private final BreakpointType type;
    
    public BreakpointNameWithType(String n, BreakpointType t) {
        name = n;
        type = t;
    }
    
    public String getName() {
        return name;
    }
    
    public BreakpointType getType() {
        return type;
    }
    
    /**
     * Name and type must be non-null, or this throws NullPointerException. Enum constants are
     * singletons, so equals compares the type with ==.
     */
    public int hashCode() {
        return name.hashCode() ^ type.hashCode();
    }
    
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) return false;
        BreakpointNameWithType other = (BreakpointNameWithType) obj;
        return name.equals(other.name) && type == other.type;
    }
    
    /**
     * For example, type LINE and name "Foo" give "LINE: Foo".
     */
    public String toString() {
        return type + ": " + name;
    }
}
