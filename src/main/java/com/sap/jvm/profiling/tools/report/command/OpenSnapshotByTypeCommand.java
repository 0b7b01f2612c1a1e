/*
 * Switches the report context to the snapshot at a given position within the model of one trace
 * type. It looks up the model for the type, checks that it exists and that the index lies inside
 * its snapshot store, and then moves the context to the model's controller for that stored
 * snapshot. A message is printed only in interactive mode.
 */
package com.sap.jvm.profiling.tools.report.command;

import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.tools.report.JvmProfReportException;
import com.sap.jvm.profiling.tools.report.ReportCommand;
import com.sap.jvm.profiling.tools.report.ReportExecutionContext;

public final class OpenSnapshotByTypeCommand implements ReportCommand {
  private final ProfilingTraceType type;
  /**
   * Display name used only in messages; the lookup itself uses the type.
   */
  private final String typeName;
  /**
   * Zero-based position in the type's snapshot store.
   */
  private final int index;

  public OpenSnapshotByTypeCommand(ProfilingTraceType type, String typeName, int index) {
    this.type = type;
    this.typeName = typeName;
    this.index = index;
  }

  @SuppressWarnings("unchecked")
  public ReportExecutionContext execute(ReportExecutionContext context) throws JvmProfReportException {
    FileController controller = context.getFileController();
    Model<Snapshot> model = (Model<Snapshot>) controller.getModelController().getModel(type);
    
    // A trace type with no model in the opened file is reported here instead of failing later.
    if (model == null)
      throw new JvmProfReportException("No model found for type \"" + this.typeName + " snapshot\"."); //$NON-NLS-1$ //$NON-NLS-2$
    
    // Valid indices are 0 to size-1; a negative index or an index of size or more throws, so with
    // 2 snapshots index 2 is rejected.
    if (this.index < 0 || this.index >= model.getSnapshotStore().size())
      throw new JvmProfReportException("No " + this.typeName + " snapshot with index " + this.index + " found."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
    if (context.isInteractive())
      System.out.println("Opened " + this.typeName + " snapshot with index " + this.index + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
    return context.changeContext(model.getSnapshotController(model.getSnapshotStore().get(this.index)));
  }
  
}
