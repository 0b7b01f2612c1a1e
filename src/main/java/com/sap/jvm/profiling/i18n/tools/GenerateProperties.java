/*
 * Scans Java sources for calls to the short-named I18n methods and merges their message texts into
 * a properties file, under keys built by I18n.textToKey. main picks the source files, either the
 * versioned project directories under a base directory or one source directory, and loads the
 * existing properties. For each file that containsI18nImport accepts, it runs findStrings, a
 * character-level state machine that skips comments and strings and reads the literal arguments of
 * each call it recognizes. The readers share static state: the current file, line and scanner
 * state, the counters and the warnings, so setCurrentFile must run before findStrings for each
 * file. At the end the properties are saved and all warnings are printed again.
 */
package com.sap.jvm.profiling.i18n.tools;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.i18n.PropertiesFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenerateProperties {

	public static final File DEFAULT_BASE_DIR = new File("P:/bas2/sapjvm/dev/common/java/src");

	public static final String VERSION_PATTERN = "VERSION";

	/**
	 * VERSION_PATTERN in each entry is replaced by the version in main, so with version 2.2 the
	 * first entry becomes profiling_2.2_controller. Every resulting directory must exist under the
	 * base directory, because findJavaSources throws on one that does not.
	 */
	public static final String[] PROFILER_PROJECT_SRC_DIRS = new String[] {
		"profiling_" + VERSION_PATTERN + "_controller",
		"profiling_" + VERSION_PATTERN + "_core",
		"profiling_" + VERSION_PATTERN + "_frontend",
		"profiling_" + VERSION_PATTERN + "_frontend_rcp",
		"profiling_" + VERSION_PATTERN + "_i18n",
		"profiling_" + VERSION_PATTERN + "_presentation",
		"profiling_" + VERSION_PATTERN + "_snapshot",
		"profiling_" + VERSION_PATTERN + "_ui_library",
		"profiling_" + VERSION_PATTERN + "_ui_library_swt",
		"profiling_" + VERSION_PATTERN + "_ui_sap_internal_widgets",
		"profiling_" + VERSION_PATTERN + "_ui_widgets",
		"profiling_" + VERSION_PATTERN + "_ui_workbench",
		"debugging_" + VERSION_PATTERN + "_ui_eclipse",
		"debugging_" + VERSION_PATTERN + "_ui_eclipse_sap_internal"};

	/**
	 * Collects sources from each sub-directory of baseDir in array order, appending each
	 * directory's results after those of the previous one.
	 */
	static List<File> findJavaSources(File baseDir, String[] subDirs) {
		ArrayList<File> foundFiles = new ArrayList<File>();
		for (String subDir: subDirs) {
			File startDir = new File(baseDir, subDir);
			foundFiles.addAll(findJavaSources(startDir));
		}
		return foundFiles;
	}

	/**
	 * Walks the tree depth-first, descending into every sub-directory and keeping readable files
	 * whose name ends in .java in any letter case. The order within one directory is whatever
	 * listFiles returns.
	 */
	static List<File> findJavaSources(File startDir) {
		if (!startDir.isDirectory()) {
			throw new IllegalArgumentException("Not a directory: " + startDir);
		}
		ArrayList<File> foundFiles = new ArrayList<File>();
		File[] filesInDir = startDir.listFiles();
		for (File file: filesInDir) {
			if (file.isDirectory()) {
				foundFiles.addAll(findJavaSources(file));
			}
			else if (file.canRead() && file.getName().toLowerCase().endsWith(".java")) {
				foundFiles.add(file);
			}
		}
		return foundFiles;
	}

	/**
	 * A static import of an I18n member counts, and the import of I18n itself, since most calls
	 * are written I18n._ts(...). Read errors are printed, and whatever was found before the error
	 * is returned.
	 */
	static boolean containsI18nImport(File srcFile) throws IOException {
		boolean result = false;
		BufferedReader reader = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(srcFile);
			reader = new BufferedReader(new InputStreamReader(in));

			String line = reader.readLine();
			while (line != null) {
				// Matching is by substring on each raw line, so an import text inside a comment or
				// string also counts; the first match ends the scan.
				if (line.contains("import static com.sap.jvm.profiling.i18n.I18n.") || line.contains("import com.sap.jvm.profiling.i18n.I18n;")) {
					result = true;
					break;
				}
				line = reader.readLine();
			}
			reader.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					// ignore
				}
			}
		}
		return result;
	}

	/**
	 * The call forms of I18n by name, each with what comes before its message: c a context, t a
	 * text type, n singular and plural texts (___2 and ___3 are _s, _t is _ts, __ is _ss, __t is
	 * _tss, _n is _ssn).
	 */
	private static final Map<String, String> CALL_FORMS = Map.ofEntries(Map.entry("_", ""), Map.entry("_s", ""),
			Map.entry("___2", ""), Map.entry("___3", ""), Map.entry("__", "c"), Map.entry("_ss", "c"), Map.entry("_t", "t"),
			Map.entry("_ts", "t"), Map.entry("__t", "tc"), Map.entry("_tss", "tc"), Map.entry("_n", "n"), Map.entry("_ssn", "n"));

	/**
	 * Scanner states of findStrings; IN_STRING_QUOTE marks the one character right after a
	 * backslash inside a string literal.
	 */
	private enum State {
		IN_CODE,
		IN_LINE_COMMENT,
		IN_BLOCK_COMMENT,
		IN_STRING,
		IN_STRING_QUOTE
	}

	/**
	 * currentLine and currentFile are shared by all readers and used only in warnings, echoes and
	 * conflict reports; readChar advances currentLine on each newline it reads.
	 */
	private static int currentLine = 0;

	private static String currentFile = null;

	private static int foundCount = 0;
	private static int foundNewCount = 0;
	private static int typedCount = 0;

	/**
	 * When set, findStrings echoes each character and prefixes each line with the current state,
	 * padded to a common width.
	 */
	private static boolean debugParsing = false;

	private static ArrayList<String> warnings = new ArrayList<String>();

	/**
	 * Reset to IN_CODE at the start of each file, so a comment or string left open at the end of
	 * one file does not carry into the next.
	 */
	private static State currentState = State.IN_CODE;

	static void findStrings(File srcFile, PropertiesFile props) {
		// Lines count from 1 because readChar only adds one after each newline.
		currentLine = 1;
		FileInputStream in = null;
		currentState = State.IN_CODE;
		try {
			if (debugParsing) {
				System.out.println("\n\nParsing " + srcFile);
			}
			in = new FileInputStream(srcFile);
			PushbackInputStream stream = new PushbackInputStream(in);
			Character read = null;
			char lastChar = ' ';
			char c = ' ';
			while ((read = readChar(stream)) != null) {
				lastChar = c;
				c = read.charValue();
				if (debugParsing) {
					if (lastChar == '\n') {
						System.out.print(currentState + ": ");
						// Pads to the length of IN_BLOCK_COMMENT, the longest state name; for
						// example IN_CODE, 7 characters, gets 9 spaces.
						int spaces = State.IN_BLOCK_COMMENT.toString().length() - currentState.toString().length();
						for (int i = 0; i < spaces; i++) {
							System.out.print(' ');
						}
					}
					System.out.print(c);
				}
				if (currentState == State.IN_LINE_COMMENT) {
					if (c == '\n') {
						currentState = State.IN_CODE;
					}
					continue;
				}
				else if (currentState == State.IN_BLOCK_COMMENT) {
					// The end is recognized by the star just before the slash; the star that
					// opened the comment is read in this state as well, because peekChar left it
					// in the stream.
					if (c == '/' && lastChar == '*') {
						currentState = State.IN_CODE;
					}
					continue;
				}
				else if (currentState == State.IN_STRING) {
					if (c == '\\') {
						currentState = State.IN_STRING_QUOTE;
						c = ' ';
						continue;
					}
					else if (c == '"' && lastChar != '\\') {
						currentState = State.IN_CODE;
					}
					continue;
				}
				else if (currentState == State.IN_STRING_QUOTE) {
					// The escaped character is swallowed and blanked, so in "a\"b" the escaped
					// quote never ends the string, and the real closing quote is judged with a
					// blank before it.
					c = ' ';
					currentState = State.IN_STRING;
					continue;
				}
				else if (c == '"' && lastChar != '\'' && lastChar != '\\') {
					currentState = State.IN_STRING;
					continue;
				}
				else if (c == '/') {
					// peekChar leaves the next character in the stream, so the second slash or the
					// star is read again in the new comment state; a slash at end of input stops
					// the scan.
					Character next = peekChar(stream);
					if (next == null) {
						break;
					}
					if (next.charValue() == '/') {
						currentState = State.IN_LINE_COMMENT;
						continue;
					}
					else if (next.charValue() == '*') {
						currentState = State.IN_BLOCK_COMMENT;
						continue;
					}
				}
				// now only expect code that is in IN_CODE state !

				if  (c != '_') {
					continue;
				}
				if (debugParsing) {
					System.out.println("\n######## Found _, last = '" + lastChar + (Character.isJavaIdentifierPart(lastChar) ? " (JavaIdentifierPart)" : "") + "' , state = " + currentState);
				}
				// An underscore only starts a call name when the character before it cannot belong
				// to an identifier: the underscore in MAX_VALUE is skipped, while the one in
				// I18n._ts, after the dot, is taken.
				if (Character.isJavaIdentifierPart(lastChar)) {
					// we just found the end of some identifier ...
					continue;
				}
				// we found a _: with the rest of its name, one of the CALL_FORMS of I18n
				String form = CALL_FORMS.get("_" + readName(stream));
				// For _ts( readName returns ts and the key _ts gives t; for _( the name is empty
				// and the key is _; a name such as _count has no entry, and the scan goes on after
				// it.
				if (form == null) {
					continue;
				}
				// The form letters decide which arguments are read before the message, in the
				// order type, then context.
				boolean hasContext = form.contains("c");
				boolean hasType = form.contains("t");
				boolean ngettext = form.contains("n");
				if (debugParsing) {
					System.out.println("\n######## hasContext = " + hasContext + ", hasType = " + hasType + ", ngettext = " + ngettext);
				}
				// Without an opening parenthesis, the main loop reads on after the name as ordinary
				// code.
				if (skipBlanksAndExpect(stream, '(')) {
					// When an argument read fails, the characters already consumed are not put
					// back, and the main loop resumes in IN_CODE from wherever the reader stopped.
					TextType type = null;
					if (hasType) {
						type = readTextType(stream);
						if (type == null) {
							// A missing or unknown text type skips the call without a warning.
							continue;
						}
					}
					String context = null;
					if (hasContext) {
						context = readStringLiteral(stream);
						if (context == null) {
							logWarning("Expected context string in file " + currentFile + " (line " + currentLine + ")");
							continue;
						}
						if (!skipBlanksAndExpect(stream, ',')) {
							logWarning("Expected message string in file " + currentFile + " (line " + currentLine + ")");
							continue;
						}
					}
					// if we arrive here, we expect a message string
					if (ngettext) {
						// two messages expected for n-gettext (singular, plural)
						String singular = null;
						String plural = null;
						singular = readStringLiteral(stream);
						if (singular == null) {
							logWarning("Expected singular message string in file " + currentFile + " (line " + currentLine + ")");
							continue;
						}
						if (!skipBlanksAndExpect(stream, ',')) {
							// A missing comma after the singular text skips the call without a
							// warning.
							continue;
						}
						plural = readStringLiteral(stream);
						if (plural == null) {
							logWarning("Expected plural message string in file " + currentFile + " (line " + currentLine + ")");
							continue;
						}
						// A plural call counts as two messages, matching the two keys it writes.
						foundCount += 2;
						// Type is always null here, because no plural form takes a text type.
						updatePropsNgettext(type, singular, plural, props);
					}
					else {
						String msg = null;
						msg = readStringLiteral(stream);
						if (msg == null) {
							logWarning("Expected message string in file " + currentFile + " (line " + currentLine + ")");
							continue;
						}
						foundCount += 1;
						if (type != null) {
							// typedCount counts only single-message calls that carried a text
							// type.
							typedCount++;
						}
						updateProps(type, context, msg, props);
					}
				}
			}
			stream.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private static Character readChar(InputStream in) throws IOException {
		int read = in.read();
		if (read == -1) {
			return null;
		}
		char c = (char) read;
		if (c == '\n') {
			currentLine++;
		}
		return Character.valueOf(c);
	}

	/**
	 * Reads and at once unreads, so the character stays for the next read and currentLine is not
	 * advanced for it.
	 */
	private static Character peekChar(PushbackInputStream in) throws IOException {
		int read = in.read();
		if (read == -1) {
			return null;
		}
		in.unread(read);
		return Character.valueOf((char) read);
	}

	/**
	 * Expects the opening quote to be consumed already and reads to the closing quote, turning
	 * escapes into their characters. Literals joined with + are merged: "ab" + "cd" yields abcd.
	 * After a warning it returns null when a + is followed by anything other than a new literal,
	 * such as a variable.
	 */
	private static String readString(PushbackInputStream in) throws IOException {
		StringBuilder result = new StringBuilder();
		boolean inQuote = false;
		Character read = null;
		while ((read = readChar(in)) != null) {
			char c = read.charValue();
			if (inQuote) {
				switch (c) {
				case 'b':
					result.append('\b');
					break;
				case 't':
					result.append('\t');
					break;
				case 'n':
					result.append('\n');
					break;
				case 'f':
					result.append('\f');
					break;
				case 'r':
					result.append('\r');
					break;
				case 'u':
					c = readUnicode(in);
					result.append(c);
					break;
				default:
					result.append(c);
					break;
				}
				inQuote = false;
				continue;
			}
			// The backslash itself is dropped; the next character is decoded by the switch above.
			if (c == '\\') {
				inQuote = true;
				continue;
			}

			if (c != '"') {
				result.append(c);
				continue;
			}
			// string may be concatenated. We expect a + followed by another "
			if (skipBlanksAndExpect(in, '+') ) {
				if (!skipBlanksAndExpect(in, '"')) {
					// error - " expected after +: a text built at run time, whose key is not known here
					logWarning("Expected new String literal after \"+ in file " + currentFile + " (line " + currentLine + ")");
					return null;
				}
				// continue reading concatenated String
				continue;
			}
			// break if " is not followed by +" (concatenated string)
			break;
		}
		// Each literal read is echoed with the line on which it ended.
		System.out.println("  (line " + currentLine + "): " + result);
		return result.toString();
	}

	/**
	 * Blanks before the opening quote are skipped; any other first character is pushed back and
	 * null is returned.
	 */
	private static String readStringLiteral(PushbackInputStream in) throws IOException {
		if (!skipBlanksAndExpect(in, '"')) {
			// error - no " found ...
			return null;
		}
		return readString(in);
	}

	/**
	 * Reads up to and including the comma after the type argument. A type comes from a
	 * four-character identifier that TextType.valueOf accepts, written alone or right after a
	 * qualifier segment named TextType. Returns null for a blank that follows part of a name
	 * before a type is found, for any character other than identifier characters, dots, blanks or
	 * the comma, and at end of input; consumed characters are not pushed back.
	 */
	private static TextType readTextType(PushbackInputStream in) throws IOException {
		StringBuilder readCharacters = new StringBuilder();
		Character read = null;
		boolean foundNonWhitespace = false;
		boolean foundDots = false;
		boolean foundClassName = false;
		TextType foundType = null;
		while ((read = readChar(in)) != null) {
			char c = read.charValue();
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
				if (foundNonWhitespace && foundType == null) {
					// found spaces after class name
					return null;
				}
				continue;
			}
			foundNonWhitespace = true;
			if (c == ',') {
				return foundType;
			}
			// Any further character after a recognized type, other than blanks and the comma,
			// drops the type and logs a warning, so a five-character name is rejected.
			if (foundType != null) {
				logWarning("Found char '" + c + "' after message text type " + foundType + " in file " + currentFile + " (line " + currentLine + ")");
				foundType = null;
			}
			if (c == '.') {
				// Only the segment right before the last dot decides: I18n.TextType.X is accepted,
				// while Other.X is not, since foundClassName is then false.
				foundClassName = readCharacters.toString().equals("TextType");
				foundDots = true;
				readCharacters.setLength(0);
				continue;
			}
			if (Character.isJavaIdentifierPart(c)) {
				readCharacters.append(c);
				// The lookup is tried only at exactly four characters; valueOf throws
				// IllegalArgumentException on an unknown name, which is ignored.
				if (readCharacters.length() == 4 && (!foundDots || foundClassName)) {
					try {
						foundType = TextType.valueOf(readCharacters.toString());
					}
					catch (IllegalArgumentException e) {
						// ignore
					}
				}
				continue;
			}
			return null;
		}
		return null;
	}

	private static char readUnicode(PushbackInputStream in) throws IOException {
	    int value = 0;
	    for(int i = 0; i < 4; i++) {
	        char aChar = readChar(in);
	        switch (aChar) {
	          case '0': case '1': case '2': case '3': case '4':
	          case '5': case '6': case '7': case '8': case '9':
	             value = (value << 4) + aChar - '0';
				 break;
	          case 'a': case 'b': case 'c':
	          case 'd': case 'e': case 'f':
	             value = (value << 4) + 10 + aChar - 'a';
				 break;
	          case 'A': case 'B': case 'C':
	          case 'D': case 'E': case 'F':
	             value = (value << 4) + 10 + aChar - 'A';
				 break;
	          default:
	              throw new IllegalArgumentException(
	                           "Malformed \\uxxxx encoding.");
	        }

	     }
	     return (char) value;
	}

	/**
	 * Skips spaces, tabs and line ends. The expected character is consumed on a match; any other
	 * character is pushed back so the caller reads it again. Returns false at end of input.
	 */
	private static boolean skipBlanksAndExpect(PushbackInputStream in, char expected) throws IOException {
		Character read = null;
		while ((read = readChar(in)) != null) {
			char c = read.charValue();
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
				continue;
			}
			if (c == expected) {
				return true;
			}
			in.unread(read.charValue());
			break;
		}
		return false;
	}

	/**
	 * Reads the identifier characters that follow; the first other character is pushed back.
	 */
	private static String readName(PushbackInputStream in) throws IOException {
		StringBuilder name = new StringBuilder();
		Character read = null;
		while ((read = readChar(in)) != null) {
			if (!Character.isJavaIdentifierPart(read.charValue())) {
				if (read.charValue() == '\n') {
					// it is counted again when read again
					currentLine--;
				}
				in.unread(read.charValue());
				break;
			}
			name.append(read.charValue());
		}
		return name.toString();
	}

	/**
	 * The key depends on type, context and message, so the same text under another context or type
	 * gets its own entry; the source location becomes the entry's comment.
	 */
	private static void updateProps(TextType type, String context, String message, PropertiesFile props) {
		String key = I18n.textToKey(type, context, message);
		addMessage(key, message, context, currentFile + " (line " + currentLine + ")", props);
	}

	/**
	 * Writes two entries, keyed with index 0 for the singular and 1 for the plural; only the
	 * singular gets the source location, and each entry's context names the other form.
	 */
	private static void updatePropsNgettext(TextType type, String singular, String plural, PropertiesFile props) {
		String key = I18n.textToKey(type, singular, plural, 0);
		addMessage(key, singular, "singular form of \"" + plural + "\"", currentFile + " (line " + currentLine + ")", props);
		key = I18n.textToKey(type, singular, plural, 1);
		addMessage(key, plural, "plural form of \"" + singular + "\"", null, props);
	}

	/**
	 * An existing key keeps its old message; a differing new one is only reported on the error
	 * stream. Only new keys are counted in foundNewCount. The context is always overwritten with
	 * the latest one, after any difference has been reported.
	 */
	private static void addMessage(String key, String message, String context, String comment, PropertiesFile props) {
		String old = props.getProperty(key);
		if (old != null) {
			if (!old.equals(message)) {
				System.err.println("\nFound conflict for message key " + key);
				System.err.println("  in file \"" + currentFile);
				System.err.println("  at line " + currentLine);
				System.err.println("  old: " + old);
				System.err.println("  new: " + message + "\n");
			}
		} else {
			foundNewCount++;
			props.setProperty(key, message);
		}
		if (comment != null) {
			props.addComment(key, comment);
		}
		String oldContext = props.getContext(key);
		if (oldContext != null && !oldContext.equals(context)) {
			System.err.println("\nFound context conflict for message key " + key);
			System.err.println("  in file \"" + currentFile);
			System.err.println("  at line " + currentLine);
			System.err.println("  message: " + message);
			System.err.println("  old context: " + oldContext);
			System.err.println("  new context: " + context + "\n");
		}
		props.setContext(key, context);
	}

	/**
	 * Stores the path relative to baseDir using canonical paths: for base /a/src and file
	 * /a/src/x/Y.java it is x/Y.java, the +1 dropping the separator.
	 */
	private static void setCurrentFile(File file, File baseDir) throws IOException {
		String filePath = file.getCanonicalPath();
		String basePath = baseDir.getCanonicalPath();

		if (!filePath.startsWith(basePath)) {
			throw new IllegalStateException("File " + file + " is not in " + baseDir + " or a sub-directory!");
		}
		currentFile = filePath.substring(basePath.length() + 1);
	}

	/**
	 * Warnings are printed at once and also kept, so main can repeat them all after saving.
	 */
	private static void logWarning(String msg) {
		warnings.add(msg);
		System.err.println("\nWARNING: " + msg);
	}

	public static void main(String[] args) throws Exception {
		File baseDir = null;
		File propsFile = null;
		File srcDir = null;
		String version = null;
		// Every option takes a value; an option in last position without one, or any other
		// argument, prints the usage and exits.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--basedir") && i < (args.length - 1)) {
				i++;
				baseDir = new File(args[i]);
				if (!baseDir.isDirectory()) {
					throw new IllegalArgumentException(baseDir + " is not a directory!");
				}
			}
			else if (args[i].equals("--srcdir") && i < (args.length - 1)) {
				i++;
				srcDir = new File(args[i]);
				if (!srcDir.isDirectory()) {
					throw new IllegalArgumentException(srcDir + " is not a directory!");
				}
			}
			else if (args[i].equals("--properties") && i < (args.length - 1)) {
				i++;
				propsFile = new File(args[i]);
			}
			else if (args[i].equals("--version") && i < (args.length - 1)) {
				i++;
				version = args[i];
			}
			else {
				System.out.println("Unknown option: " + args[i]);
				showUsageAndExit();
			}
		}
		// --srcdir and --basedir exclude each other.
		if (srcDir != null && baseDir != null) {
			System.out.print("Source dir and base dir are given! Please specify only one");
			showUsageAndExit();
		}
		// Without --properties the file is java/com/sap/jvm/profiling/i18n/messages.properties,
		// relative to the working directory.
		if (propsFile == null) {
			String propFileName = "com.sap.jvm.profiling.i18n.messages".replace('.', '/') + ".properties";
			propsFile = new File("java", propFileName);
			System.out.println("Using properties file " + propsFile);
		}

		PropertiesFile props = new PropertiesFile();
		// Existing entries are loaded first, so keys found in the sources are merged into them and
		// existing messages win on conflict.
		props.loadIgnoringComments(propsFile);

		foundCount = 0;
		foundNewCount = 0;
		typedCount = 0;
		long time = System.currentTimeMillis();
		List<File> files = null;

		if (srcDir == null) {
			if (baseDir == null) {
				baseDir = DEFAULT_BASE_DIR;
				if (!baseDir.isDirectory()) {
					showUsageAndExit();
				}
			}
			System.out.println("Searching for Java source files in " + baseDir);

			// Without --version the version is taken from the working directory's name, through
			// findVersionFromPath.
			if (version == null) {
				version = findVersionFromPath(new File(".").getCanonicalPath());
			}
			if (version == null) {
				System.out.println("Version could not be retrieved from current working directory.");
				showUsageAndExit();
			}
			String[] srcDirsWithVersion = substituteVersion(version, PROFILER_PROJECT_SRC_DIRS);
			files = GenerateProperties.findJavaSources(baseDir, srcDirsWithVersion);
		}
		else {
			// With --srcdir the source dir also serves as the base for the relative file names in
			// reports.
			baseDir = srcDir;
			System.out.println("Searching for Java source files in " + srcDir);
			files = GenerateProperties.findJavaSources(srcDir, new String[] { "." });
		}
		System.out.println("Found " + files.size() + " files.\n");
		for (File file: files) {
			GenerateProperties.setCurrentFile(file, baseDir);
			System.out.print('.');
			// Only files that pass the import check are parsed; one that imports I18n but yields
			// no message is logged as a warning.
			if (GenerateProperties.containsI18nImport(file)) {
				System.out.println("\nFound I18n import in " + file);
				int oldCount = foundCount;
				GenerateProperties.findStrings(file, props);
				if (foundCount == oldCount) {
					logWarning("found I18n import but no message in file " + file);
				}
			}
		}
		time = System.currentTimeMillis() - time;

		System.out.println("\nTotal: " + foundCount + " (" + typedCount + " typed, " + props.size() + " unique, " + foundNewCount + " new) messages in "
				+ files.size() + " files, parsed in " + time + "ms.");
		// The merged properties are written back to the file they were loaded from.
		props.saveToFile(propsFile);

		if (warnings.size() != 0) {
			System.err.println("\nThere were warnings!\n");
			for (String msg : warnings) {
				System.err.println("\n" + msg);
			}
		}
	}

	/**
	 * Takes the last path element, ignoring one trailing separator, and matches it in full:
	 * profiling_2.2_i18n gives 2.2, while profiling_10.1_i18n or any other name gives null, since
	 * the pattern allows one digit on each side of the dot.
	 */
	private static String findVersionFromPath(String path) {
		String dir = path;
		if (dir.endsWith(File.separator)) {
			dir = dir.substring(0, dir.length() - 1);
		}
		int lastSlashIndex = dir.lastIndexOf(File.separator);
		if (lastSlashIndex >= 0) {
			dir = dir.substring(lastSlashIndex + 1);
		}
		Pattern pattern = Pattern.compile("profiling_(\\d\\.\\d)_i18n");
		Matcher matcher = pattern.matcher(dir);
		if (matcher.matches()) {
			return matcher.group(1);
		}
		return null;
	}

	/**
	 * Replaces every occurrence of VERSION_PATTERN in each entry and returns a new array, leaving
	 * the input unchanged.
	 */
	private static String[] substituteVersion(String version, String... versionedStrings) {
		String[] result = new String[versionedStrings.length];
		for (int i = 0; i < versionedStrings.length; i++) {
			result[i] = versionedStrings[i].replace(VERSION_PATTERN, version);
		}
		return result;
	}

	/**
	 * Exits with status 0, also when called after an error message.
	 */
	private static void showUsageAndExit() {
		System.out.println("""

				GenerateProperties: tool to genereate properties file from the SAP JVM
				Profiler Java sources. This tool expects the profiler sources to be found
				in sub-directories like 'profiling_2.2_frontend' under the given base
				directory, so specify the '.../common/java/src' dir: \s

				GenerateProperties --basedir <base-dir>

				Other possible options:
				   --basedir <base-dir>  :  specify base directory of the profiler projects
				   --srcdir <source-dir> :  directly specify a source dir to scan
				                            (don't use basedir and profiler projects)
				   --properties <output-file> : specify output properties file
				   --version <version>   :  specify the version of the profiler projects
				""");
		System.exit(0);
	}
}
