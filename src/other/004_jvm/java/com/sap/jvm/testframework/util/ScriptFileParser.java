package com.sap.jvm.testframework.util;

import com.sap.jvm.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** This class encapsulates the functions to handle script files correctly.
 *  It is not a planned as an instantiable class but as a class of
 *  purely static functions. Scripts usually consist of lines.
 *  This class provides functions to read in and write to script files
 *  while handling variables for you.
 */
public class ScriptFileParser {

	/** Our new line string
	 */
	public final static String NEWLINE = System.getProperty("line.separator");
	
	/** Standard line width for all output in text files.
	 */
	public final static int DEFAULT_LINEWIDTH = 80;

	/** Escape character for splitLine in the parser
	 */
	public final static char ESCAPE_CHAR = '\\';

	/** Comment character for splitLine in the parser
	 */
	public final static char COMMENT_CHAR = '#';
	
	/** You cannot call the contructor of this class.
	 *  If you could, it won't help, because there are no non-static
	 * functions here.
	 */
	private ScriptFileParser(){
	}

	/* *************************************************************************************************
	 *  I N T E R F A C E S       F O R         P A R S I N G
	 * *************************************************************************************************
	 */
	
	/** Reads in a file at once and returns the line. the file format
	 * is based on the conventions in the text.
	 * @param file The file to parse.
	 * @return An array with one String for each line in the file.
	 * @throws IOException Thrown if the file could not be read.
	 */
	public static String[] read(File file) throws IOException {
		// FileReader uses the platform default charset.
		FileReader reader = new FileReader(file);
		String[] result = read(reader);
		reader.close();
		return result;
	}
	
	/** Parses a stream and returns the lines in it.
	 * @param in The stream to parse as a <code>Reader</code>.
	 * @return An array with one <code>String</code> for each fully parsed line in the stream.
	 * @throws IOException Thrown if the file could not be read.
	 */
	public static String[] read(Reader in) throws IOException {
		List result = new ArrayList();
		// An anonymous class cannot declare a constructor, so the list is passed in through
		// setResultList. The handler accepts every line, so parsing never stops early.
		LineHandler handler = new LineHandler() {
			List myResult;
			LineHandler setResultList(List l){
				myResult = l;
				return this;
			}
			public boolean handleLine(String line, int lineNumber, Variables vars) {
				myResult.add(line);
				return true;
			}
		}.setResultList(result);
		// With null vars no substitution is done. Lines come back trimmed, with trailing comments
		// removed and continuations joined. Blank and comment lines are dropped.
		parse(in,handler,null);
		return (String[])result.toArray(new String[result.size()]);
	}
	
	/** Parses a text file using a LineHandler. For each line in the
	 * file the handleLine-method of the LineParser is called.
	 * The handleLine-Method can return false in order to indicate
	 * an error, which stops the parsing. The lines
	 * HAVE to be complete when the handleLine-Method is called. If
	 * <code>vars</code> is not null, this method also calls
	 * <code>Variables.replaceVars(String)</code> on every line, so all
	 * variables in it will be substituted. Keep this in mind.
	 * @param file The file to open and parse.
	 * @param handler The handler for each line in the file.
	 * @param vars The variables that can be accessed in the text file.
	 * @throws IOException If the file could not be parsed due to any reader's exception.
	 */
	public static void parse(File file, LineHandler handler, Variables vars) throws IOException {
		// FileReader uses the platform default charset.
		FileReader reader = new FileReader(file);
		parse(reader,handler,vars);
		reader.close();
	}

	/** Counts the number of backslashes at the end of a string
	 */
	private static int countEscapes(StringBuffer text){
		// Only the trailing run of backslashes is counted. Example: text ending in three
		// backslashes gives 3, while a backslash followed by a letter gives 0.
		int length = text.length();
		int number = 0;
		char c;
		for(int i=length-1;i >= 0;i--){
			c = text.charAt(i);
			if(c == ESCAPE_CHAR){
				number ++;
			} else {
				break;
			}
		}
		return number;
	}
	
	/** Reads in a text file using a LineHandler. For each line in the
	 * file the handleLine-method of the LineParser is called.
	 * The handleLine-Method can return false in order to indicate
	 * an error, which stops the parsing. The lines
	 * HAVE to be complete when the handleLine-Method is called. If
	 * <code>vars</code> is not null, this method also calls
	 * <code>Variables.replaceVars(String)</code> on every line, so all
	 * variables in it will be substituted. Keep this in mind.
	 * @param reader The file to open and parse.
	 * @param handler The handler for each line in the file.
	 * @param vars The variables that can be accessed in the text file.
	 * @throws IOException If the file could not be parsed due to any reader's exception.
	 */
	public static void parse(Reader reader, LineHandler handler, Variables vars) throws IOException {
		BufferedReader br = new BufferedReader(reader);

		boolean cont = true;
		// The number of the first physical line of the current logical line. This is what handlers
		// receive.
		int lineNumber = 1; // For LineHandlers
		// Physical lines consumed by the current logical line, so that lineNumber skips
		// continuation lines.
		int lineOffset = 1; // For more than one line per handleLine

		String line;
		String currentLine;
		String commentChar;

		commentChar = new String(new char[]{COMMENT_CHAR});
		
		while(cont && ((line = br.readLine()) != null)){

			// coalesce lines ending with an odd number of backslashes
			StringBuffer currentLineB = new StringBuffer(line);
			int count;
			// An odd count means the last backslash is not itself escaped and marks a
			// continuation. An even count means the backslashes are literal. The marker is removed
			// and the next line is appended with no separator.
			while(((count = countEscapes(currentLineB)) > 0) && (count % 2 == 1)){
				currentLineB.setLength(currentLineB.length()-1);
				String nextLine = br.readLine();
				// At end of input the marker is simply dropped. The count is then even, so the
				// loop ends.
				if(nextLine != null){
					currentLineB.append(nextLine);
					lineOffset ++;
				}
			}

			// The line is now complete.
			currentLine = currentLineB.toString();
			// trim the line to make things easier
			line = currentLine.trim();
			// The test runs after trim, so indented "#" lines are comments too. Blank and comment
			// lines are skipped but still counted in lineNumber.
			if(line.startsWith(commentChar)){
				// do nothing, this is a comment line
			} else if (line.length() > 0){
				// Comments are removed before variables are substituted, so a '#' produced by a
				// variable value is not treated as a comment.
				line = removeTrainlingComments(line);
				if(vars != null){
					line = vars.replaceVars(line);
				}
				// Returning false stops parsing after this line. parse still returns normally, and
				// the only trace is on stderr.
				cont = handler.handleLine(line, lineNumber,vars);
				if(!cont) {
					System.err.println("ScriptFileParser: Did not recognize this line: ");
					System.err.println(line);
				}
			}
			lineNumber += lineOffset;
			lineOffset = 1;
		}
	}

	/* *************************************************************************************************
	 *  I N T E R F A C E S       F O R         S P L I T T I N G
	 * *************************************************************************************************
	 */

	/** Splits a line containing several arguments separated by blanks
	 * or tabulators into an array of strings. Quotes and backslashes
	 * are handled as described in {@link #split(String, String)}.
	 * @param line The line to split into arguments.
	 * @return The array containing the arguments.
	 */
	public static String[] split(String line) {
		return split(line," \t");
	}

	/** Splits a line containing several arguments into an <code>java.util.List</code>
	 * containing Strings.
	 * @param line The line to split into arguments.
	 * @param sep The separator character.
	 * @return A <code>java.util.List</code> containing the arguments.
	 */
	public static List splitToList(String line, char sep){
		List result = new ArrayList();
		// A null line yields an empty list.
		if(line == null){
			return result;
		}
		String[] elements = split(line,new String(new char[]{sep}));
		for(int i=0;i<elements.length;i++){
			result.add(elements[i]);
		}
		return result;
	}

	/** Splits a line containing several arguments that are seperated by
	 * one single character. Quotes and backslashes are handled as
	 * described in {@link #split(String, String)}.
	 * @param line The line to be split.
	 * @param sep The separator character.
	 * @return The array with the arguments in it.
	 */
	public static String[] split(String line, char sep) {
		return split(line,new String(new char[]{sep}));
	}
	
	
	/**
	 * Splits a line containing several arguments that are seperated by
	 * several possible separators. This can be nice e.g. when parsing input,
	 * where you can use blanks and tabulators to separate the arguments.
	 * It is also useful when using all possible whitespaces in an expression.
	 * 
	 * After calling this method all characters
	 * used for quotes (") are deleted from the result. A backslash (\)
	 * escapes the following character, both inside and outside quotes;
	 * the backslash itself is deleted and the sequences \n, \r, \f and \t
	 * are converted to the corresponding control characters, and \\uXXXX
	 * to the character with that hexadecimal code.
	 * 
	 * Adjacent seperators are permitted, but do NOT result in empty strings
	 * being inserted. Each argument is trimmed and empty arguments are
	 * dropped. Separator characters inside quotes are preserved.
	 * @param lineToSplit The line to be split.
	 * @param seps A <code>String</code> containing the possible separation characters.
	 * @return The array with the arguments in it.
	 */
	public static String[] split(String lineToSplit, String seps){
		String line = lineToSplit;
		
		if ((seps == null) || (seps.length() == 0)){
			throw new IllegalArgumentException("At least one separation character needs to be provided.");
		}
		// append one separator char so the final argument is counted
		line += seps.charAt(0);
		
		char[] chars = line.toCharArray();

		// state machine to parse the line
		int STATE_NORMAL = 0;
		int STATE_INSIDE_QUOTE = 1;
		int STATE_ESCAPE = 2;
		int STATE_ESCAPE_QUOTE = 3;

		int state = STATE_NORMAL;
		List arguments = new ArrayList();
		StringBuffer arg = new StringBuffer();

		for(int i=0;i<chars.length;i++) {
			// Quote characters themselves are never added. Example: with separator " ", the text a
			// "b c" d gives a, b c and d.
			if((chars[i] == '"') && (state == STATE_NORMAL)){
				// open a quote
				state = STATE_INSIDE_QUOTE;
			}
			else if ((chars[i] == '"') && (state == STATE_INSIDE_QUOTE)){
				// close the quote
				state = STATE_NORMAL;
			}
			else if ((seps.indexOf(chars[i]) != -1) && (state == STATE_NORMAL)){
				// close an argument
				String s = arg.toString().trim();
				if(s.length()>0) {
					arguments.add(s);
				}
				// start a new one
				arg = new StringBuffer();
			}
			else if((chars[i] == '\\' ) && (state == STATE_NORMAL)){
				state = STATE_ESCAPE;
			}
			else if((chars[i] == '\\' ) && (state == STATE_INSIDE_QUOTE)){
				state = STATE_ESCAPE_QUOTE;
			}
			else if(((state == STATE_ESCAPE) || (state == STATE_ESCAPE_QUOTE)) && (unicodeAt(chars, i) >= 0)){
				arg.append((char)unicodeAt(chars, i));
				i += 4;
				state = (state == STATE_ESCAPE) ? STATE_NORMAL : STATE_INSIDE_QUOTE;
			}
			else if(state == STATE_ESCAPE){
				arg.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
			}
			else if(state == STATE_ESCAPE_QUOTE){
				arg.append(charToEscape(chars[i]));
				state = STATE_INSIDE_QUOTE;
			}
			else {
				arg.append(chars[i]);
			}
		}

		String[] args = (String[])arguments.toArray(new String[arguments.size()]);
		return args;
	}

	/** This function maps a character following a backslash (\)
	 * to the character it stands for, according to the
	 * Java specification.
	 */
	private static char charToEscape(char c){
		// Only r, n, f and t are mapped. Any other character stands for itself, so \" gives a
		// quote and \b gives 'b'.
		char result;
		switch(c){
		case 'r':result = '\r'; break;
		case 'n':result = '\n'; break;
		case 'f':result = '\f'; break;
		case 't':result = '\t'; break;
		default: result = c;    break;
		}
		return result;
	}

	/** Returns the character code of a 'u' at position i followed by four
	 * hexadecimal digits, or -1 if there is no such sequence.
	 */
	private static int unicodeAt(char[] chars, int i){
		if((chars[i] != 'u') || (i + 4 >= chars.length)){
			return -1;
		}
		int value = 0;
		for(int k=1;k<=4;k++){
			int d = Character.digit(chars[i+k],16);
			if(d < 0){
				return -1;
			}
			value = value * 16 + d;
		}
		return value;
	}

	/* *************************************************************************************************
	 *  I N T E R F A C E S       F O R      W R I T I N G
	 * *************************************************************************************************
	 */

	/** Splits a line to match the default linewidth (80 characters) in the
	 * standard line style that is used in many script files. These files
	 * contain lines with at most 80 characters per line. The line is broken
	 * after the nearest space character before the line ends. If there is
	 * no such character a backslash and a newline string are inserted.
	 * By convention, a backslash at the end of the line denotes
	 * the continuation of the line.
	 * @param line The line string to split.
	 * @param nl The newline string of the system.
	 * @return The new line that is properly splitted, using
	 * newline characters and backslashes (\).
	 */	
	public static String splitLine(String line, String nl){
		return splitLine(line, DEFAULT_LINEWIDTH, DEFAULT_LINEWIDTH, 0, 0, nl); 
	}

	/** Splits a line to match the intended linewidth in the
	 * standard line style that is used in many script files.
	 * All lines have to have the same length.
	 * @param line The line string to split.
	 * @param maxWidth The new maximum width of lines in the output string.
	 * @param nl The newline string of the system.
	 * @return The new line that is properly splitted, using
	 * newline characters and backslashes.
	 */	
	public static String splitLine(String line, int maxWidth, String nl){
		return splitLine(line,maxWidth,maxWidth,0,0,nl);
	}
	
	/** Splits a line to match the intended linewidth in the
	 * standard linesyle that is used in many script files.
	 * @param line The line string to split.
	 * @param maxWidth The maximum width of the resulting line string.
	 * @param minWidth The minimum width allowed for a single line. If 
	 * there is no space character in that area in the line,
	 * the line is cut at the maximum width and a backslash is output.
	 * @param nl The newline string of the system.
	 * @return The new line that is properly splitted, using
	 * newline characters and backslashes.
	 */
	public static String splitLine(String line, int maxWidth, int minWidth, String nl){
		return splitLine(line,maxWidth,maxWidth,minWidth,minWidth,nl); 
	}
	
	/** Splits a line to match the intended linewidth in the
	 * standard linesyle that is used in many script files.
	 * @param lineToSplit The line string to split.
	 * @param firstMaxWidth The maximum width of the resulting line string for the first line.
	 * @param maxWidth The maximum width of the resulting line string for all following lines.
	 * @param firstMinWidth The minimum width of a line for the first line. If
	 * there is no space character in that area in the line,
	 * the line is cut at the maximum width and a backslash is output.
	 * @param minWidth The minimum width of a line for all following lines. If
	 * there is no space character in that area in the line,
	 * the line is cut at the maximum width and a backslash is output.
	 * @param nl The newline string of the system.
	 * @return The new line that is properly splitted, using
	 * newline characters and backslashes.
	 */
	public static String splitLine(String lineToSplit, int firstMaxWidth, int maxWidth, int firstMinWidth, int minWidth, String nl){
		String line = lineToSplit;
		// The first line can have its own limits, for example when text precedes it on the output
		// line.
		int max = firstMaxWidth;
		int min = firstMinWidth;
		StringBuffer result = new StringBuffer(line.length() + 10);
		// A line that already fits is returned unchanged.
		if(line.length() <= max){
			return line;
		}
		boolean cut = false;
		while(line.length() > max){
			char[] chars = line.toCharArray();
			// Searches from max down to min for a space and cuts after it, so the space ends the
			// line before the added backslash. Example: "aaaa bbbbbbbbbb" with max 10 and min 0
			// gives "aaaa " plus a backslash, then "bbbbbbbbbb". A line cut at a space can be up
			// to max+2 characters long.
			for(int k=max;k>=min;k--){
				char c = chars[k];
				if(c == ' '){
					result.append(line.substring(0,k+1));
					result.append('\\');	// Escape char
					result.append(nl); 	// so we also support
					line = line.substring(k+1);	 // different output files with
					cut = true;			// the same method
					break;
				}
			}
			if(!cut){
				// With no space found, the cut goes before index max-1, so the line plus its
				// backslash is exactly max characters long. Stepping back keeps the cut from
				// landing on or just after a backslash, so no escape sequence is split.
				int pos = max-1;
				// scroll back over all sorrounding backslashes
				while((pos >= 1) && ((chars[pos] == '\\') || (chars[pos-1] == '\\'))){
					pos--;
				}
				// If only backslashes lie before the cut point, the rest is appended uncut.
				if(pos == 0){
					break;
				}
				result.append(line.substring(0,pos));
				result.append('\\');
				result.append(nl);
				line = line.substring(pos);
			}
			cut = false;
			// set defaults in case of several-line-min/max
			max = maxWidth;
			min = minWidth;
		}
		result.append(line);
		return result.toString();
	}

	
	/* *************************************************************************************************
	 *  UTILLITIES TO  H A N D L E  S P E C I A L   C H A R A C T E R S
	 * *************************************************************************************************
	 **/
	
	/**
	 * Removes escape sequences from a string.
	 * This is somehow like a reverse operation to <code>escapeSpecialChars</code>.
	 * The sequences \\, \r, \n, \f, \t, \# and \\uXXXX are converted back; for any
	 * other escaped character the backslash is dropped.
	 * @param text The string to unescape.
	 * @return The string without escape sequences.
	 */
	public static String unescapeSpecialChars(String text){
		// A lone backslash at the end of the text is dropped.
		char[] chars = text.toCharArray();
		StringBuffer result = new StringBuffer(chars.length);
		// state machine to parse the line
		int STATE_NORMAL = 0;
		int STATE_ESCAPE = 1;
		
		int state = STATE_NORMAL;

		// For any escaped character not listed below, the backslash is dropped and the character
		// is kept.
		for(int i=0;i<chars.length;i++) {
			if((chars[i] == '\\') && (state == STATE_NORMAL)){
				// start an escape sequence
				state = STATE_ESCAPE;
			}
			// Escaped backslash
			else if((chars[i] == '\\') && (state == STATE_ESCAPE)){
				result.append('\\');
				state = STATE_NORMAL;
			}
			// Escaped carriage return
			else if((chars[i] == 'r') && (state == STATE_ESCAPE)){
				result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
			}
			// Escaped newline
			else if((chars[i] == 'n') && (state == STATE_ESCAPE)){
				result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
			}
			// Escaped formfeed
			else if((chars[i] == 'f') && (state == STATE_ESCAPE)){
				result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
			}
			// Escaped tabulator
			else if((chars[i] == 't') && (state == STATE_ESCAPE)){
				result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
			}
			// Escaped comment character
			else if((chars[i] == '#') && (state == STATE_ESCAPE)){
				result.append(charToEscape(chars[i]));
				state = STATE_NORMAL;
			}
			// Escaped unicode character
			else if((state == STATE_ESCAPE) && (unicodeAt(chars, i) >= 0)){
				result.append((char)unicodeAt(chars, i));
				i += 4;
				state = STATE_NORMAL;
			}
			// Pass any other char
			else {
				result.append(chars[i]);
				state = STATE_NORMAL;
			}
		}
		return result.toString();	
	}


	/**
	 * Escapes all special chars like newline in a string.
	 * This string can later be parsed by the <code>split</code>
	 * method of this class. This conversion should usually be
	 * done for every string that is written in a script file to
	 * enable parsing of the scriptfile afterwards using the
	 * corresponding ScriptFileParser.parse() method.
	 * 
	 * This is mainly useful and needed for newline characters
	 * that can occur in some tests and must be converted
	 * to a '\n' sequence in every case, so the parser/maintaing code
	 * is not fooled.
	 * @param text The string to escape.
	 * @return The string with '\' in front of it, iff:
     *  One of the characters '#', '\', newline ("\n"), tabulator ("\t"),
     * carriage return ("\r"), form feed ("\f") is in the string.
     * Characters outside the printable ASCII range are written as \\uXXXX.
     * @see #split(String)
     */
	public static String escapeSpecialChars(String text){
		return escapeSpecialChars(text, null);
	}
	
	/**
	 * Escapes special chars like newline in a string.
	 * This string can later be parsed by the <code>split</code>
	 * method of this class. This conversion should usually be
	 * done for every string that is written in a script file to
	 * enable parsing of the scriptfile afterwards using the
	 * corresponding ScriptFileParser.parse() method.
	 * 
	 * This is mainly useful and needed for newline characters
	 * that can occur in some tests and must be converted
	 * to a '\n' sequence in every case, so the parser/maintaing code
	 * is not fooled.
	 * @param text The string to escape.
	 * @param specialChars A <code>String</code> with all characters to be escaped.
	 * @return The string with '\' in front of it, iff:
	 * 		One of the characters '#', '\', newline ("\n"), tabulator ("\t"),
	 * carriage return ("\r"), form feed ("\f") or any other character
	 * specified in the <code>specialChars</code> message
     * is in the string.
     * Characters outside the printable ASCII range are written as \\uXXXX.
     * @see #split(String)
     */
	public static String escapeSpecialChars(String text, String specialChars){
		char[] chars = text.toCharArray();
		// Initial capacity: the escaped string is usually slightly longer than the input.
		StringBuffer result = new StringBuffer(chars.length * 120 / 100);
		for(int i=0;i<chars.length;i++){
			if(chars[i] == '\r'){
				result.append('\\');
				result.append('r');
			} else if(chars[i] == '\n'){
				result.append('\\');
				result.append('n');
			} else if(chars[i] == '\f'){
				// form feed
				result.append('\\');
				result.append('f');
			} else if(chars[i] == '\t'){
				// tabulator
				result.append('\\');
				result.append('t');
			} else if (chars[i] == '#'){
				// comment character
				result.append('\\');
				result.append('#');
			} else if(chars[i] == '\\'){
				// This must be in here!
				result.append('\\');
				result.append('\\');
			} else if((specialChars != null) && (specialChars.indexOf(chars[i]) >= 0)){
				// Any other special char
				result.append('\\');
				result.append(chars[i]);
			} else if((chars[i] >= 32) && (chars[i] <= 126)){
				// normal char
				result.append(chars[i]);
			} else {
				// Unicode char
				result.append('\\');
				result.append('u');
				result.append(Utility.itoa(chars[i],16,4));	// Unicode char will have 4 hex characters
			}
		}
		return result.toString();
	}
	
	/* *************************************************************************************************
	 *  P R I V A T E    H E L P E R    M E T H O D S
	 * *************************************************************************************************
	 */

	/**
	 * Removes everything from the first "#" that is not escaped
	 * using a backslash.
	 * @param input The string to remove the things from.
	 * @return The string without any trailing comments and trim()[ed].
	 */
	private static String removeTrainlingComments(String input) {
		// Escape sequences are kept as they are; only the comment is removed. Example: "a \# b #
		// c" gives "a \# b", while "a \\# c" gives "a \\" because the second backslash is itself
		// escaped.
		char[] chars = input.toCharArray();

		StringBuffer result = new StringBuffer(chars.length);
		// state machine to parse the line
		int STATE_NORMAL = 0;
		int STATE_ESCAPE = 1;

		int state = STATE_NORMAL;

		for(int j=0;j<chars.length;j++){
			if((chars[j] == '\\') && (state == STATE_NORMAL)){
				// open a backslash
				state = STATE_ESCAPE;
			} else if ((chars[j] == '\\') && (state == STATE_ESCAPE)){
				state = STATE_NORMAL;
			} else if ((chars[j] == '#') && (state == STATE_NORMAL)){
				// The comment char
				// We can stop here
				break;
			} else {
				state = STATE_NORMAL;
			}
			// Backslashes are appended too, so the returned text is still escaped.
			result.append(chars[j]);
		}
		
		return result.toString().trim();
	}
	/*
	 *  C L A S S E S    and   I N T E R F A C E S
	 */

	/** A LineHandler is used by the <b>ScriptFileParser.parse()</b>
	 * method to handle each line separately. If the implementing
	 * class cannot recognize the given line, it should return
	 * <code>false</code> to indicate an error.
	 */
	public interface LineHandler {
		/** Handles a line of the input file.
		 * @param line The lines contents.
		 * @param lineNumber The line number of the first line
		 * in the input file (Text files start with line 1).
		 * @param vars The object with all variables in it.
		 * @return false if the line could not be handled.
		 */
		public boolean handleLine(String line, int lineNumber, Variables vars) throws IOException;
	}
	
}
