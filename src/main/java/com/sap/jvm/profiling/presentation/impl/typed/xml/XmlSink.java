package com.sap.jvm.profiling.presentation.impl.typed.xml;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.pair.ObjectPair;

import java.io.IOException;
import java.io.Writer;

/**
 * This class provides an abstraction for writing XML elements and manages the indentation level.
 */
public class XmlSink {
  /* XML single quote (') */
  private static final char APOS  = '\'';
  /* XML double quote (") */
  private static final char QUOTE = '"';

  /* Number of characters written to a writer in one chunk */
  private static final int MAX_WRITE_SEGMENT = 100 * 1024;

  /** Stores the generated text */
  private StringBuilder out;

  /* The current indentation as a string */
  private StringBuilder indent;

  /* The step by which indent increases */
  private String indentStep;


  /**
   * Constructor for creating xml
   */
  public XmlSink() {
    super();
    out = new StringBuilder();
    indent = new StringBuilder();
    indentStep = "  "; // 2 spaces
  }

  /**
   * Writes the beginning of a new XML element
   * 
   * @param elementName
   *          The name of the element
   */
  public void beginElement(String elementName) {
    // Children are written one indent step deeper. Every beginElement must be matched by an
    // endElement so the indent returns to its earlier width.
    out.append(indent);
    out.append("<").append(elementName).append(">\n");
    indent.append(indentStep);
  }

  /**
   * Writes the beginning of a new XML element, including its attributes
   * 
   * @param elementName
   *          The name of the element
   * @param attributes
   *          A varargs array dealing with generics (hence java will not perform <code>null</code> -> <code>String</code> conversion)
   */
  public void beginElement(String elementName, ObjectPair<String, Object>... attributes) {
    out.append(indent);
    out.append("<").append(elementName);
    appendAttributes(attributes);
    out.append(">\n");
    indent.append(indentStep);
  }

  /**
   * Writes the closing tag of an XML Element
   * 
   * @param elementName
   *          The name of the element ending
   */
  public void endElement(String elementName) {
    // The indent shrinks before the closing tag is written, so the tag lines up with its start
    // tag. This needs an earlier beginElement; without one the length would go below zero and
    // setLength throws.
    indent.setLength(indent.length() - indentStep.length());
    out.append(indent);
    out.append("</").append(elementName).append(">\n");
  }

  /**
   * Writes a childless XML element
   * 
   * @param elementName
   *          The name of the element
   */
  public void emptyElement(String elementName) {
    out.append(indent);
    out.append("<").append(elementName).append(" />\n");
  }

  /**
   * Writes a childless XML element, including its attributes
   * 
   * @param elementName
   *          The name of the element
   * @param attributes
   *          A varargs array dealing with generics (hence java will not perform <code>null</code> -> <code>String</code> conversion)
   */
  public void emptyElement(String elementName, ObjectPair<String, Object>... attributes) {
    out.append(indent);
    out.append("<").append(elementName);
    appendAttributes(attributes);
    out.append(" />\n");
  }

  /**
   * Writes an XML element on a single line with the given text as its content
   * 
   * @param elementName
   *          The name of the element
   * @param text
   *          The XML element's text value
   */
  public void inlineElement(String elementName, String text) {
    out.append(indent);
    out.append("<").append(elementName).append(">");
    out.append(escapeSpecialChars(text));
    out.append("</").append(elementName).append(">\n");
  }

  /**
   * Creates a new attribute pair
   * 
   * @param name
   * @param value
   * @return the created key-value pair representing a new attribute
   */
  public ObjectPair<String, Object> newAttribute(String name, Object value) {
    return new ObjectPair<String, Object>(name, value);
  }

  /**
   * Creates a new attribute pair with a numeric value
   * 
   * @param name
   * @param value
   * @return the created key-value pair representing a new attribute
   */
  public ObjectPair<String, Object> newAttribute(String name, long value) {
    // The number is stored as its decimal text, e.g. 42 becomes "42", so it is escaped like any
    // other value.
    return new ObjectPair<String, Object>(name, Long.toString(value));
  }

  /**
   * Writes an XML comment
   * 
   * @param comment
   */
  public void writeComment(String comment) {
    // The blank lines before and after set the comment apart from the elements around it.
    out.append("\n");
    out.append(indent);
    out.append("<!-- ");

    // Add more spaces, so the text is shifted right and does not start directly after "<!--"
    indent.append("     ");
    // Later lines are indented five more spaces, the width of "<!-- ". For example, "a\nb" at
    // indent "  " gives "  <!-- a\n       b -->".
    int linestart = 0;
    int lineend = comment.indexOf('\n', linestart);
    while (lineend >= 0) { // Go through the lines one by one and add the current indent in front of each line directly after the linebreak
      // The substring keeps its newline (lineend + 1), so the wider indent written next starts the
      // following line.
      String commentLine = escapeSpecialChars(comment.substring(linestart, lineend + 1));
      out.append(commentLine);
      out.append(indent);
      linestart = lineend + 1;
      lineend = comment.indexOf('\n', linestart);
    }
    // Append the last comment line, which maybe after a line break
    // Note that "-" before ">" closing the comment needs to be placed in the same line as a comment
    // in case the comment ends with a "-", e.g. a category name.
    // Otherwise, the closing "-" will look like a comment opening "--" and causes an invalid comment exception in XML parser.
    out.append(escapeSpecialChars(comment.substring(linestart)));
    out.append(" -->\n");
    // This removes exactly the five spaces added above; both numbers must change together.
    indent.setLength(indent.length() - 5);
    out.append("\n");
  }

  /**
   * @return the XML text that has been generated
   */
  public String getOutput() {
    return out.toString();
  }

  /**
   * Writes the content into the given writer in 100k chunks
   * 
   * @param writer
   *          The writer to write into
   * @throws IOException
   */
  public void writeContent(Writer writer) throws IOException {

    // The buffer is written in pieces of at most 102400 chars. For example, 250000 chars go out as
    // 102400, 102400 and 45200. The do-while runs once even for an empty buffer, writing an empty
    // string.
    int len = MAX_WRITE_SEGMENT;
    int pos = 0; // the position to read from
    int toRead = out.length();

    do {
      // Set the number of characters to read for the next chunk
      len = (toRead > MAX_WRITE_SEGMENT ? MAX_WRITE_SEGMENT : toRead);
      writer.write(out.substring(pos, pos + len)); // write next chunk
      toRead -= len; // decrement toRead by the number actually read
      pos += len; // increase pos position by len
    } while (toRead > 0);
  }

  /**
   * Clears the buffer
   */
  public void clear() {
    // Only the text is reset. The indent stays, so rows written after a flush keep their nesting.
    out.setLength(0);
  }

  /**
   * Appends a list of attributes
   * 
   * @param attributes
   */
  private void appendAttributes(ObjectPair<String, Object>... attributes) {
    for (int i = 0; i < attributes.length; i++) {
      String attributeName = attributes[i].getFirst();
      Object value = attributes[i].getSecond(); // can be null or may contain illegal '"'-characters
      // A null value is written as the text "null" with a warning, so the export goes on.
      if (value == null) {
        value = "null";
        String message = "Null value for attribute " + attributeName + " in XML export";
        Trace.warn(message);
      }

      // This handles only <, > and &; quote characters are left for escapeAttribute.
      String attributeValue = escapeSpecialChars(value.toString());

      out.append(' ').append(attributeName).append('=');
      escapeAttribute(attributeValue, out);
    }
  }

  /** @return the attribute escaped using quotes or apos, whatever does not require additional escaping */
  public static String escapeAttribute(String attr) {
    // Only quotes are handled here; <, > and & are copied unchanged.
    StringBuilder out = new StringBuilder();
    escapeAttribute(attr, out);
    return out.toString();
  }

  /** Appends the attribute escaped using quotes or apos, whatever does not require additional escaping */
  private static void escapeAttribute(String attr, StringBuilder out) {
    // The value is wrapped in single quotes when it contains no quote of either kind. If a double
    // quote comes first, or there is no apostrophe, apostrophes are escaped as &apos;; otherwise
    // double quotes are escaped as &quot;. For example, a"b gives 'a"b', and 'x" gives "'x&quot;".
    int apos_pos = attr.indexOf(APOS);
    int quote_pos = attr.indexOf(QUOTE);

    if (apos_pos < 0 && quote_pos < 0) {
      out.append(APOS).append(attr).append(APOS);
      return;
    }

    String quote_regex;
    String escape;
    if (quote_pos != -1 && (apos_pos == -1 || apos_pos >= quote_pos)) {
      quote_regex = String.valueOf(APOS);
      escape = "&apos;";
    } else {
      quote_regex = String.valueOf(QUOTE);
      escape = "&quot;";
    }

    // replaceAll takes a regex, but ' and " have no special meaning there, so they match
    // literally.
    out.append(quote_regex).append(attr.replaceAll(quote_regex, escape)).append(quote_regex);
  }

  /**
   * This methods escapes certain well-known XML syntax characters in the given string
   * 
   * @param input
   *          the input string
   * @return the escaped string
   */
  private static String escapeSpecialChars(String input) {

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

  /** manual test of the attribute escaping */
  public static void main(String[] args) {
    XmlSink s = new XmlSink();

    s.appendAttributes(s.newAttribute("\ntest1", "Test mit <APOS> (') Zeichen"),
        s.newAttribute("\ntest2", "Test mit <QUOTE> (\") Zeichen"),
        s.newAttribute("\ntest3", "Test mit beiden (' & \") Zeichen"),
        s.newAttribute("\ntest4", "Test mit beiden (\" & ') Zeichen"));
    System.out.println(s.getOutput());
  }
}
