package com.sap.jvm.util.cmdline;

/**
 * Utility class for flags that expect an option that is an integer.
 */
public class FlagWithIntegerOption
   extends FlagWithOption
{
   /**
    * -1 when the flag is absent; use isSet() to tell that apart from an explicit -1.
    */
   int intValue = -1;


   public FlagWithIntegerOption(final Character flagChar,
                         final String longName, final String description)
   {
      super(flagChar,longName,description,"value");
   }


   protected void postParse()
      throws ArgumentException
   {
      super.postParse();

      if (isSet())
      {
         String o = getOptionValue();

         try {
            // Decimal with an optional sign; blanks and values outside the int range fail.
            intValue = Integer.parseInt(o);
         }
         catch (NumberFormatException nfe)
         {
            throw new ArgumentException("invalid value for "+
                                        shortLongName());
         }
      }
   }


   /**
    * Return the option for the flag interpreted as an integer.
    */
   public final int getOptionValueAsInteger()
   {
      return intValue;
   }
}
