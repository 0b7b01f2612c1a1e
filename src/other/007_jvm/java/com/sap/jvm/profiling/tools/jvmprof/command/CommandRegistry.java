package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.profiling.tools.jvmprof.JvmProf;
import com.sap.jvm.tools.console.Completor;
import com.sap.jvm.tools.util.Tokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a collection of all known commands within JvmProf. It can be used as
 * command factory or to provide auto completeness on commands for the console.
 */
public final class CommandRegistry implements Completor {

	/**
	 * Kept sorted by opcode after construction; complete() and getCommand() read it, and
	 * getCommands() hands out this same list.
	 */
	private ArrayList<JvmProfCommand> commands = new ArrayList<JvmProfCommand>();

	/**
	 * Constructor.
	 */
	public CommandRegistry() {

		// Add commands
		commands.add(new DisplayVmsCommand());
		commands.add(new HistoryCommand());
		commands.add(new HelpCommand());
		commands.add(new PrintProfilingInformationCommand());
		commands.add(new ExitCommand());
		commands.add(new QuitCommand());
		commands.add(new StartProfilingCommand());
		commands.add(new StopProfilingCommand());
		commands.add(new StartAllocationTraceCommand());
		commands.add(new StopAllocationTraceCommand());
		commands.add(new StartPerformanceHotspotTrace());
		commands.add(new StopPerformanceHotspotTraceCommand());
		commands.add(new CreateSnapshotCommand());
		commands.add(new StartMethodParameterTraceCommand());
		commands.add(new StopMethodParameterTraceCommand());
		commands.add(new StartSynchronizationTraceCommand());
		commands.add(new StopSynchronizationTraceCommand());
		commands.add(new StartIOTraceCommand());
		commands.add(new StopIOTraceCommand());
		commands.add(new StartExceptionTraceCommand());
		commands.add(new StopExceptionTraceCommand());
		commands.add(new StartNetworkTraceCommand());
		commands.add(new StopNetworkTraceCommand());
		commands.add(new ProfilingTraceInfoCommand());

		// Sort alphabetically
		Collections.sort(commands);

	}

	/**
	 * Return the command matching the given line.
	 * 
	 * @param line
	 *            The command line with arguments.
	 * @return The command found in the given line, or null if none matches.
	 * @throws IOException
	 *             Thrown if multiple opcodes match the given line.
	 */
	public JvmProfCommand getCommand(String line) throws IOException {

		// Set the current opcode
		String commandString = line;
		// Starts at the full length so the first search finds the last space of the whole line.
		int lastIndex = commandString.length();

		// Cut off words from the end until at least one opcode matches
		LinkedList<String> candidates;
		// Shortens the line one word at a time from the end until some opcode starts with what is
		// left. Example: "start profiling timeout=15" is tried whole, then as "start profiling".
		do {
			candidates = new LinkedList<String>();
			complete(commandString, candidates);
			lastIndex = commandString.lastIndexOf(" ", lastIndex);

			// Break when all spaces have been tested
			if (lastIndex == -1) {
				// With no space left the loop ends even if nothing matched, and candidates stays
				// empty.
				break;
			}
			commandString = commandString.substring(0, lastIndex);

		} while (candidates.size() == 0);

		// Select the first candidate the line starts with
		int exactMatchIndex = -1;
		// A single candidate is accepted even when the line only abbreviates it, so "hist"
		// resolves to "history". With several, the line must start with one of them; since
		// candidates are sorted, a shorter opcode that is a prefix of a longer one is chosen
		// first.
		if (candidates.size() != 1) {
			for (int i = 0; i < candidates.size(); i++) {
				if (line.startsWith(candidates.get(i))) {
					exactMatchIndex = i;
					break;
				}
			}
		} else {
			exactMatchIndex = 0;
		}

		// Distinguish matching variants
		if (candidates.size() == 0) {
			return null;
		} else if (exactMatchIndex >= 0) {
			for (int i = 0; i < commands.size(); i++) {
				if (candidates.get(exactMatchIndex).equals(
						commands.get(i).getOpcode())) {
					return commands.get(i);
				}
			}
			return null;
		} else {
			// Several opcodes start with the input but the line spells out none of them, e.g. a
			// bare prefix shared by several commands.
			throw new IOException("Ambiguous command found.");
		}

	}

	/**
	 * Return the arguments for the given line.
	 * 
	 * @param line
	 *            The input line with the command and its arguments.
	 * @param opcode
	 *            The opcode that identifies the command.
	 * @return The Argument array with arguments.
	 */
	public Argument[] getArguments(String line, String opcode) {

		// Split arguments
		int pos = 0;
		// Skips the longest common prefix of line and opcode; the rest, trimmed, is the argument
		// text.
		for (int j = 0; j < line.length() && j < opcode.length(); j++) {
			if (line.charAt(j) != opcode.charAt(j)) {
				break;
			}
			pos++;
		}
		String arguments = line.substring(pos).trim();
		if (JvmProf.DEBUG) {
			JvmProf.getLogWriter().println("JvmProf: Arguments " + arguments);
		}

		// Sample for arguments:
		// start write trace all dumpToDisk timeout=15 resolveClassNames
		// [classFilter=a.b.c.* packageFilter=a.b.*]

		// Done.
		return createArguments(arguments);

	}

	/**
	 * Return a list of commands available in JvmProfConsole.
	 * 
	 * @return A list of commands available in JvmProfConsole.
	 */
	public ArrayList<JvmProfCommand> getCommands() {
		// Returns the registry's own list, not a copy, so changes by callers affect lookup and
		// completion.
		return commands;
	}

	/**
	 * Return the appropriate opcodes for a given buffer.
	 * 
	 * @param buffer
	 *            An incomplete opcode buffer.
	 * @param candidates
	 *            The list of matching commands.
	 */
	public void complete(String buffer, List<String> candidates) {

		// Iterate through all commands
		ArrayList<String> selection = new ArrayList<String>();
		for (int i = 0; i < commands.size(); i++) {
			selection.add(commands.get(i).getOpcode());
		}

		// Select matching opcodes
		for (int i = 0; i < selection.size(); i++) {
			// Every opcode starting with buffer is appended; an empty buffer matches all of them.
			if (selection.get(i).startsWith(buffer)) {
				candidates.add(selection.get(i));
			}
		}
		// Sorts the whole list, including entries the caller put in before.
		Collections.sort(candidates);

	}

	/**
	 * Return a list of arguments created from a given line.
	 * 
	 * @param line
	 *            A given command line.
	 * @return A list of arguments.
	 */
	private Argument[] createArguments(String line) {

		// Init arguments
		List<Argument> argList;
		argList = new LinkedList<Argument>();

		// Check for help
		String tmpLine = line.trim();
		// Only a line that is exactly "-help" counts; "-help" together with other arguments is
		// parsed as an ordinary key.
		boolean helpRequested = checkForHelp(tmpLine);
		if (helpRequested) {
			return new Argument[] { new Argument("-help", null) };
		}

		// Extract vmIndex if present
		tmpLine = checkForVm(tmpLine, argList);

		// Parse remaining arguments
		String[] tokens;
		if (tmpLine.equals("")) {
			tokens = new String[0];
		} else {
			tokens = Tokenizer.split(tmpLine, " ");
		}
		for (int i = 0; i < tokens.length; i++) {
			String key = null;
			String value = "";
			String currentTok = tokens[i];

			// Check if token contains key-value pair
			int equal = currentTok.indexOf("=");
			// Accepted forms are "k=v", "k= v", "k =v" and "k = v". Example: "timeout = 15 x"
			// gives (timeout, 15) and (x, "").
			if (equal >= 0) {
				key = currentTok.substring(0, equal);
				if (equal != currentTok.length() - 1) {
					value = currentTok.substring(equal + 1);
					assert value.length() > 0;
				} else {
					// "k=" as the last token leaves the value empty.
					i++;
					if (i < tokens.length) {
						value = tokens[i];
					}
				}
			} else {
				// No "=" found
				assert equal == -1;
				// A key without "=" gets the empty string, not null, as its value.
				key = currentTok;
				// check for flag + value case
				i++;
				if (i < tokens.length) {
					String nextToken = tokens[i];
					equal = nextToken.indexOf("=");
					if (equal == 0) {
						assert nextToken.length() >= 1;
						if (nextToken.length() > 1) {
							value = nextToken.substring(1);
						} else {
							i++;
							if (i < tokens.length) {
								value = tokens[i];
							}
						}
					} else {
						// No value present
						i--;
					}
				}
			}
			// Add argument to the list
			argList.add(new Argument(key, value));

		}

		// Convert into argument array
		Argument[] retValue = new Argument[argList.size()];
		retValue = argList.toArray(retValue);
		return retValue;

	}

	/**
	 * Check whether a given arguments request a VM specified by its vmIndex.
	 * 
	 * @param line
	 *            The likely line.
	 * @param argList
	 *            If a vmIndex is requested, the vmIndex is added to the
	 *            argument list.
	 * @return The line without the vmIndex, since it must not be processed
	 *         later.
	 */
	private String checkForVm(String line, List<Argument> argList) {

		String tmpLine = line;
		if (tmpLine.length() != 0) {

			// Extract first argument
			int firstSpace = line.indexOf(' ');
			if (firstSpace == -1){firstSpace = tmpLine.length(); }
			String vmIndexStr = tmpLine.substring(0, firstSpace);

			// Parse first argument
			try {
				// A leading token that parses as an int, negative ones included, becomes the "vm"
				// argument and is always first in the list; a number outside int range stays an
				// ordinary token.
				Integer.parseInt(vmIndexStr);
				// If the number was the only token, nothing remains to parse.
				tmpLine = (firstSpace + 1) < tmpLine.length() ? tmpLine
						.substring(firstSpace + 1) : "";
				argList.add(new Argument("vm", vmIndexStr));
			} catch (NumberFormatException ex) {
				// Not an argument
			}

		}

		return tmpLine;

	}

	/**
	 * Check whether a given line requests for help, descibed by
	 * '-help'.
	 * 
	 * @param line
	 *            The likely line.
	 * @return True if the line requests for help.
	 */
	private boolean checkForHelp(String line) {

		if (line.length() != 0 && line.equals("-help")) {
			return true;
		}
		return false;

	}

}
