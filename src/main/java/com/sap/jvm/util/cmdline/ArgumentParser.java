/*
 * Parses command-line arguments against registered Flag objects and builds a usage text from the
 * same flags. addFlag stores each flag in insertion order and in two lookup maps, one by single
 * character and one by long name. parseArguments walks the arguments, marks matching flags set and
 * passes option values to FlagWithOption instances. It then calls postParse on every flag in
 * insertion order, so each flag can check whether it is mandatory and convert its value.
 * getUsageString reads the same list and wraps its text through formatParagraph, so flags must be
 * added before either call.
 */
package com.sap.jvm.util.cmdline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The argument parser class to analyze command lines and provide
 * a usage string for arguments.
 */
public class ArgumentParser
{
   private String toolDescription = "";

   private String toolName = "";

   /**
    * All added flags in insertion order; this list drives both the usage listing and the final
    * postParse pass.
    */
   private List flags = new ArrayList();

   /**
    * Keyed by Character; a later flag with the same key replaces the earlier one here, while both
    * stay in flags.
    */
   private HashMap flagsByFlagChar = new HashMap();

   private HashMap flagsByLongName = new HashMap();

   /**
    * Source of indentation prefixes; formatParagraph takes its first indention characters, so
    * indention must be between 0 and 10.
    */
   private static final String tabs = "\t\t\t\t\t\t\t\t\t\t";


   /**
    * Splits on runs of CR/LF, so "a\n\nb" gives two paragraphs with no blank line between them; an
    * empty or whitespace-only paragraph, such as the one produced from an empty s, becomes a
    * single newline.
    */
   private static String formatParagraph(String s, int indention,
                                         int maxLineLen)
   {
      // split into paragraphs
      String[] paragraphs = s.split("[\r\n]+");

      // construct string buffer
      StringBuffer bld = new StringBuffer();
      String prefix = (new String(tabs)).substring(0,indention);

      for (int i=0; i<paragraphs.length; i++)
      {
         String paragraph = paragraphs[i];
         if (paragraph.trim().length() == 0)
         {
            bld.append("\n");
            continue;
         }

         String p = paragraph;
         int nextBreak;
         // Each tab in the prefix counts as four columns, so indention 1 with maxLineLen 80 gives
         // maxLen 76.
         int maxLen = maxLineLen - prefix.length() * 4;

         // break line when nessecary
         while (p.length() > maxLen
                && (nextBreak = p.indexOf(' ',maxLen)) != -1)
         {
            // The break falls at the first space at or after maxLen, so a line can run past
            // maxLen; with maxLen 76 and the next space at index 78, the line holds 78 characters.
            // A paragraph with no such space is written whole.
            bld.append(prefix);
            bld.append(p.substring(0,nextBreak).trim());
            bld.append("\n");

            // Trimming drops the break space, so the next line starts with a word.
            p = p.substring(nextBreak).trim();
         }

         // write out remain part of paragraph
         if (p.length() > 0)
         {
            bld.append(prefix);
            bld.append(p);
            bld.append("\n");
         }
      }

      return bld.toString();
   }


   /**
    * Add a flag to the ArgumentParser.
    */
   public final void addFlag(Flag f)
   {
      flags.add(f);
      // A flag whose char or long name is null is reachable only through the other map.
      if (f.getFlagChar() != null)
         flagsByFlagChar.put(f.getFlagChar(), f);
      if (f.getLongName() != null)
         flagsByLongName.put(f.getLongName(), f);
   }


   /**
    * Set the tool description.
    */
   public final void setToolDescription(String toolDescription)
   {
      this.toolDescription = toolDescription;
   }


   /**
    * Sets the tool name.
    */
   public final void setToolName(String toolName)
   {
      this.toolName = toolName;
   }


   /**
    * Returns the usage string for the arguments.
    */
   public final String getUsageString()
   {
      // With indention 1 this leaves 76 usable columns per wrapped line.
      final int maxLineLen = 80;

      StringBuffer sb = new StringBuffer();

      sb.append("Usage: \n");
      sb.append(toolName);
      StringBuffer sb2 = new StringBuffer();
      for (Iterator it=flags.iterator(); it.hasNext();)
      {
         Flag flag = (Flag) it.next();
         sb2.append(" ");
         sb2.append(flag.getUsageString());
      }
      // The flag usages are joined with leading spaces, for example " [-v|--verbose <value>]", and
      // wrapped as one paragraph after the tool name.
      sb.append(formatParagraph(sb2.toString(),1,maxLineLen));
      sb.append("\n\n");

      // With the default empty description this writes a single newline.
      sb.append(formatParagraph(toolDescription,1,maxLineLen));
      sb.append("\n\n");

      if (flags.size() > 0)
      {
         sb.append("Options:\n");
         for (Iterator it=flags.iterator(); it.hasNext();)
         {
            Flag flag = (Flag) it.next();

            FlagWithOption fwo = null;
            if (flag instanceof FlagWithOption)
               fwo = (FlagWithOption) flag;

            // A flag with both names gets two lines, the short form and then the long form,
            // followed by one shared description.
            if (flag.getFlagChar() != null)
            {
               sb.append("-"+flag.getFlagChar());

               if (fwo != null)
               {
                  // Optional values are shown in brackets, as in "-o [file]" and "--out[=file]".
                  if (fwo.optionValueIsOptional())
                     sb.append(" ["+fwo.getOptionName()+"]");
                  else
                     sb.append(" "+fwo.getOptionName());
               }

               sb.append("\n");
            }
            if (flag.getLongName() != null)
            {
               sb.append("--"+flag.getLongName());

               if (fwo != null)
               {
                  if (fwo.optionValueIsOptional())
                     sb.append("[="+fwo.getOptionName()+"]");
                  else
                     sb.append("="+fwo.getOptionName());
               }

               sb.append("\n");
            }

            String description = flag.getDescription();
            // A null description is printed as an empty paragraph, which is one newline.
            sb.append(formatParagraph(description != null ? description : "",1,maxLineLen));
            sb.append("\n");
         }
      }

      return sb.toString();
   }


   /**
    * Parse the given arguments.
    */
   public final void parseArguments(final String[] arguments)
        throws ArgumentException
   {
      // if this is set to non-null, we are expecting a value for that flag
      FlagWithOption flagExpectingValue = null;

      // Each argument is either a value, a long flag, a group of short flags, or an error. A value
      // is taken only right after a flag with an option, and any argument beginning with "-" is
      // treated as a flag, never as a value.
      for (int nArg=0; nArg<arguments.length; nArg++)
      {
         final String arg = arguments[nArg];

         // if we expect a value and got a non-flag string, take it as the value
         if (flagExpectingValue != null
             && !arg.startsWith("-"))
         {
            flagExpectingValue.setOptionValue(arg);
            continue;
         }

         // stop expecting the value if it is the next flag
         flagExpectingValue = null;

         // if we got a long name
         if (arg.startsWith("--"))
         {
            final String s = arg.substring(2,arg.length());
            Flag f;
            FlagWithOption fwo;

            // check if separator between flagname and value is argument "=" ?
            final int equalspos = s.indexOf("=");
            // For "--name=value" the value is attached here and may be empty;
            // FlagWithOption.postParse rejects an empty value later.
            if (equalspos != -1)
            {
               String flagname = s.substring(0,equalspos);
               String option = s.substring(equalspos+1);

               if ((f = (Flag) flagsByLongName.get(flagname)) == null)
               {
                  throw new ArgumentException("unknown flag "+arg);
               }

               // A plain Flag fails this cast, and the ClassCastException is turned into an
               // ArgumentException.
               try {
                  fwo = (FlagWithOption) f;
                  fwo.setOptionValue(option);
               }
               catch (ClassCastException ex)
               {
                  throw new ArgumentException("flag "+arg+" cannot have"+
                                              " an option.");
               }

               f.set();
            }
            else
            {
               if ((f = (Flag) flagsByLongName.get(s)) == null)
                  throw new ArgumentException("unknown flag "+arg);

               f.set();

               // Without "=", the next argument may supply the value, as in "--out file".
               if (f instanceof FlagWithOption)
               {
                  flagExpectingValue = (FlagWithOption) f;
               }
            }
         }
         else if (arg.startsWith("-"))
         {
            // Each character after the dash is its own flag, so "-ab" sets a and b; a lone "-"
            // sets nothing and is accepted.
            for (int i=1; i<arg.length(); i++)
            {
               Character flagChar = new Character(arg.charAt(i));
               Flag f;

               if ((f = (Flag) flagsByFlagChar.get(flagChar)) == null)
                  throw new ArgumentException("flag not found: -"+flagChar);

               f.set();

               if (f instanceof FlagWithOption)
               {
                  flagExpectingValue = (FlagWithOption) f;
                  // A flag with an option must be the last character in its group, because its
                  // value can only come from the next argument; "-fa" with f taking a value
                  // throws.
                  if (i < (arg.length()-1))
                     throw new ArgumentException
                           ("Flag -"+flagChar+" expects value.");
               }
               else
               {
                  flagExpectingValue = null;
               }
            }
         }
         else
         {
            throw new ArgumentException("don't understand "+arg);
         }
      }

      // let each flag validate its parsed state
      for (Iterator it=flags.iterator(); it.hasNext();)
      {
         Flag flag = (Flag) it.next();
         // Runs only after all arguments are read, in insertion order; the first flag that fails
         // stops the pass with its exception.
         flag.postParse();
      }

   }
}
