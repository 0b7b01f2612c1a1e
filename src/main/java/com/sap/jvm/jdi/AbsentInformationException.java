package com.sap.jvm.jdi;

/**
 * Checked exception, so callers of visibleVariables must catch or declare it.
 */
public class AbsentInformationException extends Exception
{
    /**
     * Constructs a AbsentInformationException with no detail message.
     */
    public AbsentInformationException() {}
    
    /**
     * Constructs a AbsentInformationException with  detail message.
     * @param s The detail message
     */    
    public AbsentInformationException(String s) 
    {
        super(s);
    }

}
