package com.sap.jvm.profiling.presentation.typed;

/**
 * Specifies how a method should be rendered.
 */
public enum MethodFormat {
    /** Render a method in its full form as 
     * <code>package.class.signature</code> where
     * signature is composed as follows:
     * <code>method-name(parameters)return-type</code>,
     * e.g. <code>java.lang.Object.equals(Ljava.lang.Object;)Z</code>. */
    FULL(false, true, false),
    
    /** Render a method in a shortened form using a 
     * simplified description of parameters and return types, 
     * e.g. <code>java.lang.Object.equals(Object)boolean</code>. */
    SHORT_SIGNATURE(true, true, false),
    
    /** Render a method without return types as 
     * <code>package.class.signature(parameters)</code>. */
    NO_RETURN_TYPE(false, false, false),
        
    /** Render a method with short return type as 
     * <code>package.class.signature(parameters)return-type-short</code>.
     * <p>
     *   This format is similar to {@link #FULL} except that the return type
     *   is shortened.
     * </p>
     */
    SHORT_RETURN_TYPE(false, true, true),
    
    /** Render a method with short signature and no return type. */
    SHORT_SIGNATURE_NO_RETURN_TYPE(true, false, false),
    
    /** Render a method in the smallest possible form, using a short
     * signature and a short return type.
     */
    SHORT_SIGNATURE_AND_RETURN_TYPE(true, true, true);
    
    
    
    /**
     * Each constant passes these flags in declaration order. Where showReturnType is false, every
     * constant also sets shortReturnType to false, so that flag only matters when a return type is
     * shown.
     */
    private final boolean shortSignature, showReturnType, shortReturnType;
    /**
     * Initialize the method format.
     * @param shortSignature whether or not to use short signatures
     * @param showReturnType whether or not to show return types
     * @param shortReturnType whether or not to use short return types
     */
    private MethodFormat(boolean shortSignature, boolean showReturnType, boolean shortReturnType) {
        // The argument order is shortSignature, showReturnType, shortReturnType. For example,
        // SHORT_RETURN_TYPE passes (false, true, true): a full signature followed by a shortened
        // return type.
        this.shortSignature = shortSignature;
        this.showReturnType = showReturnType;
        this.shortReturnType = shortReturnType;
    }
    
    /**
     * @return whether or not to use short signatures
     */
    public boolean hasShortSignature() {
        return shortSignature;
    }
    
    /**
     * @return whether or not to show return types
     */
    public boolean showReturnType() {
        // Checking shortReturnType without first checking this flag can give a misleading result,
        // because the short form only applies when a return type is rendered.
        return showReturnType;
    }
    
    /**
     * @return whether or not to use short return types
     */
    public boolean hasShortReturnType() {
        return shortReturnType;
    }
}
