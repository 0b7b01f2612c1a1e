package com.sap.jvm.tools.util.cmdline;

/**
 * A Flag with an option value.
 * 
 */
public class FlagWithOption extends Flag {

	/**
	 * Null until the parser supplies a value, or until postParse applies the default.
	 */
	private final String optionName;
	private String optionValue = null;	

	private final boolean optionValueIsOptional;
	private final String defaultOtionValue;
	
	/**
	 * Create a Flag with a <b>mandatory</b> option. 
	 * All non-null arguments must have content.
	 *  
	 * @param flagChar the flag character or null
	 * @param longName the long flag name (without starting and trailing "-") or null 
	 * @param description the usage description or null
	 * @param optionName the name which will be displayed to the user as descriptive name for the option value. must not be null.  
	 */
	public FlagWithOption(Character flagChar, String longName,
			String description, String optionName) {

		// This constructor makes the value mandatory whenever the flag is set.
		super(flagChar, longName, description);
		this.optionName = optionName;
		this.optionValueIsOptional = false;
		this.defaultOtionValue = null;
	}

	/**
	 * This constructor makes the value optional. The default, which may be null, is used when the
	 * flag is set without a value.
	 */
	public FlagWithOption(Character flagChar, String longName,
			String description, String optionName, String defaultOtionValue) {
		super(flagChar, longName, description);
		this.optionName = optionName;
		this.optionValueIsOptional = true;
		this.defaultOtionValue = defaultOtionValue;
	}

	/**
	 * Called by base parser after all command line arguments have been parsed.
	 * ArgumentException thrown by this method indicate problems in the command
	 * line arguments.
	 *  
	 * Checks for mandatory flags must be made in this method only (not in parseArguments).
	 */
	@Override
	protected void postParse() throws ArgumentException {
		super.postParse();
		
		/*
		 * either the option value has to be set or the option value is optional
		 */
		
		if (this.isSet()) {
			// Only set flags are checked, so an unset flag keeps a null value.
			if (optionValue == null) {
				if (optionValueIsOptional) {
					optionValue = defaultOtionValue;
				} else {
					throw new ArgumentException("option missing for " + this.shortLongName());
				}
			} else if (optionValue.length() == 0) {
				throw new ArgumentException("option missing for " + this.shortLongName());
			}
		}
	}

	/**
	 * Invoked by base parser to set a passed value for the flag
	 * @param value the value passed to the flag on the command line
	 */
	final void setOptionValue(String value) {
		// A later value overwrites an earlier one, so the last value given wins.
		optionValue = value;
	}	
	
	/**
	 * Return name of the option (descriptive string for the usage method). 
	 * @return the option name
	 */
	public final String getOptionName() {
		return optionName;
	}

	/**
	 * Return if the option value is optional.
	 * @return true if the option value is optional
	 */
	public final boolean optionValueIsOptional() {
		return optionValueIsOptional;
	}
	
	/**
	 * Return default option value in case the option value is optional. 
	 * If the option value is not optional this method returns null. 
	 * @return the default option value. 
	 */
	public final String getDefaultOtionValue() {
		return defaultOtionValue;
	}
	
	/**
	 * Override to provide a string which explains the option value.
	 * If this returns null, nothing is inserted. 
	 * 
	 * @return explanation of option value (supposed to be useful for humans) 
	 */
	String getOptionDetailedExplanation() {
		return null;
	}
	
	/**
	 * Returns the option value passed by base parser to this flag. 
	 * If not set return null.
	 *   
	 * @return option value
	 */
	public final String getOptionValue() {
		return optionValue;
	}


}
