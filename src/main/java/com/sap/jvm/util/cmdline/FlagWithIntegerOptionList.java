package com.sap.jvm.util.cmdline;

/**
 * Flag with option list that interprets the option as a list of numbers.
 */
public class FlagWithIntegerOptionList
   extends FlagWithOptionList
{
   /**
    * Null until postParse runs with the flag set.
    */
   private int[] integerOptionValues = null;


   public FlagWithIntegerOptionList(final Character flagChar,
      final String longName, final String description, final String optionName)
   {
       super(flagChar,longName,description,optionName);
   }


   protected void postParse()
      throws ArgumentException
   {
      super.postParse();

      // Converts each comma-separated element: "1,2,3" gives {1, 2, 3}. " 2" fails because
      // parseInt accepts no blanks; the first bad element aborts.
      if (isSet())
      {
         String[] optionValues = getOptionValues();
         integerOptionValues = new int[optionValues.length];

         for (int i=0; i<integerOptionValues.length; i++)
         {
            try {
               integerOptionValues[i] = Integer.parseInt(optionValues[i]);
            }
            catch (NumberFormatException nfe)
            {
               throw new ArgumentException
                  ("\""+optionValues[i]+"\" - invalid option for "+
                   shortLongName()+" (not a number)");
            }
         }
      }
   }


   /**
    * Return the option for the flag as a list of integers.
    */
   public final int[] getOptionValuesAsIntegers()
   {
      return integerOptionValues;
   }
}
