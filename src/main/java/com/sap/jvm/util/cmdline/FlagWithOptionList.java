package com.sap.jvm.util.cmdline;

/**
 * Flag with option list parsing.
 */
public class FlagWithOptionList
   extends FlagWithOption
{
   private String[] optionValues = null;


   public FlagWithOptionList(final Character flagChar,
      final String longName, final String description, final String optionName)
   {
      super(flagChar,longName,description,optionName);
   }


   protected void postParse()
      throws ArgumentException
   {
      super.postParse();

      if (isSet())
      {
         // The value is non-null here because the base check passed. split drops trailing empties:
         // "a,b," gives {a, b}, and "," gives none and fails, while ",a" keeps a leading empty
         // element.
         optionValues = getOptionValue().split(",");

         if (optionValues.length == 0)
         {
            throw new ArgumentException
                     ("missing option for "+shortLongName());
         }
      }
   }


   /**
    * Return the option for the flag interpreted as a list of strings.
    */
   public final String[] getOptionValues()
   {
      return optionValues;
   }
}
