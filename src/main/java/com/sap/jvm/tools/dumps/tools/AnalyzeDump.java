/*
 * Runs one inspection operation against a dump file, either once from the command-line arguments
 * or repeatedly from an interactive console. Both modes load the dump into the shared static field
 * through DumpFactory, then hand it and the remaining words to a DumpOperation. The console adds
 * tab completion of operation names and a small history that can be replayed with commands
 * starting with "!". The operation registry is built once when the class loads, so main and the
 * console see the same sorted list.
 */
package com.sap.jvm.tools.dumps.tools;

import com.sap.jvm.tools.console.Completor;
import com.sap.jvm.tools.console.ConsoleReader;
import com.sap.jvm.tools.dumps.api.Dump;
import com.sap.jvm.tools.dumps.api.DumpFactory;
import com.sap.jvm.tools.dumps.tools.jvm.operation.DumpFields;
import com.sap.jvm.tools.dumps.tools.jvm.operation.DumpMappedRegions;
import com.sap.jvm.tools.dumps.tools.jvm.operation.DumpMemory;
import com.sap.jvm.tools.dumps.tools.jvm.operation.DumpSymbolAddresses;
import com.sap.jvm.tools.dumps.tools.jvm.operation.ExamineOop;
import com.sap.jvm.tools.dumps.tools.jvm.operation.FindPrevOop;
import com.sap.jvm.tools.dumps.tools.jvm.operation.FindSymbolOfAddress;
import com.sap.jvm.tools.dumps.tools.jvm.operation.GetKlassOopByName;
import com.sap.jvm.tools.dumps.tools.jvm.operation.GetSubClasses;
import com.sap.jvm.tools.dumps.tools.jvm.operation.PrintInitialProperties;
import com.sap.jvm.tools.dumps.tools.jvm.operation.PrintKlassOop;
import com.sap.jvm.tools.dumps.tools.jvm.operation.PrintUTF8String;
import com.sap.jvm.tools.dumps.tools.jvm.operation.PrintVersion;
import com.sap.jvm.tools.dumps.tools.jvm.operation.SearchInCompleteHeap;
import com.sap.jvm.tools.dumps.tools.jvm.operation.SearchInHeap;
import com.sap.jvm.tools.dumps.tools.jvm.operation.SearchInJavaHeap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class analyzes a given dump file. It works in two modes. Either you add
 * the command as the last arguments, or you just give the dump file and you
 * will land in a console.
 */
public class AnalyzeDump {
	/**
	 * Sorted by command name, so help listings, completion candidates and main's search all follow
	 * alphabetical order.
	 */
	private final static ArrayList<DumpOperation> operations;
	private static ConsoleReader input;
	/**
	 * Command lines in the order they were entered; "!N" uses these zero-based positions.
	 */
	private static ArrayList<String> history = new ArrayList<String>();

	/**
	 * Loaded by main or runConsole before any operation runs, then passed to every operation.
	 */
	private static Dump dump;
	static {
		operations = getOperations();
	}

	/**
	 * The parameters are passed on to the {@link DumpFactory}, so have a look
	 * there, to see what you need to pass in here.
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		// Help output ends with exit status 1, so nothing after this block runs for these
		// arguments.
		if (args.length == 0 || args[0].equals("-h") || args[0].equals("--help")) {
			System.out
					.println("Syntax: AnalysDump <dump> [<dir> ...] <operation> [<arg> ...]");
			System.out.println();
			System.out.println("<dump>     : The name of the mini dump or core dump");
			System.out.println("<dir>      : A directory containing the needed PDB files or ");
			System.out.println("             the executables containing the debugging info");
			System.out.println("<arg>      : Additional arguments to performed operation");
			System.out.println("<operation>: The operation to perform. Add '-h' after the");
			System.out.println("             operation to get additional help.");
			System.out.println();
			System.out.println("If you don't supply an operation you will be taken into a");
			System.out.println("console, where you can enter them interactively.");
			System.out.println();
			System.out.println("The following operations are supported:");
			System.out.println();
			showAvailableOperations();			
			System.exit(1);
		}

		//Are we in the console?
		if (args.length == 1) {
			// runConsole ends with System.exit, so main does not continue when only the dump is
			// given.
			runConsole(args);
		}
		//Search for the first operation in the args.
		int operationStart = 0;
		DumpOperation operation = null;
		// Takes the first argument after the dump that equals any command name. Later arguments
		// are not checked, even if they match another command.
		outer:
		for (int i = 1; i < args.length; i++) {
			for (int j = 0; j < operations.size(); j++) {
				operation = operations.get(j);
				if (args[i].equals(operation.getCommandName())) {
					operationStart = i;
					break outer;
				}
			}
		}
		//If we have no explicit operation, open a command line.
		if (operationStart < 1) {
			// No argument matched, so every argument after the dump is treated as a directory.
			runConsole(args);
		}
		// The directories lie between the dump and the operation. For example, for ["core", "d1",
		// "d2", "op", "x"], operationStart is 3, dirs is ["d1", "d2"] and the operation's
		// arguments are ["x"].
		String[] dirs = new String[operationStart - 1];
		System.arraycopy(args, 1, dirs, 0, dirs.length);
		dump = DumpFactory.getDump(args[0], dirs);
		if (dump == null) {
			System.out.println("Could not parse the dump file '"+ args[0] +"'");
			System.exit(1);
		}
		String[] arguments = new String[args.length - operationStart - 1];
		System.arraycopy(args, operationStart + 1, arguments, 0, arguments.length);
		// Here operation is the one whose name matched args[operationStart]. Any non-matching case
		// already exited through runConsole.
		operation.performOperation(dump, arguments);
	}
	
	/**
	 * @return The list of available operations.
	 */
	private static ArrayList<DumpOperation> getOperations() {
		ArrayList<DumpOperation> result = new ArrayList<DumpOperation>();
		result.add(new PrintVersion());
		result.add(new PrintInitialProperties());
		result.add(new SearchInJavaHeap());
		result.add(new SearchInHeap());
		result.add(new GetKlassOopByName());
		result.add(new PrintKlassOop());
		result.add(new GetSubClasses());
		result.add(new DumpFields());
		result.add(new DumpSymbolAddresses());
		result.add(new DumpMemory());
		result.add(new DumpMappedRegions());
		result.add(new ExamineOop());
		result.add(new PrintUTF8String());
		result.add(new SearchInCompleteHeap());
		result.add(new FindSymbolOfAddress());
		result.add(new FindPrevOop());
		// The sort follows String.compareTo, so uppercase names sort before lowercase ones.
		Collections.sort(result, new Comparator<DumpOperation>() {
			public int compare(DumpOperation o1, DumpOperation o2) {
				return o1.getCommandName().compareTo(o2.getCommandName());
			}
		});
		return result;
	}
	
	private static void showAvailableOperations() {
		// Finds the longest name so every description starts in the same column.
		int maxCommandLength = 0;
		for (DumpOperation op : operations) {
			maxCommandLength = Math.max(maxCommandLength, op.getCommandName().length());
		}
		for (DumpOperation op : operations) {
			System.out.print(op.getCommandName());
			// Pads with spaces up to the longest name. With the names "a" and "abc", the first
			// line reads "a   - ...".
			for (int i = op.getCommandName().length(); i < maxCommandLength; i++) {
				System.out.print(' ');
			}
			System.out.println(" - " +op.getShortDescription());
		}
	}

	/**
	 * Run the console.
	 * @param args
	 * @throws IOException 
	 */
	private static void runConsole(String[] args) throws IOException {
		String[] dirs = new String[args.length - 1];
		System.arraycopy(args, 1, dirs, 0, dirs.length);
		dump = DumpFactory.getDump(args[0], dirs);
		if (dump == null) {
			System.out.println("Could not parse the dump file '"+ args[0] +"'");
			System.exit(1);
		}
		// The completor offers operation names for the current input buffer.
		input = new ConsoleReader(new Completor() {
			public void complete(String buffer, List<String> candidates) {
				AnalyzeDump.completeOperation(buffer, candidates);
			}
		});
		commandLoop();
		// Exit status 0 once readLine returns null and the loop ends.
		System.exit(0);
	}

	/**
	 * Can be used to complete operation names.
	 * @param soFar So far entered operation name.
	 * @param result All possible matches.
	 */
	private static void completeOperation(String soFar, List<String> result) {
		// After "help ", offers "help <name>" for every name that extends the input. For example,
		// "help pr" yields entries such as "help printVersion"-style completions for names
		// starting with "pr".
		if (soFar.startsWith("help ")) {
			for (DumpOperation op : operations) {
				if (("help "+op.getCommandName()).startsWith(soFar)) {
					result.add("help "+ op.getCommandName());
				}
			}
		}
		// Plain names are offered too. An empty buffer matches every operation.
		for (DumpOperation op : operations) {
			if (op.getCommandName().startsWith(soFar)) {
				result.add(op.getCommandName());
			}
		}
	}

	/**
	 * Loop and read commands.
	 * @throws IOException 
	 */
	private static void commandLoop() throws IOException {
		String line;
		// Replayed commands are run but not added to history again, so the list only grows from
		// directly typed lines.
		while ((line = input.readLine(false)) != null) {
			if (line.trim().length() == 0) {
				continue;
			} else if ("!!".equals(line) || "!".equals(line)) {
				if (history.size() > 0) {
					String lastLine = history.get(history.size() - 1);
					System.out.println(lastLine);
					handleCommand(lastLine);
				}
				continue;
			} else if (line.startsWith("!") && line.length() > 1) {
				// A number selects a history entry by position. Anything else, including a
				// negative number such as "-1", is used as a prefix.
				String pattern = line.substring(1);
				int historyPos = -1;
				try {
					historyPos = Integer.parseInt(pattern);
				} catch (NumberFormatException ex) {
					//Ignore
				}
				if (historyPos >= 0 && historyPos < history.size()) {
					String lastLine = history.get(historyPos);
					System.out.println(lastLine);
					handleCommand(lastLine);
					continue;
				}
				// Searches from the newest entry backwards and runs only the first line that
				// starts with the prefix.
				for (int i = history.size() - 1; i >= 0; i--) {
					String lastLine = history.get(i);
					if (lastLine.startsWith(pattern)) {
						System.out.println(lastLine);
						handleCommand(lastLine);
						break;
					}
				}
				continue;
			}
			// handleCommand returns true on every path, so each non-blank line that does not start
			// with "!" is recorded, unknown commands included.
			if (handleCommand(line)) {
				history.add(line);
			}
		}
	}

	/**
	 * Handle the given command.
	 * @param line Handle the given command.
	 * @return True, if the command should be added to the history.
	 * @throws IOException 
	 */
	private static boolean handleCommand(String line) throws IOException {
		// Words are split on runs of whitespace, and the first word is the command.
		String[] splitted = line.split("\\s+");
		String cmd = splitted[0];
		String[] args = new String[splitted.length - 1];
		System.arraycopy(splitted, 1, args, 0, args.length);
		if ("help".equals(cmd)) {
			if (args.length == 0) {
				System.out.println("The following operations can be performed on the dump:");
				System.out.println();
				showAvailableOperations();
				System.out.println();
				System.out.println("If you want a detailed description of an operation type:");
				System.out.println("help <operation>");
				System.out.println();
				System.out.println("Type 'exit' or 'quit' to exit");
			} else if (args.length == 1) {
				// An unknown name after "help" prints nothing.
				for (DumpOperation op : operations) {
					if (op.getCommandName().equals(args[0])) {
						System.out.println(op.getLongDescription());
					}
				}
			} else {
				System.out.println("Too many arguments to 'help'");
			}
			return true;
		}
		for (DumpOperation op : operations) {
			if (cmd.equals(op.getCommandName())) {
				try {
					// A RuntimeException from the operation is printed and the loop continues, so
					// the console stays open after a failed operation.
					op.performOperation(dump, args);
					return true;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		// The exit words are checked only after no operation name matched.
		if ("exit".equals(cmd) || "quit".equals(cmd)) {
			System.exit(0);
		}
		return true;
	}
}
