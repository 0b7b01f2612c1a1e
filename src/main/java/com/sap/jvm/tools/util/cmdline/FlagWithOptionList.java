package com.sap.jvm.tools.util.cmdline;

/**
 * A Flag with an option which can be a comma-separated list of values.
 * 
 */
public class FlagWithOptionList extends FlagWithOption {
	private String[] optionValues = null;
	
	/**
	 * Create a Flag with an option list. All non-null arguments must have content.
	 * 
	 * @param flagChar the flag character or null
	 * @param longName the long flag name (without starting and trailing "-") or null 
	 * @param description the usage description or null
	 * @param optionName the name which will be displayed to the user as descriptive name for the option value. must not be null. 
	 */
	public FlagWithOptionList(Character flagChar, String longName,
			String description, String optionName) {
		super(flagChar, longName, description, optionName);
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
		
		// Every constructor here makes the value mandatory, so after the parent check
		// getOptionValue is non-null and non-empty.
		if (this.isSet()) {
			
			// split drops trailing empty strings. "a," gives ["a"], "," gives an empty array, and
			// "a,,b" keeps an empty middle entry.
			optionValues = getOptionValue().split(",");
			if (optionValues.length == 0) {
				throw new ArgumentException("missing option for " + this.shortLongName());
			}
		}
	}

	/**
	 * Return option value as array of strings.
	 * 
	 * If the flag was set and the option value parsed as comma-separated list of Strings, then the 
	 * values as String can be retrieved using this method.
	 *  
	 * @return array of String values 
	 */
	public final String[] getOptionValues() {
		// Null when the flag is not set.
		return optionValues;
	}	
}
