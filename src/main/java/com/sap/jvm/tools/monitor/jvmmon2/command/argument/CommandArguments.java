package com.sap.jvm.tools.monitor.jvmmon2.command.argument;

import com.sap.jvm.tools.console.ConsoleReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Holder for an Command argument Set.
 * 
 * Allows parsing for a string array and store/discard the matching arguments
 */
public class CommandArguments {
    
    /**
     * List of registered arguments
     */
    private ArrayList<CommandArgument> commandArgs = new ArrayList<CommandArgument>();
    
    /**
     * The main argument 
     */
    private CommandArgument mainArgument = null;
    
    /**
     * Constructor
     */
    public CommandArguments() {
    }
    
    public CommandIntegerArgument addIntegerArgument( String key, boolean isOptional, int defaultVal ) {
        CommandIntegerArgument result = new CommandIntegerArgument( key, isOptional, defaultVal );
        addArgument(result);
        return result;
    }
    
    public CommandStringArgument addStringArgument( String key, boolean isOptional, String defaultVal ) {
        CommandStringArgument result = new CommandStringArgument( key, isOptional, defaultVal );
        addArgument(result);
        return result;
    }    
    
    /**
     * Tracks the one argument that may be given without its key. Required A then optional B keeps
     * A. Optional A then required B switches to B. Two optional or two required arguments leave
     * none, and once it is none it stays none.
     */
    private void addArgument( CommandArgument arg ) {
        if( commandArgs.size() == 0 ) {
            // first argument, it is allowed to provide the value without support the key
            // this works only if there is only one argument, or there is exactly one non optional argument 
            // and all other are optional
            mainArgument = arg; 
        } else if( mainArgument != null && mainArgument.isOptional() && !arg.isOptional() ) {
            // all other parameters should be optional
            mainArgument = arg;
        } else if( mainArgument != null && !mainArgument.isOptional() && arg.isOptional() ) {
            // this is OK
        } else {
            mainArgument = null;
        }
        commandArgs.add(arg);
    }
    
    /**
     * Try to assign the string arguments in the arg array to this CommandArguments
     * 
     *  - allowed formats:
     *  <key>=<val>
     *  or
     *  <val> (allowed if there is only one argument or only one argument is non optional) 
     * 
     * @param  args             Array of strings representing the arguments to parse
     * @param  reader           The console reader to get values for non optional arguments not found in the args array 
     * @throws IllegalArgumentException 
     */
    public void parse( String[] args, ConsoleReader reader ) throws IllegalArgumentException {
        if( commandArgs.size() <= 0 ) {
            return;
        }
        
        // Clear earlier results so a reused instance starts from defaults.
        for( CommandArgument arg : commandArgs ) {
            arg.reset();
        }        
        
        // check for each argument string if it's a parameter or not
        ArrayList<String> notMatched = new ArrayList<String>();
        for( int i=0; i<args.length; i++) {
            String argValStr = args[i];
            boolean matched = false;
            // Registration order decides the match. The first argument whose key is a prefix of
            // the string takes it, or throws if no '=' follows that key.
            for( CommandArgument arg : commandArgs ) {
                String valStr = arg.getValueString( argValStr );
                if( valStr == null ) {
                    continue;
                }
                // An empty value such as "n=" keeps the default but still marks the argument as
                // parsed.
                if( valStr.length() > 0 ) {
                    arg.setValue(valStr);
                }
                arg.setParsed();
                matched = true;
                break;
            }
            if( !matched ) {
                notMatched.add( argValStr );
            }    
        }
        
        // A value without a key is taken only if it is the single leftover string and the main
        // argument was not already given by key.
        if( notMatched.size() == 1 && mainArgument != null && !mainArgument.isParsed() ) {
            // check if there is only one argument name not removed and there a unparsed main argument which could be this value 
            String valToMatch = notMatched.get(0);
            // If conversion fails, the string stays in notMatched and is reported as an unknown
            // argument, not as a bad value.
            try {
                mainArgument.setValue(valToMatch);
                mainArgument.setParsed();
                notMatched.clear();
            } catch (IllegalArgumentException e) {
                // don't treat it as fail here, the unmatched value is reported below
            }
        }
        
        // With several leftovers only the first is named in the error.
        if( notMatched.size() > 0 ) {
            // there are still string to match, someone to try to assign a unknown variable
            throw new IllegalArgumentException("unknown argument " + notMatched.get(0) );
        }
        
        // check if for every non optional argument a value was set
        // ask user for non optional arguments
        for( CommandArgument arg : commandArgs ) {
            // Only required arguments are prompted for. A null reader or a read failure ends in
            // the missing-argument error.
            if( !arg.isOptional() && !arg.isParsed() ) {
                // no value found for a non optional parameter, ask user
                if( reader != null ) {
                    System.out.print(arg.getKey() + " = ");
                    try {
                        // The line read is converted like a command value, so a non-numeric entry
                        // for an integer argument throws here.
                        arg.setValue(reader.readLine());
                        continue;
                    } catch (IOException e) {
                        // fall through
                    }
                }
                throw new IllegalArgumentException("non optional argument '" + arg.getKey() + "' is missing");
            }
        }
    }
}
