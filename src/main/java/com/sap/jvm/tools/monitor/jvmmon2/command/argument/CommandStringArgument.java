/*
 * String argument that stores any value as given, including null, without checking it, so setValue
 * here never throws.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command.argument;

/**
 * Holds the settings for an optional or obligatory commands string argument
 */
public class CommandStringArgument extends CommandArgument {
    
    private final String defaultVal;
    private String value;
    
    public CommandStringArgument(String key, boolean isOptional, String defaultVal) { 
        super( key, isOptional );
        this.defaultVal  = defaultVal;
        this.value = defaultVal;
    }

    public String getValue() { return value; }

    @Override
    protected void setToDefault() { value = defaultVal; }
    
    @Override
    public void setValue( String valueStr ) { value = valueStr; }
}
