package com.sap.jvm.internal.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * Simple commandline parser for starting a specific application. Parsed option values are
 * kept in Map attributes. Options can have the following form:
 *  <ul>
 *    <li>-short_name value</li>
 *    <li>-short_name</li>
 *    <li>-Xkey=value (property option with the single-character name X)</li>
 *    <li>--long_name=value</li>
 *    <li>--long_name</li>
 *    <li>With allToLower option names are converted to lower case.</li>
 *  </ul>
 * All other arguments are added to a String array which can be retrieved.
 *
 */
public class CommandLineParser {

  /**
   * For the {@link #CommandLineParser(String[], Option[], boolean) Option-based constructors},
   * describes the options passed on command line.
   * 
   */
  static public abstract class Option {
    private final String shortName;
    private final String longName;
    private final boolean mandatory;
    private final boolean switchOnly;
    private final boolean equalsOnly;
    private final boolean propertyOption;
    private final Object defaultValue;
    private final String parameterName;
    private final String description;

    public Option(String shortName, String longName, boolean mandatory, boolean switchOnly, boolean equalsOnly, boolean propertyOption, Object defaultValue, String description) {
      String tmpShortName = shortName;
      String tmpLongName = longName;
      // At least one name is required; a missing one is copied from the other, so both getters
      // never return null.
      if (tmpShortName == null && tmpLongName == null) {
        throw new NullPointerException("shortname, longname==null");
      }
      if (tmpShortName == null) {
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

    public boolean getBooleanDefaultValue() {
      if (defaultValue instanceof Boolean) {
        return ((Boolean)defaultValue).booleanValue();
      } else {
        // Any non-Boolean default counts as true as long as it is set.
        return defaultValue != null;
      }
    }

    public String getStringDefaultValue() {
      if (defaultValue == null) {
        // This placeholder text is meant for display, not as a usable value.
        return "<no default value>";
      } else {
        return defaultValue.toString();
      }
    }

    public Number getNumericDefaultValue() {
      if (defaultValue instanceof Number) {
        return (Number) defaultValue;
      }
      return null;
    }

    public String getDescription() {
      return description;
    }

    public void printOption(PrintStream st) {
      // Equals-only options have no short "-name" form, so it is omitted from help.
      if (!isEqualsOnly()) {
        st.print("-" + getShortName()); //$NON-NLS-1$
        if (!isSwitchOnly()) {
          st.print(" <" + parameterName + ">"); //$NON-NLS-1$
        }
        if (getLongName()!=null) {
          st.print("  ");
        }
      }
      // Property options print only the short form, e.g. "-D  ".
      if (!(isPropertiesOption()) && getLongName()!=null) {
        st.print("--" + getLongName()); //$NON-NLS-1$
        if (!isSwitchOnly()) {
          st.print("=<" + parameterName + ">"); //$NON-NLS-1$
        }
      }
      if (isMandatory()) {
        st.print(" {mandatory}"); //$NON-NLS-1$
      }
    }
  }
  
  static public class MandatoryOption extends Option {
    public MandatoryOption(String shortName, String longName) {
      super(shortName, longName, true, false, false, false, null, null);
    }
  }
  
  static public class MandatoryEqualsOption extends Option {
    public MandatoryEqualsOption(String longName) {
      super(null, longName, true, false, true, false, null, null);
    }
  }
  
  static public class OptionalEqualsOption extends Option {
    public OptionalEqualsOption(String longName) {
      this(null, longName);
    }

    public OptionalEqualsOption(String shortName, String longName) {
      super(shortName, longName, false, false, true, /*propertyOption*/ false, null, null);
    }
    
    public OptionalEqualsOption(String shortName, String longName, String defaultValue, String description) {
      super(shortName, longName, false, false, true, /*propertyOption*/ false, defaultValue, description);
    }
    
    public OptionalEqualsOption(String longName, Number defaultValue, String description) {
      super(null, longName, false, false, true, false, defaultValue, description);
    }
  }
  
  static public class OptionalOption extends Option {
    public OptionalOption(String shortName, String longName) {
      super(shortName, longName, false, false, false, false, null, null);
    }
  }
  
  static public class MandatorySwitch extends Option {
    public MandatorySwitch(String shortName, String longName) {
      super(shortName, longName, true, true, false, false, null, null);
    }
  }
  
  static public class OptionalSwitch extends Option {
    public OptionalSwitch(String shortName, String longName) {
      super(shortName, longName, false, true, false, false, null, null);
    }
    
    public OptionalSwitch(String shortName, String longName, String description) {
      super(shortName, longName, false, true, false, false, null, description);
    }
  }
  
  static public class PropertyOption extends Option {
    public PropertyOption(String shortName) {
      super(shortName, null, /*mandatory*/ false, /*switchOnly*/ true,
          /*equalsOnly*/ false, /*propertyOption*/ true, null, null);
    }
  }
  
  static public abstract class CommandLineException extends Exception {
    public CommandLineException(String message) {
      super(message);
    }
    
    public CommandLineException() {
      super();
    }
  }
  
  static public class MissingOptionValueException extends CommandLineException {
    public MissingOptionValueException(String message) {
      super(message);
    }

    public MissingOptionValueException() {
      super();
    }
  }

  static public class MissingOptionException extends CommandLineException {
    public MissingOptionException(String message) {
      super(message);
    }

    public MissingOptionException() {
      super();
    }
  }

  static public class IllegalOptionFormatException extends CommandLineException {
    public IllegalOptionFormatException(String message) {
      super(message);
    }

    public IllegalOptionFormatException() {
      super();
    }
  }

  static public class UnknownOptionException extends CommandLineException {
    public UnknownOptionException(String message) {
      super(message);
    }

    public UnknownOptionException() {
      super();
    }
  }
  
  protected ArrayList options;

  protected String [] args;
  
  protected Map shortNames;
  
  protected Map longNames;
  
  protected Map properties;
  
  protected List remainingArguments;

  protected boolean ignoreUnknownOptions;
  
  protected boolean allToLower = false;

  protected CommandLineParser() {
    options = new ArrayList();
    shortNames = new HashMap();
    longNames = new HashMap();
    properties = new HashMap();
    remainingArguments = new ArrayList();
  }
  
  /**
   * Parses the given arguments and matches them agains the given options.
   * 
   * @param args arguments given on the command line.
   * @throws IllegalOptionFormatException for syntactic errors
   */
  public CommandLineParser(String[] args, Option[] options, boolean ignoreUnknownOptions) throws UnknownOptionException, MissingOptionException, MissingOptionValueException, IllegalOptionFormatException {
    this(args, options, ignoreUnknownOptions, false);
  }
  
  /**
   * Parses the given arguments and matches them agains the given options.
   * 
   * @param args arguments given on the command line.
   * @throws IllegalOptionFormatException for syntactic errors
   */
  public CommandLineParser(String[] args, Option[] options, boolean ignoreUnknownOptions, boolean allToLower) throws UnknownOptionException, MissingOptionException, MissingOptionValueException, IllegalOptionFormatException {
    this();
    // Must be set before parsing, because the handlers lower-case names while storing them.
    this.allToLower = allToLower;
    if (args == null) {
      throw new NullPointerException("arg==null");
    }
    if (options == null) {
      throw new NullPointerException("options==null");
    }
    this.args = args;
    for (int i = 0; i < options.length; ++i) {
      // Options are matched only during the parse in this constructor; options added later via
      // addValidOption affect only help output and not parsing.
      addValidOption(options[i]);
    }
    // Must be set before parseChecked, which reads it through findDescriptionChecked to decide
    // between dropping and throwing.
    this.ignoreUnknownOptions = ignoreUnknownOptions;
    parseChecked();
  }
  
  public void addValidOption(Option o) {
    options.add(o);
 }
  
  /**
   * Parses the given arguments without matching them against known options. An option
   * takes the following argument as its value unless that starts with -, otherwise it
   * is set to "true". Use the {@link #CommandLineParser(String[], Option[], boolean) Option-based constructor}
   * for checked parsing.
   */
  public CommandLineParser(String[] args) {
    this(args, false);
  }
  
  /**
   * Parses the given arguments without matching them against known options. An option
   * takes the following argument as its value unless that starts with -, otherwise it
   * is set to "true". Use the {@link #CommandLineParser(String[], Option[], boolean) Option-based constructor}
   * for checked parsing.
   */
  public CommandLineParser(String[] args, boolean allToLower) {
    this();
    this.allToLower = allToLower;
    if (args == null) {
      throw new NullPointerException("arg==null");
    }
    this.args = args;
    // Parsing errors are ignored.
    try {
	    parseUnchecked();
    } catch (CommandLineException clException) {
    	
    }
  }

  
  public boolean isOptionSet(String option) {
    // The name is matched as given, without the allToLower conversion.
    return shortNames.containsKey(option) || longNames.containsKey(option);
  }
  
  public boolean isOptionSet(Option option) {
    return isOptionSet(option.getLongName());
  }

  /**
   * Gets the value for the given option or null if none.
   */
  public String getValue(String option) {
    String value;
    String processedOption = option;
    
    if (allToLower) {
      processedOption = processedOption.toLowerCase();
    }
    value = (String) shortNames.get(processedOption);
    if (value == null) {
      value = (String) longNames.get(processedOption);
    }

    return value;
  }
  
  /**
   * Gets the value for the given option, or the default value if none.
   */
  public String getValue(String option, String defaultValue) {
    String value = getValue(option);
    return value != null ? value : defaultValue;
  }

  public String getValue(Option option) {
    return getValue(option.getLongName());
  }

  public Number getNumericValue(Option option) {
    String val = getValue(option);
    if (val == null) {
      return option.getNumericDefaultValue();
    } else {
      // Throws NumberFormatException for a non-numeric value, including the flag value "true"; the
      // default is used only when the option is absent.
      return new Long(Long.parseLong(val));
    }
  }

  /**
   * Gets the value for the given option, or the default value if none.
   */
  public String getValue(Option option, String defaultValue) {
    return getValue(option.getLongName(), defaultValue);
  }

  /**
   * Gets the values for the given option. A number (with 2-digit format) is appended to the 
   * option name suffix, starting with zero.
   * 
   * <p>Example: if the given name is -env this method will look for -env_00, -env_01 etc.
   * <n>The method stops looking for values when there is no numbered option.
   * 
   * @param optionPrefix  option name
   * @return  string array with all values or null if no values were found
   */
  public String[] getValues(String optionPrefix) {
    String prefix = optionPrefix;
    
    if (allToLower) {
      prefix = prefix.toLowerCase();
    }
    List result = new ArrayList();
    // Only long names are searched, since numbered options are stored there like any other.
    Set keys = longNames.keySet();
    // at most 100 numbered values (_00 to _99) are looked up
    for (int i=0; i<100; i++) {
      String suffix = "_" + (i<10 ? "0" : "") + i;
      String key = prefix + suffix;
      if (!keys.contains(key)) {
        break;
      }
      result.add(longNames.get(key));
    }
    
    if (result.size() == 0) {
      return null;
    }
    return (String[]) result.toArray(new String[result.size()]);
  }

  /**
   * Remove a given option and its values from the option list.
   * 
   * @param option  Name of the option to be removed
   */
  public void removeValue(String option) {
    String optionName = option;
    
    if (allToLower) {
      optionName = optionName.toLowerCase();
    }
    shortNames.remove(optionName);
    longNames.remove(optionName);
  }

  /**
   * Remove a list of given options. A number (with 2-digit format) is appended to the 
   * option name suffix, starting with zero.
   * 
   * <p>Example: if the given name is -env this method will look for -env_00, -env_01 etc.
   * <n>The method stops looking for values when there is no numbered option.
   * 
   * @param optionPrefix  Name of the option to be removed
   */
  public void removeValues(String optionPrefix) {
    String prefix = optionPrefix;
    
    if (allToLower) {
      prefix = prefix.toLowerCase();
    }
    for (int i=0; i<100; i++) {
      String suffix = "_" + (i<10 ? "0" : "") + i;
      String key = prefix + suffix;
      // Like getValues, removal stops at the first missing number, so entries after a gap stay.
      if (longNames.remove(key) == null) {
        break;
      }
    }
  }

  public String[] getShortNames() {
    Set names = shortNames.keySet();
    return (String[]) names.toArray(new String[names.size()]);
  }

  public String[] getLongNames() {
    Set names = longNames.keySet();
    return (String[]) names.toArray(new String[names.size()]);
  }

  public String[] getRemainingArguments() {
    return (String []) remainingArguments.toArray(new String[remainingArguments.size()]);
  }
  
  public Properties getProperties(String option) {
    String optionName = option;
    if (allToLower) {
      optionName = optionName.toLowerCase();
    }
    return (Properties) properties.get(optionName);
  }
  
  public Properties getProperties(Option option) {
    // Property options are keyed by their single-character short name.
    return getProperties(option.getShortName());
  }
  
  public boolean isPropertiesSet(String option) {
    String optionName = option;
    if (allToLower) {
      optionName = option.toLowerCase();
    }
    return properties.containsKey(optionName);
  }

  static protected final String FLAG_VALUE = "true";

  protected void parseChecked() throws UnknownOptionException, MissingOptionException, MissingOptionValueException, IllegalOptionFormatException {
    final boolean CHECKED = true;
    for (int i = 0; i < args.length; ++i) {
      String arg = args[i];

      String paramName = null;
      if (arg.startsWith("--") & arg.length() > 2) { //$NON-NLS-1$
        paramName = handleLongOption(arg.substring(2), CHECKED);
      } else if (arg.startsWith("-") && arg.length() > 1) { //$NON-NLS-1$
        paramName = handleShortOption(arg.substring(1), CHECKED);
      } else {
        remainingArguments.add(arg);
      }

      if (paramName != null) {
        Option descr = findDescriptionChecked(paramName);

        // With ignoreUnknownOptions an unknown option yields null here and is dropped; its
        // would-be value is not consumed and ends up in the remaining arguments.
        if (descr != null) {

          // A switch, or any option in last position, is stored as "true", so a valued option
          // given last silently becomes a flag instead of raising MissingOptionValueException.
          if (descr.isSwitchOnly() ||
              i >= args.length - 1) {
            // The value is stored under both the short and the long name, so getValue finds it by
            // either; a later occurrence of the same option overwrites the earlier one.
            shortNames.put(descr.getShortName(), FLAG_VALUE);
            longNames.put(descr.getLongName(), FLAG_VALUE); //allways the same!!
          } else {
            String nextArg = args[i + 1];
            // A following argument that starts with "-" is never taken as a value, so a value such
            // as "-5" cannot be passed in the separate-argument form.
            if (nextArg.startsWith("-")) { //$NON-NLS-1$
              throw new MissingOptionValueException(paramName);
            }
            shortNames.put(descr.getShortName(), nextArg);
            longNames.put(descr.getLongName(), nextArg); //allways the same !!
            ++i;
          }
        }
      }
    }

    // Mandatory options are checked only after every argument is consumed, so their position on
    // the command line does not matter.
    Iterator it = options.iterator();
    while (it.hasNext()) {
      Option o = (Option) it.next();
      if (o.isMandatory()) {
        String shortName = o.getShortName();
        String longName = o.getLongName();
        if (!shortNames.containsKey(shortName) && !longNames.containsKey(longName)) {
          throw new MissingOptionException(shortName);
        }
      }
    }
  }

  private String handleShortOption(String paramName, boolean checked)
    throws IllegalOptionFormatException,
           UnknownOptionException {
  String optionName = paramName;
  int pos = optionName.indexOf('=');
  // Property form: the first character is the option and the text up to '=' is the key, e.g.
  // "-Dfoo=bar" gives option "D", key "foo", value "bar"; repeated keys overwrite.
  if (pos >= 0 && pos < optionName.length()) {
    // property option: first character is the option, the rest up to '=' the key
    String param = optionName.substring(0, 1);
    String name = optionName.substring(1, pos);
    String value = optionName.substring(pos + 1);
    
    if (allToLower) {
    	name = name.toLowerCase();
    	param = param.toLowerCase();
    }

    if (checked) {
      Option descr = findDescriptionChecked(param);
      if (descr == null) {
        // An unknown property option is dropped entirely when unknown options are ignored; it is
        // neither stored nor added to the remaining arguments.
        return null;
      }
      if (!descr.isPropertiesOption()) {
        throw new IllegalOptionFormatException(paramName);
      }
    }

    Properties props = (Properties) properties.get(param);
    if (props == null) {
      props = new Properties();
      properties.put(param, props);
    }
    props.setProperty(name, value);
    // Returning null tells the caller the argument is fully consumed, so the next argument is not
    // taken as its value.
    optionName = null;
  }
  return optionName;
}
  
  private String handleLongOption(String paramName, boolean checked)
      throws UnknownOptionException,
             IllegalOptionFormatException {
    String optionName = paramName;
    int pos = optionName.indexOf('=');
    if (pos >= 0 && pos < optionName.length()) {
      String name = optionName.substring(0, pos);
      String value = optionName.substring(pos + 1);
      
      if (allToLower) {
        name = name.toLowerCase();
      }

      String longName = name, shortName = name;
      if (checked) {
        Option descr = findDescriptionChecked(name);
        if (descr == null) {
          return null;
        }
        // The "--name=value" form is accepted only for equals-only options, and the bare "--name"
        // form only for the others.
        if (!descr.isEqualsOnly()) {
          throw new IllegalOptionFormatException(paramName);
        }
        shortName = descr.getShortName();
        longName = descr.getLongName();          
      }
      // Unchecked, the given name is used as both key names; checked, the declared short and long
      // names are used so both lookups find the value.
      shortNames.put(shortName, value);
      longNames.put(longName, value);
      optionName = null;
    } else if (checked) {
      Option descr = findDescriptionChecked(optionName);
      if (descr == null) {
        return null;
      }
      if (descr.isEqualsOnly()) {
        throw new IllegalOptionFormatException(optionName);
      }
    }
    return optionName;
  }

  protected void parseUnchecked() throws UnknownOptionException, IllegalOptionFormatException {
    final boolean UNCHECKED = false;
    for (int i = 0; i < args.length; ++i) {
      String arg = args[i];

      String paramName = null;
      if (arg.startsWith("--") & arg.length() > 2) { //$NON-NLS-1$
        paramName = handleLongOption(arg.substring(2), UNCHECKED);
      } else if (arg.startsWith("-") && arg.length() > 1) { //$NON-NLS-1$
        paramName = handleShortOption(arg.substring(1), UNCHECKED);
      } else {
        remainingArguments.add(arg);
      }

      if (paramName != null) {
        if (allToLower) {
          paramName = paramName.toLowerCase();
        }
        // Unchecked, a name-only option takes the next argument as its value unless that starts
        // with "-", otherwise it becomes the flag "true".
        if (i >= args.length - 1) {
          shortNames.put(paramName, FLAG_VALUE);
          longNames.put(paramName, FLAG_VALUE);
        } else {
          String nextArg = args[i + 1];
          if (!nextArg.startsWith("-")) { //$NON-NLS-1$
            shortNames.put(paramName, nextArg);
            longNames.put(paramName, nextArg);
            ++i;
          } else {
            shortNames.put(paramName, FLAG_VALUE);
            longNames.put(paramName, FLAG_VALUE);
          }
        }
      }
    }
  }

  private Option findDescription(String paramName) {
    String name = paramName;
    if (allToLower) {
      name = name.toLowerCase(); 
    }
    Option descr = null;
    Iterator it = options.iterator();
    while (it.hasNext()) {
      Option o = (Option) it.next();
      String shortName = o.getShortName();
      String longName = o.getLongName();
      // The first registered option whose short or long name matches wins.
      if (name.equals(shortName) || name.equals(longName)) {
        descr = o;
        break;
      }
    }
    return descr;
  }
  private Option findDescriptionChecked(String paramName) throws UnknownOptionException {
    String name = paramName;
    if (allToLower) {
      name = name.toLowerCase();
    }
    Option descr = findDescription(name);
    if (descr == null && !ignoreUnknownOptions) {
      // The exception carries the already lower-cased name when allToLower is set.
      throw new UnknownOptionException(name);
    }
    return descr;
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("CommandLineParser"); //$NON-NLS-1$
    result.append(" [args=<"); //$NON-NLS-1$
    // Arguments are quoted and comma-separated, e.g. [args=<"-a", "x">].
    for (int i = 0; i < args.length; ++i) {
      result.append('"');
      result.append(args[i]);
      result.append('"');
      if (i < args.length - 1) {
        result.append(", "); //$NON-NLS-1$
      }
    }
    result.append(">]"); //$NON-NLS-1$
    return result.toString();
  }

	public void printOptionHelp(PrintStream st) {
		// Each option prints on one line, e.g. "-f <param>  --file=<param> {mandatory}:
		// description".
		st.println("The follwing options are supported:");
		for (int i=0; i<options.size(); i++) {
			Option option = (Option)options.get(i);
			option.printOption(st);
			if (option.getDescription()!=null) {
				st.println(": " + option.getDescription());
			} else {
				st.println(": No description available");
			}
		}
	}
}
