/*
 * Parses the four select forms into commands: "select all", "select by index", "select by content"
 * and "select top". create trims the line, picks the form by its prefix and parses the rest,
 * throwing JvmProfReportException for malformed numbers and returning null when no form matches.
 * printUsage prints one shared help text when the typed prefix fits any form. getCommandProposals
 * offers the form prefixes only while a table or tree controller is active.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates various selection commands (all, by-content, by-index, top).
 * 
 */
public final class SelectCommandFactory implements ReportCommandFactory {
    /**
     * Unlike the other prefixes this one has no trailing space, because "select all" takes no
     * argument and is matched only exactly.
     */
    private static final String SELECT_ALL_PREFIX = "select all";
    private static final String SELECT_BY_INDEX_PREFIX = "select by index ";
    private static final String SELECT_BY_CONTENT_PREFIX = "select by content ";
    private static final String SELECT_TOP_PREFIX = "select top ";
    
    /**
     * {@inheritDoc}
     */
    public ReportCommand create(String command) throws JvmProfReportException {
        String c = command.trim();
        if (c.equals(SELECT_ALL_PREFIX)) {
            return new SelectAllCommand();
        } else if (c.startsWith(SELECT_BY_INDEX_PREFIX)) {
            // Indices are separated by single spaces, and repeated spaces produce empty tokens,
            // which are skipped. Example: "select by index 3  1" yields tokens "3", "", "1" and
            // the indices [3, 1]; a token such as "x" throws "Invalid index specified: x". No
            // range check happens here; that happens when the command executes.
            String indicesPart = c.substring(SELECT_BY_INDEX_PREFIX.length());
            String[] indicesStrings = indicesPart.split(" ");
            List<Integer> indices = new ArrayList<Integer>();
            for (String s : indicesStrings) {
                if (!"".equals(s)) {
                    try {
                        indices.add(Integer.parseInt(s)); 
                    } catch (NumberFormatException e) {
                        throw new JvmProfReportException("Invalid index specified: " + s);
                    }
                }
            }
            return new SelectByIndexCommand(indices.toArray(new Integer[indices.size()]));
        } else if (c.startsWith(SELECT_BY_CONTENT_PREFIX)) {
            // The rest of the line is kept verbatim, inner spaces included; only the whole
            // command's outer whitespace was trimmed.
            String content = c.substring(SELECT_BY_CONTENT_PREFIX.length());
            return new SelectByContentCommand(content);
        } else if (c.startsWith(SELECT_TOP_PREFIX)) {
            // parseInt does not trim, so "select top  5" leaves " 5" and fails as an invalid
            // number. A negative count parses but is rejected by the SelectTopCommand constructor,
            // whose exception propagates unchanged.
            String number = c.substring(SELECT_TOP_PREFIX.length());
            try {
                return new SelectTopCommand(Integer.parseInt(number));
            } catch (NumberFormatException e) {
                throw new JvmProfReportException("Invalid number specified: " + number);
            }
        }
        // Null tells the caller that the input is not one of the select forms.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean printUsage(String commandPrefix) {
        if (commandPrefix != null) {
            String prefix = commandPrefix.trim();
            // Each form accepts a prefix that is a start of its text or already extends it, e.g.
            // "select b" fits both the by-index and by-content forms. For the top form only the
            // extending case is tested. A null prefix skips the check and always prints.
            if ((prefix.length() < SELECT_ALL_PREFIX.length() && SELECT_ALL_PREFIX.startsWith(prefix)) ||
                (prefix.length() >= SELECT_ALL_PREFIX.length() && prefix.startsWith(SELECT_ALL_PREFIX)) ||
                (prefix.length() < SELECT_BY_INDEX_PREFIX.length() && SELECT_BY_INDEX_PREFIX.startsWith(prefix)) ||
                (prefix.length() >= SELECT_BY_INDEX_PREFIX.length() && prefix.startsWith(SELECT_BY_INDEX_PREFIX)) ||
                (prefix.length() < SELECT_BY_CONTENT_PREFIX.length() && SELECT_BY_CONTENT_PREFIX.startsWith(prefix)) ||
                (prefix.length() >= SELECT_BY_CONTENT_PREFIX.length() && prefix.startsWith(SELECT_BY_CONTENT_PREFIX)) ||
                (prefix.length() >= SELECT_TOP_PREFIX.length() && prefix.startsWith(SELECT_TOP_PREFIX))) {
            } else {
                return false;
            }
        }

        System.out.println("Select a set of entries");
        System.out.println();
        System.out.println("Usage:");
        System.out.println("  " + SELECT_ALL_PREFIX);
        System.out.println("  " + SELECT_BY_INDEX_PREFIX + "<indices>");
        System.out.println("  " + SELECT_BY_CONTENT_PREFIX + "<content>");
        System.out.println("  " + SELECT_TOP_PREFIX + "<number-of-entries>");
        System.out.println();
        System.out.println("Definitions:");
        System.out.println("  <indices>              An arbitrary list of indices to select separated by ' ' characters.");
        System.out.println("                         The first entry has the index 0.");
        System.out.println("  <content>              The partial content to use as pattern.");
        System.out.println("                         All entries that contain parts of the pattern are selected.");
        System.out.println("  <number-of-entries>    The number of entries to select starting from the top.");
        System.out.println("                         For example, 10 would select the top ten entries.");
        System.out.println();
        
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
        // Proposals are offered only for table or tree controllers, and a controller that is also
        // a value set controller is excluded.
        Object context = executionContext.getController();
        if ((context instanceof TableResourceController || context instanceof TreeResourceController) &&
            !(context instanceof ValueSetResourceController)) {
            // Each form is proposed when its text starts with the typed prefix, so "select " and
            // an empty prefix propose all four, while "select b" proposes the by-content and
            // by-index forms.
            if (SELECT_ALL_PREFIX.startsWith(commandPrefix)) {
                commands.add(SELECT_ALL_PREFIX); 
            }
            if (SELECT_BY_CONTENT_PREFIX.startsWith(commandPrefix)) {
                commands.add(SELECT_BY_CONTENT_PREFIX); 
            }
            if (SELECT_BY_INDEX_PREFIX.startsWith(commandPrefix)) {
                commands.add(SELECT_BY_INDEX_PREFIX); 
            }
            if (SELECT_TOP_PREFIX.startsWith(commandPrefix)) {
                commands.add(SELECT_TOP_PREFIX); 
            }
        }
    }
}
