/*
 * Callbacks a VmMonitorForm host implements. Through them it hears about VM and host selection,
 * enables or disables the profile action, and shows error, warning or info messages.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

public interface VmMonitorFormContext {
  
  public void vmSelected(VmClusterConnection vm);
  public void vmDoubleClicked(VmClusterConnection vm);
  public void vmRefreshed(VmClusterConnection vm);
  public void hostSelected(String host);  
  
  public void enableProfile(boolean enable);
  
  public boolean isSimpleForm();
  
  public void errorMessage(String msg);
  public void warningMessage(String msg);
  public void infoMessage(String msg);
  
}
