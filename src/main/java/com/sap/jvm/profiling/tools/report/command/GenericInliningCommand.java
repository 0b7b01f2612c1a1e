package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This generic command executes an inlining method of the report controllers.
 * The controller has to have a method which supports inlining of the
 * root of the trees. The controller executes the appropriate method (a
 * inlining or remove inlining method) to change the inlining state of the
 * tree and creates a new controller with appropriate filter model.
 */
public final class GenericInliningCommand implements ReportCommand {
	/**
	 * Name of a public no-argument method on the controller; the controller it returns becomes the
	 * new context.
	 */
	private final String methodName;
	/**
	 * Only chooses between "Adding" and "Removing" in the interactive message.
	 */
	private final boolean isAdd;

	public GenericInliningCommand(final String methodName, final boolean isAdd) {
		this.methodName = methodName;
		this.isAdd = isAdd;
	}

	/**
	 * Executes the inlining method on the controller of the execution 
	 * context. The method adds / removes the inlining for the selected
	 * tree items in the model of the current controller.
	 * @param context context information about the filter operation.
	 * @return the context of the filter operation.
	 */
	public ReportExecutionContext execute(final ReportExecutionContext context) throws JvmProfReportException {
		final Object input = context.getController();
		try {
			// getMethod finds only public methods, here with no parameters; a controller without
			// such a method ends in NoSuchMethodException below.
			final Method method = input.getClass().getMethod(methodName);
			final Object result = method.invoke(input);
			// Both steps run on the returned controller before its model is counted and before the
			// context switches to it.
			ShowStatisticCommand.ensureContentCreated(result);
			ShowStatisticCommand.makeInitial(result);
			if (context.isInteractive()) {
				String entries;
				if (result instanceof TableResourceController) {
					final TableResourceController newController = (TableResourceController) result;
					entries = "" + newController.getModel().getNrOfItems();
				} else if (result instanceof TreeResourceController) {
					final TreeResourceController controller = (TreeResourceController) result;
					entries = "" + controller.getModel().getRootItems().length;
				} else {
					// Other controller types are still accepted; only the count is left out of the
					// message.
					entries = "unknown number of";
				}
				System.out.println((isAdd ? "Adding" : "Removing") + " the inlining yielded " + entries + " entries.");
			} 
			return context.changeContext(result);
		} catch (NoSuchMethodException e) {
			throw new JvmProfReportException("Unsupported controller type for filter command: " + input.getClass().getName());
		} catch (IllegalAccessException e) {
			throw new JvmProfReportException("Error during report: " + e.getMessage());
		} catch (InvocationTargetException e) {
			// The invoked method's own exception is unwrapped, so its message is reported rather
			// than the reflective wrapper's.
			throw new JvmProfReportException("Error during report: " + e.getCause().getMessage());
		}
	}

}
