/*
 * Callback contract through which TreeItemSelectionDialog delegates building its contents,
 * branding the shell, updating state, sizing and disposal, and which exposes the typed selection
 * result.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs.treeitemselection;

import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public interface TreeItemSelectionContentHandler<T>{
  void createContents(ViewForm ViewForm,Composite parent,TreeItemSelectionDialog<T> dialog);
  void setBranding(Shell shell,TreeItemSelectionDialog<T> dialog);
  void updateState(TreeItemSelectionDialog<T> dialog);
  T getSelectionResult();
  Point getPreferredSize();
  Point getMinimumSize();
  void dispose();
}
