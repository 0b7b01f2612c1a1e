package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.profiling.util.pair.ObjectPair;
import com.sap.jvm.tracing.Trace;

/**
 * Helper class for XML output.
 */
public class XmlSink {

	private static final char APOS = '\'';
	private static final char QUOTE = '"';

	/**
	 * The whole document is held in memory until getOutput is called.
	 */
	private StringBuilder out;
	private StringBuilder indent;

	/**
	 * Each beginElement adds one step and each endElement removes one. An endElement without a
	 * matching begin would pass a negative length to setLength, which throws
	 * IndexOutOfBoundsException.
	 */
	private String indentStep;

	/**
	 * Constructs a new xml sink.
	 */
	public XmlSink() {
		out = new StringBuilder();
		indent = new StringBuilder();
		indentStep = "  ";
	}

	/**
	 * Writes the beginning of a xml block. Increase the indention level of
	 * following output.
	 * 
	 * @param elementName
	 *            The name of the xml element to be started
	 */
	public void beginElement(String elementName) {

		out.append(indent);
		out.append("<").append(elementName).append(">\n");

		indent.append(indentStep);
	}

	/**
	 * Writes the beginning of a xml block with the given attributes. Increase
	 * the indention of following level output.
	 * 
	 * @param elementName
	 *            The name of the xml element to be started
	 * @param attributes
	 *            An array of name-value pairs determining the attributes
	 */
	public void beginElement(String elementName,
			ObjectPair<String, Object>... attributes) {

		out.append(indent);
		out.append("<").append(elementName);

		appendAttributes(attributes);

		out.append(">\n");

		indent.append(indentStep);
	}

	/**
	 * Writes the end of a xml block. Decrease the indention level of following
	 * output.
	 * 
	 * @param elementName
	 *            The name of the element to be ended
	 */
	public void endElement(String elementName) {

		// Shrinking first puts the closing tag at the same depth as its opening tag.
		indent.setLength(indent.length() - indentStep.length());

		out.append(indent);
		out.append("</").append(elementName).append(">\n");
	}

	/**
	 * Writes a xml element with no content.
	 * <p>
	 * e.g. &lt;emptyElement/&gt;
	 * 
	 * @param elementName
	 *            The name of the element to be written
	 */
	public void emptyElement(String elementName) {

		out.append(indent);
		out.append("<").append(elementName).append(" />\n");
	}

	/**
	 * Writes a xml element with the given attributes.
	 * 
	 * @param elementName
	 *            The name of the element to be written
	 * @param attributes
	 *            An array of name-value pairs determining the attributes
	 */
	public void emptyElement(String elementName,
			ObjectPair<String, Object>... attributes) {

		out.append(indent);
		out.append("<").append(elementName);

		appendAttributes(attributes);

		out.append(" />\n");
	}

	/**
	 * Writes a xml element with the given content.
	 * <p>
	 * e.g. &lt;elementName&gt;content&lt;/elementName&gt;
	 * 
	 * @param elementName
	 *            The name of the element to be written
	 * @param content
	 *            The content of the element
	 */
	public void inlineElement(String elementName, String content) {

		out.append(indent);
		out.append("<").append(elementName).append(">");
		out.append(escapeSpecialChars(content));
		out.append("</").append(elementName).append(">\n");
	}

	/**
	 * Creates a new attribute for XML output. e.g. in form of name="value"
	 * 
	 * @param name
	 *            The name of the attribute
	 * @param value
	 *            The value of the attribute
	 * @return The new created attribute object
	 */
	public ObjectPair<String, Object> newAttribute(String name, Object value) {
		return new ObjectPair<String, Object>(name, value);
	}

	/**
	 * Creates a new attribute for XML output. e.g. in form of name="value"
	 * 
	 * @param name
	 *            The name of the attribute
	 * @param value
	 *            The long value of the attribute
	 * @return The new created attribute object
	 */
	public ObjectPair<String, Object> newAttribute(String name, long value) {
		// An int argument such as 7 widens to this overload rather than boxing into the Object
		// one, and is written as "7".
		return new ObjectPair<String, Object>(name, Long.toString(value));
	}

	/**
	 * Writes a xml comment.
	 * 
	 * @param commentText
	 *            The text of the comment
	 */
	public void writeComment(String commentText) {

		// The comment is set off by a blank line before and after it.
		out.append("\n");
		out.append(indent);
		out.append("<!-- ");

		// Five spaces match the width of "<!-- ", so continuation lines start under the first
		// character of the text. Line 733 must remove the same five.
		indent.append("     ");

		int lineStart = 0;
		int lineEnd = commentText.indexOf('\n', lineStart);

		while (lineEnd >= 0) {
			// The substring keeps its '\n', so the next line's indent follows it directly. For
			// example, "a\nb" becomes "<!-- a\n" plus the indent plus "     b -->".
			String commentLine = escapeSpecialChars(commentText.substring(
					lineStart, lineEnd + 1));
			out.append(commentLine);
			out.append(indent);

			lineStart = lineEnd + 1;
			lineEnd = commentText.indexOf('\n', lineStart);
		}

		out.append(escapeSpecialChars(commentText.substring(lineStart)));
		out.append(" -->\n");

		indent.setLength(indent.length() - 5);
		out.append("\n");
	}

	/**
	 * Returns the produced XML output.
	 * 
	 * @return The used output string
	 */
	public String getOutput() {
		return out.toString();
	}

	/**
	 * Writes a list of xml attributes.
	 * 
	 * @param attributes
	 *            the attributes to be written
	 */
	private void appendAttributes(
			ObjectPair<String, Object>... attributes) {

		for (int i = 0; i < attributes.length; i++) {

			String attributeName = attributes[i].getFirst();
			Object value = attributes[i].getSecond();
			// A null value is written as the text "null" with a warning, so the export is not
			// aborted.
			if (value == null) {
				value = "null";
				Trace.warn("Null value for attribute " + attributeName
						+ " in XML export");
			}

			// Only <, > and & are escaped here; quotes are handled by the delimiter choice below.
			String attributeValue = escapeSpecialChars(value.toString());

			out.append(' ').append(attributeName).append('=');

			int apos_pos = attributeValue.indexOf(APOS);
			int quote_pos = attributeValue.indexOf(QUOTE);

			if (apos_pos < 0 && quote_pos < 0) {
				// Value contains neither single nor double quotes
				// => Escape by single quotes
				out.append(APOS).append(attributeValue).append(APOS);
			} else {
				// Value contains single and/or double quotes => not possible to
				// escape both
				// => Delimit by one quote type and escape its occurrences in
				// the attribute value
				String quote_regex;
				String escape;

				// Whichever quote character first occurs later in the value becomes the delimiter,
				// and its occurrences are escaped. For example, it's "x" is written as "it's
				// &quot;x&quot;", and a value holding only " is delimited by single quotes.
				if (quote_pos == -1
						|| (apos_pos != -1 && apos_pos < quote_pos)) {
					// QUOTE not contained in the attribute value
					// or APOS contained before QUOTE
					// => Escape QUOTE
					quote_regex = String.valueOf(QUOTE);
					escape = "&quot;";
				} else {
					// APOS not contained in the attribute value
					// or QUOTE contained before APOS
					// => Escape APOS
					quote_regex = String.valueOf(APOS);
					escape = "&apos;";
				}

				// Neither quote character is a regex metacharacter, and the replacements contain
				// no $ or \, so replaceAll acts as a literal replace.
				attributeValue = attributeValue.replaceAll(quote_regex, escape);
				out.append(quote_regex).append(attributeValue)
						.append(quote_regex);
			}

		}
	}

	/*
	 * Escapes xml special characters e.g. '<' with '&lt;'
	 */
	private String escapeSpecialChars(String input) {

		// The input must not be null. Characters other than <, > and & are copied unchanged.
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c == '<') {
				result.append("&lt;");
			} else if (c == '>') {
				result.append("&gt;");
			} else if (c == '&') {
				result.append("&amp;");
			} else {
				result.append(c);
			}
		}

		return result.toString();
	}

	/**
	 * Main method for development and testing purpose
	 * 
	 * @param args
	 *            The commandline arguments
	 */
	public static void main(String[] args) {

		XmlSink xmlSink = new XmlSink();

		// The names start with a newline so that each attribute prints on its own line.
		ObjectPair<String, Object>[] attributes = new ObjectPair[] {
				// Test with single quotes
				xmlSink.newAttribute("\ntest1", "Test mit <APOS> (') Zeichen"),
				// Test with double quotes
				xmlSink.newAttribute("\ntest2",
						"Test mit <QUOTE> (\") Zeichen"),
				// Test with APOS contained before QUOTE
				xmlSink.newAttribute("\ntest3",
						"Test mit beiden (\' & \") Zeichen"),
				// Test with QUOTE contained before APOS
				xmlSink.newAttribute("\ntest4",
						"Test mit beiden (\" & \') Zeichen") };

		xmlSink.appendAttributes(attributes);
		System.out.println(xmlSink.getOutput());
	}
}
