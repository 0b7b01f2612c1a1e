package com.sap.jvm.internal.util.cmdline;

/**
 * comparable (extends) to {@link FlagWithOptionList}, but does its options' argument evaluation
 * and gives access to it via {@code getOptionValuesAsIntegers()} 
 *
 */
public class FlagWithIntegerOptionList extends FlagWithOptionList {
	
	/**
	 * Stays null when the flag is not set.
	 */
	private int[] integerOptionValues = null;

	public FlagWithIntegerOptionList(char flagChar,
			String longName, String description, String optionName) {
		super(flagChar, longName, description, optionName);
	}

	public FlagWithIntegerOptionList(Character flagChar,
			String longName, String description, String optionName) {
		super(flagChar, longName, description, optionName);
	}
	
	@Override
	protected void postParse() throws ArgumentException {
		super.postParse();
		if (this.isSet()) {
			String[] optionValues = this.getOptionValues();
			this.integerOptionValues = new int[optionValues.length];
			// Values keep their command-line order. Conversion stops at the first non-number, and
			// the message names that element.
			for (int i = 0; i < this.integerOptionValues.length; i++) {
				try {
					this.integerOptionValues[i] = Integer.parseInt(optionValues[i]);
				} catch (NumberFormatException e) {				
					throw new ArgumentException("\"" + optionValues[i] + "\" - invalid option for " 
							+ this.shortLongName() + " (not a number)");	
				}
			}
		}
	}
	
	/**
	 * @return the {@code int} values given in the options option argument in the
	 *         order they have been given to the commands line.
	 * 
	 */
	public final int[] getOptionValuesAsIntegers() {
		return this.integerOptionValues;
	}

}
