/*
 * Extends an option-taking flag so its value is compiled into a regular-expression Pattern after
 * parsing. Callers read it through getValueAsPattern, which stays null until postParse has run on
 * a set flag.
 */
package com.sap.jvm.internal.util.cmdline;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FlagWithRegexOption extends FlagWithOption {

    private Pattern patternValue = null;

    public FlagWithRegexOption(Character flagChar, String longName, String description, String optionName) {
        super(flagChar, longName, description, optionName);
    }

    /**
     * Boxes the primitive char so both constructors reach the same superclass constructor.
     */
    public FlagWithRegexOption(char flagChar, String longName, String description, String optionName) {
        super(Character.valueOf(flagChar), longName, description, optionName);
    }

    /**
     * @return the pattern value of this flag
     */
    public final Pattern getValueAsPattern() {
        return patternValue;
    }

    @Override
    protected void postParse() throws ArgumentException {
        super.postParse();

        if (isSet()) {
            try {
                patternValue = Pattern.compile(getOptionValue());
            } catch (PatternSyntaxException e) {
                // Turns an invalid expression into an ArgumentException quoting the raw value, so
                // parsing fails rather than leaving the pattern null.
                throw new ArgumentException("\"" + getOptionValue() + "\" is not a valid regular expression");
            }
        }
    }
}
