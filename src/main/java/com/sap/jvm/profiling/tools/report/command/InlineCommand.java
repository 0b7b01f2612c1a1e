/*
 * Applies a method-pattern inliner to the current controller and switches the report context to
 * the controller that results. The controller type is not known at compile time, so the filter is
 * added by looking up a public addFilterInliner(MethodFilter[]) method through reflection. The
 * returned controller has its contents built and is marked as the starting state before the
 * context changes. In interactive mode it prints how many entries the inlined view holds, and each
 * reflection or filter-parse failure is rethrown as a JvmProfReportException.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.snapshot.filter.FilterParseException;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class InlineCommand implements ReportCommand {
  /**
   * Package/class/method pattern, used both for the MethodFilter and in the printed message.
   */
  private final String pattern;

  public InlineCommand(String pattern) {
    this.pattern = pattern;
  }
  
  public ReportExecutionContext execute(ReportExecutionContext context)
      throws JvmProfReportException
  {
    Object input = context.getController();
    ProfilingSession session = context.getFileController().getProfilingSession();

    try {
      // Any controller class without this public method ends up in the NoSuchMethodException
      // branch below.
      Method method = input.getClass().getMethod("addFilterInliner", MethodFilter[].class); //$NON-NLS-1$
      // The same pattern is passed twice to the filter constructor; a pattern it cannot parse
      // throws FilterParseException.
      MethodFilter filter = new MethodFilter(session, pattern, pattern);
      // Declared as Object so that invoke's varargs receive the array as one argument; a bare
      // MethodFilter[] would be spread out as the argument list itself.
      Object params = new MethodFilter[] { filter };
      Object result = method.invoke(input, params);
      
      // create all controller contents for the new controller
      ShowStatisticCommand.ensureContentCreated(result);
      // The new controller is made initial only after its contents exist.
      ShowStatisticCommand.makeInitial(result);
      
      if (context.isInteractive()) {
        String entries;
        if (result instanceof TableResourceController) {
          TableResourceController newController = (TableResourceController) result;
          // A table counts all its items, while the tree branch below counts only its root items,
          // so the two numbers are not measured the same way.
          entries = "" + newController.getModel().getNrOfItems(); //$NON-NLS-1$
        } else if (result instanceof TreeResourceController) {
          TreeResourceController controller = (TreeResourceController) result;
          entries = "" + controller.getModel().getRootItems().length; //$NON-NLS-1$
        } else {
          entries = "unknown number of"; //$NON-NLS-1$
        }

        System.out.println("Inlining using '" + pattern + "' yielded " + entries + " entries.");
      }
      
      // The inlined controller replaces the current one, so later commands work on the inlined
      // data.
      return context.changeContext(result);
    } catch (NoSuchMethodException e) {
      throw new JvmProfReportException("Unsupported controller type for filter command: " + input.getClass().getName()); //$NON-NLS-1$
    } catch (IllegalAccessException e) {
      throw new JvmProfReportException("Error during report: " + e.getMessage()); //$NON-NLS-1$
    } catch (InvocationTargetException e) {
      // The wrapped cause is the exception thrown inside addFilterInliner; its message is
      // reported, not the reflection wrapper's.
      throw new JvmProfReportException("Error during report: " + e.getCause().getMessage()); //$NON-NLS-1$
    } catch (FilterParseException e) {
      throw new JvmProfReportException("Error during report: " + e.getMessage()); //$NON-NLS-1$
    }
  }

}
