package com.sap.jvm.internal.util.cmdline;

/**
 * comparable to {@link FlagWithIntegerOption}, but booleans as flag options for the command line.
 * simplifies the option value interpretation for common boolean options ("true|false", "on|off", "yes|no", ...)
 * by giving direct access to the {@code boolean} value of the options argument.
 * An exceptions will be thrown by {@code postParse()} if the argument does not fit to an appropriate boolean value.
 */
public class FlagWithBooleanOption extends FlagWithOption {
	
	/**
	 * Stays false when the flag is not set.
	 */
	boolean boolValue = false;

	/**
	 * @param flagChar character of the option
	 * @param longName see {@link Flag}
	 * @param description options description.
	 */
	public FlagWithBooleanOption(char flagChar, String longName, String description) {
		super(flagChar, longName, description, "value");
	}
	
	public FlagWithBooleanOption(Character flagChar, String longName, String description) {
		super(flagChar, longName, description, "value");
	}
	
	@Override
	protected void postParse() throws ArgumentException {
		super.postParse();
		if (this.isSet()) {
			String o = this.getOptionValue();
			
			// The words are matched case-insensitively and only "1" and "0" are accepted as
			// digits. "YES" gives true, and "2" throws. o is non-null here because these
			// constructors make the value required and super.postParse already rejected a missing
			// or empty one.
			if ("1".equals(o) || "true".equalsIgnoreCase(o) || "yes".equalsIgnoreCase(o) || "on".equalsIgnoreCase(o)) {
				this.boolValue = true;
			} else if ("0".equals(o) || "false".equalsIgnoreCase(o) || "no".equalsIgnoreCase(o) || "off".equalsIgnoreCase(o)) {
				this.boolValue = false;
			} else {
				throw new ArgumentException("invalid value for " + this.shortLongName());
			}
		}				
	}
	
	/**
	 * @return the {@code boolean} interpretation of the option value given in the command line,
	 *         {@code false} if the flag has not been set.
	 */
	public final boolean getOptionValueAsBoolean() {
		return this.boolValue;
	}
	
}
