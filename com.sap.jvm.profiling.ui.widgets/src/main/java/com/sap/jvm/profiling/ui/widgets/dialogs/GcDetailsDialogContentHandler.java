/*
 * Callbacks for the GC details dialog: createContents builds its view once, five methods serve its
 * key commands, initSize runs deferred, and dispose runs on shell disposal.
 */
package com.sap.jvm.profiling.ui.widgets.dialogs;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public interface GcDetailsDialogContentHandler {

  void createContents(IToolBarManager toolBarMgr, Composite content, GcDetailsDialog parent);

  void copyToClipBoard();

  void goNextSelected();

  void goPreviousSelected();

  void nextGc();

  void previousGc();

  void initSize();

  void dispose();

}
