/*
 * Lets the user switch profiling traces of a running target on or off, then sends the resulting
 * enable or disable actions to the target's remote controller. After the dialog opens, it fills a
 * CfgUIPage and pairs each page item with the active trace of the same type in a CfgItemMapping.
 * The OK button is enabled only while some item's enablement differs from that active state and
 * the page reports a valid selection. Pressing OK saves each item's options, builds one action per
 * changed item, appends a flush action and applies the whole set through the controller. Each
 * failed response produces a warning. createConfiguration must build the mappings list before
 * updateButtonState or applyChanges can use it.
 */
package com.sap.jvm.profiling.ui.workbench.dialogs;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.ActionResponse;
import com.sap.jvm.profiling.controller.action.ActionResponseSet;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.GcTraceSpec;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodTraceSpec;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.cfg.traces.AllocationCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.GcCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.IOCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.MethodCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.MethodParameterCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.NetworkCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.PerformanceHotspotCfgTraceItem;
import com.sap.jvm.profiling.ui.cfg.traces.SynchronizationCfgTraceItem;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.launching.ProfilingLaunchUtils;
import com.sap.jvm.profiling.ui.workbench.util.AsyncRunnerWithDisconnectDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ProfilingConfigurationDialog extends TitleAreaDialog {
  
  private ProfilingTarget target;
  /**
   * Obtained by casting the controller held in the target's configuration, so that configuration
   * must carry a RemoteController.
   */
  private RemoteController controller;
  private ProfilingCapabilities capabilities;
  /**
   * Stays null until the deferred runnable in createDialogArea creates the page; updateButtonState
   * checks for that null.
   */
  private CfgUIPage configPage;
  /**
   * Holds one entry per trace item of configPage, in the page's order, and is rebuilt by each call
   * to createConfiguration.
   */
  private List<CfgItemMapping> mappings;
  /**
   * Set to true by applyChanges when at least one mapping differs from the trace state it started
   * with; only then does applyAndWait contact the controller.
   */
  private boolean changed;
  
  /**
   * Reads the controller and capabilities from the target once, makes the shell resizable, turns
   * help off and paints the title area white.
   */
  public ProfilingConfigurationDialog(final Shell parentShell, final ProfilingTarget target) {
    super(parentShell);
    this.target = target;
    this.controller = (RemoteController)target.getConfiguration().getController();
    this.capabilities = target.getCapabilities();
    setHelpAvailable(false);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    setTitleAreaColor(new RGB(255, 255, 255));
  }
  
  /**
   * Builds a dialog for the given target and opens it; the return code of open is not used.
   */
  public static void showConfigurationDialog(final Shell shell, final ProfilingTarget target) {
    ProfilingConfigurationDialog dlg = new ProfilingConfigurationDialog(shell, target);
    dlg.open();
  }

  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(I18n._ts(I18n.TextType.XGRP, "Analysis Start"));
    newShell.setMinimumSize(650, 550);
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    setTitle(I18n._ts(I18n.TextType.XGRP, "Profiling Analysis"));
    setMessage(I18n._s("Choose an analysis to start..."));
    setTitleImage(ProfilingIconsPlugin.getImage("profiling/profiling_wiz.gif"));
    
    Composite mainArea = (Composite)super.createDialogArea(parent);
    final Composite content = new Composite(mainArea, SWT.NONE);
    content.setLayoutData(new GridData(GridData.FILL_BOTH));
    content.setLayout(new FillLayout());
    
    parent.getShell().getDisplay().asyncExec(new Runnable() {
      public void run() {
        configPage = new CfgUIPage(content, true, true);
        // Runs after configPage is assigned, because createConfiguration reads the page's items
        // and updateButtonState tests configPage for null.
        createConfiguration();
        configPage.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            updateButtonState();
          }
        });
        content.layout();
        updateButtonState();
      }
    });
    
    return content;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    // This runs before the deferred page exists, so updateButtonState returns early here. The OK
    // state is set once the deferred page is filled, and later by its property-change listener.
    updateButtonState();
  }

  @Override
  protected void okPressed() {
    if (applyAndWait())
      super.okPressed();
  }
  
  /**
   * Saves every item's options into the target's configuration, including unchanged ones, and
   * builds a change action only for mappings whose enablement differs from their trace.
   */
  private void applyChanges() {
    for(CfgItemMapping mapping : mappings) {
      mapping.traceItem.saveOptionsState(target.getConfiguration());
      if (mapping.changed()) {
        changed = true;
        mapping.createChangeAction();
      }
    }
  }
  
  /**
   * Returns false when no mapping has changed, so OK leaves the dialog open. Otherwise the result
   * depends on error[0], which the response loop sets on the first failed response.
   */
  private boolean applyAndWait() {
    applyChanges();
    if (changed) {
      final boolean[] error = {false};
      AsyncRunnerWithDisconnectDialog.runAsync(getShell(), target, new AsyncRunnerWithDisconnectDialog.AsyncRunnable() {
        @Override
        protected void connectionClosed() {
          // Closes the dialog when the connection to the target ends, which is why run checks for
          // a disposed shell after applyActions.
          ProfilingConfigurationDialog.this.close();
        }
        
        @Override
        protected void run() {
          final ActionSet[] actionSet = new ActionSet[1];

          // syncExec blocks until the runnable has finished on the display thread, so actionSet[0]
          // is filled before applyActions reads it.
          ProfilingConfigurationDialog.this.getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
              actionSet[0] = changeConfiguration();
            }
          });

          final ActionResponseSet responses = controller.applyActions(actionSet[0]);
          
          // The dialog may have been closed while the actions were applied, for example by
          // connectionClosed; its shell and display must not be used then.
          if (ProfilingConfigurationDialog.this.getShell() == null || ProfilingConfigurationDialog.this.getShell().isDisposed()) {
            return;
          }
          
          ProfilingConfigurationDialog.this.getShell().getDisplay().syncExec(new Runnable() {
            public void run() {
              // Each failed response repeats the steps below, so two failures show two warnings.
              // The shell is re-enabled so the user can change the selection and press OK again.
              for (int i = 0; i < responses.size(); i++) {
                ActionResponse response = responses.get(i);
                if (!response.success()) {
                  stopDialogTask();
                  closeDisconnectDialog();
                  error[0] = true;
                  MessageDialog.openWarning(ProfilingConfigurationDialog.this.getShell(), 
                      I18n._ts(I18n.TextType.XGRP, "Invalid Configuration"), 
                      I18n._s("The determined analysis could not be enabled. Description: ({0})", new Object[] {response.getErrorMessage()}));
                  if (ProfilingConfigurationDialog.this.getShell() != null)
                    ProfilingConfigurationDialog.this.getShell().setEnabled(true); 
                }
              }
            }
          });
        }
      });
      return !error[0];
    }
    return false;
  }
  
  /**
   * Collects the change action of every mapping that has one and always appends the flush action
   * last; with no changed mappings the set holds only the flush action.
   */
  private ActionSet changeConfiguration() {
    ActionSet actionSet = new ActionSet();
    for(CfgItemMapping mapping : mappings) {
      if (mapping.changeAction != null) {
        actionSet.add(mapping.changeAction);
      }
    }
    actionSet.add(controller.getActionFactory().getFlushAction());
    return actionSet;
  }

  private void createConfiguration() {
    // Returns when the dialog was closed before the deferred runnable from createDialogArea ran.
    if (getShell() == null || getShell().isDisposed())
      return;
    
    configPage.removeAllItems();
    configPage.initAvailableProfilingTraces(capabilities, target.getConfiguration());
    CfgUIPage.TraceItem[] items = configPage.getTraceItems();
    
    mappings = new ArrayList<CfgItemMapping>();
    
    for(int i = 0; i < items.length; i++) {
      mappings.add(new CfgItemMapping(items[i]));
    }
    
    ProfilingTraceSet traceSet = target.getProfilingTraceSet();
    // Without a trace set, no mapping gets a trace and refreshStates is not called.
    if (traceSet == null)
      return;
    
    // Each active trace is linked to the mapping of its type, whose item then starts enabled.
    for (CfgItemMapping mapping : mappings) {
      for (ProfilingTrace trace : traceSet.get()) {
        if (trace.getType() == mapping.traceItem.getTraceType()) {
          mapping.setTrace(trace);
          mapping.traceItem.setValue("KEY_ENABLEMENT", true);
        }
      }
    }
    
    // In radio mode with no active trace, the first item is preselected. For example, a page whose
    // first item has no trace gets that item enabled, its changed() then returns true, and OK
    // becomes available if the selection is valid. This step reads items[0], so the page must
    // offer at least one item.
    if (configPage.isRadioSelectionMode() && traceSet.size() == 0) {
      items[0].setValue("KEY_ENABLEMENT", true);
      configPage.setSelection(items[0]);
    }
    
    configPage.refreshStates();
  }
  
  private void updateButtonState() {
    // Does nothing until the page exists, which covers the call from createButtonsForButtonBar.
    if (getShell() == null || getShell().isDisposed() || configPage == null)
      return;
    boolean test = false;
    for(CfgItemMapping item : mappings) {
      test |= item.changed();
    }
    // OK requires at least one changed mapping and a valid page selection. The page's invalid
    // message is shown as the error message on every update.
    getButton(Window.OK).setEnabled(test && configPage.isValidSelection());
    setErrorMessage(configPage.getInvalidMessage());
  }
  
  /**
   * Links one page item to the trace of its type that was active when the dialog filled the page
   * (null if none) and to the action that will switch that trace.
   */
  private class CfgItemMapping {
    
    CfgUIPage.TraceItem traceItem;
    ProfilingTrace trace;
    Action changeAction;
    
    public CfgItemMapping(CfgUIPage.TraceItem traceItem) {
      this.traceItem = traceItem;
    }
    
    boolean nodeEnabled() {
      return traceItem.getBooleanValue("KEY_ENABLEMENT");
    }
    
    void setTrace(ProfilingTrace trace) {
      this.trace = trace;
    }
    
    /**
     * Returns true when the item's enablement differs from whether a trace was active. For
     * example, an active trace whose item is now disabled gives true and later a disable action;
     * no trace and an enabled item also gives true and an enable action; the other two cases give
     * false.
     */
    public boolean changed() {
      if (trace == null) //Was not enabled before
        return traceItem.getBooleanValue("KEY_ENABLEMENT");
      else
        return !traceItem.getBooleanValue("KEY_ENABLEMENT");
    }
    
    /**
     * Replaces changeAction with a disable action for the linked trace, or with an enable action
     * whose spec is built from the item's configuration for its trace type. A type with no case
     * reaches the assertion and leaves changeAction as it was.
     */
    public void createChangeAction() {
      if (trace != null) {
        changeAction = controller.getActionFactory().getDisableAction(trace);
      } else {
        switch (traceItem.getTraceType()) {
        case ALLOCATION_TRACE:
          createAllocEnableAction((AllocationCfgTraceItem)traceItem);
          break;
        case PERFORMANCE_HOTSPOT_TRACE:
          createPerfEnableAction((PerformanceHotspotCfgTraceItem)traceItem);
          break;
        case METHOD_PARAMETER_TRACE:
          createMethodParamEnableAction((MethodParameterCfgTraceItem)traceItem);
          break;
        case IO_TRACE:
          createIOEnableAction((IOCfgTraceItem)traceItem);
          break;
        case METHOD_TRACE:
          createMethodEnableAction((MethodCfgTraceItem)(Object)traceItem);
          break;
        case SYNCHRONIZATION_TRACE:
          createSyncEnableAction((SynchronizationCfgTraceItem)traceItem);
          break;
        case NETWORK_TRACE:
          createNetEnableAction((NetworkCfgTraceItem)traceItem);
          break;
        case GC_TRACE:
          createGcEnableAction((GcCfgTraceItem)traceItem);
          break;
        default:
          assert (false);
        }
      }
    }

    /**
     * Each create method asks ProfilingLaunchUtils for a spec built from the capabilities and the
     * item's configuration context, then wraps it in an enable action labelled with the trace's
     * name.
     */
    private void createAllocEnableAction(AllocationCfgTraceItem allocTraceItem) {
      AllocationTraceSpec spec = ProfilingLaunchUtils.createAllocationTraceSpec(capabilities, 
          allocTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("Allocation Trace", spec);
    }
    
    private void createPerfEnableAction(PerformanceHotspotCfgTraceItem perfTraceItem) {
      PerformanceHotspotTraceSpec spec = ProfilingLaunchUtils.createPerfTraceSpec(capabilities, 
          perfTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("Performance Hotspot Trace", spec);
    }

    private void createMethodParamEnableAction(MethodParameterCfgTraceItem methodTraceItem) {
      MethodParameterTraceSpec spec = ProfilingLaunchUtils.createMethodParameterTraceSpec(capabilities, 
          methodTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("Method Parameter Trace", spec);
    }

    private void createIOEnableAction(IOCfgTraceItem ioTraceItem) {
      IOTraceSpec spec = ProfilingLaunchUtils.createIOTraceSpec(capabilities, 
          ioTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("File I/O Trace", spec);
    }

    private void createMethodEnableAction(MethodCfgTraceItem methodTraceItem) {
      MethodTraceSpec spec = ProfilingLaunchUtils.createMethodTraceSpec(capabilities, 
          methodTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("Method Trace", spec);
    }

    private void createSyncEnableAction(SynchronizationCfgTraceItem syncTraceItem) {
      SynchronizationTraceSpec spec = ProfilingLaunchUtils.createSynchronizationTraceSpec(capabilities, 
          syncTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("Synchronization Trace", spec);
    }

    private void createNetEnableAction(NetworkCfgTraceItem netTraceItem) {
      NetworkTraceSpec spec = ProfilingLaunchUtils.createNetworkTraceSpec(capabilities, 
          netTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("Network I/O Trace", spec);
    }

    /**
     * Uses the same pattern as the other create methods, here for the GC trace type.
     */
    private void createGcEnableAction(GcCfgTraceItem gcTraceItem) {
      GcTraceSpec spec = ProfilingLaunchUtils.createGcTraceSpec(capabilities, 
          gcTraceItem.getConfigurationContext());
      changeAction = controller.getActionFactory().getEnableAction("GC Trace", spec);
    }
  }
}
