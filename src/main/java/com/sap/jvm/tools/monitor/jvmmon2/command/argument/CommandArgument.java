package com.sap.jvm.tools.monitor.jvmmon2.command.argument;

/**
 * Holds the settings for an commands argument
 */
public abstract class CommandArgument {
    
    /**
     * The argument key 
     * String used in the command to identify the corresponding argument value  
     */
    private final String key;
    
    /**
     * Flag to indicate if the argument is optional
     */
    private final boolean isOptional;
    
    /**
     * Flag to indicate if the argument was parsed 
     */
    private boolean isParsed;
    
    /**
     * protected Constructor called internaly to initialize a argument
     * @param key
     * @param isOptional
     */
    protected CommandArgument(String key, boolean isOptional) {
        this.key        = key;
        this.isOptional = isOptional;
        this.isParsed   = false;
        // Optional arguments get their default here. This runs before the subclass constructor
        // body, so subclass fields are not yet assigned at that point.
        if( isOptional ) {
            setToDefault();
        }
    }

    /**
     * @return the argument key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return true if the argument is optional
     */
    public boolean isOptional() {
        return isOptional;
    }

    /**
     * @return true if the argument is parsed
     */
    public boolean isParsed() {
        return isParsed;
    }

    /**
     * Set by parse once a value string for this key has been matched; reset() clears it again.
     */
    public void setParsed() {
        this.isParsed = true;
    }
    
    /**
     * Reset the argument to the default value and reset the parsed flag
     */
    public void reset() {
        // Called before every parse, so values and flags from an earlier parse never carry over.
        setToDefault();
        isParsed = false;
    }
    
    /**
     * @param keyValueStr A string in the format <key>=<value>
     * @return The value part of the string if the key matches, null if the key don't match
     * @throws IllegalArgumentException if the key matches, but the syntax of the string is wrong
     */
    public String getValueString( String keyValueStr ) {
        String valueStr = null;
        // Plain prefix test. For key "n": "n=5" yields "5", "n=" yields "", a bare "n" yields
        // null, and "nx=5" throws.
        if( keyValueStr.startsWith(key) ) {
            if( keyValueStr.length() > key.length() ) {
                if( keyValueStr.charAt(key.length()) != '=' ) {
                    throw new IllegalArgumentException("wrong argument syntax '" + keyValueStr + "'. Missing '=' after " + key );
                }
                valueStr = keyValueStr.substring(key.length()+1);
            }
        }
        return valueStr;
    }    
    
    /**
     * Set the argument value
     * @param valueStr  the value as string
     * @throws IllegalArgumentException if setting the value failed
     */
    public abstract void setValue( String valueStr );
    
    /**
     * Set the argument value to the default value
     */
    protected abstract void setToDefault();
}
