/*
 * Holds one flag's names, description, mandatory setting and set state, and renders its usage
 * text. ArgumentParser calls set when the flag appears and postParse once all arguments are read.
 * Subclasses override postParse and call super first, so the mandatory check runs before any value
 * conversion.
 */
package com.sap.jvm.util.cmdline;

public class Flag
{
   private final Character flagChar;

   private final String longName;

   private final String description;

   private boolean flagIsMandatory = false;

   /**
    * Becomes true only through set; nothing here clears it, so parsing a second time leaves it
    * true.
    */
   private boolean isSet = false;


   /**
    * Fails when a mandatory flag was not given, with a message such as "missing: -f ( --file)".
    */
   protected void postParse()
      throws ArgumentException
   {
      if (isMandatory() && !isSet())
      {
         throw new ArgumentException("missing: "+shortLongName());
      }
   }

   /**
    * Names the flag for messages; returns null when the flag has neither a char nor a long name.
    */
   final String shortLongName()
   {
      if (flagChar != null && longName != null)
         return "-"+flagChar+" ( --"+longName+")";
      else if (flagChar != null)
         return "-"+flagChar;
      else if (longName != null)
         return "--"+longName;
      else
         return null;
   }


   final String getUsageString()
   {
      StringBuffer bld = new StringBuffer();

      // start flag usage string
      if (!isMandatory())
         bld.append("[");

      if (flagChar != null)
      {
         bld.append("-"+flagChar);
         if (longName != null)
            bld.append("|");
      }

      if (longName != null)
         bld.append("--"+longName);

      if (this instanceof FlagWithOption)
      {
         FlagWithOption fwo = (FlagWithOption) this;

         if (fwo.optionValueIsOptional())
            bld.append("[");

         bld.append(" <");
         bld.append(fwo.getOptionName());
         bld.append(">");

         if (fwo.optionValueIsOptional())
            bld.append("]");
      }

      // end flag usage string
      if (!isMandatory())
         bld.append("]");

      return bld.toString();
   }


   final void set()
   {
      isSet = true;
   }


   /**
    * Stores longName exactly as given; only the three-argument constructors strip a leading "--".
    */
   public Flag(Character flagChar, String longName)
   {
      this.flagChar = flagChar;
      this.longName = longName;
      this.description = null;
   }


   public Flag(char flagChar, String longName)
   {
      this(new Character(flagChar),longName);
   }


   public Flag(Character flagChar, String longName, String description)
   {
      this.flagChar = flagChar;
      // "--verbose" is stored as "verbose", so it matches the text the parser extracts after "--".
      if (longName != null)
         this.longName = longName.startsWith("--") ? longName.substring(2)
                                                   : longName;
      else
         this.longName = null;
      this.description = description;
   }


   public Flag(char flagChar, String longName, String description)
   {
      this(new Character(flagChar),longName,description);
   }


   /**
    * Return true if the flag is mandatory.
    */
   public final boolean isMandatory()
   {
      return flagIsMandatory;
   }


   /**
    * Set the mandatory status of the flag.
    */
   public final void setIsMandatory(boolean b)
   {
      this.flagIsMandatory = b;
   }


   /**
    * Return the character for the flag (or null if none set).
    */
   public final Character getFlagChar()
   {
      return flagChar;
   }


   /**
    * Return the long name (or null if none set).
    */
   public final String getLongName()
   {
      return this.longName;
   }


   /**
    * Description for the flag.
    */
   public String getDescription()
   {
      return description;
   }


   /**
    * Return true if the flag was set in the arguments.
    */
   public final boolean isSet()
   {
      return isSet;
   }


   public static Flag createHelpFlag()
   {
      return
         new Flag('?',"help","display command help");
   }


   /**
    * The name "--verbose" is stored as "verbose"; as a FlagWithBooleanOption this flag needs a
    * value such as "on" or "off" whenever it is given.
    */
   public static Flag createVerboseFlag()
   {
      return
         new FlagWithBooleanOption(null,"--verbose","verbose mode");
   }
}
