package com.sap.jvm.tools.util.cmdline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple command line argument parser.
 * 
 * Options can be specified as x-options and normal long options.
 * Example: -X or --verbose. Options can contain "option arguments" 
 * which are required to follow as the next argument (X-Option) or 
 * separated by an equals sign or as the next argument (Long Option).
 * 
 * To use, create the parser, add flags and invoke
 * {@link #parseArguments(String[])} with the main()
 * arguments. 
 *  
 */
public class ArgumentParser {
	
	private String toolDescription = "";
	private String toolName = "";
	
	/**
	 * The list keeps insertion order for usage output and postParse. The maps give lookup by flag
	 * character or long name, and a later flag with the same key replaces the earlier one in the
	 * map.
	 */
	private List<Flag> flags = new ArrayList<Flag>();
	private HashMap<Character,Flag> flagsByFlagChar = new HashMap<Character, Flag>();
	private HashMap<String,Flag> flagsByLongName = new HashMap<String, Flag>();
	
	/**
	 * Splits the text at line breaks and word-wraps each paragraph with the given number of tab
	 * indents. Indention must not exceed the length of tabs (10).
	 */
	private static String formatParagraph(String s, int indention, int maxLineLen) {
		
		String paragraphs[] = s.split("[\r\n]+");
		StringBuilder bld = new StringBuilder();
		String prefix = tabs.substring(0, indention);
		for (String paragraph : paragraphs) {
			// Blank paragraphs produce an empty line.
			if (paragraph.trim().length() == 0) {
				bld.append("\n");
			} else {
				String p = paragraph;
				// Each tab counts as 4 columns. With 80 and indention 1, lines wrap at 76.
				int maxLen = maxLineLen - (prefix.length()*4);
				while (p.length() > maxLen) {
					// The break is the first space at or after maxLen, so a line may run past
					// maxLen. A paragraph with no further space is emitted whole.
					int nextBreak = p.indexOf(' ', maxLen);
					if (nextBreak == -1) break;
					bld.append(prefix);
					bld.append(p.substring(0, nextBreak).trim());
					bld.append("\n");
					
					p = p.substring(nextBreak).trim();
				}
				if (p.length() > 0) {
					bld.append(prefix);
					bld.append(p);
					bld.append("\n");
				}
			}
		}
		
		return bld.toString();
	}
	
	private static final String tabs = "\t\t\t\t\t\t\t\t\t\t";
	
	/**
	 * Add a new flag to this parser. Flags have to be added before
	 * {@link #parseArguments(String[])} has been called.
	 *  
	 * @param f the new flag
	 */
	public final void addFlag(Flag f) {
		flags.add(f);
		if (f.getFlagChar() != null) {
			flagsByFlagChar.put(f.getFlagChar(), f);
		}
		if (f.getLongName() != null) {
			flagsByLongName.put(f.getLongName(), f);
		}
	}

	/**
	 * Set the tool description displayed by the help method. Defaults
	 * to an empty string if not set.
	 * 
	 * @param toolDescription the tool description displayed by the help method
	 */
	public final void setToolDescription(String toolDescription) {
		this.toolDescription = toolDescription;
	}
	
	/**
	 * Set the tool name displayed by the help method. Defaults
	 * to an empty string if not set.
	 * 
	 * @param toolName the tool name displayed by the help method
	 */
	public final void setToolName(String toolName) {
		this.toolName = toolName;
	}
	
	/**
	 * Return a usage string containing all options set so far, in the
	 * order they were added. Non-mandatory options are displayed with 
	 * square brackets. Followed by a description string and a list of 
	 * all flags.
	 * 
	 * 
	 * @return a usage string to be displayed to the user
	 */
	public final String getUsageString() {
		
		int maxLineLen = 80;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("Usage: \n");
		sb.append(toolName);
		
		StringBuilder sb2 = new StringBuilder();
        
		// all flags in the order they were added
		for (@SuppressWarnings("hiding") Flag flag : flags) {
			sb2.append(" ");		
			sb2.append(flag.getUsageString());
		}		

		// All flags on one line after the tool name, wrapped to 80 columns with one tab of indent.
		sb.append(formatParagraph(sb2.toString(), 1, maxLineLen));
		
		sb.append("\n\n");
		sb.append(formatParagraph(toolDescription, 1, maxLineLen));
		sb.append("\n\n");
		
		if (flags.size() > 0) {
			sb.append("Options:\n");						
			
			for (@SuppressWarnings("hiding") Flag flag : flags) {
				
				FlagWithOption fwo = null;
				if (flag instanceof FlagWithOption) {
					fwo = (FlagWithOption) flag;
				}

				// A short form shows its value as " name" or " [name]", and a long form shows it
				// as "=name" or "[=name]".
				if (flag.getFlagChar() != null) {
					sb.append("-" + flag.getFlagChar());
					if (fwo != null) {
						if (fwo.optionValueIsOptional()) {
							sb.append(" [" +fwo.getOptionName()+ "]");
						} else { 
							sb.append(" " +fwo.getOptionName());
						}
					}
					sb.append ("\n");							
				}

				if (flag.getLongName() != null) {
					sb.append("--" + flag.getLongName());
					if (fwo != null) {
						if (fwo.optionValueIsOptional()) {
							sb.append("[=" +fwo.getOptionName()+ "]");
						} else { 
							sb.append("=" +fwo.getOptionName());
						}
					}
					sb.append ("\n");
				}
				
				sb.append(formatParagraph(flag.getDescription() != null ? flag.getDescription() : "", 1, maxLineLen));

				sb.append("\n");
			}
		}
				
		return sb.toString();		
	}
	
	/**
	 * Parse the command line arguments. Arguments can be specified as:
	 * 
	 * -f : plain flag
	 * -f 17 : plain flag -f with option argument 17
	 * -f -g : 2 plain flags -f and -g
	 * -fg : 2 plain flags -f and -g
	 * --flag : long named flag flag
	 * --flag=value : long named flag 'flag' with value 'value'
	 * --flag value : long named flag 'flag' with value 'value'
	 * 
	 * A flag with an option must be the last character of a combined
	 * short flag argument; its value follows as the next argument.
	 * 
	 * @param arguments the command line to be parsed
	 * @throws ArgumentException if the command line is problematic
	 */
	public final void parseArguments(String[] arguments) throws ArgumentException {
		
		// Set when a flag with an option was just seen, so the next argument can be taken as its
		// value.
		FlagWithOption flagExpectingValue = null;
		
		for (String arg : arguments) {

			if (flagExpectingValue != null) {
				// A following argument starting with '-' is treated as a new flag, not a value.
				// The pending flag then keeps no value, and its postParse decides whether that is
				// an error.
				if (!arg.startsWith("-")) {
					flagExpectingValue.setOptionValue(arg);
					continue;
				} else {
					flagExpectingValue = null;
				}
			}

			if (arg.startsWith("--")) {
				
				// For "--sort=-hpsz,pid", flagname is "sort" and option is "-hpsz,pid". Only the
				// first '=' splits, so later '=' characters stay in the value.
				String s = arg.substring(2, arg.length());
				
				int equalspos = s.indexOf("=");
				if (equalspos != -1) {
					String flagname = s.substring(0, equalspos);
					String option = s.substring(equalspos+1);

					Flag f = flagsByLongName.get(flagname);
					if (f == null) {
						throw new ArgumentException("unknown flag " + arg);
					}

					// Any flag that is not a FlagWithOption cannot take "=value", so the
					// ClassCastException is reported as a user error.
					try {
						FlagWithOption fwo = (FlagWithOption) f;
						fwo.setOptionValue(option);
					} catch (ClassCastException ex) {
						throw new ArgumentException("flag " + arg + " cannot have an option.");
					}

					f.set();
				} else {
					Flag f = flagsByLongName.get(s);
					if (f == null) {
						throw new ArgumentException("unknown flag " + arg);
					}

					f.set();

					// "--name value": the value may follow as the next argument.
					if (f instanceof FlagWithOption) {
						flagExpectingValue = (FlagWithOption) f;
					}
				}
			} else if (arg.startsWith("-")) {

				// flag
				
				for (int i=1; i < arg.length(); i++) {
					Character flagChar = arg.charAt(i);
					Flag f = flagsByFlagChar.get(flagChar);

					if (f == null) {
						throw new ArgumentException("flag not found: -" + flagChar);
					}

					f.set();

					if (f instanceof FlagWithOption) {
						flagExpectingValue = (FlagWithOption) f;
						// Only the last character of a combined group may take a value. "-of x"
						// fails at 'o'.
						if (i < arg.length() - 1) {
							throw new ArgumentException("Flag -" + flagChar + " expects value.");
						}
					} else {
						flagExpectingValue = null;
					}
				}
			} else {
				throw new ArgumentException("don't understand " + arg);
			}
		}

		// call postParse for all flags

		for (@SuppressWarnings("hiding") Flag flag : flags) {
			flag.postParse();
		}
	}
}
