package com.sap.jvm.internal.util.cmdline;

/**
 * comparable to {@link Flag}, but integers as Flag options for the command line.
 *
 */
public class FlagWithIntegerOption extends FlagWithOption {
	
	/**
	 * -1 is both the "not set" marker and a valid parsed value, so use isSet to tell them apart.
	 */
	int intValue = -1;

	/**
	 * @param flagChar character of the option
	 * @param longName see {@link Flag}
	 * @param description options description.
	 */
	public FlagWithIntegerOption(Character flagChar, String longName, String description) {
		// option value is not optional...
		
		super(flagChar, longName, description, "value");
	}
	
	/**
	 * @param flagChar character of the option
	 * @param longName see {@link Flag}
	 * @param description options description.
	 */
	public FlagWithIntegerOption(char flagChar, String longName, String description) {
		// option value is not optional...
		
		super(Character.valueOf(flagChar), longName, description, "value");
	}
	
	@Override
	protected void postParse() throws ArgumentException {
		super.postParse();
		if (this.isSet()) {
			String o = this.getOptionValue();
			
			try {
				// Only decimal with an optional sign is accepted. Out-of-range input such as
				// "3000000000" also ends up as ArgumentException.
				this.intValue = Integer.parseInt(o);
			} catch (NumberFormatException ex) {
				throw new ArgumentException("invalid value for " + this.shortLongName());				
			}
		}				
	}
	
	/**
	 * @return the option value as integer, -1 if the flag has not been set
	 */
	public final int getOptionValueAsInteger() {
		return this.intValue;
	}
	
}
