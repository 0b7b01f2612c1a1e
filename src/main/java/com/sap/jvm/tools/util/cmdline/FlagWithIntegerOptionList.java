package com.sap.jvm.tools.util.cmdline;

/**
 * A Flag with an parse integer option.
 * 
 */
public class FlagWithIntegerOptionList extends FlagWithOptionList {
	/**
	 * Null until postParse runs with the flag set.
	 */
	private int[] integerOptionValues = null;
	
	/**
	 * Create a Flag with an option which is parsed as integer value(s). 
	 * All non-null arguments must have content.
	 * 
	 * @param flagChar the flag character or null
	 * @param longName the long flag name (without starting and trailing "-") or null 
	 * @param description the usage description or null
	 * @param optionName the name which will be displayed to the user as descriptive name for the option value. must not be null. 
	 */
	public FlagWithIntegerOptionList(Character flagChar, String longName,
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
		
		// The parent class has already split the value on commas. For "1,-2,+3" the result is [1,
		// -2, 3].
		if (this.isSet()) {
			
			String[] optionValues = getOptionValues();
			integerOptionValues = new int[optionValues.length];
			for (int i = 0; i < integerOptionValues.length; i++) {					
					try {
						// parseInt does not trim, so "1, 2" fails on " 2". Values outside the int
						// range also fail.
						integerOptionValues[i] = Integer.parseInt(optionValues[i]); 
					} catch (NumberFormatException e) {
						throw new ArgumentException("\"" + optionValues[i] + "\" - invalid option for " + shortLongName() + " (not a number)" );
					}			
			}
		}
	}

	/**
	 * Return option value as array of integers.
	 * 
	 * If the flag was set and the option value parsed as comma-separated list of integers, then the 
	 * values as integer can be retrieved using this method.
	 *  
	 * @return array of integer values 
	 */
	public final int[] getOptionValuesAsIntegers() {
		return integerOptionValues;
	}	
	

}
