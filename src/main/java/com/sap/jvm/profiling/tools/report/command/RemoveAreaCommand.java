/*
 * Hides one named area in the current time-series view by removing it from the model's visibility
 * set. The current controller must be a time-series controller, and the area must be one of the
 * model's tags; otherwise the known areas are printed and the command fails. If the area is
 * already hidden, an interactive session gets a message and nothing changes. Otherwise the reduced
 * set is written back to the model. The report context is returned unchanged, because the model is
 * changed in place.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

import java.util.ArrayList;

public final class RemoveAreaCommand implements ReportCommand {
  private final String area;

  public RemoveAreaCommand(String area) {
    this.area = area;
  }

  public ReportExecutionContext execute(ReportExecutionContext context)
      throws JvmProfReportException 
  {
    Object input = context.getController();
    // Any other controller type is refused before the model is accessed.
    if (!(input instanceof TimeSeriesResourceController)) {
      throw new JvmProfReportException("Unsupported controller type for adding columns: " + input.getClass().getName()); //$NON-NLS-1$
    }
    
    TimeSeriesResourceController controller = (TimeSeriesResourceController) input;
    TypedTimeSeriesModel model = controller.getModel();
    
    // check for area existence
    boolean known = false;
    // Area names are matched exactly against the model's tags; being visible is not required.
    for (String v : model.getTags())
      if (v.equals(this.area)) {
        known = true;
        break;
      }
    
    if (!known) {
      // The message and the list of possible areas go to the console; the exception that follows
      // carries an empty message.
      System.err.println("Unknown area: " + this.area); //$NON-NLS-1$
      
      AreaVisibilityCommandFactory.printPossibleAreas(model);
      
      throw new JvmProfReportException(""); //$NON-NLS-1$
    }
    
    ArrayList<String> newSet = new ArrayList<String>();
    // Copies every visible area except this one; if the area appears several times, all of its
    // entries are removed.
    for (String v : model.getVisibilitySet())
      if (!v.equals(this.area))
        newSet.add(v);
    
    // An unchanged size means the area was not visible. Interactive sessions stop here, while
    // non-interactive ones go on and write back the same set.
    if (newSet.size() == model.getVisibilitySet().length && context.isInteractive()) {
      System.out.println("Areas '" + this.area + "' was already removed."); //$NON-NLS-1$ //$NON-NLS-2$
      
      return context;
    }
    
    // The visibility is replaced as a whole with the filtered list, keeping the order of the
    // remaining areas.
    model.setVisibility(newSet.toArray(new String[newSet.size()]));
    
    if (context.isInteractive())
      System.out.println("Removed area '" + this.area + "'."); //$NON-NLS-1$ //$NON-NLS-2$
    
    // The same context is returned, because the change lives in the controller's model.
    return context;
  }
}
