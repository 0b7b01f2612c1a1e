/*
 * Parses a command-line argument array into option name-to-value maps, either checked against a
 * list of Option descriptors or unchecked. Each public constructor stores the arguments and runs
 * parseChecked or parseUnchecked once. Every dash-prefixed argument goes through handleLongOption
 * or handleShortOption. These either store a name=value pair directly, or return a bare name whose
 * value the loop takes from the next argument or sets to "true". Values are written to both
 * shortNames and longNames, and single-letter property arguments fill a per-letter Properties map.
 * The getters read these maps afterwards, lowercasing the queried name when allToLower is set, and
 * arguments without a leading dash are kept as remaining arguments.
 */
package com.sap.jvm.internal.util.cmdline;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Parses a command line and gives access to its parts.
 * 
 * The following command line patterns are possible
 * <ul>
 * <li>-param value</li>
 * <li>-param=value</li>
 * <li>--param=value</li>
 * </ul>
 */
public class CommandLineParser {
	
	/**
	 * Common base of the four parse failures, so callers can catch all of them with one clause.
	 */
	public static abstract class CommandLineException extends Exception {

		private static final long serialVersionUID = -6666692423825504877L;

		public CommandLineException (String message) {
			super(message);
		}
		
		public CommandLineException () {
			super();
		}
	}
	
	public static class MissingOptionValueException extends CommandLineException {

		private static final long serialVersionUID = 3888199825525058171L;

		public MissingOptionValueException (String message) {
			super(message);
		}
		
		public MissingOptionValueException () {
			super();
		}
	}
	
	public static class MissingOptionException extends CommandLineException {

		private static final long serialVersionUID = 547107602136654654L;

		public MissingOptionException (String message) {
			super(message);
		}
		
		public MissingOptionException () {
			super();
		}
	}
	
	public static class IllegalOptionFormatException extends CommandLineException {

		private static final long serialVersionUID = -5998938721068838675L;

		public IllegalOptionFormatException (String message) {
			super(message);
		}
		
		public IllegalOptionFormatException () {
			super();
		}
	}
	
	public static class UnknownOptionException extends CommandLineException {

		private static final long serialVersionUID = 3763973563725407925L;

		public UnknownOptionException (String message) {
			super(message);
		}
		
		public UnknownOptionException () {
			super();
		}
	}
	
	/**
	 * Describes one accepted option for checked parsing. switchOnly means no value is consumed,
	 * equalsOnly means only the --name=value form is accepted, and propertyOption means the
	 * -Xkey=value form is accepted.
	 */
	public static abstract class Option {

		private final String shortName;
		
		private final String longName;
		
		private final boolean mandatory;
		
		private final boolean switchOnly;
		
		private final boolean equalsOnly;
		
		private final boolean propertyOption;
		
		private final Object defaultValue;
		
		private final String parameterName;

		private final String description;
		
		public Option(String shortName, String longName,
				boolean mandatory, boolean switchOnly, boolean equalsOnly, boolean propertyOption,
				Object defaultValue,
				String description) {
			String tmpShortName = shortName;
			String tmpLongName = longName;
			// At least one name is required, and a missing name is copied from the other, so both
			// are non-null afterwards. For example, new MandatoryEqualsOption("port") also gets
			// the short name "port", and parseChecked can then store under both names without null
			// keys.
			if(tmpShortName == null && tmpLongName == null) {
				throw new NullPointerException("shortname, longname==null");
			}
			if(tmpShortName == null) {
				tmpShortName = tmpLongName;
			} else if (tmpLongName == null) {
				tmpLongName = tmpShortName;
			}
			this.shortName = tmpShortName;
			this.longName = tmpLongName;
			this.mandatory = mandatory;
			this.switchOnly = switchOnly;
			this.equalsOnly = equalsOnly;
			this.propertyOption = propertyOption;
			this.defaultValue = defaultValue;
			this.description = description;
			// Fixed placeholder that is used only in the help text printed by printOption.
			this.parameterName = "param";
		}

		public String getLongName() {
			return this.longName;
		}

		public String getShortName() {
			return this.shortName;
		}

		public boolean isMandatory() {
			return this.mandatory;
		}

		public boolean isSwitchOnly() {
			return this.switchOnly;
		}

		public boolean isEqualsOnly() {
			return this.equalsOnly;
		}

		public boolean isPropertiesOption() {
			return this.propertyOption;
		}
		
		/**
		 * Any non-Boolean default counts as true when it is non-null, so a String default such as
		 * "x" yields true.
		 */
		public boolean getBooleanDefaultValue() {
			if (this.defaultValue instanceof Boolean) {
				return ((Boolean)this.defaultValue).booleanValue();
			} else {
				return this.defaultValue != null;
			}
		}
		
		/**
		 * Returns readable placeholder text instead of null, for use in help output.
		 */
		public String getStringDefaultValue() {
			if (this.defaultValue == null) {
				return "<no default value>";
			} else {
				return this.defaultValue.toString();
			}
		}
		
		/**
		 * A String default, as set by some OptionalEqualsOption constructors, yields null here.
		 */
		public Number getNumericDefaultValue() {
			if (this.defaultValue instanceof Number) {
				return (Number)this.defaultValue;
			} else {
				return null;
			}
		}
		
		public String getDescription() {
			return this.description;
		}

		/**
		 * Because the constructor fills in both names, getLongName() is non-null here and the
		 * two-space separator is printed. For example, OptionalOption("o","out") prints "-o
		 * <param>  --out=<param>", while an equalsOnly option named "port" prints only
		 * "--port=<param>".
		 */
		public void printOption (PrintStream st) {
			if (!this.isEqualsOnly()) {
				st.print("-" + this.getShortName());
				if (!this.isSwitchOnly()) {
					st.print(" <" + this.parameterName + ">");
				}
				if (this.getLongName() != null) {
					st.print("  ");
				}
			}
			if (!this.isPropertiesOption() && this.getLongName() != null) {
				st.print("--" + this.getLongName());
				if (!this.isSwitchOnly()) {
					st.print("=<" + this.parameterName + ">");
				}
			}
			if (this.isMandatory()) {
				st.print(" {mandatory}");
			}
		}

	}
	
	public static class MandatoryOption extends Option {
		
		public MandatoryOption(String shortName,
				String longName) {
			super(shortName, longName, true, false, false, false, null, null);
			
		}	
	}
	
	/**
	 * Takes only a long name; the constructor copies it into the short name as well.
	 */
	public static class MandatoryEqualsOption extends Option {
		
	public MandatoryEqualsOption(String longName) {
		super(null, longName, true, false, true, false, null, null);
		
	}	
}
	
	public static class OptionalEqualsOption extends Option {
		  
		public OptionalEqualsOption(String longName) {
			this(null, longName);
		}
		
		public OptionalEqualsOption(String shortName, String longName) {
			super(shortName, longName, false, false, true, false, null, null);
			
		}
		
		public OptionalEqualsOption(String shortName, String longName, String defaultValue, String description) {
			super(shortName, longName, false, false, true, false, defaultValue, description);
		}
		
		/**
		 * Its Number default is what getNumericValue returns when the option is absent.
		 */
		public OptionalEqualsOption(String longName, Number defaultValue, String description) {
			super(null, longName, false, false, true, false, defaultValue, description);
		}
	}
	
	public static class OptionalOption extends Option {
		  
		public OptionalOption(String shortName, String longName) {
			super(shortName, longName, false, false, false, false, null, null);
			
		}	
	}
	
	public static class MandatorySwitch extends Option {

		public MandatorySwitch(String shortName,
				String longName) {
			super(shortName, longName, true, true, false, false, null, null);			
		}	
		 
	}
	
	public static class OptionalSwitch extends Option {

		public OptionalSwitch(String shortName,
				String longName) {
			super(shortName, longName, false, true, false, false, null, null);
		}
		
		public OptionalSwitch(String shortName,
				String longName, String description) {
			super(shortName, longName, false, true, false, false, null, description);
		}
		 
	}
	
	/**
	 * Being switchOnly, the parse loop never consumes a following argument for this option. Its
	 * values go into the properties map rather than the name maps.
	 */
	public static class PropertyOption extends Option {
		  
		public PropertyOption(String shortName) {
			super(shortName, null, false, true, false, true, null, null);
			
		}	
		  
	}
	/**
	 * Stored as the value of any option given without a value, so getValue returns "true" for a
	 * present switch.
	 */
	protected static final String FLAG_VALUE = "true";
	
	protected String[] args;
	
	protected ArrayList<Option> options = new ArrayList<Option>();
	
	/**
	 * In checked mode each value is stored here under the descriptor's short name and in longNames
	 * under its long name. In unchecked mode both maps get the same raw name.
	 */
	protected Map<String, String> shortNames = new HashMap<String, String>();
	
	protected Map<String, String> longNames = new HashMap<String, String>();
	
	/**
	 * Keyed by the single character after the dash, so "-Dfoo=bar" puts foo=bar into the
	 * Properties stored under "D".
	 */
	protected Map<String, Properties> properties = new HashMap<String, Properties>();
	
	protected List<String> remainingArguments = new ArrayList<String>();
	
	protected boolean ignoreUnknownOptions;
	
	protected boolean allToLower = false;
	
	/**
	 * Leaves args null and parses nothing.
	 */
	protected CommandLineParser() {
		// nothing to do here
	}
	
	public CommandLineParser (String[] args, Option[] options, boolean ignoreUnknownOptions)
		throws UnknownOptionException, MissingOptionException, MissingOptionValueException, IllegalOptionFormatException {
		this(args, options, ignoreUnknownOptions, false);
	}

	/**
	 * Options are registered before parseChecked runs, because findDescription searches
	 * this.options during parsing.
	 */
	public CommandLineParser (String[] args, Option[] options, boolean ignoreUnknownOptions, boolean allToLower)
		throws UnknownOptionException, MissingOptionException, MissingOptionValueException, IllegalOptionFormatException {
		this.allToLower = allToLower;
		if(args == null) {
			throw new NullPointerException("arg==null");
		}
		if(options == null) {
			throw new NullPointerException("options==null");
		}
		this.args = args;
		for(int i=0; i<options.length; i++) {
			this.addValidOption(options[i]);
		}
		// Must be assigned before parseChecked, which reads it through findDescriptionChecked to
		// decide between ignoring and throwing.
		this.ignoreUnknownOptions = ignoreUnknownOptions;
		this.parseChecked();
	}

	/**
	 * Options added after construction are not parsed again; they only show up in printOptionHelp
	 * and later lookups.
	 */
	public void addValidOption(Option o) {
		this.options.add(o);
	}

	/**
	 * simple unchecked parser just extracts name-value pairs from the args and
	 * does no checks against option descriptions
	 * 
	 * @param args
	 */
	public CommandLineParser (String[] args) {
		// No descriptors are used, so every dash-prefixed argument is accepted as an option.
		this(args, false);
	}
	
	/**
	 * simple unchecked parser just extracts name-value pairs from the args and
	 * does no checks against option descriptions
	 * 
	 * @param args
	 * @param allToLower if <tt>true</tt>, option names are converted to lower case
	 */
	public CommandLineParser (String[] args, boolean allToLower) {
		// Set before parsing, because both handlers and parseUnchecked read it.
		this.allToLower = allToLower;
		if(args == null) {
			throw new NullPointerException("arg==null");
		}
		this.args = args;
		// With checked set to false, neither handler calls findDescriptionChecked, so this call
		// does not throw in practice.
		try {
			this.parseUnchecked();
		} catch (CommandLineException ex) {
			// exceptions should never occur in unchecked mode
			// but we have to catch it for the compiler...
		}
	}
	
	/**
	 * Unlike getValue, the name is not lowercased here, so with allToLower set the query must
	 * already be lower case to match.
	 */
	public boolean isOptionSet (String option) {
		return this.shortNames.containsKey(option) || this.longNames.containsKey(option); 
	}
	
	/**
	 * Queries by long name, which parseChecked always stores alongside the short name.
	 */
	public boolean isOptionSet (Option option) {
		return this.isOptionSet(option.getLongName());
	}
	
	public String getValue(String option) {
		String value = null;	
		String processedOption = option;
		if (allToLower) { 
			processedOption = processedOption.toLowerCase();
		}
		// The short-name map is consulted first; in checked mode both maps hold the same value for
		// a given option.
		value = shortNames.get(processedOption);
		if (value == null) {
			value = longNames.get(processedOption);
		}
		return value;
	}
	
	public String getValue(String option, String defaultValue) {
		String value = getValue(option);
		return value != null ? value : defaultValue;
	}
	
	public String getValue(Option option) {
		return this.getValue(option.getLongName());
	}
	
	/**
	 * A present value is parsed as a long and returned boxed as a Long, so "--size=20" gives 20L.
	 * A non-numeric value makes Long.parseLong throw NumberFormatException. An absent option falls
	 * back to the descriptor's Number default or null.
	 */
	public Number getNumericValue (Option option) {
		String val = this.getValue(option);
		if (val == null) {
			return option.getNumericDefaultValue();
		} else {
			return Long.parseLong(val);
		}
	}
	
	public String getValue(Option option, String defaultValue) {
		return this.getValue(option.getLongName(), defaultValue);
	}
	
	/**
	 * 
	 * if optionPrefix = xyz then
	 * we look for xyz_00, xyz_01, ..., xyz_09, xyz_10, xyz_11, ..., xyz_99
	 * and return xyz_00..xyz_nn as array from values
	 * collecting stops if xyz_nn is not given
	 */
	public String[] getValues (String optionPrefix) {
		// Only longNames is searched, for keys prefix_00 up to prefix_99 in order, and the first
		// gap ends the scan. With lib_00=a, lib_01=b and lib_03=c, the result is ["a","b"]; if
		// lib_00 is absent, the result is null rather than an empty array.
		String prefix = optionPrefix;
		if (allToLower) { 
			prefix = prefix.toLowerCase();
		}
		List<String> result = new ArrayList<String>();
		Set<String> keys = this.longNames.keySet();
		for (int i = 0; i < 100; ++i) {
			String suffix = "_" + (i < 10 ? "0" : "") + i;
			String key = prefix + suffix;
			if (!keys.contains(key)) {
				break;
			}
			result.add(this.longNames.get(key));
		}
		if (result.size() == 0) {
			return null;
		} else {
			return result.toArray(new String[result.size()]);
		}
	}
	
	/**
	 * @param option long- or short-name -- no leading dash(es)
	 */
	public void removeValue(String option) {
		// Expects the bare name without dashes and removes it from both maps.
		String optionName = option;
		if (allToLower) { 
			optionName = optionName.toLowerCase();
		}
		this.shortNames.remove(optionName);
		this.longNames.remove(optionName);
	}
	
	/**
	 * deletes all values from prefix
	 */
	public void removeValues(String optionPrefix) {
		// Walks the same prefix_00 to prefix_99 series as getValues, stopping at the first key not
		// present in longNames. Entries in shortNames are left in place.
		String prefix = optionPrefix;
		if (allToLower) { 
			prefix = prefix.toLowerCase();
		}
		for (int i = 0; i < 100; ++i) {
			String suffix = "_" + (i < 10 ? "0" : "") + i;
			String key = prefix + suffix;
			if (this.longNames.remove(key) == null) {
				break;
			}
		}
	}
	
	public String[] getShortNames() {
		// Returns a fresh array in HashMap iteration order, so the order of the names is
		// unspecified.
		Set<String> names = this.shortNames.keySet();
		return names.toArray(new String[names.size()]);
	}
	
	public String[] getLongNames() {
		Set<String> names = this.longNames.keySet();
		return names.toArray(new String[names.size()]);
	}
	
	public String[] getRemainingArguments() {
		return this.remainingArguments.toArray(new String[this.remainingArguments.size()]);
	}
	
	public Properties getProperties(String option) {
		// Returns null when no argument with this option letter was given.
		String optionName = option;
		if (allToLower) { 
			optionName = optionName.toLowerCase();
		}
		return this.properties.get(optionName);
	}
	
	public Properties getProperties(Option option) {
		// Uses the short name because properties are keyed by the option letter.
		return this.getProperties(option.getShortName());
	}

	public boolean isPropertiesSet(String option) {
		String optionName = option;
		if (allToLower) { 
			optionName = option.toLowerCase();
		}
		return this.properties.containsKey(optionName);
	}

	protected void parseChecked() throws UnknownOptionException, MissingOptionException, MissingOptionValueException, IllegalOptionFormatException {
		// checked
		final boolean CHECKED = true;
		
		for(int i=0; i<this.args.length; i++) {
			String arg = this.args[i];
			String paramName = null;
			
			// A bare "--" has length 2 and so falls to the short branch with the name "-". A lone
			// "-" fails both tests and becomes a remaining argument.
			if (arg.startsWith("--") & arg.length() > 2) {
				paramName = this.handleLongOption(arg.substring(2), CHECKED);
	        } else if (arg.startsWith("-") && arg.length() > 1) {
	            paramName = this.handleShortOption(arg.substring(1), CHECKED);
	        } else {
	            this.remainingArguments.add(arg);
	        }			

	        // A null name means the handler already stored a name=value pair, or dropped an
	        // unknown option because ignoreUnknownOptions is set.
	        if (paramName != null) {
	            Option descr = this.findDescriptionChecked(paramName);
				if (descr != null) {
					// A non-switch option that is the last argument falls to the else branch and
					// is stored as "true" instead of raising an error.
					if (!descr.isSwitchOnly() && (i < this.args.length-1)) {
			        	String nextArg = this.args[i+1];
			            
			            // Any next argument starting with a dash is rejected as a value, including
			            // a negative number such as "-5".
			            if (nextArg.startsWith("-")) {
			                // exception
			            	throw new MissingOptionValueException(paramName);
			            } else {
			                this.shortNames.put(descr.getShortName(), nextArg);
			                this.longNames.put(descr.getLongName(), nextArg);
			                // Skips the argument that was just consumed as this option's value.
			                i++;
			            }
			        } else {
			        	// flag without value
			        	this.shortNames.put(descr.getShortName(), FLAG_VALUE);
			        	this.longNames.put(descr.getLongName(), FLAG_VALUE);
			        }
				}
			}			
		}
		
		// check if mandatory options are given
		for(Option o : options) {
			// Runs only after all arguments are consumed and checks the name maps, not the
			// properties map. A missing option is reported by its short name.
			if(o.isMandatory()) {
				String shortName = o.getShortName();
				String longName = o.getLongName();
				if (! (this.shortNames.containsKey(shortName) || this.longNames.containsKey(longName))) {
					throw new MissingOptionException(shortName);	
				}
			}
		}
	}
	
	
	/**
	 * Returns the name of the short option or null if it is a properties option
	 * @param paramName The raw option name w/o leading '-'
	 * @return The name of the short option or null if it is a properties option
	 * @throws IllegalOptionFormatException 
	 * @throws UnknownOptionException 
	 */
	private String handleShortOption(String paramName, boolean checked) throws IllegalOptionFormatException, UnknownOptionException  {
		String optionName = paramName;
		 
		int pos = optionName.indexOf('=');
		// indexOf returns at most length-1, so the second test always holds once '=' is found. The
		// first character is the property letter and the text up to '=' is the key: "-Dfoo=bar"
		// gives param "D", name "foo" and value "bar".
		if (pos >= 0 && pos < optionName.length()) {
			// option=value pair of a property option
			String param = optionName.substring(0, 1);
			String name = optionName.substring(1, pos);
			String value = optionName.substring(pos+1);
			
			if (allToLower) { 
				name = name.toLowerCase();
				param = param.toLowerCase();
			}
			
			// An unknown letter, when ignored, returns null and the argument is dropped. A known
			// letter that is not a PropertyOption is a format error.
			if (checked) {
				Option descr = this.findDescriptionChecked(param);
				if (descr == null) {
					return null;
				}
				if (!descr.isPropertiesOption()) {
					// exception
					throw new IllegalOptionFormatException(paramName);
				}
			}
			// One Properties object per letter is created lazily, and a repeated key overwrites
			// the earlier value.
			Properties props = this.properties.get(param);
			if (props == null) {
				props = new Properties();
				this.properties.put(param, props);
			}
			props.setProperty(name, value);
			optionName = null;
		}
		// Without '=', the bare name is returned unchanged; the caller resolves it and reads its
		// value.
		return optionName;
	}
	
	/**
	 * Returns the name of the long option or null if it was given as name=value
	 * @param paramName The raw option name w/o leading '--'
	 * @return The name of the long option or null if it was given as name=value
	 * @throws IllegalOptionFormatException 
	 * @throws UnknownOptionException 
	 */
	private String handleLongOption(String paramName, boolean checked) throws UnknownOptionException, IllegalOptionFormatException  {
		String optionName = paramName;
		
		int pos = optionName.indexOf('=');
		// Everything after the first '=' is the value and may be empty, so "--name=" stores "".
		// For example, "--port=8080" with MandatoryEqualsOption("port") stores "8080" under "port"
		// in both maps.
		if (pos >= 0 && pos < optionName.length()) {
			// option=value pair
			String name = optionName.substring(0, pos);
			String value = optionName.substring(pos+1);
			
			if (allToLower) { 
				name = name.toLowerCase();
			}
			String longName = name;
			String shortName = name;
			// In checked mode, only equalsOnly options may use this form, and the value is stored
			// under the descriptor's names rather than the typed name.
			if (checked) {
				Option descr = this.findDescriptionChecked(name);
				if (descr == null) {
					return null;
				}
				if (!descr.isEqualsOnly()) {
					// exception
					throw new IllegalOptionFormatException(paramName);
				}
				shortName = descr.getShortName();
				longName = descr.getLongName();
			}
			this.shortNames.put(shortName, value);
			this.longNames.put(longName, value);
			optionName = null;
		} else if (checked) {
			// An equalsOnly option written without '=' is rejected here. Other known options are
			// returned so the loop can read their value from the next argument.
			Option descr = this.findDescriptionChecked(optionName);
			if (descr == null) {
				return null;
			}
			if (descr.isEqualsOnly()) {
				throw new IllegalOptionFormatException(optionName);
			}
		} 
		return optionName;
	}
	
	/**
	 * Follows the same dispatch as parseChecked, but a next argument with a leading dash just
	 * makes the current option a switch instead of throwing. For ["-v","-o","x","file"] the result
	 * is v=true, o=x and remaining arguments [file].
	 */
	protected void parseUnchecked() throws UnknownOptionException, IllegalOptionFormatException  {
		// unchecked
		final boolean UNCHECKED = false;
		
		for(int i=0; i<this.args.length; i++) {
			String arg = this.args[i];
			String paramName = null;
			
			if (arg.startsWith("--") & arg.length() > 2) {
				paramName = this.handleLongOption(arg.substring(2), UNCHECKED);
	        } else if (arg.startsWith("-") && arg.length() > 1) {
	            paramName = this.handleShortOption(arg.substring(1), UNCHECKED);
	        } else {
	            this.remainingArguments.add(arg);
	        }			

	        if (paramName != null) {
			    // Lowercased here because the handlers return the bare name without lowercasing
			    // it.
			    if (allToLower) {
			        paramName = paramName.toLowerCase();
			    }
			    if (i < this.args.length-1) {
			        // a following argument without leading dash is taken as the value of this option
			        String nextArg = this.args[i+1];
			        if (!nextArg.startsWith("-")) {
			            this.shortNames.put(paramName, nextArg);
			            this.longNames.put(paramName, nextArg);
			            i++;
			        } else {
			        	this.shortNames.put(paramName, FLAG_VALUE);
			        	this.longNames.put(paramName, FLAG_VALUE);
			        }
			    } else {
			    	this.shortNames.put(paramName, FLAG_VALUE);
			    	this.longNames.put(paramName, FLAG_VALUE);
			    }
			}
		}
	}
	
	/**
	 * Linear search in registration order; the first option whose short or long name matches wins.
	 */
	private Option findDescription (String paramName) {
		String name = paramName;
		if (allToLower) { 
			name = name.toLowerCase();
		}
		for(Option o : options) {
		    String shortName = o.getShortName();
		    String longName = o.getLongName();
		    if (name.equals(shortName) || name.equals(longName)) {
		        // we found it...
		        return o;
		    }
		}
		return null;
	}
	
	/**
	 * Returns null for an unknown name only when ignoreUnknownOptions is set; otherwise it throws
	 * UnknownOptionException carrying the possibly lowercased name.
	 */
	private Option findDescriptionChecked (String paramName) throws UnknownOptionException {
		String name = paramName;
		if (allToLower) { 
			name = name.toLowerCase();
		}
		Option descr = findDescription(name);
		if (descr == null) {
			if (this.ignoreUnknownOptions) {
				return descr;
			} else {
				throw new UnknownOptionException(name);
			}
		}
		return descr;
	}

	/** 
	 * Converts this instance's state to a readable {@link String}
	 * representation for debugging purposes.
	 * @return a readable {@link String}, not <tt>null</tt>.
	 */
	@Override
	public String toString () {
		// Shows only the raw arguments, each in quotes, not the parsed values.
		StringBuffer result = new StringBuffer();
		result.append("CommandLineParser [args=<");
		for (int i = 0; i < this.args.length; ++i) {
			result.append('"');
			result.append(this.args[i]);
			result.append('"');
			if (i < this.args.length - 1) {
				result.append(", ");
			}
		}
		result.append(">]");
		return result.toString();
	}
	
	public void printOptionHelp (PrintStream st) {
		st.println("The follwing options are supported:");
		// Prints one line per registered option in registration order, ending with its description
		// or a placeholder when the description is null.
		for (Option option : this.options) {
			option.printOption(st);
			if (option.getDescription() != null) {
				st.println(": " + option.getDescription());
			} else {
				st.println(": No description available");
			}
		}
	}

}
