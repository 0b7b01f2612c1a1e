package com.sap.jvm.tools.monitor.jvmmon.command.argument;

import com.sap.jvm.tools.console.ConsoleReader;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandArgument;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a container of arguments for a jvmmon command.
 *
 */
public class CommandArguments {
	private List<CommandArgument> commandArgs = new ArrayList<CommandArgument>();
	private CommandArgument mainArgument = null;
	
	/**
	 * Adds an integer argument
	 * @param key The key
	 * @param optional Flag if argument is optional
	 * @param defaultValue The default value
	 * @return The new argument
	 */
	public CommandIntegerArgument addIntegerArgument(String key, boolean optional, int defaultValue) {
		CommandIntegerArgument result = new CommandIntegerArgument(key, optional, defaultValue);
		addArgument(result);
		return result;
	}
	
	/**
	 * Adds a string argument
	 * @param key The key
	 * @param optional Flag if argument is optional
	 * @param defaultValue The default value
	 * @return The new argument
	 */
	public CommandStringArgument addStringArgument(String key, boolean optional, String defaultValue) {
		CommandStringArgument result = new CommandStringArgument(key, optional, defaultValue);
		addArgument(result);
		return result;
	}
	
	/**
	 * Decides which argument may take a bare value with no key. The first argument added starts as
	 * main. A required one replaces an optional main. An optional one added after a required main
	 * leaves it in place. Any other mix clears it, and once cleared it stays null, because the
	 * first two branches need a non-null main.
	 */
	private void addArgument(CommandArgument arg) {
		if(commandArgs.size() == 0) {
			mainArgument = arg;
		} else if((mainArgument != null) && (mainArgument.isOptional()) && (!arg.isOptional())) {
			mainArgument = arg; // non optional argument will be main for next test
		} else if((mainArgument != null) && (!mainArgument.isOptional()) && (arg.isOptional())) {
			// non optional main argument stays main
		} else {
			mainArgument = null; // there is no obvious main argument
		}
		commandArgs.add(arg);
	}
	
	/**
	 * Parse the input argument
	 * @param args The arguments
	 * @throws IllegalArgumentException
	 */
	public void parse(String[] args, ConsoleReader reader) throws IllegalArgumentException {
		// With no declared arguments, every token is ignored, unknown ones included.
		if(commandArgs.size() <= 0)
			return;

		// set defaults
		for(CommandArgument arg : commandArgs)
			arg.reset();

		List<String> notMatched = new ArrayList<String>();
		
		for(int i = 0; i < args.length; ++i) {
			String argValStr = args[i];
			boolean matched = false;
			// check for supported args
			for(CommandArgument arg : commandArgs) {
				// Null means the token does not belong to this argument. An empty string means it
				// matched but carries no value, so the default set by reset() stays.
				String valStr = arg.getValueString(argValStr);
				if(valStr == null)
					continue;
				
				if(valStr.length() > 0)
					arg.setValue(valStr);
				arg.setParsed();
				matched = true;
				break;
			}
			if(matched)
				continue;
			
			notMatched.add(argValStr);
		}
		
		// if there is just one not macthed argument and if there is a non
		// optional argument which is not already set, try to set this
		if(notMatched.size() == 1) {
			if((mainArgument != null) && (!mainArgument.isParsed())) {
				String valToMatch = notMatched.get(0);
				try {
					mainArgument.setValue(valToMatch); // may throw
					mainArgument.setParsed();
					notMatched.clear();
				} catch(IllegalArgumentException e) {}
			}
		}
		
		// Only the first unmatched token appears in the message.
		if(notMatched.size() > 0)
			throw new IllegalArgumentException("unknown argument " + notMatched.get(0));
		
		// check if any not optional argument is missing
		for(CommandArgument arg : commandArgs) {
			if((!arg.isOptional()) && (!arg.isParsed())) {
				// try to enter interactive
				if(reader != null) {
					System.out.print(arg.getKey() + " = ");
					try {
						// A value read here is not marked as parsed. An IOException falls through
						// to the missing-argument error below.
						arg.setValue(reader.readLine());
						continue;
					} catch(IOException e) {
					}
				}								
				throw new IllegalArgumentException("non optional argument '" + arg.getKey() + "' is missing");
			}
		}
	}
}
