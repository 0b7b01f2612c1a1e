/*
 * Turns cache input into CacheCommand objects, prints usage text and proposes completions while
 * the active controller is a table. Plain cache stores under the default name, and "cache as
 * <name>" uses the trimmed rest of the line as the name.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

public final class CacheCommandFactory implements ReportCommandFactory
{
    public static final String DEFAULT_CACHE_NAME = "OLD";
    private static final String CACHE_PREFIX = "cache";
    private static final String CACHE_WITH_NAME_PREFIX = "cache as ";

    public ReportCommand create(String command)
        throws JvmProfReportException
    {
        String c = command.trim();

        // Exact match after trimming; text such as "cacheX" falls through to null.
        if (c.equals(CACHE_PREFIX))
        {
            return new CacheCommand(DEFAULT_CACHE_NAME);
        }
        else if (c.startsWith(CACHE_WITH_NAME_PREFIX))
        {
            // "cache as" followed only by blanks trims to "cache as" without its space, so it
            // misses this branch and returns null rather than creating an empty name.
            String name = c.substring(CACHE_WITH_NAME_PREFIX.length()).trim();

            return new CacheCommand(name);
        }

        return null;
    }

    public boolean printUsage(String commandPrefix)
    {
        if (commandPrefix != null)
        {
            String prefix = commandPrefix.trim();

            // Prints only when the trimmed prefix is a prefix of "cache" itself, such as "ca" or
            // "cache"; a null prefix always prints.
            if (!CACHE_PREFIX.startsWith(prefix))
            {
                return false;
            }
        }

        System.out.println("Cache the current statistic for comparisons");
        System.out.println();
        System.out.println("Usage:");
        System.out.println("  cache");
        System.out.println("  cache as <name>");
        System.out.println();
        System.out.println("Definitions:");
        System.out.println("  <name>                 The optional name of " +
                           "the current statistic.");
        System.out.println("                         The default name is '" +
                           DEFAULT_CACHE_NAME + "'.");
        System.out.println();

        return true;
    }

    public void getCommandProposals(String commandPrefix, List<String> commands,
                                    ReportExecutionContext executionContext)
    {
        Object context = executionContext.getController();

        if (!(context instanceof TableResourceController))
        {
            return;
        }

        // Matches any prefix of the keyword, including the empty prefix.
        if (CACHE_PREFIX.startsWith(commandPrefix))
        {
            commands.add(CACHE_PREFIX);
        }

        // Offered once the input goes past "cache" and still fits "cache as ": "cache " and "cache
        // a" propose it, while "cac" gets only "cache".
        if (commandPrefix.length() > CACHE_PREFIX.length() &&
            CACHE_WITH_NAME_PREFIX.startsWith(commandPrefix))
        {
            commands.add(CACHE_WITH_NAME_PREFIX);
        }
    }
}
