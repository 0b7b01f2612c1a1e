/*
 * Turns a flag's option text into a boolean once parsing ends. postParse lets the inherited checks
 * run first, then maps the value and rejects anything it does not recognise.
 */
package com.sap.jvm.util.cmdline;

/**
 * A flag with an option that is a boolean, i.e. its value can
 * be 0,false,no,... or 1,true,yes,...
 */
public class FlagWithBooleanOption
    extends FlagWithOption
{
    /**
     * Stays false when the flag is not given.
     */
    boolean boolValue = false;


    /**
     * Constructor.
     */
    public FlagWithBooleanOption(final Character flagChar,
                                 final String longName, final String description)
    {
        // This parent constructor makes the value required, so a set flag reaches the mapping in
        // postParse with a non-empty value.
        super(flagChar,longName,description,"value");
    }


    protected void postParse()
        throws ArgumentException
    {
        super.postParse();

        if (isSet())
        {
            String o = getOptionValue();
            // "1" and "0" must match exactly, while the words ignore case, so "YES" gives true and
            // "2" or "maybe" throws.
            if ("1".equals(o)
                    || "true".equalsIgnoreCase(o)
                    || "yes".equalsIgnoreCase(o)
                    || "on".equalsIgnoreCase(o))
            {
                boolValue = true;
            }
            else if ("0".equals(o)
                     || "false".equalsIgnoreCase(o)
                     || "no".equalsIgnoreCase(o)
                     || "off".equalsIgnoreCase(o))
            {
                boolValue = false;
            }
            else
            {
                throw new ArgumentException("invalid value for "+
                                            shortLongName());
            }
        }
    }


    /**
     * Return the option value as a boolean.
     */
    public final boolean getOptionValueAsBoolean()
    {
        return boolValue;
    }
}
