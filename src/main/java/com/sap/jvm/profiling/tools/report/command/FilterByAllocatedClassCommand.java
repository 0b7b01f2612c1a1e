/*
 * Filters a table or tree controller's data by allocated class and moves the report context to the
 * controller the filter returns. The filter method is found and called through reflection on the
 * controller's runtime class. The result then passes through two ShowStatisticCommand helpers, and
 * in interactive mode the entry count is printed. Reflection failures and filter parse errors are
 * all rethrown as JvmProfReportException.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.snapshot.filter.ClassFilter;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The command for filtering a dataset by allocated class.
 */
public final class FilterByAllocatedClassCommand implements ReportCommand {

	private final String pattern;

	/**
	 * Creates a new command.
	 * @param pattern	the allocated class pattern to filter for
	 */
	public FilterByAllocatedClassCommand(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		Object input = context.getController();
		if (input instanceof TableResourceController || input instanceof TreeResourceController) {
			ProfilingSession session = context.getFileController().getProfilingSession();
			try {
				// A controller class without a public filterByAllocatedClass(ClassFilter[]) method
				// ends in NoSuchMethodException and the same unsupported-type message as the else
				// branch.
				Method method = input.getClass().getMethod("filterByAllocatedClass", ClassFilter[].class); //$NON-NLS-1$
				ClassFilter filter = new ClassFilter(session, this.pattern, this.pattern);
				// Typed as Object so invoke receives the array as its single argument instead of
				// spreading it over its varargs parameter.
				Object params = new ClassFilter[] { filter };
				Object result = method.invoke(input, params);
				ShowStatisticCommand.ensureContentCreated(result);
				ShowStatisticCommand.makeInitial(result);
				if (context.isInteractive()) {
					String entries;
					if (result instanceof TableResourceController) {
						TableResourceController newController = (TableResourceController) result;
						entries = "" + newController.getModel().getNrOfItems(); //$NON-NLS-1$
					} else if (result instanceof TreeResourceController) {
						TreeResourceController controller = (TreeResourceController) result;
						// For trees only the root items are counted, not every node.
						entries = "" + controller.getModel().getRootItems().length; //$NON-NLS-1$
					} else {
						entries = "unknown number of"; //$NON-NLS-1$
					}
					System.out.println("Filtering by allocated class '" + this.pattern + "' yielded " + entries + " entries."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				return context.changeContext(result);
			} catch (NoSuchMethodException e) {
				throw new JvmProfReportException("Unsupported controller type for filter command: " + input.getClass().getName()); //$NON-NLS-1$
			} catch (IllegalAccessException e) {
				throw new JvmProfReportException("Error during report: " + e.getMessage()); //$NON-NLS-1$
			} catch (InvocationTargetException e) {
				// The exception thrown by the filter method itself arrives wrapped, so its cause's
				// message is the one reported.
				throw new JvmProfReportException("Error during report: " + e.getCause().getMessage()); //$NON-NLS-1$
			} catch (FilterParseException e) {
				throw new JvmProfReportException("Error during report: " + e.getMessage()); //$NON-NLS-1$
			}
		} else {
			throw new JvmProfReportException("Unsupported controller type for filter command: " + input.getClass().getName()); //$NON-NLS-1$
		}
	}
}
