/*
 * Parses a command line against registered Flag objects and builds usage text from them. addFlag
 * lists each flag and indexes it by its one-character and long name. parseArguments walks the
 * arguments, calling set on each flag it finds and storing values on FlagWithOption instances,
 * then calls postParse on every listed flag. When positional arguments are allowed, the first
 * argument that is neither a flag nor a pending value ends flag parsing, and it and everything
 * after it are kept.
 */
package com.sap.jvm.internal.util.cmdline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArgumentParser {

	private String toolDescription = "";
	private String toolName = "";
	private List<Flag> flags = new ArrayList<Flag>();
	private HashMap<Character, Flag> flagsByFlagChar = new HashMap<Character, Flag>();
	private HashMap<String, Flag> flagsByLongName = new HashMap<String, Flag>();
	/**
	 * The indention passed to formatParagraph cannot exceed these ten tabs, or substring throws.
	 */
	private static final String tabs = "\t\t\t\t\t\t\t\t\t\t";
	
	boolean allowPositionalArguments = false;
	/**
	 * Stays null until parseArguments reaches a positional argument.
	 */
	String[] positionalArguments = null;
	
	private static String formatParagraph(String s, int indention, int maxLineLen) {
		// Runs of CR and LF count as one break, so only a whitespace-only piece, such as an empty
		// description, reaches the branch that emits a bare newline.
		String[] paragraphs = s.split("[\r\n]+");
		StringBuffer bld = new StringBuffer();
		String prefix = tabs.substring(0,indention);
		for(int i=0; i < paragraphs.length; i++) {
			String paragraph = paragraphs[i];
			if (paragraph.trim().length() != 0) {
				String p = paragraph;
				//column count (tabs are counted as 4 characters)
				int maxLen = maxLineLen - (prefix.length() * 4);
				while(p.length() > maxLen) {
					// The break is the first space at or after maxLen, so a line may run past it.
					// With spaces at 70 and 78, the first line is the text up to 78. A paragraph
					// with no space beyond maxLen is emitted whole.
					int nextBreak = p.indexOf(' ', maxLen);
					if (nextBreak == -1) {
						// no further linebreaks possible
						break;
					}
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
			} else {
				bld.append("\n");
			}
		}
		return bld.toString();
	}
	
	public final void setAllowPositionalArguments(boolean v) {
		this.allowPositionalArguments = v;
	}
	
	public final String[] getPositionalArguments() {
		return this.positionalArguments;
	}
	
	/**
	 * A repeated flag char or long name replaces the earlier entry in its lookup map, but both
	 * flags stay in the list used for usage text and postParse.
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
	
	public final void setToolDescription(String toolDescription) {
		this.toolDescription = toolDescription;
	}
	
	public final void setToolName(String toolName) {
		this.toolName = toolName;
	}
	
	public final String getUsageString() {
		int maxLineLen = 80;
		StringBuffer sb = new StringBuffer();
		sb.append("Usage: \n");
		sb.append(toolName);
		StringBuffer sb2 = new StringBuffer();
		for(Flag flag : flags) {
			sb2.append(" ");
			sb2.append(flag.getUsageString());
		}
		sb.append(formatParagraph(sb2.toString(), 1, maxLineLen));
		sb.append("\n\n");
		sb.append(formatParagraph(this.toolDescription, 1, maxLineLen));
		sb.append("\n\n");
		if (flags.size() > 0) {
			sb.append("Options:\n");
			for(Flag flag : flags) {
				FlagWithOption fwo = null;
				if (flag instanceof FlagWithOption) {
					fwo = (FlagWithOption)flag;
				}
				if (flag.getFlagChar() != null) {
					sb.append("-" + flag.getFlagChar());
					if(fwo != null) {
						if (fwo.optionValueIsOptional()) {
							// An optional value is shown in brackets, as "-o [name]" or
							// "--out[=name]".
							sb.append(" [" + fwo.getOptionName() + "]");
						} else {
							sb.append(" " + fwo.getOptionName());
						}
					}
					sb.append("\n");
				}
				if (flag.getLongName() != null) {
					sb.append("--" + flag.getLongName());
					if(fwo != null) {
						if (fwo.optionValueIsOptional()) {
							sb.append("[=" + fwo.getOptionName() + "]");
						} else {
							sb.append("=" + fwo.getOptionName());
						}
					}
					sb.append("\n");
				}
				sb.append(formatParagraph(flag.getDescription() != null ? flag.getDescription() : "", 1, maxLineLen));
				sb.append("\n");
			}
		}

		return sb.toString();
	}
	
	public final void parseArguments(String[] arguments) throws ArgumentException {	
		FlagWithOption flagExpectingValue = null;
		String arg;
		for(int nArg = 0; nArg < arguments.length; nArg++) {
			arg = arguments[nArg];
			// A flag that takes a value claims the next argument unless it starts with '-'. If it
			// does, the flag keeps no value and that argument is parsed normally.
			if (flagExpectingValue != null) {
				if (!arg.startsWith("-")) {
					flagExpectingValue.setOptionValue(arg);
					flagExpectingValue = null;
					continue;
				} else {
					flagExpectingValue = null;
				}
			}
			if (arg.startsWith("--")) {
				String s = arg.substring(2, arg.length());
				int equalspos = s.indexOf("=");
				if (equalspos != -1) {
					String flagname = s.substring(0, equalspos);
					// Only the first '=' splits, so "--out=a=b" gives the value "a=b".
					String option = s.substring(equalspos+1);
					Flag f = flagsByLongName.get(flagname);
					if (f == null) {
						throw new ArgumentException("unknown flag " + arg);
					}
					try {
						FlagWithOption fwo = (FlagWithOption)f;
						fwo.setOptionValue(option);
					} catch(ClassCastException ex) {
						// A flag that is not a FlagWithOption fails the cast and is reported as
						// taking no option.
						throw new ArgumentException("flag " + arg + " cannot have an option.");
					}
					f.set();
				} else {
					Flag f = flagsByLongName.get(s);
					if (f == null) {
						throw new ArgumentException("unknown flag " + arg);
					}
					f.set();
					if (f instanceof FlagWithOption) {
						flagExpectingValue = (FlagWithOption)f;
					}
				}
			} else {
				// A lone "-" is not positional, and the loop below skips it, so it is ignored.
				if(!arg.startsWith("-")) {
					if(allowPositionalArguments) {
						// Everything from here on is kept unparsed: for {"-v", "a", "-x"}, the
						// positional arguments are {"a", "-x"}.
						this.positionalArguments = new String[arguments.length-nArg];
						for(int i=nArg,j=0; i < arguments.length; i++,j++) {
							this.positionalArguments[j] = arguments[i];
						}
						break;
					} else {
						throw new ArgumentException("don't understand " + arg);
					}
				}

				// Bundled short flags such as "-abc" are set in order. A flag taking a value must
				// come last: "-vo file" works, but "-ov" throws after o has already been set.
				for(int i = 1; i < arg.length(); i++) {
					Character flagChar = arg.charAt(i);
					Flag f = flagsByFlagChar.get(flagChar);
					if (f == null) {
						throw new ArgumentException("flag not found: -" + flagChar);
					}
					f.set();
					if (f instanceof FlagWithOption) {
						flagExpectingValue = (FlagWithOption)f;
						if (i < arg.length()-1) {
							throw new ArgumentException("Flag -" + flagChar + " expects value.");
						}
						} else {
							flagExpectingValue = null;
					}
				}
			}
		}
		
		// Runs for every listed flag, set or not, but only when parsing ended without an
		// exception.
		for(Flag flag : flags) {
			flag.postParse();
		}
	}
}
