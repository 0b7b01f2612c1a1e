package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * convenience class for easy handling of regular expressions.
 * Used for parsing the thread dump
 *
 */
public final class Expression {


	// "building block" regular expressions
	/** 0 or more characters. Greedy. */
	public static final String CHARACTERS0 = ".*";
	/** 1 or more characters. Non-greedy. */
	public static final String CHARACTERS = ".+?";
	/** A single character **/
	public static final String CHARACTER1 = ".";
	/** a whitespace **/
	public static final String WHITESPACE = "\\s";
	/** 1 or more whitespaces. Used for bare-minimum separation between two words.*/
	public static final String WHITESPACES1 = "\\s+";
	/** 0 or more whitespaces **/
	public static final String WHITESPACES0 = "\\s*";
	/** a string, i.e. anything up to a whitespace. Non-greedy (for case
	 *  that a space follows right after the string)*/
	public static final String STRING = "\\S+?";
	/** a string, i.e. anything up to a whitespace, an optional whitespace, 1+ characters.*/
	public static final String SEPARATED_STRING = "\\S+\\s?\\S+";
	/** exactly 3-letter string */
	public static final String STRING3 = "\\S{3}";
	/** signed integer */
	public static final String NUMBER = "-?\\d+";
	/** signed float */
	public static final String FLOAT = "-?\\d+\\.\\d+";
	/** signed integer or float */
	public static final String NUMBER_FLOAT = "-?\\d+\\.?\\d*";
	
	/** 0-9 **/
	public static final String NUMBER1 = "\\d";
	public static final String NUMBER2 = "\\d{2}";
	public static final String NUMBER4 = "\\d{4}";
	/**
	 * Requires a 0x prefix. Since every expression compiles case-insensitively, 0X is accepted
	 * too.
	 */
	public static final String HEXNUMBER = "0x[\\da-fA-F]+";
	/** unit for memory usage (bytes, kilobytes, ...) **/
    public static final String MEMORY = "(B|KB|MB|GB)";
    /** names of classes, threads, etc.*/
    public static final String NAME = "[^\\(\\)\\s]+";
  
    /** an expression element that represents some data value to be returned */
	public static class Value<T> {
		private final String id;
		private final String regex;
		/** The group that contains the value */
		private int groupId;
		/** if the value may be absent */
		private boolean isOptional;

		/** a fitting constructor of the datatype */
		private final Constructor<T> ctor;

		/** 
		 * define a value, to be converted by the constructor of clazz
		 * @param id	id of the value in the expression
		 * @param clazz	datatype to be generated
		 * @param regexParts list of regexp describing the value and its format.
		 *      These regexp will be concatenated
		 */
		public Value(String id, Class<T> clazz, String... regexParts) {
			StringBuilder sb = new StringBuilder();
			for(String regexPart : regexParts)
				sb.append(regexPart);
			this.id = id;
			this.regex = sb.toString();
			
			//get the constructor that takes the string
			try {
				// Only a public constructor taking one String is found. Without one, creating the
				// Value fails, not the later parsing of a line.
				ctor = clazz.getConstructor(String.class);
			} catch (SecurityException e){
				throw new RuntimeException("Expected a String-constructor for Value of " + clazz);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Expected a String-constructor for Value of " + clazz);
			}
		}
		
		/**
		 * define a value given by a single regex, to be converted by the constructor of clazz
		 */
		public Value(String id, String regex, Class<T> clazz){
			this.id = id;
			this.regex = regex;
			//get the constructor that takes the string
			try {
				ctor = clazz.getConstructor(String.class);
			} catch (SecurityException e){
				throw new RuntimeException("Expected a String-constructor for Value of " + clazz);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException("Expected a String-constructor for Value of " + clazz);
			}
		}

		/**
		 * constructs an instance based on the given match
		 * @throws ThreadDumpFormatException 
		 */
		public T getValue(Matcher m) throws ThreadDumpFormatException{
			// The group number is valid only for a matcher from the expression this Value was
			// added to. A non-optional group that took no part yields null, and that null is
			// passed to the constructor as is.
			final String valueStr = m.group(groupId);
			if (valueStr == null && this.isOptional())
				return null;
			else { 
			
				try {
					// Exceptions thrown by the target constructor, such as NumberFormatException
					// from Long, arrive wrapped in InvocationTargetException. Every failure is
					// reported as ThreadDumpFormatException.
					return ctor.newInstance(valueStr);
				} catch (IllegalArgumentException e) {
					throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
				} catch (InstantiationException e) {
					throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
				} catch (IllegalAccessException e) {
					throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
				} catch (InvocationTargetException e) {
					throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
				
				}
			}
		}

		/**
		 * get the identifier of this value
		 */
		public String getID(){
			return id;
		}

		/**
		 * get the regular expression generating this value
		 */
		public String getRegex(){
			return regex;
		}

		/** get the group id that HOLDS the value */
		public int getGroupId(){
			return groupId;
		}

		/** sets the group id that holds the value */
		public void setGroupId(int groupId){
			this.groupId = groupId;
		}

		/**
		 * is the value of this expression optional?
		 */
		public boolean isOptional() {
			return isOptional;
		}

		/**
		 * set the optional status of this expression
		 */
		public void setOptional(boolean opt){
			this.isOptional = opt;
		}
	}

	/**
	 * mapping from ids to values. Values are needed for analysis afterwards,
	 * ids are used in regular expresions
	 */
	private final Map<String, Value<?>> values = new TreeMap<String, Value<?>>();
	
	/** regex to represent (1+) whitespace **/
	public static final Object SPACE = new Object();
	/** start of optional field */
	public static final Object OPTIONAL_START = new Object();
	/** end of optional field */
	public static final Object OPTIONAL_END = new Object();

	/**
	 * build an expression from the given specification without an example string.
	 */
	public Expression(Object... specification){
		this(null, specification);
	}

	/**
	 * create a new whitespace insensitive
	 * regular expression using the given specifications
	 * @param example some example string to demonstrate how the expression looks (to be shown on error)
	 * @param specification a series of values, fixed strings, etc.
	 */
	public Expression(String example, Object...specification){
		// groupId mirrors the capturing group numbers in regex, so each Value knows its group.
		// relaxedRegex has the same fixed tokens, but .* in place of each value.
		int groupId = 0;
	    StringBuilder regex = new StringBuilder();
		StringBuilder relaxedRegex = new StringBuilder();
		int optional = 0;

		for (Object spec : specification) {
			// Exact class test: a subclass of Value, or any other unlisted type, ends in the
			// exception below.
			if (spec.getClass() == Value.class){
				groupId++;
				regex.append('(');
                Value<?> v = (Value<?>)spec;
				v.setGroupId(groupId);
				// A value is optional when it lies inside an OPTIONAL_START/OPTIONAL_END pair.
				// Only then is it read as null.
				v.setOptional(optional > 0);
				// Ids are the map keys, so a repeated id replaces the earlier Value and only the
				// last one can be looked up.
				values.put(v.getID(), v);
			    regex.append(v.getRegex());
				regex.append(')');

				//allow whitespaces at the end
				regex.append(WHITESPACES0);
				
				
				/// account for possible group ids in this ValueString
				// note: escaped '(' ('\(') do not open a group and are skipped
				int pos = 0;
				// Groups inside the value's regex shift the number of every later group. Example:
				// in MemoryNumber, NUMBER is group 1, MEMORY is group 2 and its inner (B|KB|MB|GB)
				// is group 3, so a Value after it would be group 4.
				while((pos = v.getRegex().indexOf('(',pos)) >= 0){
					if(pos == 0 || v.getRegex().charAt(pos - 1) != '\\')
						groupId++;
					pos++;
				}
				//end account for subgroups

				//allow anything for relaxed matching
				relaxedRegex.append(CHARACTERS0);
			} else if (spec.getClass() == String.class){
				//parse a txt string and replace runs of whitespace by the regex whitespace
                String[] parts = ((String)spec).split("\\s+");
				regex.append(WHITESPACES0);
				relaxedRegex.append(WHITESPACES0);
				for (int i = 0; i < parts.length; ++i)
				{
					regex.append(parts[i]);
					relaxedRegex.append(parts[i]);
					if (i < parts.length - 1)
					{
						regex.append(WHITESPACES1);
						relaxedRegex.append(WHITESPACES1);
					}
				}
				regex.append(WHITESPACES0);
				relaxedRegex.append(WHITESPACES0);
			} else if (spec.getClass() == Character.class) {
				// Also inserted as raw regex, and never counted as a group.
				regex.append(spec);
				regex.append(WHITESPACES0);
				relaxedRegex.append(spec);
				relaxedRegex.append(WHITESPACES0);
			} else if (spec == SPACE) {
				regex.append(WHITESPACES1);
				relaxedRegex.append(WHITESPACES1);
			} else if (spec == OPTIONAL_START) {
				regex.append(WHITESPACES0);
				regex.append('(');
				optional++;
				// The optional part is a capturing group, so it takes a group number too.
				groupId++;
				relaxedRegex.append(WHITESPACES0);
				relaxedRegex.append('(');
			} else if (spec == OPTIONAL_END) {
				regex.append(")?");
				optional--;
				relaxedRegex.append(")?");
			} else {
				assert false;
				throw new RuntimeException("Wrong definiton of expression: unknown " + spec);
			}
		}
		// An OPTIONAL_START left open would give an unbalanced regex, so it is rejected when the
		// expression is built.
		if (optional > 0)
			throw new RuntimeException("Wrong definiton of expression: OPTIONAL_START without OPTIONAL_END.");

		theRegex = regex.toString();
		// Keywords and units match in any case.
		pattern = Pattern.compile(theRegex, Pattern.CASE_INSENSITIVE);
		relaxedPattern = Pattern.compile(relaxedRegex.toString(), Pattern.CASE_INSENSITIVE);

		this.example = example;
	}
	
	/**
	 * get the value with the given id or null if not present
	 */
	public Value<?> getValue(String id){
		return values.get(id);
	}

	/**
	 * finds this.pattern in the <tt>line</tt>.
	 * @throws ThreadDumpFormatException is thrown if the line is malformed 
	 */
	public Matcher match(String line) throws ThreadDumpFormatException {
		// find, not matches: the expression may sit anywhere in the line, and text before or after
		// it is ignored.
		final Matcher m = pattern.matcher(line);
		if(! m.find())
			throw new ThreadDumpFormatException(line, this.example);
		return m;
	}
	
    /**
     * find the instance of the pattern in the <tt>line</tt>
     * 
     * @return a matcher if found, or <tt>null</tt>
     */
	public Matcher find(String line){
		final Matcher m = pattern.matcher(line);
		if (m.find())
		    return m;
		else
		    return null;
	}
	
	/**
	 * finds this.pattern in the <tt>line</tt>
	 * @return a Matcher if successful, <tt>null</tt> if not
	 */
	public Matcher matches(String line) {
	    // Same as match, but a line that does not match yields null instead of an exception.
	    try {
            return match(line);
        } catch (ThreadDumpFormatException e) {
            return null;
        }
	}

	/** Check if a line contains this expression. This check does not require all components to match, but is more relaxed . */
	public boolean findRelaxed(String line){
		// Value formats are not checked here, so a line may be recognized and still fail match.
		// Matchers from this pattern have other group numbers and must not be passed to
		// Value.getValue.
		final Matcher m = this.relaxedPattern.matcher(line);
		return m.find();
	}

	@Override
	public String toString() {
		return theRegex;
	}
	
    /**
     * @return the theRegex
     */
	public String getRegex() {
	    return theRegex;
	}
	
	private final String theRegex;
	/** the pattern representing the whitespace insensitive regex */
	private final Pattern pattern;
	/** the pattern containing only the fixed words/tokens, allowing anything in place of the values */
	private final Pattern relaxedPattern;

	/** an example string matching this expression (or the longest of its case) */
	private final String example;
}
