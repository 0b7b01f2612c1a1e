/*
 * A WizardDialog that hosts GcEventStatisticWizard, passes its event types and column tags on to
 * callers, and shrinks the margins around the page container.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class GcEventStatisticWizardDialog extends WizardDialog {
  
  public GcEventStatisticWizardDialog(Shell shell, GcType gcType, ProfilingSession session) {
    super(shell, new GcEventStatisticWizard(gcType, session));
    // Keeps a typed reference to the wizard so the getters need no cast.
    wizard = (GcEventStatisticWizard)getWizard();
  }
  
  private GcEventStatisticWizard wizard;
  
  public Set<GcEventType> getEventTypes() {
    return wizard.getEventTypes();
  }
  
  public List<String> getColumnTags() {
    return wizard.getColumnTags();
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite result = (Composite) super.createDialogArea(parent);
    try {
      // reduce border around page container:
      Composite pageContainer = (Composite) result.getChildren()[1];
      PageContainerFillLayout pageLayout = (PageContainerFillLayout) pageContainer.getLayout();
      pageLayout.marginWidth = 0;
      // Removes the horizontal margin and keeps a 1-pixel vertical margin.
      pageLayout.marginHeight = 1;
    } catch (ClassCastException e) {
      // unexpected dialog structure: keep the default layout
    }
    return result;
  }
}
