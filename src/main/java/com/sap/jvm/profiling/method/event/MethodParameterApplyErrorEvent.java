package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * Event reported when a specification with the given type cannot be applied to
 * the given method or one of its parent classes.
 * 
 */
public interface MethodParameterApplyErrorEvent extends ProfilingPacket {
    /**
     * Codes returned by getErrorType. They are plain ints compared by value, so renumbering an
     * existing one changes the meaning of every code already reported. OTHER (0) covers any error
     * that no listed code names.
     */
    public static final int OTHER                              = 0;
    public static final int STATIC_METHOD_HAS_NO_THIS          = 1;
    public static final int MODIFIER_FOR_PRIMITIVE_TYPE        = 2;
    public static final int OUT_OF_MEMORY                      = 3;
    public static final int METHOD_NOT_FOUND                   = 4;
    public static final int MODIFIER_METHOD_IS_STATIC          = 5;
    public static final int COULD_NOT_LOAD_CLASS               = 6;
    public static final int FIELD_NOT_FOUND                    = 7;
    public static final int FIELD_IS_STATIC                    = 8;
    public static final int METHOD_NOT_STATIC                  = 9;
    public static final int INCOMPATIBLE_PARAMETER             = 10;
    public static final int AMBIGUOUS_METHOD_SPEC              = 11;
    public static final int PARAMETER_NOT_TRACABLE             = 12;
    /**
     * The codes run without gaps from 0 to 13. A new code should take the next free value rather
     * than reuse one.
     */
    public static final int DIFFERENT_PARAMETER_TYPES          = 13;


    /**
     * Returns the error type describing the error encountered during applying
     * the spec to the method.
     * 
     * @return
     */
    public abstract int getErrorType();

    /**
     * The error message of this error.
     * 
     * @return the error message
     */
    public abstract String getMessage();

    /**
     * Gets the index of the spec which could not be applied in the profiling
     * session.
     * 
     * @return the spec index
     */
    public abstract int getSpecIndex();

    /**
     * The index of the parameter where we could not understand the
     * modifier.
     * 
     * @return the parameter index of the unparsable modifier
     */
    public abstract int getModifierIndex();

    /**
     * Class for which the error occured.
     * 
     * @return
     */
    public abstract ClassObject getClassObject();

    /**
     * Method for which the error occured.
     * 
     * @return
     */
    public abstract MethodObject getMethodObject();
}
