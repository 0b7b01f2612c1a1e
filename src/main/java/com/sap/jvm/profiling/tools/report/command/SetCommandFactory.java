/*
 * Recognises "set <key>=<value>" input and turns it into a SetCommand, without checking the key or
 * value itself. It also prints usage help and offers completion proposals. KEYS lists the settable
 * keys, and the values map lists the accepted values for each key; both are used for completion.
 * KEYS also feeds SetCommand's error message.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.HashMap;
import java.util.List;

/**
 * Factory to create instances of the "set" command.
 */
public class SetCommandFactory implements ReportCommandFactory {

	private static final String SET_PREFIX = "set ";

	/**
	 * Keep this in step with the branches in SetCommand.execute. Completion of keys and
	 * SetCommand's error text both use this array.
	 */
	public final static String[] KEYS = { "decimal_point", "csv_separator", "overwrite", "column_titles", "font" };

	/**
	 * "font" has no entry here, so no values are proposed after "font=".
	 */
	private final static HashMap<String, String[]> values;

	static {
		values = new HashMap<String, String[]>();
		values.put("decimal_point", new String[] { "POINT", "COMMA" });
		values.put("csv_separator", new String[] { "SPACE", "TAB", "COMMA", "SEMICOLON" });
		values.put("overwrite", new String[] { "true", "false" });
		values.put("column_titles", new String[] { "true", "false" });
	}

	@Override
	public ReportCommand create(String command) {
		// Only the outer whitespace is trimmed. With "set overwrite = true" the key becomes
		// "overwrite " and SetCommand rejects it.
		String c = command.trim();
		if (!c.startsWith(SET_PREFIX))
			return null;
		String name = c.substring(SET_PREFIX.length());
		int assignPos = name.indexOf('=');
		// Requires a non-empty key. "set =x" and input without "=" both return null.
		if (assignPos > 0) {
			String key = name.substring(0, assignPos);
			String value = name.substring(assignPos + 1);
			return new SetCommand(key, value);
		} else {
			return null;
		}

	}

	@Override
	public boolean printUsage(String commandPrefix) {
		if (commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// Prints when the trimmed prefix is a start of "set " or begins with it. "se" and "set
			// font" print; "sex" does not. A null prefix always prints.
			if (!((prefix.length() < SET_PREFIX.length() && SET_PREFIX.startsWith(prefix)) || (prefix.length() >= SET_PREFIX
					.length() && prefix.startsWith(SET_PREFIX))))
				return false;
		}

		System.out.println("Sets a global variable");
		System.out.println();
		System.out.println("Usage:");
		System.out.println("  set <key>=<value>");
		System.out.println();
		System.out.println("Definitions:");
		System.out.println("  <key>                  One of the predefined keys.");
		System.out.println("  <value>                The value of the key.");
		System.out.println();
		System.out.println("The following keys are supported:");
		System.out.println("  decimal_point          The decimal point to use in CSV export. The values can");
		System.out.println("                         be POINT or COMMA.");
		System.out.println("  csv_separator          The separator to use in CSV export. The values can be");
		System.out.println("                         SPACE, TAB, COMMA or SEMICOLON.");
		System.out.println("  overwrite              If set to true exporting will overwrite existing files.");
		System.out.println("                         If set to false, no files will be overwritten.");
		System.out.println("  column_titles          If set to false column titles are not included in excel ");
		System.out.println("                         and CSV export.");
		System.out.println("  font                   The font to use. The format ist the name of the font ");
		System.out.println("                         followed by a colon and followed by the size.");
		System.out.println();
		return true;
	}

	@Override
	public void getCommandProposals(String commandPrefix, List<String> commands,
			ReportExecutionContext executionContext) {
		// The prefix is not trimmed here. For example, "set csv_separator=S" proposes the SPACE
		// and SEMICOLON completions.
		if (commandPrefix.startsWith(SET_PREFIX)) {
			String name = commandPrefix.substring(SET_PREFIX.length());
			int assignPos = name.indexOf('=');
			if (assignPos > 0) {
				String key = name.substring(0, assignPos);
				String value = name.substring(assignPos + 1);
				if (values.containsKey(key)) {
					for (String v : values.get(key)) {
						if (v.startsWith(value))
							commands.add("set " + key + "=" + v);
					}
				}
			} else {
				// With no "=" yet, every key that starts with the typed text is proposed. For
				// example, "set c" proposes csv_separator= and column_titles=.
				for (String k : KEYS) {
					if (k.startsWith(name))
						commands.add("set " + k + "=");
				}
			}
		} else if (SET_PREFIX.startsWith(commandPrefix)) {
			commands.add(SET_PREFIX);
		}
	}

}
