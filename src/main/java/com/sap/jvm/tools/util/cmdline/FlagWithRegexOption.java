package com.sap.jvm.tools.util.cmdline;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A Flag with an Pattern option.
 * 
 */
public class FlagWithRegexOption extends FlagWithOption {
	/**
	 * Null when the flag is not set.
	 */
	private Pattern patternValue = null;

	/**
	 * Create a Flag with an option parsed as regular expression.
	 * 
	 * All non-null arguments must have content.
	 * 
	 * @param flagChar the flag character or null
	 * @param longName the long flag name (without starting and trailing "-") or null 
	 * @param description the usage description or null
	 * @param optionName the name which will be displayed to the user as descriptive name for the option value. must not be null. 
	 */
	public FlagWithRegexOption(Character flagChar, String longName,
			String description, String optionName) {
		super(flagChar, longName, description, optionName);
	}
	

	/**
	 * Return Regex as java.util.regex.Pattern. Returns null if the flag value is not set.
	 * 
	 * This must be retrieved <b>after</b> the flag was set (after parseArguments was called)
	 * 
	 * @return the pattern passed to the flag
	 */
	public final Pattern getValueAsPattern() {
		return patternValue;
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
		// Compiling happens only after the parent check, which guarantees a non-empty value.
		super.postParse();
		
		if (this.isSet()) {
			
			try {
				// The whole value is one pattern, with no splitting on commas.
				patternValue = Pattern.compile(getOptionValue());
			} catch (PatternSyntaxException e) {
				// Syntax errors become ArgumentException, so the caller sees an ordinary command
				// line error.
				throw new ArgumentException("\"" + getOptionValue() + "\" is not a valid regular expression");
			}
		}
	}
}
