package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

/**
 * Special {@link PrimitiveVariable} implementation for the void type.
 */
public final class VoidVariable extends PrimitiveVariable {

    /**
     * Constructs a {@link VoidVariable}.
     * 
     * @param name The name of the variable.
     * @param isStatic Whether the variable is static.
     * @param isFinal Whether the variable is final.
     * @param visibility The visibility of the variable.
     */
    public VoidVariable(String name, boolean isStatic, boolean isFinal, VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);
    }

    /**
     * Returns the void representation i.e. "void".
     * 
     * @see com.sap.jvm.debugging.presentation.Variable#getValue()
     */
    public String getValue() {
        // Constant text, because no handle backs this variable.
        return "void";
    }

    /**
     * Throws an {@link UnsupportedOperationException} since it is invalid to modify the {@linkplain VoidVariable void variable}.
     * 
     * @see com.sap.jvm.debugging.presentation.impl.PrimitiveVariable#parse(com.sap.jvm.jdi.Mirror, java.lang.String)
     */
    public ValueHandle parse(Mirror context, String value) {
        // A void value cannot be set, so every edit attempt fails here instead of yielding a
        // handle.
        throw new UnsupportedOperationException();
    }

    public String getDeclaredTypeName() {
        // Yields "void", the same text getValue returns.
        return void.class.getName();
    }

}
