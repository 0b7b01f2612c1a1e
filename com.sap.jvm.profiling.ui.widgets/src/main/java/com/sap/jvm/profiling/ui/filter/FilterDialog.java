package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreHistory;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.XMLMemento;

/**
 * 
 * FilterDialog
 */
public class FilterDialog extends WorkbenchTitleAreaDialog {

  private IDialogSettings dialogSettings;
  private final String message;
  
  FilterListArea listArea;
  FilterEditArea editArea;
  
  // profiling filter store
  private final ProfilingFilterStore<XMLMemento> store;
  /**
   * Holds a snapshot of the store taken in the constructor, so handleCancel can restore it.
   */
  private final ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> history;
  
  private final ClassFilterCompletionProvider classCompletion;
  private final MethodFilterCompletionProvider methodCompletion;
  
  private final ProfilingFilterStoreEntry.EntryType entriesType;
  private final boolean normalize;
  private final boolean isCheckedDialog;
  private final boolean validEmptySelection;
  
  private Runnable postInitializer;
  
  private ProfilingFilterStoreEntry[] result;
  private boolean folderSelection = true;
  private String title;

  /**
   * Constructor 
   * 
   * @param parent of the dialog
   * @param title of the dialog
   * @param message of the dialog
   * @param store of the dialog
   * @param history of the dialog
   * @param classFilterCompletion of the dialog
   * @param methodCompletionProvider of the dialog
   * @param normalize of the dialog
   * @param cheked of the dialog
   * @param validEmptySelection of the dialog
   * @param folderSelection of the dialog
   * @param entriesType of the dialog
   */
  public FilterDialog(Shell parent, String title, String message,
                      ProfilingFilterStore<XMLMemento> store, ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> history,
                      ClassFilterCompletionProvider classFilterCompletion, MethodFilterCompletionProvider methodCompletionProvider,
                      boolean normalize, boolean cheked, boolean validEmptySelection, boolean folderSelection, ProfilingFilterStoreEntry.EntryType entriesType) {
    
    super(parent);
    
    this.title = title;
    this.message = message;
    this.store = store;
    this.history = history;
    this.classCompletion = classFilterCompletion;
    this.methodCompletion = methodCompletionProvider;
    this.normalize = normalize;
    this.isCheckedDialog = cheked;
    this.entriesType = entriesType;
    this.validEmptySelection = validEmptySelection;
    this.folderSelection = folderSelection;
    
    IDialogSettings workbenchSettings = ProfilingRuntime.getRuntime().getDialogSettings();
    // One settings section is shared by all FilterDialog instances, so the stored bounds carry
    // over between openings. It is created on first use.
    this.dialogSettings = workbenchSettings.getSection("FilterDialog"); //$NON-NLS-1$
    if (this.dialogSettings == null) {
      this.dialogSettings = workbenchSettings.addNewSection("FilterDialog"); //$NON-NLS-1$
    }
    
    // save initial history state
    history.saveInternalState(store);
    
    setHelpAvailable(false);
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }
  
  /**
   * @return the selected (checked) entries.
   */
  public ProfilingFilterStoreEntry[] getSelectedEntries() {
    // result stays null unless a checked dialog was closed with OK. Normalization is applied only
    // then.
    if (this.result != null && this.normalize) {
      return this.store.normalize(this.result);
    }
    return this.result;
  }
  
  /**
   * Open the dialog and create a new method parameter entry.
   * 
   * @param name to be used for the new parameter
   * @param description to be used for the new parameter
   * @param method of the new parameter
   * @param parameterIndex of the parameter
   * @param includeType of the parameter
   * @param modifiers of the parameter
   * @param parameterType of the parameter
   * @param isStatic of the parameter
   * 
   */
  public void openAndCreateMPTEntry(String name, String description, String method,
                                    final int parameterIndex, final MethodParameterIncludeType includeType,
                                    String[] modifiers, String parameterType, boolean isStatic) {
    
    // The entry goes into the store before open(), after the constructor's history snapshot. A
    // Cancel therefore removes it again through handleCancel.
    final ProfilingFilterStoreEntry mptParam = this.store.addMethodParameter(this.store.getRoot(), name, description, method,
                                                                             parameterIndex, includeType, modifiers, parameterType, isStatic, false, false, false);
    // Deferred because listArea exists only after createDialogArea. dialogContentsCreated runs
    // this after the tree has been refreshed.
    this.postInitializer = new Runnable() {
      public void run() {
        FilterDialog.this.listArea.select(mptParam);
        FilterDialog.this.listArea.update(mptParam);
      }
    };
    
    open();
  }

    
  /**
   * Open the dialog and create a new method definition entry.
   * 
   * @param name to be used for the method parameter
   * @param description to be used for the new parameter
   * @param method of the new parameter
   */
  public void openAndCreateMDefEntry(String name, String description, String method) {
    // Same flow as openAndCreateMPTEntry, but with parameter index -1, ONLY_DECLARED_CLASS and no
    // modifiers or parameter type.
    final ProfilingFilterStoreEntry mDefParam = this.store.addMethodParameter(this.store.getRoot(), name, description, method,
                                                                              -1, MethodParameterIncludeType.ONLY_DECLARED_CLASS, null, null, false, false, false, false);
    this.postInitializer = new Runnable() {
      public void run() {
        FilterDialog.this.listArea.select(mDefParam);
        FilterDialog.this.listArea.update(mDefParam);
      }
    };
    
    open();
  }
  
  public FilterListArea getListArea() {
    return this.listArea;
  }
  
  /**
   * Determines if this is a checked Tree dialog.
   * 
   * @return true if in Checked Tree Mode
   */
  protected boolean isCheckedDialog() {
    return this.isCheckedDialog;
  }
  
  /**
   * @return the type of the entries shown in this dialog
   */
  protected ProfilingFilterStoreEntry.EntryType getEntriesType() {
    return this.entriesType;
  }
  
  /**
   * {@inheritDoc}
   */
  protected IDialogSettings getDialogBoundsSettings() {
    return this.dialogSettings;
  }
 
  
  /**
   * {@inheritDoc}
   */
  public boolean close() {
    
    // Return codes other than OK and CANCEL neither restore nor save the store.
    int returnCode = getReturnCode();
    if (returnCode == Window.CANCEL) {
      handleCancel();
    } else if (returnCode == Window.OK) {
      handleOK();
    }
    return super.close();
  }
  

  protected void handleOK() {
    if (isCheckedDialog()) {
      // Only checked dialogs fill result. Each entry is replaced in place by its detach() result.
      this.result = this.listArea.getCheckedFilters();
      for (int i = 0; i < this.result.length; i++) {
        this.result[i] = this.result[i].detach();
      }
    }
    
    // clear history and save the store
    this.history.saveInternalState(null);
    this.store.save();  
  }
  
  protected void handleCancel() {
    // reset store
    ProfilingFilterStore<XMLMemento> oldStore = this.history.restoreInternalState();
    // The store field is final and was supplied by the caller, so its content is replaced rather
    // than the reference.
    this.store.replaceStoreContent(oldStore.getRoot());
    this.history.saveInternalState(null);
  }
  
  /**
   * {@inheritDoc}
   */
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
    // Non-checked dialogs have no Cancel button; edits there leave only through OK.
    // getButton(CANCEL) then returns null.
    return (id == Window.CANCEL && !isCheckedDialog()) ? null : super.createButton(parent, id, label, defaultButton);
  }
  
  /**
   * {@inheritDoc}
   */
  protected void configureShell(Shell newShell) { 
    super.configureShell(newShell);
    newShell.setImage(ProfilingIconsPlugin.getImage("views/filter_statistic.gif"));
    newShell.setText(this.title);
    newShell.setMinimumSize(700, 600);
  }
  
  
  /**
   * {@inheritDoc}
   */
  protected Control createDialogArea(Composite parent) {
    
    // The default branch sets only a title, with no image and no type-specific message.
    switch (getEntriesType()) {
      case CLASS_FILTER :
        setTitle(I18n._ts(I18n.TextType.XGRP, "Class Filters"));
        setTitleImage(ProfilingIconsPlugin.getImage("navigation/class_filter_wiz.gif"));
        setMessage(isCheckedDialog() ? I18n._s("Select filters...") : I18n._s("Enter a new filter or edit an existing one..."));
        break;
        
      case METHOD_FILTER :
        setTitle(I18n._ts(I18n.TextType.XGRP, "Method Filters"));
        setTitleImage(ProfilingIconsPlugin.getImage("navigation/method_filter_wiz.gif"));
        setMessage(isCheckedDialog() ? I18n._s("Select filters...") : I18n._s("Enter a new filter or edit an existing one..."));
        break;
        
      case FILTERS :
        setTitle(I18n._ts(I18n.TextType.XGRP, "Class/Method Filters"));
        setTitleImage(ProfilingIconsPlugin.getImage("navigation/method_filter_wiz.gif"));
        setMessage(isCheckedDialog() ? I18n._s("Select filters...") : I18n._s("Enter a new filter or edit an existing one..."));
        break;
        
        
      case METHOD_PARAMETER :
        setTitle(I18n._ts(I18n.TextType.XGRP, "Method Parameters"));
        setTitleImage(ProfilingIconsPlugin.getImage("profiling/method_param_wiz.gif"));
        setMessage(isCheckedDialog() ? I18n._s("Select method parameters...") : I18n._s("Enter a new method parameter or edit an existing one..."));
        break;
        
      default :
        setTitle(I18n._ts(I18n.TextType.XGRP, "Class/Method Filters and Method Parameters"));
    }
    
    // A message given to the constructor overrides the type-specific one set above.
    if (this.message != null) {
      setMessage(this.message);
    }
    
    Composite mainArea = (Composite)super.createDialogArea(parent);
    mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    mainArea.setLayout(new GridLayout());
    
    SashForm splitter = new SashForm(mainArea, SWT.SMOOTH);
    splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    splitter.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
    
    // Children of a SashForm are laid out in creation order, so the list is the left pane and the
    // editor the right pane.
    this.listArea = new FilterListArea(splitter, this.store, this.history, this, this.validEmptySelection, this.folderSelection);
    this.editArea = new FilterEditArea(splitter, this, this.classCompletion, this.methodCompletion);
    
    // Splits the width about 38% list to 62% editor.
    splitter.setWeights(new int[] {38, 62});
    
    // register the global actions
    registerGlobalActions();
    
    return mainArea;
  }
  
  
  /**
   * {@inheritDoc}
   */
  protected void dialogContentsCreated() {
    // fill the tree
    this.listArea.refresh();
    
    // run the post initializer if it is there
    if (this.postInitializer != null) {
      // Runs after refresh so the entry added by openAndCreate... is already in the tree when it
      // is selected.
      this.postInitializer.run();
    }
    
    // Clearing the default button keeps Enter in the editor from triggering OK.
    getShell().setDefaultButton(null);
    getShell().setDefaultButton(null);
  }

  
  /**
   * Enable or disable the OK button
   * 
   * @param okEnabled
   *            the enabled/disabled flag
   */
  protected void setOkEnabled(boolean okEnabled) {
    // getButton returns null before the button bar exists.
    Button okButton = getButton(IDialogConstants.OK_ID);
    if (okButton != null) {
      okButton.setEnabled(okEnabled);
    }
  }
  
  
  /**
   * Binds the workbench undo, redo, content assist and delete commands to this dialog. Each editor
   * proxy does nothing while getFilterEditor() returns null.
   */
  private void registerGlobalActions() {
    
    // Undo
    Action actUndoProxy = new Action() {
      public void run() {
        if (FilterDialog.this.editArea.getFilterEditor() != null) {
          FilterDialog.this.editArea.getFilterEditor().getUndoAction().run();
        }
      }
    };
    actUndoProxy.setActionDefinitionId("org.eclipse.ui.edit.undo");
    
    // Redo
    Action actRedoProxy = new Action() {
      public void run() {
        if (FilterDialog.this.editArea.getFilterEditor() != null) {
          FilterDialog.this.editArea.getFilterEditor().getRedoAction().run();
        }
      }
    };
    actRedoProxy.setActionDefinitionId("org.eclipse.ui.edit.redo");
    
    // ContentAssist
    Action actContextAssistProxy = new Action() {
      public void run() {
        if (FilterDialog.this.editArea.getFilterEditor() != null) {
          FilterDialog.this.editArea.getFilterEditor().getContentAssistAction().run();
        }
      }
    };
    actContextAssistProxy.setActionDefinitionId("org.eclipse.ui.edit.text.contentAssist.proposals");
    
    // Delete
    Action actDeleteProxy = new Action() {
      public void run() {
        // Delete removes list entries only while a Tree has focus, so the key still edits text in
        // the editor.
        if (FilterDialog.this.listArea.getDisplay().getFocusControl() instanceof Tree) {
          FilterDialog.this.listArea.remove();
        }
      }
    };
    actDeleteProxy.setActionDefinitionId("org.eclipse.ui.edit.delete");
    
    
    registerGlobalAction(actUndoProxy);
    registerGlobalAction(actRedoProxy);
    registerGlobalAction(actContextAssistProxy);
    registerGlobalAction(actDeleteProxy);
  }
  
}
