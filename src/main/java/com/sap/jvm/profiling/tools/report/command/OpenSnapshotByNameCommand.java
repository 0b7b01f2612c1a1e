/*
 * Switches the report context to the snapshot whose name exactly equals the given text. It walks
 * the model controller's snapshots in the order they are returned, takes the first match, finds
 * the model for that snapshot's trace type, and moves the context to that model's controller for
 * the snapshot. If no name matches it throws.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class OpenSnapshotByNameCommand implements ReportCommand {
  
  /**
   * Compared with equals, so the match is case-sensitive and exact.
   */
  private final String name;

  public OpenSnapshotByNameCommand(String name) {
    this.name = name;
  }

  public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
    FileController controller = context.getFileController();
    
    ModelController modelController = controller.getModelController();
    // Stops at the first snapshot with this name; later snapshots that share the name cannot be
    // reached this way.
    for (Snapshot snapshot : modelController.getSnapshots())
      if (snapshot.getName().equals(this.name)) {
        if (context.isInteractive())
          System.out.println("Opened snapshot with name '" + this.name + "'."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        @SuppressWarnings("unchecked")
        Model<Snapshot> model = (Model<Snapshot>) modelController.getModel(snapshot.getType().getTraceType());
        return context.changeContext(model.getSnapshotController(snapshot));
      }
    
    // Reached only when no snapshot name matches; the message keeps the requested name for the
    // user.
    throw new JvmProfReportException("Snapshot with name \"" + this.name + "\" not found."); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
}
