/*
 * Turns the area commands of time series reports into command objects, prints their usage and
 * proposes completions for interactive input. create matches the trimmed input against the keyword
 * constants and returns null for anything else. Proposals come from the active time series model:
 * areas not yet visible that hold data for add, and visible areas for remove. printPossibleAreas
 * is also called by AddAreaCommand to list valid names after an unknown one.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AreaVisibilityCommandFactory implements ReportCommandFactory
{
    /**
     * Two of the keywords end in a space, so the argument starts right after it and a proposed
     * keyword is ready for typing the name.
     */
    private static final String ADD_AREAS_PREFIX = "add area ";
    private static final String ADD_ALL_AREAS_PREFIX = "add all areas";
    private static final String REMOVE_AREA_PREFIX = "remove area ";

    public ReportCommand create(String command)
        throws JvmProfReportException
    {
        // After trimming, "add area " followed only by blanks becomes "add area" without its
        // space, matches no branch and returns null.
        String c = command.trim();

        if (c.equals(ADD_ALL_AREAS_PREFIX))
        {
            return new AddAllAreasCommand();
        }
        else if (c.startsWith(ADD_AREAS_PREFIX))
        {
            // The name is not trimmed again, so extra spaces between keyword and name stay part of
            // it.
            String content = c.substring(ADD_AREAS_PREFIX.length());
            
            return new AddAreaCommand(content);
        }
        else if (c.startsWith(REMOVE_AREA_PREFIX))
        {
            String content = c.substring(REMOVE_AREA_PREFIX.length());

            return new RemoveAreaCommand(content);
        }

        return null;
    }

    public boolean printUsage(String commandPrefix)
    {
        // A null prefix means the caller wants usage printed with no filtering.
        if (commandPrefix != null)
        {
            String prefix = commandPrefix.trim();

            // Prints only if the trimmed prefix could still grow into one of the keywords: "add"
            // or "remove" passes, while "add area heap" is longer than "add area " and returns
            // false.
            if (!((prefix.length() <= ADD_AREAS_PREFIX.length() &&
                   ADD_AREAS_PREFIX.startsWith(prefix)) ||
                  (prefix.length() <= ADD_ALL_AREAS_PREFIX.length() &&
                   ADD_ALL_AREAS_PREFIX.startsWith(prefix)) ||
                  (prefix.length() <= REMOVE_AREA_PREFIX.length() &&
                   REMOVE_AREA_PREFIX.startsWith(prefix))))
            {
                return false;
            }
        }

        System.out.println("Adds/removes areas from the time series output");
        System.out.println();
        System.out.println("Usage:");
        System.out.println("  add area <area>");
        System.out.println("  add all areas");
        System.out.println("  remove area <area>");
        System.out.println();
        System.out.println("Definitions:");
        System.out.println("  <area>                 The name of the area " +
                           "to add or remove.");
        System.out.println("                         The range of valid " +
                           "names is specific for each time series.");
        System.out.println("                         (All possible areas " +
                           "names are shown in case the name is unknown.)");
        System.out.println();

        // True tells the caller that usage text was printed.
        return true;
    }

    public void getCommandProposals(String commandPrefix, List<String> commands,
                                    ReportExecutionContext executionContext)
    {
        Object context = executionContext.getController();

        // Proposals are offered only while the active controller is a time series.
        if (!(context instanceof TimeSeriesResourceController))
        {
            return;
        }

        // Offered for any prefix of the keyword, including the empty prefix and the full text.
        if (ADD_ALL_AREAS_PREFIX.startsWith(commandPrefix))
        {
            commands.add(ADD_ALL_AREAS_PREFIX);
        }

        TimeSeriesResourceController controller =
            (TimeSeriesResourceController) context;
        TypedTimeSeriesModel model = controller.getModel();

        // The bare keyword is proposed only while the typed text is strictly shorter, so it is not
        // offered again once fully typed.
        if (ADD_AREAS_PREFIX.startsWith(commandPrefix) &&
            ADD_AREAS_PREFIX.length() > commandPrefix.length())
        {
            commands.add(ADD_AREAS_PREFIX);
        }

        if (commandPrefix.startsWith(ADD_AREAS_PREFIX))
        {
            String area = commandPrefix.substring(ADD_AREAS_PREFIX.length()).trim();

            // Candidates are the tags minus the visible areas: tags heap, perm, code with heap
            // visible and input "add area p" propose "add area perm" if perm has data. HashSet
            // iteration makes the proposal order unspecified.
            Set<String> sets = new HashSet<String>(Arrays.asList(model.getTags()));

            sets.removeAll(Arrays.asList(model.getVisibilitySet()));

            for (String set : sets)
            {
                if (set.startsWith(area) && !model.isEmpty(set))
                {
                    commands.add(ADD_AREAS_PREFIX + set);
                }
            }
        }

        if (REMOVE_AREA_PREFIX.startsWith(commandPrefix) &&
            REMOVE_AREA_PREFIX.length() > commandPrefix.length())
        {
            commands.add(REMOVE_AREA_PREFIX);
        }

        if (commandPrefix.startsWith(REMOVE_AREA_PREFIX))
        {
            String area = commandPrefix.substring(REMOVE_AREA_PREFIX.length()).trim();

            // Removal proposals come from the visible set alone; data content is not checked here.
            for (String set : model.getVisibilitySet())
            {
                if (set.startsWith(area))
                {
                    commands.add(REMOVE_AREA_PREFIX + set);
                }
            }
        }
    }

    /**
     * Lists the tags that hold data, sorted without regard to case, on standard error, which are
     * the names AddAreaCommand will accept and add.
     */
    public static void printPossibleAreas(TypedTimeSeriesModel model)
    {
        System.err.println("Possible areas are: ");
        String[] tags = model.getTags();
        
        Arrays.sort(tags, String.CASE_INSENSITIVE_ORDER);
        
        for (String v : tags)
        {
            if (!model.isEmpty(v))
            {
                System.err.println(v);
            }
        }
    }
}
