package com.sap.jvm.internal.util.cmdline;

public class FlagWithOptionList extends FlagWithOption {

    /**
     * Stays null until postParse runs with the flag set.
     */
    private String[] optionValues = null;

    /**
     * 
     * Constructs a flag with commas separated list option
     * 
     * @see FlagWithOption#FlagWithOption(Character, String, String, String)
     * 
     */
    public FlagWithOptionList(Character flagChar, String longName, String description, String optionName) {
        super(flagChar, longName, description, optionName);
    }

    @Override
    protected void postParse() throws ArgumentException {
        super.postParse();

        if (isSet()) {
            // String.split drops trailing empty strings: "a,b," gives {"a","b"}, while "," or ",,"
            // give an empty array, which is rejected here as a missing option.
            optionValues = getOptionValue().split(",");
            if (optionValues.length == 0) {
                throw new ArgumentException("missing option for " + shortLongName());
            }
        }
    }

    /**
     * @return the option values separated by comma, or <code>null</code> if the flag is not set
     */
    public final String[] getOptionValues() {
        return optionValues;
    }

}
