package com.sap.jvm.profiling.util.threaddump.parser.lines;

import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to recognize and extract data from lines in a thread dump.
 * In the inner classes you can find elements of regular expressions.
 */
public final class Expression implements ExpressionBase {
	/**
	 * This class represents a valid regular expression.
	 * Note: Don't use capturing parentheses -> could affect Expression's group enumeration.
	 */
	public static class Regex implements ExpressionBase {
		private String regex;

		public Regex(String regex)
		{
			this.regex = regex;
		}

		/**
		 * Count the capturing groups found in this regex, so that the numbering stays in step
		 * with the numbers that we issue in our Value groups (see incGroupId).
		 *
		 * @param parent the Expression object which holds the groupId which identifies the last id issued.
		 * @return the regex unchanged.
		 */
		@Override
		public String createRegex(Expression parent) {
			// Each '(' not directly preceded by a backslash is counted as one group. MEMORYUNIT
			// counts one; NAME counts none because its parentheses are escaped.
			for (int i = 0; i < regex.length(); i++)
			{
				if ((regex.charAt(i) == '(') &&
						((i == 0) ||
						 (regex.charAt(i-1) != '\\')))
				{
					parent.incGroupId();
				}
			}
			return regex;
		}

		/**
		 * This passes a null parent, so only call it on regexes with no unescaped '(', such as the
		 * whitespace ones used here; otherwise incGroupId is invoked on null.
		 */
		public String getRegex() {
			return createRegex(null);
		}
	}

	/**
	 * Common regular expressions.
	 */
	public static final Regex CHARACTERS0 =			new Regex(".*");
	public static final Regex CHARACTERS =			new Regex(".+?");
	public static final Regex NUMBER_FLOAT =		new Regex("-?\\d+\\.?\\d*");
	public static final Regex WHITESPACES1 =		new Regex("\\s+");
	public static final Regex WHITESPACES0 =		new Regex("\\s*");
	public static final Regex STRING =				new Regex("\\S+?");
	public static final Regex NUMBER =				new Regex("-?\\d+");
	public static final Regex NUMBER1 =				new Regex("\\d");
	public static final Regex NUMBER2 =				new Regex("\\d{2}");
	public static final Regex NUMBER4 =				new Regex("\\d{4}");
	public static final Regex FLOAT =				new Regex("-?\\d+\\.\\d+");
	public static final Regex HEXNUMBER =			new Regex("0x[\\da-fA-F]+");
	/**
	 * This parenthesis is a real capturing group. Inside a Value it gets the number right after
	 * the Value's own group.
	 */
	public static final Regex MEMORYUNIT =			new Regex("(B|KB|MB|GB)");
	/** Any sequence of characters without parentheses and whitespace. */
	public static final Regex NAME =				new Regex("[^\\(\\)\\s]+");
	/** Same as NAME but could be empty. */
	public static final Regex NAME_OR_EMPTY =		new Regex("[^\\(\\)\\s]*");


	/**
	 * A named value captured from the matched line and converted to T via its String constructor.
	 */
	public static class Value<T extends Object> implements ExpressionBase
	{
		private final String id;
		private final ExpressionBase[] expressions;
		private int groupId;
		private boolean isOptional;
		private final Constructor<T> ctor;

		/**
		 * clazz must have a public String constructor. If it is missing, construction fails here,
		 * which for static expressions means class initialization fails.
		 */
		public Value(String id, Class<T> clazz, Object... expressionSpec)
		{
			this.id = id;
			expressions = Expression.convertExpressions(expressionSpec);

			// ctor is needed to construct object T from a given String.
			Constructor<T> ctor;
			try {
				ctor = clazz.getConstructor(String.class);
			} catch (final SecurityException e) {
				throw new RuntimeException("Expected a String-constructor for Value of "+clazz);
			} catch (final NoSuchMethodException e) {
				throw new RuntimeException("Expected a String-constructor for Value of "+clazz);
			}
			this.ctor = ctor;
		}


		/**
		 * private constructor to be used by createRegex's implementation.
		 *
		 * @param id the id
		 * @param groupId the groupId assigned by the thread dump expression
		 * @param isOptional is the value optional within the search?
		 * @param ctor the ctor to create the value type immediately
		 */
		private Value(String id, int groupId, boolean isOptional, Constructor<T> ctor)
		{
			this.id = id;
			this.groupId = groupId;
			this.isOptional = isOptional;
			this.ctor = ctor;
			this.expressions = null;
		}

		/**
		 * Interperate an Java object numeric value of class T as a textual
		 * expression and add the result to this Expression object.
		 *
		 * @param id
		 * 		the id the value is associated with. Is later used to retrieve the value.
		 * @param expressionSpec
		 * 		the Expression object, which is used to interperate the number object
		 * 		as text expression.
		 * @param clazz
		 * 		the class of the number object.
		 */
		@SuppressWarnings (value = { "unused" })
		public Value(String id, Object expressionSpec, Class<T> clazz)
		{
			this(id, clazz, expressionSpec);
		}



		/**
		 * get Value. Use Value's ctor via reflection. Throws a ThreadDumpFormatException
		 * if a NumberFormatException occurs.
		 *
		 * @param m the matcher, which contains previous matches from the whole expression.
		 * @return the Object that encloses the value.
		 * @throws ThreadDumpFormatException
		 */
		public T getValue(Matcher m) throws ThreadDumpFormatException
		{
			// groupId is only set on the copies made in createRegex, so call this on the object
			// returned by Expression.getValue(id), not on the one placed in the specification.
			String valueStr = m.group(groupId);
			// Make sure that optional parts don't break us!
			if ((valueStr == null) && isOptional)
			{
				return null;
			}
			// Conversion failures, such as a NumberFormatException from Integer or Long, arrive
			// wrapped in InvocationTargetException and leave as ThreadDumpFormatException.
			try
			{
				return ctor.newInstance(valueStr);
			}
			catch (final IllegalArgumentException e) {
				throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
			} catch (final InstantiationException e) {
				throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
			} catch (final IllegalAccessException e) {
				throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
			} catch (final InvocationTargetException e) {
				throw new ThreadDumpFormatException(String.format("Could not convert %s to a %s. Reason: %s", valueStr, ctor.getDeclaringClass().getName(), e.getMessage()));
			}
		}

		/**
		 * implementation of the ExpressionBase interface.
		 *
		 * @param parent the Expression object which holds the groupId which identifies the last id issued.
		 * @return the resulting regex code loosely wrapped by optional slack.
		 */
		@Override
		public String createRegex(Expression parent) {
			// The number is taken before the children are built, matching the '(' appended below,
			// which precedes their groups. In BytesTuple this gives FIRST=1, SECOND=2, MEMORY=3,
			// and the unit alternation inside MEMORY=4.
			int exprGroupId = parent.incGroupId();
			// The optional state is captured now, while any enclosing Optional still holds its
			// scope open.
			boolean exprIsOptional = parent.isOptional();
			// Save this value object in the parent's expression so we can later
			// create a Value<?> object given a matcher and this strange regular
			// expression with added groups.
			Value<T> val = new Value<T>(id, exprGroupId, exprIsOptional, ctor);
			// Ids must be unique per Expression, because a repeated id replaces the earlier entry.
			// The parent is the outermost Expression, so values of nested Expressions land in its
			// map too.
			parent.setValue(id, val);

			StringBuilder regexBuilder = new StringBuilder();
			// The \s* padding sits outside the group, so neighbouring pieces may be written with
			// or without spaces between them.
			regexBuilder.append(Expression.WHITESPACES0.getRegex());
			regexBuilder.append('(');
			for (ExpressionBase expression : expressions)
			{
				regexBuilder.append(expression.createRegex(parent));
			}
			regexBuilder.append(')');
			regexBuilder.append(Expression.WHITESPACES0.getRegex());
			return regexBuilder.toString();
		}
	}

	/**
	 * An Optional is used to mark an expression as optional. Interprets Expression objects and grammar expressed as
	 * strings and characters.
	 */
	public static class Optional implements ExpressionBase
	{
		ExpressionBase[] expressions;

		public Optional(Object... expressions)
		{
			this.expressions = Expression.convertExpressions(expressions);
		}

		public String createRegex(Expression parent)
		{
			// This is only a capturing group (no references)
			// We need to add it less we mess up our references.
			parent.incGroupId();

			// Values built while the scope count is above zero are marked optional, so their
			// getValue may return null.
			parent.incOptional();

			StringBuilder regexBuilder = new StringBuilder();
			regexBuilder.append('(');
			for (ExpressionBase expression : expressions)
			{
				regexBuilder.append(expression.createRegex(parent));
			}
			regexBuilder.append(")?");
			// This is decremented only after all children, so every Value inside, however deep,
			// sees the scope.
			parent.decOptional();
			return regexBuilder.toString();
		}
	}

	/**
	 * Encodes a token.
	 */
	public static class Token implements ExpressionBase
	{
		private String		token;
		private static final String	escapeChars = "()[]";

		public Token(String token)
		{
			// Only ()[] are escaped. Other characters keep any regex meaning they have; for
			// example, '.' matches any character.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < token.length(); i++)
			{
				char cur = token.charAt(i);
				if (escapeChars.indexOf(cur) !=  -1)
				{
					sb.append('\\');
				}
				sb.append(cur);
			}
			this.token = sb.toString();
		}

		/**
		 * Parse a Token and construct regex code.
		 *
		 * @param parent
		 * 		unused.
		 * @return
		 * 		the resulting regex code.
		 */
		@Override
		public String createRegex(Expression parent)
		{
			// Inner whitespace becomes \s+ and both ends get \s*, so "file i/o" gives
			// \s*file\s+i/o\s*. Consecutive tokens therefore need no space between them.
			String[] parts = token.split(Expression.WHITESPACES1.getRegex());
			StringBuilder regexBuilder = new StringBuilder();
			regexBuilder.append(Expression.WHITESPACES0.getRegex());
			for (int i = 0; i < parts.length; i++)
			{
				String part = parts[i];
				regexBuilder.append(part);
				if (i < (parts.length-1))
				{
					regexBuilder.append(Expression.WHITESPACES1.getRegex());
				}
			}
			regexBuilder.append(Expression.WHITESPACES0.getRegex());
			return regexBuilder.toString();
		}
	}

	/**
	 * Alternatives: matches any one of the given expressions.
	 */
	public static class Options implements ExpressionBase
	{
		private ExpressionBase[] options;

		public Options(Object... options)
		{
			this.options = Expression.convertExpressions(options);
		}

		/**
		 * implementation of the ExpressionBase interface.
		 *
		 * @param parent the Expression object which holds the groupId which identifies the last id issued.
		 * @return the resulting regex code loosely wrapped by optional slack.
		 */
		@Override
		public String createRegex(Expression parent) {
			// This is only a capturing group (no references)
			// We need to add it less we mess up our references.
			parent.incGroupId();

			// The Options group is counted before the alternatives are built. In pthreadExpr it is
			// group 1 and the PTHREAD value is group 2.
			StringBuilder regexBuilder = new StringBuilder();
			regexBuilder.append(Expression.WHITESPACES0.getRegex());
			regexBuilder.append('(');
			for (int i = 0; i < options.length; i++)
			{
				if (i != 0)
				{
					regexBuilder.append('|');
				}
				regexBuilder.append(options[i].createRegex(parent));
			}
			regexBuilder.append(')');
			regexBuilder.append(Expression.WHITESPACES0.getRegex());
			return regexBuilder.toString();
		}

	}

	private final Map<String, Value<?>>		values = new HashMap<String, Value<?>>();
	private ExpressionBase[]				expressions;
	private final Pattern					pattern;
	private final String					example;
	/**
	 * This is the last group number issued. Numbering starts at 1 in the order createRegex visits
	 * the parts.
	 */
	private int groupId = 0;
	/**
	 * Depth of enclosing Optional parts while the regex is being built.
	 */
	private int optionalScope = 0;

	protected int incGroupId()
	{
		return ++groupId;
	}

	protected void incOptional() {
		++optionalScope;
	}

	protected void decOptional() {
		--optionalScope;
	}

	protected boolean isOptional() {
		return (optionalScope > 0);
	}

	/**
	 * Convert a sequence of String and Character objects into a sequence of Token
	 * objects and everything else into Expressions.
	 *
	 * @param specification
	 * @return the converted objects
	 */
	/*package*/ static ExpressionBase[] convertExpressions(Object... specification)
	{
		// Strings and Characters become Tokens. Anything else must already be an ExpressionBase,
		// including a nested Expression; a null entry fails on getClass.
		ExpressionBase[] result = new ExpressionBase[specification.length];
		for (int i = 0; i < specification.length; i++)
		{
			Object spec = specification[i];
			ExpressionBase expression = null;
			if (spec.getClass() == String.class)
			{
				expression = new Token((String) spec);
			}
			else if (spec.getClass() == Character.class)
			{
				expression = new Token(((Character) spec).toString());
			}
			else
			{
				expression = (ExpressionBase) spec;
			}
			result[i] = expression;
		}
		return result;
	}

	private void setValue(String id, Value<?> val)
	{
		values.put(id, val);
	}

	/**
	 * The constructor that starts everything.
	 *
	 * @param example another representative example of the lines that match this expression.
	 * @param specification the specifcation object is a sequence of String and Character objects that specify
	 * 			the search. You can use Expressions as Specifications and also Expression.Value objects which allow
	 * 			easy access to searched values.
	 */
	public Expression(String example, Object... specification) {
		// The expressions must be set before createRegex(this) reads them.
		this.expressions = Expression.convertExpressions(specification);
		// Create the regular expression
		String regex = createRegex(this);
		// The pattern is case-insensitive, so units like "kb" also match and callers upper-case
		// them. Value copies exist only after createRegex, so getValue works once this constructor
		// has run.
		pattern = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
		this.example = example;
	}

	/**
	 * Get a value based on id.
	 *
	 * @param id the id under which we stored a value within the specification. You can use the return value for
	 * 			type specific interpretation.
	 * @return the Expression.Value object, which is used to get the actual value from the matched line and the matcher.
	 */
	public Value<?> getValue(String id) {
		return (Value<?>) values.get(id);
	}

	/**
	 * Search the line using this expression.
	 * You can now use the matcher to retrieve values.
	 *
	 * @param line the line to be searched.
	 * @return null if the line does not match, the matcher if it matches.
	 */
	public Matcher find(String line) {
		// find accepts a match anywhere in the line, while matches below requires the whole line.
		Matcher m = pattern.matcher(line);
		if (m.find()) {
			return m;
		} else {
			return null;
		}
	}

	/**
	 * Search the line using this expression. You can now use the matcher to retrieve values.
	 * This method provides a clear error message if the line does not match with its example
	 * that has been given in the constructor.
	 *
	 * @param line the line to be searched.
	 * @return A matcher if the line matches.
	 * @throws ThreadDumpFormatException
	 * 		if there's the line doesn't match.
	 */
	public Matcher match(String line) throws ThreadDumpFormatException
	{
		Matcher m = this.find(line);
		if (m != null) {
			return m;
		} else {
			// The example goes into the error to show the expected shape of the line.
			throw new ThreadDumpFormatException(line, example);
		}
	}

	/**
	 * Search the line using this expression. You can now use the matcher to retrieve values.
	 * @param line the line to be searched.
	 * @return null if the line does not match, the matcher if it matches.
	 */
	public Matcher matches(String line)
	{
		Matcher m = pattern.matcher(line);
		if (m.matches()) {
			return m;
		} else {
			return null;
		}
	}

	public boolean findRelaxed(String line)
	{
		return (this.find(line) != null);
	}

	/**
	 * This is also used for nesting. An Expression inside another builds its parts with the outer
	 * parent, so their groups and Values join the outer numbering and map, and its own pattern is
	 * unaffected.
	 */
	public String createRegex(Expression parent)
	{
		StringBuilder regexBuilder = new StringBuilder();
		for (ExpressionBase expression : expressions)
		{
			regexBuilder.append(expression.createRegex(parent));
		}
		return regexBuilder.toString();
	}

	/**
	 * A hexadecimal number, optionally prefixed with "0x".
	 */
	public static class HexNumber {
		private final long value;

		public HexNumber(String number) {
			// Only a lowercase "0x" is removed. "0X1F" still matches the case-insensitive pattern,
			// but it reaches parseLong and fails as a format error.
			if (number.startsWith("0x")) {
				number = number.substring(2);
			}
			// For example, "ffffffffffffffff" gives msb and lsb of 0xffffffff each, which combine
			// to -1.
			if (number.length() == 16) {
				// parse both halves separately so values with the top bit set do not overflow
				final long msb = Long.parseLong(number.substring(0, 8), 16);
				final long lsb = Long.parseLong(number.substring(8, 16), 16);
				value = (msb << 32) | lsb;
			} else {
				// Shorter values are parsed directly; an empty string throws
				// NumberFormatException.
				value = Long.parseLong(number, 16);
			}
		}

		public long getValue() {
			return value;
		}
	}

	public static class MemoryNumber
	{
		private long valueBytes;

		private final static String	NUMBER_ID = "NUMBER";
		private final static String	MEMORY_ID = "MEMORY";
		/**
		 * Groups here are NUMBER=1, MEMORY=2, and the unit alternation inside MEMORY=3.
		 */
		public final static Expression memoryExpr = new Expression(
			"234234.04 KB",
			new Expression.Value<Double>(NUMBER_ID, Expression.NUMBER_FLOAT, Double.class),
			Expression.WHITESPACES1,
			new Expression.Value<String>(MEMORY_ID, Expression.MEMORYUNIT, String.class));


		public MemoryNumber(String valueParts) throws ThreadDumpFormatException
		{
			// This is a memory expression. Determine units by looking at unit value
			Matcher m = memoryExpr.match(valueParts);
			Double floatValueBytes = (Double) memoryExpr.getValue(NUMBER_ID).getValue(m);
			String unit = ((String) memoryExpr.getValue(MEMORY_ID).getValue(m)).toUpperCase();
			// Units are decimal, so 234234.04 KB gives round(234234040.0) = 234234040 bytes.
			long factor = 1;
			if (!unit.equals("B"))
			{
				if (unit.equals("KB"))
				{
					factor = 1000;
				} else if (unit.equals("MB")) {
					factor = 1000000;
				} else if (unit.equals("GB")) {
					factor = 1000000000;
				} else {
					throw new ThreadDumpFormatException(String.format("Cannot convert %s to a number of bytes: %s is not a known unit.", valueParts, unit));
				}
			}

			valueBytes = Math.round(floatValueBytes.doubleValue() * factor);
		}

		public long getValue()
		{
			return valueBytes;
		}
	}

}
