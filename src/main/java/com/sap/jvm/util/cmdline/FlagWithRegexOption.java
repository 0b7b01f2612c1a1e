package com.sap.jvm.util.cmdline;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Utility class for flags that expect an option that is an
 * regular expression (java util regex syntax).
 */
public class FlagWithRegexOption
   extends FlagWithOption
{
   /**
    * Null until postParse compiles a value for a set flag.
    */
   private Pattern patternValue = null;


   public FlagWithRegexOption(final Character flagChar,
                         final String longName, final String description,
                         final String optionName)
   {
      super(flagChar,longName,description,optionName);
   }


   /**
    * Return the value set as a pattern.
    */
   public final Pattern getValueAsPattern()
   {
      return patternValue;
   }


   protected void postParse()
      throws ArgumentException
   {
      super.postParse();

      if (isSet())
      {
         try {
            // Compiled once after parsing; the value is required, so it is non-null here. Syntax
            // errors surface as an ArgumentException without the original cause.
            patternValue = Pattern.compile(getOptionValue());
         }
         catch (PatternSyntaxException pse)
         {
            throw new ArgumentException
               ("\""+getOptionValue()+"\" is not a valid regular "+
                "expression");
         }
      }
   }
}
