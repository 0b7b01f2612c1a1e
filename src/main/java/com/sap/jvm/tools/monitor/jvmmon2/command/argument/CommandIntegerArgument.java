/*
 * Integer argument that keeps a default and the last parsed value, and reports any text that is
 * not an int as IllegalArgumentException.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command.argument;

/**
 * Holds the settings for an optional or obligatory commands int argument
 */
public class CommandIntegerArgument extends CommandArgument {
    
    private final int defaultVal;
    private int value;
    
    public CommandIntegerArgument(String key, boolean isOptional, int defaultVal) { 
        super( key, isOptional );
        this.defaultVal  = defaultVal;
        // Needed because the superclass constructor calls setToDefault before defaultVal is
        // assigned, which leaves value at zero until this line runs.
        this.value = defaultVal;
    }

    public int getValue() { return value; }
    public int getDefault() { return defaultVal; }

    @Override
    protected void setToDefault() {
        value = defaultVal;
    }
    
    @Override
    public void setValue( String valueStr ) {
        // Resetting first means a null input keeps the default, and a failed parse also leaves the
        // default in place before the exception is thrown.
        value = defaultVal;
        if( valueStr != null ) {
            try {
                value = Integer.parseInt(valueStr);
            } catch( NumberFormatException e ) {
                throw new IllegalArgumentException("wrong argument value '" + valueStr + "' for integer argument '" + getKey() + "'");
            }
        }
    }
}
