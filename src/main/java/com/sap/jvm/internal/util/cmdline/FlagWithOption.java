package com.sap.jvm.internal.util.cmdline;

/**
 * a flag (= boolean option) that carries some additional meta data and a option value
 */
public class FlagWithOption extends Flag  {
	
	/**
	 * Used only for usage and message text.
	 */
	private final String optionName;
	
	private String optionValue = null;
	
	/**
	 * Fixed by the constructor: the four-argument forms make the value required, and the
	 * five-argument forms make it optional.
	 */
	private final boolean optionValueIsOptional;
	
	private final String defaultOtionValue;
	
	/**
	 * @param flagChar character of the option
	 * @param longName see {@link Flag}
	 * @param description options description text.
	 * @param optionName name of the option (used to describe the option's argument, i.e. may be used in error messages on parse).
	 */
	public FlagWithOption(char flagChar, String longName, String description, String optionName) {
		this(Character.valueOf(flagChar), longName, description, optionName);
	}
	
	/**
	 * Creates a {@code FlagWithOption} that has an optional option value. If the flag is set with an option, this option is
	 * used, else this {@code FlagWithOption} uses the default option value that can be specified (=> {@code defaultOtionValue})
	 * 
	 * @param flagChar
	 * @param longName
	 * @param description
	 * @param optionName
	 * @param defaultOtionValue
	 */
	public FlagWithOption(char flagChar, String longName, String description, String optionName, String defaultOtionValue) {
		this(Character.valueOf(flagChar), longName, description, optionName, defaultOtionValue);
	}
	
	public FlagWithOption(Character flagChar, String longName, String description, String optionName) {
		super(flagChar, longName, description);
		this.optionName = optionName;
		this.optionValueIsOptional = false;
		this.defaultOtionValue = null;
	}
	
	/**
	 * Creates a {@code FlagWithOption} that has an optional option value. If the flag is set with an option, this option is
	 * used, else this {@code FlagWithOption} uses the default option value that can be specified (=> {@code defaultOtionValue})
	 * 
	 * @param flagChar
	 * @param longName
	 * @param description
	 * @param optionName
	 * @param defaultOtionValue
	 */
	public FlagWithOption(Character flagChar, String longName, String description, String optionName, String defaultOtionValue) {
		super(flagChar, longName, description);
		this.optionName = optionName;
		this.optionValueIsOptional = true;
		// The default may be null, in which case getOptionValue still returns null after
		// postParse.
		this.defaultOtionValue = defaultOtionValue;
	}
	
	@Override
	protected void postParse() throws ArgumentException {
		super.postParse();
		
		/*
		 * if its flag is set, the option value must be given unless it is optional
		 */
		if (this.isSet()) {
			// A missing value is replaced by the default only when the value is optional. An empty
			// string is rejected even when the value is optional.
			if (this.optionValue == null) {
				if (!this.optionValueIsOptional) {
					throw new ArgumentException("option missing for " + this.shortLongName());
				}
				else {
					this.optionValue = this.defaultOtionValue;
				}
			} else {
				if (this.optionValue.length() == 0) {				
					throw new ArgumentException("option missing for " + this.shortLongName());
				}
			}
		}				
	}

	/**
	 * sets the option argument found in the command line
	 * 
	 * @param value option argument
	 */
	final void setOptionValue(String value) {
		// Package-private, so only the parser in this package fills it, before postParse runs.
		this.optionValue = value;
	}

	/**
	 * @return member
	 */
	public final String getOptionName() {
		return this.optionName;
	}

	/**
	 * @return <tt>true</tt> if the options option may be omitted.
	 */
	public final boolean optionValueIsOptional() {
		return this.optionValueIsOptional;
	}
	
	/**
	 * @return member
	 */
	public final String getDefaultOtionValue() {
		return this.defaultOtionValue;
	}
	
	/**
	 * Base version returns null. Subclasses in this package may override it.
	 */
	String getOptionDetailedExplanation() {return null;}

	/**
	 * @return can return <tt>null</tt> 
	 */
	public final String getOptionValue() {
		return this.optionValue;
	}
	
}
