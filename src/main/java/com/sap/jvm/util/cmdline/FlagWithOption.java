package com.sap.jvm.util.cmdline;

/**
 * Utility class for flags that expect an option, e.g. -f or
 * --filename.
 */
public class FlagWithOption
   extends Flag
{
   private final String optionName;

   private String optionValue = null;

   private final boolean optionValueIsOptional;

   private final String defaultOtionValue;


   /**
    * Value required: the flag given without one fails in postParse.
    */
   public FlagWithOption(final Character flagChar, final String longName,
                         final String description, final String optionName)
   {
      super(flagChar,longName,description);
      this.optionName = optionName;
      this.optionValueIsOptional = false;
      this.defaultOtionValue = null;
   }


   /**
    * Value optional: the flag given without one gets defaultOtionValue. When the flag is absent,
    * the value stays null.
    */
   public FlagWithOption(final Character flagChar, final String longName,
                         final String description, final String optionName,
                         final String defaultOtionValue)
   {
      super(flagChar,longName,description);
      this.optionName = optionName;
      this.optionValueIsOptional = true;
      this.defaultOtionValue = defaultOtionValue;
   }


   protected void postParse()
      throws ArgumentException
   {
      super.postParse();

      if (isSet())
      {
         // Null means no value arrived, neither after "=" nor as the next argument.
         if (optionValue == null)
         {
            if (!optionValueIsOptional)
               throw new ArgumentException
                               ("option missing for "+shortLongName());
            else
               optionValue = defaultOtionValue;
         }
         else if (optionValue.length() == 0)
         {
            // An explicit empty value, as in --name=, fails even when the value is optional.
            throw new ArgumentException
                            ("option missing for "+shortLongName());
         }
      }
   }


   /**
    * Only the parser calls this; a repeated flag overwrites the earlier value.
    */
   final void setOptionValue(String value)
   {
      optionValue = value;
   }


   /**
    * Return the option name.
    */
   public final String getOptionName()
   {
      return optionName;
   }


   /**
    * Return true if the value is optional.
    */
   public final boolean optionValueIsOptional()
   {
      return optionValueIsOptional;
   }


   /**
    * Return the default value for the value of the option, if optional.
    */
   public final String getDefaultOtionValue()
   {
      return defaultOtionValue;
   }


   /**
    * Return a detailed description for the option.
    */
   String getOptionDetailedExplanation()
   {
      return null;
   }


   /**
    * Return the option value set.
    */
   public final String getOptionValue()
   {
      return optionValue;
   }
}
