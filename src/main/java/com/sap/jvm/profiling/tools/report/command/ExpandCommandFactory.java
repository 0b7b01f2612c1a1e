/*
 * Parses expand command strings into ExpandAllCommand or ExpandByIndexCommand objects and returns
 * null for anything else. An optional depth= value is accepted and defaults to Integer.MAX_VALUE.
 * printUsage prints help only when the typed prefix could begin either command, and
 * getCommandProposals offers completions only while a TreeResourceController is active.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The factory for expand commands.
 */
public final class ExpandCommandFactory implements ReportCommandFactory {

	private static final String EXPAND_ALL_PREFIX = "expand all"; //$NON-NLS-1$
	/**
	 * The trailing space matters because create trims its input first, so a bare 'expand by index'
	 * never matches this prefix and yields null.
	 */
	private static final String EXPAND_BY_INDEX_PREFIX = "expand by index "; //$NON-NLS-1$
	private static final String EXPANSION_LEVEL_PREFIX = "depth="; //$NON-NLS-1$

	/**
	 * Factory method.
	 * @param command	the command string
	 * @return			the {@link ReportCommand} if the command string is an expand command
	 * 					<code>null</code> otherwise
	 * @throws JvmProfReportException	if an expand command was detected but there were syntax errors
	 */
	@Override
	public ReportCommand create(String command) throws JvmProfReportException {
		String c = command.trim();
		if (c.startsWith(EXPAND_ALL_PREFIX)) {
			if (c.length() == EXPAND_ALL_PREFIX.length()) {
				/* simple expand all command without the maximum depth parameter */
				return new ExpandAllCommand(Integer.MAX_VALUE);
			}
			// Text after 'expand all' that does not start with depth= falls through to the
			// by-index check below and so ends in null. 'expand all depth=' with nothing after
			// fails in parseInt and throws.
			String depth = c.substring(EXPAND_ALL_PREFIX.length()).trim();
			if (depth.startsWith(EXPANSION_LEVEL_PREFIX)) {
				String level = depth.substring(EXPANSION_LEVEL_PREFIX.length()).trim();
				try {
					return new ExpandAllCommand(Integer.parseInt(level));
				} catch (NumberFormatException e) {
					throw new JvmProfReportException("Invalid maximum expansion depth specified: " + level);
				}
			}
		}
		if (c.startsWith(EXPAND_BY_INDEX_PREFIX)) {
			String depth = c.substring(EXPAND_BY_INDEX_PREFIX.length()).trim();
			int level = Integer.MAX_VALUE;
			if (depth.startsWith(EXPANSION_LEVEL_PREFIX)) {
				/* expanding by index with a maximum expansion depth */
				String levelPart = depth.substring(EXPANSION_LEVEL_PREFIX.length()).trim();
				// The depth value runs up to the first space and the rest is the index list:
				// 'expand by index depth=2 4 7' gives level '2' and remaining '4 7'. With no
				// space, as in 'depth=3', the index list is empty.
				int separatorIndex = levelPart.indexOf(' ');
				if (separatorIndex < 0) {
					separatorIndex = levelPart.length();
				}
				depth = levelPart.substring(separatorIndex).trim();
				levelPart = levelPart.substring(0, separatorIndex);
				try {
					level = Integer.parseInt(levelPart);
				} catch (NumberFormatException e) {
					throw new JvmProfReportException("Invalid maximum expansion depth specified: " + levelPart);
				}
			}
			/* the remaining string should contain index sequences */
			String indicesPart = depth;
			// Runs of spaces produce empty tokens, which are skipped below. An input with no
			// indices still yields a command, with a zero-length index array.
			String[] indicesStrings = indicesPart.split(" "); //$NON-NLS-1$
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
			return new ExpandByIndexCommand(level, indices.toArray(new Integer[indices.size()]));
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean printUsage(String commandPrefix) {
		if (commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// Help is printed only when the trimmed prefix is a start of one of the two command
			// prefixes, so 'exp' or 'expand by index' prints it while 'expand all depth=2' does
			// not. A null prefix always prints.
			if ((prefix.length() > EXPAND_ALL_PREFIX.length() || !EXPAND_ALL_PREFIX.startsWith(prefix))
				&& (prefix.length() > EXPAND_BY_INDEX_PREFIX.length() || !EXPAND_BY_INDEX_PREFIX.startsWith(prefix))) {
				return false;
			}
		}
		System.out.println("Expands the current tree"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Usage:"); //$NON-NLS-1$
		System.out.println("  expand all [depth=<expansion-depth>]"); //$NON-NLS-1$
		System.out.println("  expand by index [depth=<expansion-depth>] <indices>"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Definitions:"); //$NON-NLS-1$
		System.out.println("  <expansion-depth>      Maximum number of hierarchy levels to expand."); //$NON-NLS-1$
		System.out.println("                         The default is to expand all levels."); //$NON-NLS-1$
		System.out.println("  <indices>              An arbitrary list of indices to expand separated by ' ' characters."); //$NON-NLS-1$
		System.out.println("                         The first entry has the index 0."); //$NON-NLS-1$
		System.out.println();
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
		Object context = executionContext.getController();
		if (!(context instanceof TreeResourceController)) {
			return;
		}

		getCommandProposalsImpl(commandPrefix, commands, EXPAND_ALL_PREFIX);
		getCommandProposalsImpl(commandPrefix, commands, EXPAND_BY_INDEX_PREFIX);

	}

	/**
	 * Offers the bare command prefix while the input is a strict start of it. Once the input
	 * contains the whole prefix, it offers the prefix plus depth= as long as the rest is empty or
	 * a start of depth=, so 'expand all' and 'expand all de' both yield 'expand all depth='.
	 */
	private void getCommandProposalsImpl(String commandPrefix, List<String> commands, String expandPrefix) {
		if (expandPrefix.startsWith(commandPrefix) && expandPrefix.length() > commandPrefix.length()) {
			commands.add(expandPrefix);
		}
		if (commandPrefix.startsWith(expandPrefix)) {
			String depthPrefix = commandPrefix.substring(expandPrefix.length()).trim();
			if (EXPANSION_LEVEL_PREFIX.startsWith(depthPrefix)) {
				// The by-index prefix already ends with a space, so a separator is inserted only
				// after 'expand all'.
				boolean hasSpace = expandPrefix.endsWith(" "); //$NON-NLS-1$
				commands.add(expandPrefix + (hasSpace ? "" : " ") + EXPANSION_LEVEL_PREFIX); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
