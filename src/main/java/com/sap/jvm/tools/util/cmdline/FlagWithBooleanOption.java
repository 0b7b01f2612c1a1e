package com.sap.jvm.tools.util.cmdline;

/**
 * the option must be 1,0|true,false|yes,no or on,off.
 */
public class FlagWithBooleanOption  extends FlagWithOption {
	
	/**
	 * Stays false when the flag is not set.
	 */
	boolean boolValue = false;
	
	/**
	 * Parameter as in parent class with same name. 
	 */
	public FlagWithBooleanOption(Character flagChar, String longName,String description) {
		super(flagChar, longName, description, "value");
	}

	@Override
	protected void postParse() throws ArgumentException {
		super.postParse();

		// A set flag without a value has already failed in the parent class, so o is not null
		// here.
		if (this.isSet()) {
			String o = getOptionValue();
			// Digits must match exactly, and words ignore case. "--verbose=Yes" gives true, while
			// "2" or "y" is rejected.
			if ("1".equals(o) || "true".equalsIgnoreCase(o) || "yes".equalsIgnoreCase(o) || "on".equalsIgnoreCase(o)) {
				boolValue = true;
			} else 	if ("0".equals(o) || "false".equalsIgnoreCase(o) || "no".equalsIgnoreCase(o) || "off".equalsIgnoreCase(o)) {
				boolValue = false;
			} else {
				throw new ArgumentException("invalid value for " + this.shortLongName());
			}
		}
	}

	/**
	 * Get option value as boolean.
	 * @return value for the option
	 */
	public final boolean getOptionValueAsBoolean() {
		return boolValue;
	}
}
