package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

/**
 * Creates instances of the save command.
 * 
 */
public final class SaveCommandFactory implements ReportCommandFactory {
    /**
     * The trailing space belongs to the prefix, so a bare "save as" with no file name does not
     * match in create.
     */
    private static final String SAVE_PREFIX = "save as ";
    
    /**
     * {@inheritDoc}
     */
    public ReportCommand create(String command) {
        String c = command.trim();
        if (!c.startsWith(SAVE_PREFIX)) {
            return null;
        }
        
        // Example: "  save as  out.snap " trims to "save as  out.snap", the text after the 8
        // prefix characters is " out.snap", and the second trim gives "out.snap".
        String file = c.substring(SAVE_PREFIX.length()).trim();
        return new SaveCommand(file);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean printUsage(String commandPrefix) {
        if (commandPrefix != null) {
            String prefix = commandPrefix.trim();
            // Help is shown when the trimmed prefix is a start of "save as " (e.g. "sav") or
            // already extends it (e.g. "save as x"); anything else returns false without printing.
            // A null prefix skips this test and always prints.
            if ((prefix.length() < SAVE_PREFIX.length() && SAVE_PREFIX.startsWith(prefix)) ||
                (prefix.length() >= SAVE_PREFIX.length() && prefix.startsWith(SAVE_PREFIX))) {
            } else {
                return false;
            }
        }

        System.out.println("Saves the current profiling session to a snapshot file");
        System.out.println();
        System.out.println("Usage:");
        System.out.println("  " + SAVE_PREFIX + "< file>");
        System.out.println();
        System.out.println("Definitions:");
        System.out.println("  < file>                 The name of the snapshot file to create.");
        System.out.println();
        
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
        // The full prefix is proposed whenever the typed text is a start of it, including an empty
        // prefix.
        if (SAVE_PREFIX.startsWith(commandPrefix)) {
            commands.add(SAVE_PREFIX);
        }
    }
}
