package com.sap.jvm.tools.util.cmdline;

/**
 * A Flag has either a flag character, like '-h', or a name prefixed by
 * '--' like '--verbose', or both. The flag can have a description text.
 * 
 */
public class Flag {

	private final Character flagChar;
	private final String longName;

	private final String description;

	private boolean flagIsMandatory = false;

	private boolean isSet = false;

	/**
	 * A hook for postprocessing, called for every flag after all arguments have been parsed.
	 */
	protected void postParse() throws ArgumentException {

		if (isMandatory() && !isSet()) {
			throw new ArgumentException("missing: " + this.shortLongName());
		}
	}
	
	/**
	 * Returns null when the flag has neither a character nor a long name.
	 */
	final String shortLongName() {
		if (flagChar != null && longName != null) { return "-" + flagChar +" ( --"+ longName +")"; }
		if (flagChar != null) { return "-" + flagChar; }
		if (longName != null) {return "--"+ longName; }
		return null;
	}
	
	/**
	 * Example: an optional -o/--output with value "format" gives "[-o|--output <format>]". An
	 * optional value adds another bracket pair around " <name>".
	 */
	final String getUsageString() {
		StringBuilder bld = new StringBuilder();

		if (!this.isMandatory()) { bld.append("["); }
		
		if (flagChar != null) {
			bld.append("-"+flagChar);
			if (longName != null) {
				bld.append("|");
			}
		}
		if (longName != null) {
			bld.append("--"+longName);
		}

		if (this instanceof FlagWithOption) {
			FlagWithOption fwo = (FlagWithOption) this;
			
			if (fwo.optionValueIsOptional()) {
				bld.append("[");
			}
			
			bld.append(" <");
			bld.append(fwo.getOptionName());
			bld.append(">");
			
			if (fwo.optionValueIsOptional()) {
				bld.append("]");
			}
		}
				
		if (!this.isMandatory()) {
			bld.append("]");
		}
		
		return bld.toString();
	}

	/**
	 * Only the parser sets this, and nothing clears it once set.
	 */
	final void set() {
		isSet = true;
	}

	/**
	 * Create a Flag with short or long flag name. Not both allowed to be null.
	 * 
	 * @param flagChar the flag character or null
	 * @param longName the long flag name (without starting and trailing "-") or null
	 */
	public Flag(Character flagChar, String longName) {
		this.flagChar = flagChar;
		this.longName = longName;

		this.description = null;
	}

	/**
	 * Create a Flag with short or long flag name. Not both allowed to be null.
	 * 
	 * @param flagChar the flag character or null
	 * @param longName the long flag name (without starting and trailing "-") or null
	 * @param description description text for this flag displayed to user when printing usage string
	 */
	public Flag(Character flagChar, String longName, String description) {
		this.flagChar = flagChar;
		if (longName != null) {
			// strip leading '--';
			if (longName.startsWith("--")) {
				// Lets callers pass "--verbose" or "verbose" with the same result.
				longName = longName.substring(2);
			}

			this.longName = longName;
		} else {
			this.longName = null;
		}

		this.description = description;
	}
	
	/**
	 * Configure if this flag is mandatory
	 * @return true if the flag is mandatory
	 */
	public final boolean isMandatory() {
		return flagIsMandatory;
	}
	
	/**
	 * Configure if this flag is mandatory
	 * @param flagIsMandatory true if flag is mandatory
	 */
	public final void setIsMandatory(boolean flagIsMandatory) {
		this.flagIsMandatory = flagIsMandatory;
	}

	public final Character getFlagChar() {
		return flagChar;
	}

	public final String getLongName() {
		return longName;
	}

	public String getDescription() {
		return description;
	}

	public final boolean isSet() {
		return isSet;
	}

	/**
	 * Helper method to create a help option. 
	 */
	public static Flag createHelpFlag() {
		return new Flag(Character.valueOf('?'), "help",
				"display command help");
	}
	
	/**
	 * Helper method to create the global verbose flag. 
	 */
	public static Flag createVerboseFlag() {
		// The value is required, so plain --verbose without a value fails in postParse.
		return new FlagWithBooleanOption(null, "--verbose", "verbose mode");
	} 
}
