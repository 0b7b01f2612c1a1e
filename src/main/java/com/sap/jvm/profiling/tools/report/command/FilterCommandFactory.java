/*
 * Turns 'filter by' strings into either an allocated-class filter command or a method filter
 * command, and returns null for any other string. Help is printed for prefixes of 'filter by ' or
 * for full filter commands. Proposals are given only for table or tree controllers. The
 * allocated-class form is offered only when the current snapshot is an allocation snapshot, and
 * the plain form only for tables, the one controller type FilterCommand accepts.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportCommandFactory;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.List;

/**
 * The factory for filter commands.
 */
public final class FilterCommandFactory implements ReportCommandFactory {

	private static final String FILTER_PREFIX = "filter by "; //$NON-NLS-1$
	private static final String FILTER_BY_ALLOCATED_CLASS_PREFIX = "filter by allocated class "; //$NON-NLS-1$

	/**
	 * Factory method.
	 * @param command	the command string
	 * @return			the {@link ReportCommand} if the command string is a filter command
	 * 					<code>null</code> otherwise
	 */
	@Override
	public ReportCommand create(String command) {
		String c = command.trim();
		if (!c.startsWith(FILTER_PREFIX)) {
			return null;
		}
		// The longer prefix must be tested first because it also starts with 'filter by '. Here
		// 'filter by allocated class java.*' yields pattern 'java.*' rather than the method
		// pattern 'allocated class java.*'.
		if (c.startsWith(FILTER_BY_ALLOCATED_CLASS_PREFIX)) {
			String pattern = c.substring(FILTER_BY_ALLOCATED_CLASS_PREFIX.length()).trim();
			return new FilterByAllocatedClassCommand(pattern);
		} else {
			// Because c is trimmed yet still starts with a prefix ending in a space, at least one
			// non-space character follows, so the pattern here and above is never empty.
			String pattern = c.substring(FILTER_PREFIX.length()).trim();
			return new FilterCommand(pattern);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean printUsage(String commandPrefix) {
		if (commandPrefix != null) {
			String prefix = commandPrefix.trim();
			// Help prints when the trimmed prefix is shorter than and a start of 'filter by ',
			// such as 'filt' or 'filter by', or when it already begins with 'filter by ', such as
			// 'filter by *.x'. Anything else returns false.
			if ((prefix.length() >= FILTER_PREFIX.length() || !FILTER_PREFIX.startsWith(prefix))
					&& (prefix.length() < FILTER_PREFIX.length() || !prefix.startsWith(FILTER_PREFIX))) {
				return false;
			}
		}
		System.out.println("Filter the profiling data by a given method pattern"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Usage:"); //$NON-NLS-1$
		System.out.println("  filter by <pattern>"); //$NON-NLS-1$
		System.out.println("  filter by allocated class <pattern>"); //$NON-NLS-1$
		System.out.println();
		System.out.println("Definitions:"); //$NON-NLS-1$
		System.out.println("  <pattern>              The class/method pattern to filter by."); //$NON-NLS-1$
		System.out.println("                         The pattern can contain '*' and '?' wildcards."); //$NON-NLS-1$
		System.out.println("                         Example: '*.hashCode()' matches all methods named hashCode with no arguments."); //$NON-NLS-1$
		System.out.println();
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void getCommandProposals(String commandPrefix, List<String> commands, ReportExecutionContext executionContext) {
		Object context = executionContext.getController();
		if (!(context instanceof TableResourceController) && !(context instanceof TreeResourceController)) {
			return;
		}
		ResourceController<?> controller = (ResourceController<?>) context;
		ProfilingSession session = controller.getController().getProfilingSession();
		SnapshotResourceManager resourceManager = SnapshotResourceManagerFactory.get(session);
		// The snapshot behind the controller's resource name supplies the type tested below.
		Snapshot snapshot = resourceManager.getSnapshot(controller.getResourceName());
		// The allocated-class prefix is proposed only while the input is a strict start of it.
		if (snapshot.getType() == SnapshotType.ALLOCATION_SNAPSHOT
				&& FILTER_BY_ALLOCATED_CLASS_PREFIX.startsWith(commandPrefix)
				&& FILTER_BY_ALLOCATED_CLASS_PREFIX.length() > commandPrefix.length()) {
			commands.add(FILTER_BY_ALLOCATED_CLASS_PREFIX);
		}
		if (!(context instanceof TableResourceController)) {
			return;
		}
		if (FILTER_PREFIX.startsWith(commandPrefix) && FILTER_PREFIX.length() > commandPrefix.length()) {
			commands.add(FILTER_PREFIX);
		}
	}
}
