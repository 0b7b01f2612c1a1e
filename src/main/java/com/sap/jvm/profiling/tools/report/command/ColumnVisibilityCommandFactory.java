/*
 * Turns four typed column commands into add or remove commands for the current table or tree, and
 * supplies their help text and completion proposals. The column helpers at the end map visibility
 * sets to the lowercase names users type and back again. Proposals come from the active
 * controller's model: its spec lists every possible column, and its '|'-separated visibility
 * string lists the columns now shown.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.VisibilitySet;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ColumnVisibilityCommandFactory implements ReportCommandFactory {

	private static final String ADD_COLUMN_PREFIX = "add column ";
	private static final String ADD_ALL_COLUMNS_PREFIX = "add all columns";
	private static final String REMOVE_COLUMN_PREFIX = "remove column ";
	private static final String REMOVE_ALL_NON_DEFAULT_COLUMNS_PREFIX = "remove all non-default columns";
	
	/**
	 * Returns null when the trimmed text matches none of the four forms. A column name keeps any
	 * inner spaces after the keyword: "add column total" yields "total". A bare "add column" also
	 * gives null, because trimming removes the trailing space that the prefix needs.
	 */
	public ReportCommand create(String command) throws JvmProfReportException {
		String c = command.trim();
		if(c.equals(ADD_ALL_COLUMNS_PREFIX)) {
			return new AddAllColumnsCommand();
		}
		else if(c.equals(REMOVE_ALL_NON_DEFAULT_COLUMNS_PREFIX)) {
			return new RemoveNonDefaultColumnsCommand();
		}
		else if(c.startsWith(ADD_COLUMN_PREFIX)) {
			String content = c.substring(ADD_COLUMN_PREFIX.length());
			return new AddColumnCommand(content);
		}
		else if(c.startsWith(REMOVE_COLUMN_PREFIX)) {
			String content = c.substring(REMOVE_COLUMN_PREFIX.length());
			return new RemoveColumnCommand(content);
		}
		
		return null;
	}

	public boolean printUsage(String commandPrefix) {
		if(commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// Help prints only when the trimmed prefix begins one of the keywords and is no longer
			// than it. For example, "add" and "add column " (trimmed to "add column") match, while
			// "add column x" does not. A null prefix always prints.
			if(!(prefix.length() <= ADD_COLUMN_PREFIX.length() && ADD_COLUMN_PREFIX.startsWith(prefix)) && 
				!(prefix.length() <= ADD_ALL_COLUMNS_PREFIX.length() && ADD_ALL_COLUMNS_PREFIX.startsWith(prefix)) && 
				!(prefix.length() <= REMOVE_COLUMN_PREFIX.length() && REMOVE_COLUMN_PREFIX.startsWith(prefix)) && 
				!(prefix.length() <= REMOVE_ALL_NON_DEFAULT_COLUMNS_PREFIX.length() && REMOVE_ALL_NON_DEFAULT_COLUMNS_PREFIX.startsWith(prefix))) {
				return false;
			}
		}
		
		System.out.println("Adds/removes columns from the table or tree output");
		System.out.println();
		System.out.println("Usage:");
		System.out.println("  "+ADD_COLUMN_PREFIX+"<column>");
		System.out.println("  "+ADD_ALL_COLUMNS_PREFIX);
		System.out.println("  "+REMOVE_COLUMN_PREFIX+"<column>");
		System.out.println("  "+REMOVE_ALL_NON_DEFAULT_COLUMNS_PREFIX);
		System.out.println();
		System.out.println("Definitions:");
		System.out.println("  <column>               The name of the column to add or remove by.");
		System.out.println("                         The range of valid names is specific for each statistic or tree.");
		System.out.println("                         (All possible column names are shown in case the name is unknown.)");
		System.out.println();
	    return true;
	}

	/**
	 * The typed prefix is not trimmed here, so its spaces must line up with the keywords exactly.
	 */
	public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
		Object context = executionContext.getController();
		// Value-set controllers pass this check but set no spec below, so they get only the two
		// fixed keywords.
		if(!(context instanceof TableResourceController) && !(context instanceof TreeResourceController) && !(context instanceof ValueSetResourceController)) {
			return;
		}
		if(ADD_ALL_COLUMNS_PREFIX.startsWith(commandPrefix)) {
			commands.add(ADD_ALL_COLUMNS_PREFIX);
		}
		if(REMOVE_ALL_NON_DEFAULT_COLUMNS_PREFIX.startsWith(commandPrefix)) {
			commands.add(REMOVE_ALL_NON_DEFAULT_COLUMNS_PREFIX);
		}
		
		TypedColumnSpec spec = null;
		String[] currentVisibility = null;
		if(context instanceof TableResourceController) {
			TableResourceController controller = (TableResourceController) context;
			spec = controller.getModel().getSpec();
			// The pattern "[|]" splits on a literal '|', since a bare "|" in a regex would mean
			// alternation.
			currentVisibility = controller.getModel().getColumnVisibility().split("[|]");
		}
		else if(context instanceof TreeResourceController) {
			TreeResourceController controller = (TreeResourceController) context;
			spec = controller.getModel().getSpec();
			currentVisibility = controller.getModel().getColumnVisibility().split("[|]");
		}
		// The bare keyword is proposed only while it is still incomplete, for example for "add c".
		// Once the full "add column " has been typed, column names are proposed instead.
		if(ADD_COLUMN_PREFIX.startsWith(commandPrefix) && ADD_COLUMN_PREFIX.length() > commandPrefix.length()) {
			commands.add(ADD_COLUMN_PREFIX);
		}
		if(commandPrefix.startsWith(ADD_COLUMN_PREFIX) && spec != null) {
			String column = commandPrefix.substring(ADD_COLUMN_PREFIX.length()).trim();
			// The candidates are every visibility set id minus those already visible. This
			// comparison uses the original case, and the typed filter is then checked against the
			// lowercased id.
			Set<String> sets = new HashSet<String>(Arrays.asList(getVisibilitySets(spec)));
			sets.removeAll(Arrays.asList(currentVisibility));
			for(String set : sets) {
				String columnName = set.toLowerCase();
				if(columnName.startsWith(column)) {
					commands.add(ADD_COLUMN_PREFIX+columnName);
				}
			}
		}
		if(REMOVE_COLUMN_PREFIX.startsWith(commandPrefix) && REMOVE_COLUMN_PREFIX.length() > commandPrefix.length()) {
			commands.add(REMOVE_COLUMN_PREFIX);
		}
		// Only currently visible columns are offered for removal, lowercased the same way.
		if(commandPrefix.startsWith(REMOVE_COLUMN_PREFIX) && spec != null) {
			String column = commandPrefix.substring(REMOVE_COLUMN_PREFIX.length()).trim();
			for(String set : currentVisibility    ) {
				String columnName = set.toLowerCase();
				if(columnName.startsWith(column)) {
					commands.add(REMOVE_COLUMN_PREFIX+columnName);
				}
			}
		}
	}

	/**
	 * Returns the spec's visibility set ids in spec order, with their original case.
	 */
	public static String[] getVisibilitySets(TypedColumnSpec spec){
		VisibilitySet[] visibilitySets = spec.getColumnVisibilitySets();
		String[] result = new String[visibilitySets.length];
		for(int i = 0; i < visibilitySets.length; i++){
			result[i] = visibilitySets[i].getId();
		}
		return result;
	}
	
	/**
	 * Maps a typed name back to its original-case id by exact match against the lowercased id, so
	 * a name with capitals never matches. Returns null if no id matches.
	 */
	public static String getColumnId(TypedColumnSpec spec, String column) {
		for(String set : getVisibilitySets(spec)) {
			if(column.equals(set.toLowerCase())) {
				return set;
			}
		}
		return null;
	}

	/**
	 * Lists names in the same lowercase form that getColumnId accepts. Output goes to stderr
	 * alongside error messages.
	 */
	public static void printPossibleColumns(TypedColumnSpec spec) {
		System.err.println("Available Columns:");
		for(String set : getVisibilitySets(spec)) {
			System.err.println("  "+set.toLowerCase());
		}
	}
	
}
