package com.sap.jvm.impl.monitor.stacktrace;

import com.sap.jvm.impl.common.monitor.stacktrace.ExtendedStackTraceHandlerBase;
import com.sap.jvm.monitor.stacktrace.ExtendedStackTraceConfig;
import com.sap.jvm.monitor.stacktrace.FrameInfoType;

/**
 * <code>ExtendedStackTraceHandler</code> handles extended stack trace configurations
 * and converts between {@link FrameInfoType} values and their indices.
 * 
 */
@Deprecated
public final class ExtendedStackTraceHandler extends ExtendedStackTraceHandlerBase 
{
    /**
     * Delegate implementation that supports no extended stack trace configurations.
     * 
     * @deprecated not recommended for use in user code
     */
    @Deprecated
    public static final class ExtendedStackTraceHandlerDelegateImpl extends ExtendedStackTraceHandlerBaseDelegateImpl
    {
         /**
         * Does nothing, as no configurations are kept.
         */
        @Override
    	public void clearExtendedStackTraceConfigs()
        {
        	
        }
    	
    	/**
    	 * Configurations cannot be registered.
    	 * 
         * @param config
    	 * @return always <code>false</code>
    	 */
        @Override
    	public boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config)
        {
        	return false;
        }
    	
    	/**
         * @param className
    	 * @return always <code>false</code>
    	 */
        @Override
    	public boolean removeExtendedStackTraceConfig(String className)
        {
        	return false;
        }
        
        /**
         * @param className
         * @return always <code>null</code>
         */
        @Override
    	public ExtendedStackTraceConfig getExtendedStackTraceConfig(String className)
        {
        	return null;
        }
        
    	/**
         * @return an empty array
    	 */
        @Override
    	public ExtendedStackTraceConfig[] getExtendedStackTraceConfigs()
        {
        	// A new zero-length array is returned on each call rather than null, so callers can
        	// iterate the result without a null check.
        	ExtendedStackTraceConfig[] result = new ExtendedStackTraceConfig[0];
        	return result;
        }
        
        /**
         * Always returns null, whatever limits are passed, so no raw stack trace is ever produced
         * by this delegate.
         */
        @Override
        protected byte[] getRawStackTrace(
            Throwable throwable, int maxStackDepth, int maxArgSize, 
            int maxLocalsSize, String javaClassName) 
        {
            return null;
        }
    	
    }
    
    /**
     * Converts the index to the corresponding value of the enum.
     * For a valid index, {@link #convertFrameInfoTypeToIndex(FrameInfoType)}
     * will return the index. 
     * 
     * @param index
     * @return corresponding value 
     * @throws IllegalArgumentException
     * 				if the index is invalid
     */
    public static FrameInfoType convertIndexToFrameInfoType(int index)
    {
    	// The indices 0 to 4 must stay the exact inverse of convertFrameInfoTypeToIndex; changing
    	// one mapping without the other breaks round trips. Any other index, including negative
    	// ones, throws.
    	switch(index){
    		case 0:
    			return FrameInfoType.LOCALS;
    		case 1: 
    			return FrameInfoType.LOCALS_WITHOUT_OBJECTS; 
    		case 2: 
            return FrameInfoType.PARAMETERS; 
        case 3: 
            return FrameInfoType.PARAMETERS_WITHOUT_OBJECTS; 
    		case 4: 
    	        return FrameInfoType.NONE; 
    		default:
    			throw new IllegalArgumentException("Invalid index " + index);
    	}
    }
    
    /**
     * Converts the value to the corresponding index of the
     * enum.
     * Negative index means no corresponding index. Use
     * {@link #convertIndexToFrameInfoType(int)} to get the value.
     * 
     * @param type
     * @return corresponding index
     * @see #convertIndexToFrameInfoType(int)
     */
    public static int convertFrameInfoTypeToIndex(FrameInfoType type)
    {
    	// Switching on a null type throws NullPointerException. Constants not listed here map to
    	// -1, which convertIndexToFrameInfoType rejects.
    	switch(type){
    		case LOCALS: 
    			return 0; 
    		case LOCALS_WITHOUT_OBJECTS: 
    			return 1; 
    		case PARAMETERS: 
    			return 2; 
        case PARAMETERS_WITHOUT_OBJECTS: 
            return 3; 
    		case NONE: 
    			return 4; 
    		default:
    			return -1; 
    	}
    }
}
