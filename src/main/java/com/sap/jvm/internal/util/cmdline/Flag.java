package com.sap.jvm.internal.util.cmdline;

/**
 * this class represents a simple flag (= boolean option, no other settings possible)
 */
public class Flag {
	
	 /**
	  * if the flag has a short name (character form), it's defined in this char
	  */
	private final Character flagChar; 
	
	/**
	 * if a longName is defined, it's defined in this string (without -- ,of course)
	 */
	private final String longName;
	
	/**
	 * a short description of the flag
	 */
	private final String description;
	
	/**
	 * enables the user to decide whether the flag is mandatory or not
	 */
	private boolean flagIsMandatory = false;
	
	/**
	 * flag will be set internally when the flag has been found in the command line
	 */
	private boolean isSet = false;
	
	/**
	 * checks whether the flag has been set in the parsed command line arguments.
	 * if the {@link Flag} is mandatory, a missing flag is reported
	 * by throwing an {@link ArgumentException}.
	 * @throws ArgumentException
	 */
	protected void postParse() throws ArgumentException {
		// Runs after parsing. Subclasses call this first, so a missing mandatory flag is reported
		// before any value error.
		if (this.isMandatory() && !this.isSet()) {
			throw new ArgumentException("missing: " + this.shortLongName());
		}
	}

	/**
	 * Returns null when neither name is set. '?' with "help" gives "-? ( --help)".
	 */
	final String shortLongName() {
		if (this.flagChar != null && this.longName != null) {
			return "-" + this.flagChar + " ( --" + this.longName + ")";
		} 
		if (this.flagChar != null) {
			return "-" + this.flagChar;
		}
		if (this.longName != null) {
			return "--" + this.longName;
		}
		return null;
	}
	
	final String getUsageString() {
		StringBuffer bld = new StringBuffer();
		if (!this.isMandatory()) {
			bld.append("[");
		}
		if (this.flagChar != null) {
			bld.append("-" + this.flagChar);
			if (this.longName != null) {
				bld.append("|");
			}
		} 
		if (this.longName != null) {
			bld.append("--" + this.longName);
		}
		
		if (this instanceof FlagWithOption) {
			FlagWithOption fwo = (FlagWithOption)this;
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
	 * set flag when found in command line
	 */
	final void set() {
		this.isSet = true;
	}
	
	/**
	 * Unlike the three-argument constructor, this one keeps a leading "--" in longName and sets no
	 * description.
	 */
	public Flag(Character flagChar, String longName) {
		this.flagChar = flagChar;
		this.longName = longName;
		this.description = null;
	}
	
	public Flag(char flagChar, String longName) {
		this(Character.valueOf(flagChar), longName);
	}
	
	/**
	 * create a flag with the following properties
	 * @param flagChar 
	 * <ul>
	 * <li> the character (= short name) of the option (there will be a '-' prefix in the command line), or
	 * <li> a <tt>null</tt> value (if option has no short name)
	 * </ul>
	 * @param longName
	 * <ul>
	 * <li> option's long name (= will be used in the command line prefixed by "<tt>--</tt>"), or
	 * <li> a <tt>null</tt> value, if the option has no long name
	 * </ul>
	 * <br>
	 * - the short and the long name <b>must not be <tt>null</tt></b> at the same time.<br>
	 * <br>
	 * @param description description of the option.
	 */
	public Flag(Character flagChar, String longName, String description) {
		this.flagChar = flagChar;
		if (longName != null) { 
			// Strips a leading "--", so createVerboseFlag's "--verbose" is stored as "verbose".
			this.longName = longName.startsWith("--") ? longName.substring(2) : longName;
		} else {
			this.longName = null;
		}
		this.description = description;
	}
	
	public Flag(char flagChar, String longName, String description) {
		this(Character.valueOf(flagChar), longName, description);
	}
	
	/**
	 * @return <tt>true</tt>, if the flag must be given in the command line
	 */
	public final boolean isMandatory() {
		return this.flagIsMandatory;
	}

	/**
	 * @param flagIsMandatory <tt>true</tt>, if flag is mandatory, or <tt>false</tt> otherwise.
	 */
	public final void setIsMandatory(boolean flagIsMandatory) {
		this.flagIsMandatory = flagIsMandatory;
	}

	/**
	 * @return the flagChar
	 */
	public final Character getFlagChar() {
		return this.flagChar;
	}

	/**
	 * @return the longName
	 */
	public final String getLongName() {
		return this.longName;
	}
	
	/**
	 * @return the flags description
	 */
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * @return <tt>true</tt> if the flag has been seen while parsing
	 */
	public final boolean isSet() {
		return this.isSet;
	}
	
	public static Flag createHelpFlag () {
		return new Flag('?', "help", "display command help");
	}
	
	public static Flag createVerboseFlag () {
		return new FlagWithBooleanOption(null, "--verbose", "verbose mode");
	}
}
