/*
 * Filters a table controller's data by a method pattern and returns a context bound to the
 * controller produced by the filter. It makes a reflective call to filterByMethod(MethodFilter[])
 * on the controller's runtime class and runs the two ShowStatisticCommand helpers on the result.
 * In interactive mode it prints an entry count, and it maps every failure to
 * JvmProfReportException. Tree controllers and all other types are rejected.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The command for filtering a dataset.
 */
public final class FilterCommand implements ReportCommand {

	private final String pattern;

	/**
	 * Creates a new command.
	 * @param pattern	the method pattern to filter for
	 */
	public FilterCommand(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
		Object input = context.getController();
		if (input instanceof TableResourceController) {
			TableResourceController controller = (TableResourceController) input;
			ProfilingSession session = context.getFileController().getProfilingSession();
			try {
				Method method = controller.getClass().getMethod("filterByMethod", MethodFilter[].class); //$NON-NLS-1$
				MethodFilter filter = new MethodFilter(session, pattern, pattern);
				// Wrapping in Object keeps the array from being spread over invoke's varargs, so
				// filterByMethod gets one MethodFilter[] argument.
				Object params = new MethodFilter[] { filter };
				Object result = method.invoke(controller, params);
				ShowStatisticCommand.ensureContentCreated(result);
				ShowStatisticCommand.makeInitial(result);
				if (context.isInteractive()) {
					String entries;
					// Only a table result is counted; any other returned type prints 'unknown
					// number of' instead.
					if (result instanceof TableResourceController) {
						TableResourceController newController = (TableResourceController) result;
						entries = "" + newController.getModel().getNrOfItems(); //$NON-NLS-1$
					} else {
						entries = "unknown number of"; //$NON-NLS-1$
					}
					System.out.println("Filtering by '" + this.pattern + "' yielded " + entries + " entries."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				return context.changeContext(result);
			} catch (NoSuchMethodException e) {
				// Reached when the controller class offers no public
				// filterByMethod(MethodFilter[]).
				throw new JvmProfReportException("Unsupported controller type for filter command: " + input.getClass().getName()); //$NON-NLS-1$
			} catch (IllegalAccessException e) {
				throw new JvmProfReportException("Error during report: " + e.getMessage()); //$NON-NLS-1$
			} catch (InvocationTargetException e) {
				// getCause() carries the exception the filter method itself threw.
				throw new JvmProfReportException("Error during report: " + e.getCause().getMessage()); //$NON-NLS-1$
			} catch (FilterParseException e) {
				throw new JvmProfReportException("Error during report: " + e.getMessage()); //$NON-NLS-1$
			}
		} else {
			throw new JvmProfReportException("Unsupported controller type for filter command: " + input.getClass().getName()); //$NON-NLS-1$
		}
	}
}
