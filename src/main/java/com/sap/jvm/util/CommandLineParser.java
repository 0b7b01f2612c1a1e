package com.sap.jvm.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Command line parser. <br>
 * Input is declared in terms of {@link CommandLineParser.Option Options}, which hold all options that can possibly 
 * be passed in. The checked constructors fail on undeclared options unless <code>ignoreUnknownOptions</code> is set;
 * the unchecked constructors accept any option.
 */
public class CommandLineParser {
    /**
     * Stored as the value of a switch, and of a value option given without a following value, so
     * getValue returns "true" for such options.
     */
    protected final static String FLAG_VALUE = "true";

    /**
     * Base class of all possible exceptions that can be thrown by this parser upon failure
     */
    public static abstract class CommandLineException extends Exception {
        public CommandLineException(String message) {
            super(message);
        }

        public CommandLineException() {}
    }

    /**
     * Thrown if an option value is missing
     */
    public static class MissingOptionValueException extends CommandLineException {
        public MissingOptionValueException(String message) {
            super(message);
        }

        public MissingOptionValueException() {}
    }

    /**
     * Thrown if one of the mandatory options is missing
     */
    public static class MissingOptionException extends CommandLineException {
        public MissingOptionException(String message) {
            super(message);
        }

        public MissingOptionException() {}
    }

    /**
     * Thrown if an option has an illegal format
     */
    public static class IllegalOptionFormatException extends CommandLineException {
        public IllegalOptionFormatException(String message) {
            super(message);
        }

        public IllegalOptionFormatException() {}
    }

    /**
     * Thrown if undeclared short or long option is passed into constructor
     */
    public static class UnknownOptionException extends CommandLineException {
        public UnknownOptionException(String message) {
            super(message);
        }

        public UnknownOptionException() {}
    }

    /**
     * Base class of an option. An option can never be directly initialised, such that this can
     * also never be directly constructed
     */
    public static abstract class Option {
        private final String   shortName;
        private final String   longName;
        private final boolean  mandatory;
        private final boolean  switchOnly;
        private final boolean  equalsOnly;
        private final boolean  propertyOption;
        private final Object   defaultValue; 
        private final String  parameterName;
        private final String  description;

        /**
         * At least one name must be non-null, otherwise a NullPointerException is thrown. A
         * missing name is copied from the other, so afterwards both names are set and lookups by
         * either name find the option.
         */
        public Option(String shortName, String longName, boolean mandatory, boolean switchOnly, boolean equalsOnly, boolean propertyOption, Object defaultValue, String description) {
            String tmpShortName = shortName;
            String tmpLongName  = longName;

            if(tmpShortName == null && tmpLongName == null) {
                throw new NullPointerException("shortname, longname==null");
            }

            if (tmpShortName == null) {
                tmpShortName= tmpLongName;
            } else if (tmpLongName == null) {
                tmpLongName = tmpShortName;
            }

            this.shortName      = tmpShortName;
            this.longName       = tmpLongName;
            this.mandatory      = mandatory;
            this.switchOnly     = switchOnly;
            this.equalsOnly     = equalsOnly;
            this.propertyOption = propertyOption;
            this.defaultValue = defaultValue;
            this.description = description;
            
            // currently, we do not support parameterName for distinct options
            this.parameterName = "param";
        }

        public String getLongName() {
            return longName;
        }

        public String getShortName() {
            return shortName;
        }

        public boolean isMandatory() {
            return mandatory;
        }

        public boolean isSwitchOnly() {
            return switchOnly;
        }

        public boolean isEqualsOnly() {
            return equalsOnly;
        }

        public boolean isPropertiesOption() {
            return propertyOption;
        }

        /**
         * A Boolean default yields its own value. Any other non-null default, even the string
         * "false", yields true, and null yields false.
         */
        public boolean getBooleanDefaultValue() {
            if (defaultValue instanceof Boolean)  {
                return ((Boolean) defaultValue).booleanValue();
            } 

            // any not-null-value evaluates to true
            return (defaultValue != null);
        }

        /**
         * The placeholder keeps help output readable; callers never get null from this method.
         */
        public String getStringDefaultValue() {
            if (defaultValue == null) {
                return "<no default value>";
            }

            return defaultValue.toString();
        }

        /**
         * Only a Number default is returned, so an option declared with a String default gives
         * null here.
         */
        public Number getNumericDefaultValue() {
            if (defaultValue instanceof Number) {
                return (Number) defaultValue;
            }

            return null;
        }
        
        public String getDescription() {
            return description;
        }
        
        /**
         * Prints the usage form. For example, OptionalOption("d", "debug") prints "-d <param>
         * --debug=<param>", while PropertyOption("D") prints "-D" followed by two spaces.
         * Equals-only options print only the long form.
         */
        public void printOption(PrintStream st) {
            if (!isEqualsOnly()) {
                st.print("-"+ getShortName());
                if (!isSwitchOnly()) {
                    st.print(" <"+ parameterName +">");
                }
                
                if (getLongName() != null) {
                    st.print("  ");
                }
            }
            if (!isPropertiesOption()) {
                if (getLongName() != null) {
                    st.print("--"+ getLongName());
                    if (!isSwitchOnly()) {
                        st.print("=<" + parameterName +">");
                    }
                }
            }
            
            if (isMandatory()) {
                st.print(" {mandatory}");
            }
        }
    }

    /**
     * Option that is mandatory and takes a value. Short option is specified as -<shortName> <param>
     * and the long option --<longName> <param>
     */
    public static class MandatoryOption extends Option {
        public MandatoryOption(String shortName, String longName) {
            super(shortName, longName, true, false, false, false, null, null);
        }
    }

    /**
     * Mandatory option that only has the --<longName>=<param> form and always takes a value
     */
    public static class MandatoryEqualsOption extends Option {
        public MandatoryEqualsOption(String longName) {
            super(null, longName, true, false, true, false, null, null);
        }
    }

    /**
     * Option that is optional and only has the long format --<longName>=<param> .
     */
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
        
        public OptionalEqualsOption(String longName, Number defaultValue, String description) { 
            super(null, longName, false, false, true, false, defaultValue, description); 
        }
    }

    /**
     * Option that may but must not be set
     */
    public static class OptionalOption extends Option {
        public OptionalOption(String shortName, String longName) {
            super(shortName, longName, false, false, false, false, null, null);
        }
    }

    /**
     * Switch that is mandatory and takes no value behind long or short representation
     */
    public static class MandatorySwitch extends Option {
        public MandatorySwitch(String shortName, String longName) {
            super(shortName, longName, true, true, false, false, null, null);
        }
    }

    /**
     * Option that is optional and has no value behind it
     */
    public static class OptionalSwitch extends Option {
        public OptionalSwitch(String shortName, String longName) {
            super(shortName, longName, false, true, false, false, null, null);
        }
    }

    /**
     * Takes as many -<shortName><name>=<value> properties as wanted
     */
    public static class PropertyOption extends Option {
        /**
         * The short name should be a single character, because handleShortOption takes only the
         * first character after '-' as the key under which the properties are stored.
         */
        public PropertyOption(String shortName) {
            super(shortName, null, false, true, false, true, null, null);
        }
    }

    /**
     * The array of program arguments (-> command line)
     */
    protected String [] args; 
    /**
     * Whether undeclared options shall be ignored instead of failing
     */
    protected boolean ignoreUnknownOptions;

    /**
     * Declared options in declaration order. printOptionHelp lists them in this order, and
     * findDescription returns the first match.
     */
    protected ArrayList options = new ArrayList();

    /**
     * Map associating the short (-d param) option value with the String parameter value.
     */
    protected Map shortNames = new HashMap();
    
    /**
     * Map associating the long (--debug param) option names (minus the leading '--' and the added '=')
     * with the parameter value. 
     */
    protected Map longNames = new HashMap();
    
    /**
     * Map associating the short option (-Dprop=val) name with the associated properties of the name-value pair
     * specified by '='.
     */
    protected Map properties = new HashMap();
    
    /**
     * List of all the arguments that were not identified as an option or an option value
     */
    protected List remainingArguments = new ArrayList();
    
    /**
     * States whether or not all option tokens in command line are mapped to low case before processing. 
     * Initially it is not set, i.e. short and long names are case-aware.
     */
    protected boolean allToLower = false;

    protected CommandLineParser() {}

    /**
     * Constructor. Parses the options that are passed in the String array args against the declared
     * <code>options</code>. The flag <code>ignoreUnknownOptions</code> controls whether a 'fail-fast' approach
     * shall be taken or not. This means, if an option token is 
     * present in the <code>args</code> and not in <code>options</code>, either the parsing fails or 
     * the token is skipped. 
     * 
     * @exception UnknownOptionException if an unknown option is passed into the parser and <code>ignoreUnknownOptions</code>
     * is not asserted
     * @exception MissingOptionException if an mandatory option is missing in the <code>args</code>
     * @exception MissingOptionValueException if the value following an option that takes one starts with '-'
     * @exception IllegalOptionFormatException if an option is passed in a form that its declaration does not allow
     */
    public CommandLineParser(String[] args, Option[] options, boolean ignoreUnknownOptions) 
        throws UnknownOptionException, MissingOptionException, MissingOptionValueException,
        IllegalOptionFormatException {
        this(args, options, ignoreUnknownOptions, false);
    }

    /**
     * Constructor. Parses the options that are passed in the String array args against the declared
     * <code>options</code>. The flag <code>ignoreUnknownOptions</code> controls whether a 'fail-fast' approach
     * shall be taken or not. This means, if an option token is 
     * present in the <code>args</code> and not in <code>options</code>, either the parsing fails or 
     * the token is skipped. 
     * 
     * @exception UnknownOptionException if an unknown option is passed into the parser and <code>ignoreUnknownOptions</code>
     * is not asserted
     * @exception MissingOptionException if an mandatory option is missing in the <code>args</code>
     * @exception MissingOptionValueException if the value following an option that takes one starts with '-'
     * @exception IllegalOptionFormatException if an option is passed in a form that its declaration does not allow
     */
    public CommandLineParser(String[] args, Option[] options, boolean ignoreUnknownOptions, boolean allToLower) 
        throws UnknownOptionException, MissingOptionException, MissingOptionValueException,
        IllegalOptionFormatException {
    	
    	// Must be set before parseChecked, because the handlers and findDescription read it while
    	// parsing.
    	this.allToLower = allToLower;

        if (args == null) {
            throw new NullPointerException("arg==null");
        }
        if(options == null) {
            throw new NullPointerException("options==null");
        }
        this.args = args;
        for (int i = 0; i < options.length; i++) 
            addValidOption(options[i]);            
        // Must be assigned before parseChecked, which reads it in findDescriptionChecked.
        this.ignoreUnknownOptions = ignoreUnknownOptions;
        parseChecked(); 
    }

    /**
     * Parsing runs in the constructor, so an option added afterwards does not affect the values
     * already parsed. It is still listed by printOptionHelp.
     */
    public void addValidOption(Option o) {
    	 this.options.add(o);
    }

    public CommandLineParser(String[] args) {
    	this(args, false);
    }
    		
    /**
     * No options are declared, so every token starting with '-' counts as an option. A following
     * token not starting with '-' becomes its value. For example, "-x a b" stores x=a and leaves b
     * as a remaining argument.
     */
    public CommandLineParser(String[] args, boolean allToLower) {
    	this.allToLower = allToLower;
        if (args == null) {
            throw new NullPointerException("arg==null");
        }
        this.args = args;
        try {
            parseUnchecked();
        } catch (CommandLineException anException) {
            // this use of the constructor ignores all errors, except for 
            // null pointer
        }
    }

    /**
     * Checks whether an option was set irrespectively of the fact whether it is a long or
     * short option name. 
     * 
     * @param option Short or long option
     * @return <code>true<code> if the option is known and was set in present command line
     */
    public boolean isOptionSet(String option) {
        // The name is looked up exactly as given, without the allToLower mapping that getValue
        // applies.
        return (shortNames.containsKey(option) || longNames.containsKey(option));
    }

    /**
     * Checks whether an option was set irrespectively of the fact whether it is a long or
     * short option name. 
     * 
     * @param option the option description
     * @return <code>true<code> if the option is known and was set in present command line
     */
    public boolean isOptionSet(Option option) {
        // The long name always works here because the Option constructor copies a missing long
        // name from the short name.
        return isOptionSet(option.getLongName());
    }

    /**
     * Returns the value for the option as a string, whether it's passed or not. 
     * 
     * @param option Name of parameter, either short or long form
     * @return String value of option, or <code>null</code> if no option is present in the args
     */
    public String getValue(String option) {
    	String processedOption = option;
    	if (allToLower) {
    		processedOption = processedOption.toLowerCase() ;
    	}
        // Short names are tried first. If a name exists in both maps with different values, the
        // short-name value wins.
        String value = (String) shortNames.get(processedOption);
        if (value == null) {
            value = (String) longNames.get(processedOption);
        }
        return value;
    }

    /**
     * Returns the value for the option as a string, subsituting a default value
     * if no value is present. 
     * 
     * @param option Name of parameter, either short or long form
     * @return String value of option if present in <code>args</code>, otherwise <code>defaultValue</code> 
     */
    public String getValue(String option, String defaultValue) {
        String value = getValue(option);
        return (value!=null) ? value : defaultValue;
    }

    /**
     * Returns the value for the option as a string, whether it's passed or not. 
     * The default value from the option description is not evaluated and no replacement
     * is take in case the option is not present. 
     * 
     * @param option The description fro an option
     * @return String value of option, or <code>null</code> if no option is present in the args
     */
    public String getValue(Option option) {
        return getValue(option.getLongName());
    }

    /**
     * The stored string is parsed with Long.parseLong, so a non-numeric value, including "true"
     * for a bare option, throws NumberFormatException. When the option is absent, the numeric
     * default is returned, which may be null.
     */
    public Number getNumericValue(Option option) {
        String val = getValue(option);

        if(val == null) {
            return option.getNumericDefaultValue();
        }

        return new Long(Long.parseLong(val));
    }

    /**
     * Returns the value for the option as a string, subsituting a default value
     * if no value is present. 
     * 
     * @param option Definition of an option
     * @return String value of option if present in <code>args</code>, otherwise <code>defaultValue</code> 
     */
    public String getValue(Option option, String defaultValue) {
        return getValue(option.getLongName(), defaultValue);
    }

    /**
     * Collects numbered long options prefix_00, prefix_01, up to prefix_99, stopping at the first
     * gap. With foo_00 and foo_02 set, only foo_00 is returned. Indices below 10 are zero-padded,
     * so foo_0 is never matched. The result is null rather than empty when prefix_00 is absent.
     */
    public String[] getValues(String optionPrefix) {
    	String prefix = optionPrefix;
    	if (allToLower) {
    		prefix = prefix.toLowerCase() ;
    	}
        List result = new ArrayList();
        Set keys = longNames.keySet();
        for (int i = 0; i < 100; i++) {
        	String suffix = "_" + ((i < 10) ? "0" : "") + i;
            String key = prefix + suffix;
            if (keys.contains(key)) {
                result.add(longNames.get(key));
            } else {
                break;
            }
        }
        return (result.size() == 0) ? null :
                (String[]) result.toArray(new String[result.size()]);        
    }
    
    /**
     * Removes the name from both maps. Properties stored for it are kept.
     */
    public void removeValue(String option) {
    	String optionName = option;
    	if (allToLower) {
    		optionName = optionName.toLowerCase() ;
    	}
        shortNames.remove(optionName);        
        longNames.remove(optionName);        
    }
    
    /**
     * Uses the same numbering as getValues and stops at the first missing key, so entries after a
     * gap remain.
     */
    public void removeValues(String optionPrefix) {
    	String prefix = optionPrefix;
    	if (allToLower) {
    		prefix = prefix.toLowerCase() ;
    	}
        for (int i = 0; i < 100; i++) {
        	String suffix = "_" + ((i < 10) ? "0" : "") + i;
            String key = prefix + suffix;
            if (longNames.remove(key) == null) {
                break;
            }
        }
    }

    /**
     * Returns an array containing all the short options in arbitrary order that were passed. 
     * 
     * @return String[] short options
     */
    public String [] getShortNames() {
        Set names = shortNames.keySet();
        return (String []) names.toArray(new String[names.size()]);
    }

    /**
     * Returns an array containing all the long options in arbitrary order that were passed. 
     * 
     * @return The array of the long options specified by <code>--longName param</code> or <code>--longName=param</code>
     */
    public String [] getLongNames() {
        Set names = longNames.keySet();
        return (String []) names.toArray(new String[names.size()]);
    }

    /**
     * Returns an array of the remaining parameters
     * 
     * @return An array of the arguments that were not parsed as an option or an option value
     */
    public String [] getRemainingArguments() {
        return (String [])remainingArguments.toArray(new String[remainingArguments.size()]);
    }

    /**
     * Returns the properties associated with the short option name <code>option</code>.
     * 
     * @param option The short option name
     * 
     * @return The properties object containing all the properties passed for the option, or <code>null</code> if none were passed
     */
    public Properties getProperties(String option) {
    	String optionName = option;
    	if (allToLower) {
    		optionName = optionName.toLowerCase() ;
    	}
        // Returns the Properties object held by the parser itself, so changes made to it are seen
        // by later calls.
        return (Properties) properties.get(optionName);
    }

    /**
     * Returns the properties associated to a <code>PropertyOption</code>. 
     * 
     * @param option The option whose short name is looked up
     * 
     * @return The properties object containing all the properties passed for the option, or <code>null</code> if none were passed
     */
    public Properties getProperties(Option option) {
        return getProperties(option.getShortName());
    }

    /**
     * Checks whether for the specified option <code>-<option><some property>=<some value></code>
     * has been passed. If so, all the settings will be stored as as properties and returned by the 
     * <code>getProperties()</code>.
     * 
     * @param option The short form of the the option for which properties will have been passed
     * @return <code>true</code> if properties were passed for the option
     */
    public boolean isPropertiesSet(String option) {
    	String optionName = option;
    	if (allToLower) {
    		optionName = option.toLowerCase() ;
    	}
    	return this.properties.containsKey(optionName);
    }

    
    /**
     * The argument string is parsed and the results stored 
     * 
     *  The following rules apply
     * 
     * <ul>
     * <li>A parameter may either have the 
     * 		<pre>-a</pre>, 
     * 		<pre>-a b</pre>, 
     * 		<pre>--aaa</pre> or 
     * 		<pre>--aaa b</pre> or 
     * 		<pre>--aaa=b</pre> form
     * <li>The value of an option that takes one must not start with <pre>-</pre>
     * <li>Undeclared options are either skipped or the parsing fails, depending on <code>ignoreUnknownOptions</code>
     * </ul>
     * After the argument parsing has been completed, the method checks 
     * whether all mandatory options were passed in the argument string
     *
     * @throws IllegalOptionFormatException
     * @throws MissingOptionValueException 
     * @throws UnknownOptionException
     * @throws MissingOptionException
     */
    protected void parseChecked() throws UnknownOptionException, MissingOptionException, MissingOptionValueException, IllegalOptionFormatException {
    	// A separate value is consumed by advancing i, so it is never also added to the remaining
    	// arguments.
    	final boolean CHECKED = true;
        for (int i = 0; i < args.length; ++i) {
            String arg = args[i];
            String paramName = null;
            // A bare "--" fails this test. The next branch then handles it as the short option
            // "-", while a lone "-" becomes a remaining argument.
            if (arg.startsWith("--") & arg.length() > 2) {
                paramName = handleLongOption(arg.substring(2), CHECKED);
            } else if (arg.startsWith("-") && arg.length() > 1) {
                paramName = this.handleShortOption(arg.substring(1), CHECKED);
            } else {
                remainingArguments.add(arg);
            }
            // A null name means the handler has already stored a '=' value or property, or has
            // skipped an ignored unknown option.
            if (paramName != null) {
                Option descr = findDescriptionChecked(paramName);
                if (descr != null) {
                    // option may/must have an argument
                    // check whether the next position is available
                    // and whether it is prefixed with -
                    if (!descr.isSwitchOnly() && (i < args.length -1)) {
                        String nextArg = args[i+1];
                        if(nextArg.startsWith("-")) {
                            throw new MissingOptionValueException(paramName);
                        }
                        // Stored under both declared names, so getValue and isOptionSet work with
                        // either name.
                        shortNames.put(descr.getShortName(), nextArg);
                        longNames.put(descr.getLongName(), nextArg);
                        i = i + 1;
                    } else {
                        shortNames.put(descr.getShortName(), FLAG_VALUE);
                        longNames.put(descr.getLongName(), FLAG_VALUE);
                    }
                }
            }
        }

        // The mandatory check runs only after all arguments are consumed, so option order does not
        // matter. Finding either name in either map is enough.
        for (Iterator it = options.iterator(); it.hasNext(); ) {
            Option o = (Option)it.next();
            if(o.isMandatory()) {
                String shortName = o.getShortName();
                String longName = o.getLongName();
                if (!shortNames.containsKey(shortName) && !longNames.containsKey(longName)) {
                    throw new MissingOptionException(shortName);
                }
            }
        }
    }

    /**
     * Handles the string following a single leading '-'. A string of the form
     * <code>&lt;p&gt;&lt;name&gt;=&lt;value&gt;</code> is stored as property name=value of the option p,
     * whose name is the first character.
     * @param paramName the param name that is read 
     * 
     * @return <code>null</code> if the string was stored as a property or is an ignored unknown option, otherwise the option name itself. 
     * @exception IllegalOptionFormatException If a property is passed for an option that is no properties option
     * @exception UnknownOptionException
     */
    private String handleShortOption(String paramName, boolean checked) throws IllegalOptionFormatException, UnknownOptionException {
        // Any '=' turns the token into a property. For example, "-Dfoo=bar" stores foo=bar under
        // option "D", and "-D=bar" stores an empty name. In checked mode, "-x=1" on a non-property
        // option throws IllegalOptionFormatException.
        String optionName= paramName;
        int pos = optionName.indexOf("=");

        if (pos >= 0 && pos < optionName.length()) {
        	String param = optionName.substring(0, 1);
        	String name= optionName.substring(1, pos);
            String value= optionName.substring(pos+1);
            if (allToLower) {
                name = name.toLowerCase();
                param = param.toLowerCase();
            }
            if (checked) {
                Option descr = findDescriptionChecked(param);
                if (descr == null) {
                    // An ignored unknown token is dropped entirely and is not added to the
                    // remaining arguments.
                    return null;
                }
                if (!descr.isPropertiesOption()) {
                	throw new IllegalOptionFormatException(paramName);
                }
            }
            // Properties accumulate across tokens, and a repeated name keeps the last value:
            // "-Da=1 -Da=2" leaves a=2.
            Properties props = (Properties) this.properties.get(param);
            if(props == null) {
                props = new Properties();
                this.properties.put(param, props);
            }
            props.setProperty(name, value);
            // Returning null tells the caller not to read the next argument as a value.
            optionName= null;
        }
		return optionName;
    }

    /**
     * Parses the string following the leading -- signs, either a plain option name
     * or a <param>=<value> string.
     * @param paramName the param name that is read 
     * @return <code>null</code> if a value was stored or the option is an ignored unknown option, otherwise the option name itself
     */
    private String handleLongOption(String paramName, boolean checked) throws UnknownOptionException, IllegalOptionFormatException {
    	// In checked mode, "--name=value" is accepted only for equals-only options, and "--name"
    	// without '=' only for the others. The text after '=' may be empty or start with '-':
    	// "--level=-1" stores "-1".
    	String optionName= paramName;
    	int pos = optionName.indexOf("=");
    	if (pos >= 0 && pos < optionName.length()) {
    		String name= optionName.substring(0, pos);
    		String value = optionName.substring(pos+1);
    		if (allToLower) {
    			name = name.toLowerCase();
    		}
    		String longName, shortName;
    		shortName = longName = name;
    		if (checked) {
    			Option descr = findDescriptionChecked(name);
    			if (descr == null) {
    				return null;
    			}
    			if (!descr.isEqualsOnly()) {
    				throw new IllegalOptionFormatException(paramName);
    			}
    			shortName = descr.getShortName();
    			longName = descr.getLongName();
    		}
    		// Unchecked, both maps get the name as typed. Checked, they get the declared names.
    		shortNames.put(shortName, value);
    		longNames.put(longName, value);
    		optionName= null;
    	} else {
    		if (checked) {
    			Option descr = findDescriptionChecked(optionName);
    			if (descr == null) {
    				return null;
    			}
    			if (descr.isEqualsOnly()) {
    				throw new IllegalOptionFormatException(optionName);
    			}
    		}
    	}
    	// A plain name is returned so the caller can take the next argument as its value.
    	return optionName;

    }
    /**
     * Without declarations, a switch cannot be told apart from a value option. Any following token
     * not starting with '-' is consumed as the value, so "-v file" stores v=file and file is not a
     * remaining argument.
     */
    protected void parseUnchecked() throws UnknownOptionException, IllegalOptionFormatException {
   		final boolean UNCHECKED = false;
       for (int i = 0; i < args.length; ++i) {
            String arg = args[i];
            String paramName = null;
            if (arg.startsWith("--") & arg.length() > 2) {
                paramName = handleLongOption(arg.substring(2), UNCHECKED);
            } else if (arg.startsWith("-") && arg.length() > 1) {
                paramName = this.handleShortOption(arg.substring(1), UNCHECKED);
            } else {
                remainingArguments.add(arg);
            }
       		if (paramName != null) {
	               if (allToLower) {
	                   paramName = paramName.toLowerCase();
	               }
	               // option may/must have an argument
	               // check whether the next position is available
	               // and whether it is prefixed with -
	               if (i < args.length -1) {
	                   String nextArg = args[i+1];
	                   if(!nextArg.startsWith("-")) {
	                       shortNames.put(paramName, nextArg);
	                       longNames.put(paramName, nextArg);
	                       i = i + 1;
	                   } else {
	                       shortNames.put(paramName, FLAG_VALUE);
	                       longNames.put(paramName, FLAG_VALUE);
	                   }
	               } else {
	               	shortNames.put(paramName, FLAG_VALUE);
	               	longNames.put(paramName, FLAG_VALUE);
	            }
       		}
        }
	}

    /**
     * The first declared option matching either name wins. Only the query is lower-cased, so with
     * allToLower the declared names must already be lower case to match.
     */
    private Option findDescription(String paramName) {
        String name = paramName;
        if( allToLower) {
            name = name.toLowerCase();
        }
        for (Iterator it = options.iterator(); it.hasNext(); ) {
            Option o = (Option) it.next();
            String shortName = o.getShortName();
            String longName = o.getLongName();
            if (name.equals(shortName) || name.equals(longName)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns null only when ignoreUnknownOptions is set. Otherwise it throws with the possibly
     * lower-cased name.
     */
    private Option findDescriptionChecked(String paramName) throws UnknownOptionException {
        String name = paramName;
        if( allToLower) {
            name = name.toLowerCase();
        }
        Option descr = findDescription(name);
        if (descr == null && !ignoreUnknownOptions) {
            throw new UnknownOptionException(name);
        }
        return descr;
    }
    
    /**
     * For example, args {"a", "b"} give: CommandLineParser [args=<"a", "b">].
     */
    public String toString() {
    	StringBuffer result = new StringBuffer();
    	result.append("CommandLineParser [args=<");
    	for (int i= 0; i < args.length; i++) {
    		result.append('"');
    		result.append(args[i]);
    		result.append('"');
    		if (i < args.length -1) {
    			result.append(", ");
    		}
    	}
    	result.append(">]");
    	return result.toString();
    }
    
    /**
     * Prints one line per declared option, in declaration order.
     */
    public void printOptionHelp(PrintStream st) {
        st.println("The follwing options are supported:");
        
        for (int i = 0; i < options.size(); i++) {
            Option option = (Option) this.options.get(i);
            option.printOption(st);
            if (option.getDescription() != null) {
                st.println(": " + option.getDescription());
            } else {
                st.println(": No description available");
            }
        }            
    }    
}
